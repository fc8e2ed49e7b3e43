/*
 * Answers smart-barcode lookups with raw SQL over wearers, their inventories, products and
 * customer products, nearly all built on the shared MATCHING_INVENTORIES joins, whose three
 * placeholders are customer, locker and sort group. Most queries append the exclusion fragment
 * from SmartBarcodeHelper, and withExcludedLossArgs then adds its values, so each argument array
 * lists the query's own values first, in placeholder order, and the exclusion values last.
 * Failures are logged and become null, false or a partly filled list.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.ReturnItemsData;
import abs.ra.dao.WearerDTO;
import abs.ra.helpers.SmartBarcodeHelper;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wearers and their inventories matched by a smart barcode: the locker code and the product sort
 * group, leaving out what SmartBarcodeHelper.queryForExcludingLossOrMBYO excludes.
 */
public class WearerDBManager extends RaBaseDaoImpl<WearerDTO, Long> {
	private static final String TAG = WearerDBManager.class.getName();
	/** The lost and damaged types for the IN list (703, 705, 706, 806), then 306 for the MAXINV case. */
	private static final String[] EXCLUDED_LOSS_ARGS = { "703", "705", "706", "806", "306" };
	/**
	 * The left join keeps inventories that have no customer product row, while CP stays available
	 * for conditions appended after this text.
	 */
	private static final String MATCHING_INVENTORIES = " from WEARERDTO W"
			+ " join WEARERINVENTORYDTO WI on WI.wearerDTO_id = W.id"
			+ " join PRODUCTDTO P on P.id = WI.productDTO_id"
			+ " left join CUSTOMERPRODUCTDTO CP on CP.customer_id = W.customerID and CP.product_id = P.id"
			+ " where W.customerID = ? and W.lockerCode = ? and P.productSortGroupID = ?";

	public WearerDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, WearerDTO.class);
	}

	/** The given arguments followed by those of queryForExcludingLossOrMBYO(false). */
	static String[] withExcludedLossArgs(String... args) {
		// Copying into an ArrayList is needed because Arrays.asList is fixed-size and addAll on it
		// would throw UnsupportedOperationException.
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(Arrays.asList(EXCLUDED_LOSS_ARGS));
		return all.toArray(new String[0]);
	}

	private String excludingLoss() {
		return SmartBarcodeHelper.getInstance().queryForExcludingLossOrMBYO(false);
	}

	private long countMatchingInventories(String condition, String... args) throws SQLException {
		// The condition is appended after the where clause, so it must start with " and", and args
		// must cover both its placeholders and the three base ones.
		return queryRawValue("select count(WI.wearerInventoryID)" + MATCHING_INVENTORIES + condition, args);
	}

	public List<WearerDTO> getWearersMatchingLockerAndProduct(long customerID, String locker, int productSortGroupID,
			boolean isCheckPPSWearerActive) {
		// A growable list, because the active check may add one more value after the three base
		// ones and before the exclusion values.
		List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(customerID), locker,
				String.valueOf(productSortGroupID)));
		String activeOnly = "";
		if (isCheckPPSWearerActive) {
			activeOnly = " and W.active = ?";
			args.add("1");
		}
		try {
			List<Long> ids = new ArrayList<>();
			// Distinct keeps a wearer with several matching inventories to one id;
			// try-with-resources closes the raw results before the second query runs.
			try (GenericRawResults<String[]> rows = queryRaw("select distinct W.id" + MATCHING_INVENTORIES + activeOnly
					+ excludingLoss(), withExcludedLossArgs(args.toArray(new String[0])))) {
				for (String[] row : rows) {
					ids.add(Long.parseLong(row[0]));
				}
			}
			// The ids found by raw SQL are turned into full WearerDTO rows, ordered by ascending
			// id.
			return queryBuilder().orderBy("id", true).where().in("id", ids).query();
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** Exactly one inventory matches, and its customer product has the merchandise buyout charge. */
	public boolean isUniqueMatchMBYOWearerInventory(long customerID, String locker, int productSortGroupID) {
		try {
			String customer = String.valueOf(customerID);
			String group = String.valueOf(productSortGroupID);
			// The first count applies no exclusions, so the check holds only when a single
			// inventory matches at all; && runs the second count only then, with the true fragment
			// taking one value, bound as "1".
			return countMatchingInventories("", customer, locker, group) == 1
					&& countMatchingInventories(SmartBarcodeHelper.getInstance().queryForExcludingLossOrMBYO(true),
							customer, locker, group, "1") == 1;
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	public boolean isForCurrentWearerInventory(long customerID, String locker, int productSortGroupID,
			long currentWearerInventoryID) {
		// The inventory id is bound after the three base values and before the exclusion values,
		// matching where its condition sits in the SQL.
		return hasMatchingInventory(" and WI.wearerInventoryID = ?", customerID, locker, productSortGroupID,
				currentWearerInventoryID);
	}

	public boolean isForCurrentWearer(long customerID, String locker, int productSortGroupID, long currentWearerID) {
		return hasMatchingInventory(" and W.id = ?", customerID, locker, productSortGroupID, currentWearerID);
	}

	private boolean hasMatchingInventory(String condition, long customerID, String locker, int productSortGroupID,
			long id) {
		try {
			// Any count above 0 means at least one matching inventory survives the exclusions
			// together with the extra condition.
			return countMatchingInventories(condition + excludingLoss(), withExcludedLossArgs(String.valueOf(customerID),
					locker, String.valueOf(productSortGroupID), String.valueOf(id))) > 0;
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	/** A row per inventory of the wearer, with the quantity still to be returned. */
	public List<ReturnItemsData> getReturnItems(long wearerID, long customerID) {
		List<ReturnItemsData> returnItems = new ArrayList<>();
		// Only qtyToBeReturned is read, so the other ReturnItemsData fields keep their defaults.
		try (GenericRawResults<String[]> rows = queryRaw("select WI.qtyToBeReturned from WEARERINVENTORYDTO WI"
				+ " join WEARERDTO W on W.id = WI.wearerDTO_id where W.id = ? and W.customerID = ?" + excludingLoss(),
				withExcludedLossArgs(String.valueOf(wearerID), String.valueOf(customerID)))) {
			for (String[] row : rows) {
				ReturnItemsData returnItem = new ReturnItemsData();
				returnItem.setQtyToBeReturned(Integer.parseInt(row[0]));
				returnItems.add(returnItem);
			}
		} catch (Exception e) {
			// The rows read before an error are kept and the list is never null.
			RaLog.e(TAG, e.getMessage(), e);
		}
		return returnItems;
	}
}
