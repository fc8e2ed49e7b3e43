/*
 * Reads TransactionDTO rows through the ORMLite DAO it extends, selecting them by wearer
 * inventory, by the id code kept in string1 at the current stop, or by invoice and invoice line,
 * and sums or counts with raw SQL where a single number is needed. Lists of types are bound one by
 * one through args, and the adjustment types are 701 to 706 throughout. Every SQLException is
 * logged through RaLog and turned into null, 0 or false, so a failure looks like an empty or
 * negative result to callers.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.helpers.SmartBarcodeHelper;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TransactionDBManager extends RaBaseDaoImpl<TransactionDTO, Long> {
	private static final String TAG = TransactionDBManager.class.getName();

	public TransactionDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TransactionDTO.class);
	}

	/**
	 * Wrapping each int in a SelectArg makes the IN list bind its values as parameters instead of
	 * writing them into the SQL.
	 */
	private static List<SelectArg> args(int... values) {
		List<SelectArg> args = new ArrayList<>();
		for (int value : values) {
			args.add(new SelectArg(value));
		}
		return args;
	}

	public List<TransactionDTO> getTransactionsForWearerInventoryByType(WearerInventoryDTO wearerInventory, int... types) {
		try {
			// The match is on the plain wearerInvID column, so a transaction counts only when that
			// number was set, not just its inventory reference.
			return queryBuilder().where().eq("wearerInvID", new SelectArg(wearerInventory.getWearerInventoryID()))
					.and().in("type", args(types)).query();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** The newest transaction of this type for the id code at the current stop. */
	public TransactionDTO getCurrentTransactionTypeForIdCode(String idCode, int type) {
		// A null inventory id drops the inventory condition, leaving id code, type and stop.
		return getCurrentTransactionTypeForIdCodeAndWearerInventory(idCode, type, null);
	}

	public TransactionDTO getCurrentTransactionTypeForIdCodeAndWearerInventory(String idCode, int type, Long wearerInvID) {
		try {
			// Descending id puts the newest row first, so queryForFirst returns the latest match
			// rather than any match.
			Where<TransactionDTO, Long> where = queryBuilder().orderBy("id", false).where()
					.eq("string1", new SelectArg(idCode)).and().eq("type", new SelectArg(type)).and()
					.eq("stopDto_id", new SelectArg(RouteAssistantApp.getCurrentStopID()));
			if (wearerInvID != null) {
				where.and().eq("wearerInvID", new SelectArg(wearerInvID));
			}
			return where.queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public TransactionDTO getInvoiceLineTransactionByType(long invoiceId, long invoiceLineId, int type) {
		// The single type travels as a one-element varargs array.
		return getInvoiceLineTransactionByTypes(invoiceId, invoiceLineId, type);
	}

	/** The invoice line's transaction of one of these types, or null. */
	public TransactionDTO getInvoiceLineTransactionByTypes(long invoiceId, long invoiceLineId, int... types) {
		try {
			// Newest first again, so with several matching rows only the latest is returned.
			return queryBuilder().orderBy("id", false).where().eq("invoiceDTO_id", new SelectArg(invoiceId)).and()
					.eq("invoiceLineDTO_id", new SelectArg(invoiceLineId)).and().in("type", args(types))
					.queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public ArrayList<TransactionDTO> getAllTransactionsForInvoice(long invoiceId) {
		try {
			return new ArrayList<>(queryBuilder().where().eq("invoiceDTO_id", new SelectArg(invoiceId)).query());
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** The invoice's adjustment transactions (701 to 706) whose line has this tax type. */
	public ArrayList<TransactionDTO> getAllTransactionsForInvoiceForVertexTax(long invoiceId, int taxType) {
		try {
			QueryBuilder<InvoiceLineDTO, Long> lines = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryBuilder();
			lines.selectColumns("id").where().eq("taxType", new SelectArg(taxType));
			// The three conditions are joined with and: right invoice, an adjustment type, and a
			// line taken from the tax-type subquery built above.
			return new ArrayList<>(queryBuilder().where().eq("invoiceDTO_id", new SelectArg(invoiceId)).and()
					.in("type", args(701, 702, 703, 704, 705, 706)).and().in("invoiceLineDTO_id", lines).query());
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** The sum of long1 over the invoice line's adjustment transactions (701 to 706). */
	public long computeAdjustmentQtyPerInvoiceLine(long invoiceLineId) {
		try {
			// The bounds are bound as strings; between is inclusive, so 701 and 706 both count,
			// the same set as the explicit list used for the tax query.
			return queryRawValue("select sum(long1) from TRANSACTIONDTO where invoiceLineDTO_id = ? and type between ? and ?",
					String.valueOf(invoiceLineId), "701", "706");
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			// A return of 0 on failure cannot be told apart from a line with no adjustments.
			return 0;
		}
	}

	/**
	 * The amount that the line's transaction of this type had before its newest returned item was
	 * added: long1 counts the returned items (negative), so the old amount is double1 x (long1 + 1) /
	 * long1. 0 when there is no such transaction.
	 */
	public double getOldAdjustmentAmountForLoss(long invoiceId, long invoiceLineId, int type) {
		TransactionDTO transaction = getInvoiceLineTransactionByType(invoiceId, invoiceLineId, type);
		// A zero long1 would divide by zero, so it returns 0 just like a missing row or missing
		// values.
		if (transaction == null || transaction.getLong1() == null || transaction.getLong1() == 0
				|| transaction.getDouble1() == null) {
			return 0;
		}
		// Example: two returned items booked as long1 -2 and double1 -50 give -50 x -1 / -2 = -25,
		// the amount for one item; long1 -1 gives 0.
		return transaction.getDouble1() * (transaction.getLong1() + 1) / transaction.getLong1();
	}

	/** Whether the wearer has an inventory that is neither lost nor damaged (or has maximum inventory left). */
	public boolean hasAnyActiveWearerInventoriesForSmartBarcode(long wearerId) {
		try {
			// The fragment from SmartBarcodeHelper adds placeholders after the wearer id, and
			// withExcludedLossArgs appends their values in that same order.
			return queryRawValue("select count(*) from WEARERINVENTORYDTO WI where WI.wearerDTO_id = ?"
					+ SmartBarcodeHelper.getInstance().queryForExcludingLossOrMBYO(false),
					WearerDBManager.withExcludedLossArgs(String.valueOf(wearerId))) > 0;
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			// A failure reads as the wearer having no active inventory.
			return false;
		}
	}
}
