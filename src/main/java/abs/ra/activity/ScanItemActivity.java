/*
 * Handles the scanning screen. It loads the current route and stop once, turns each Enter in the
 * id field into a scan, and shows the outcome as a numbered status. isValid looks the code up or
 * builds a garment for a smart barcode, and validateIDCode then hands it to validateSmartBarcode.
 * validateSmartBarcode runs a chain of checks and then links the garment to exactly one wearer
 * inventory. When the wearer or the inventory is ambiguous, it opens the wearer or products
 * selection screen instead, and those screens write the choice into RouteAssistantApp for the next
 * scan. Subclasses reuse the protected fields, and an instanceof check on
 * ScanReturnedItemsActivity changes how wearers and returned counts are matched.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.returntostock.ScanReturnedItemsActivity;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.helpers.SmartBarcodeHelper;
import abs.ra.util.ABSDateUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The scanning screen: an id code typed or scanned into the field (Enter) is validated, smart
 * barcodes against the current route, stop, wearer and wearer inventory; the list shows the
 * current stop's scanned returns (804), and a long press on one offers to cancel it.
 */
public class ScanItemActivity extends Activity {
	/**
	 * Because the field is static, subclasses log under this class's name as well.
	 */
	private static final String TAG = ScanItemActivity.class.getName();

	/**
	 * Set by every isValid call, and null when a plain id code is not found. Subclasses read it
	 * after a successful scan.
	 */
	protected GarmentIDDTO currentScannedGarment;
	/**
	 * Cleared at the start of each isValid call, so an inventory from an earlier scan is never
	 * carried over to the next one.
	 */
	protected WearerInventoryDTO currentScannedWearerInventory;
	/**
	 * Stamped at the start of each isValid call, before any lookup, whether or not the scan is
	 * then accepted.
	 */
	protected long scantimestamp;
	protected TextView txtFlagDescription;

	private RouteDTO currentRoute;
	private StopDTO currentStop;
	private EditText etScannedID;
	private TextView txtStatus;
	private TextView txtLastItemScanned;
	private ListView lstScannedItems;
	/**
	 * Starts as an empty list so that a long press before the first refresh finds a list to read.
	 * Row positions in the list view match its indexes only because refreshData replaces the list
	 * and the adapter together.
	 */
	private List<TransactionDTO> scannedTransactions = new ArrayList<>();
	/**
	 * Set by a long press and read back through getSelectedGarmentTransaction when actionYes runs.
	 */
	private TransactionDTO selectedGarmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_item);
		// The route and stop are read once from the IDs set earlier, so this screen does not see a
		// later change to the current route or stop.
		currentRoute = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(RouteAssistantApp.getCurrentRouteID());
		currentStop = DatabaseHelper.getInstance().getStopDbMgr().queryForId(RouteAssistantApp.getCurrentStopID());

		txtFlagDescription = findViewById(R.id.txtFlagDescription);
		etScannedID = findViewById(R.id.etScannedID);
		txtStatus = findViewById(R.id.txtStatus);
		txtLastItemScanned = findViewById(R.id.txtLastItemScanned);
		lstScannedItems = findViewById(R.id.lstScannedItems);

		// Only the key-down half of Enter triggers a scan, so one press scans once even though the
		// key-up also reaches this listener. Returning true consumes the event.
		etScannedID.setOnKeyListener((view, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				scanAction(etScannedID.getText().toString().trim());
				return true;
			}
			return false;
		});
		lstScannedItems.setOnItemLongClickListener((parent, view, position, id) -> {
			// The click position indexes scannedTransactions directly, which relies on refreshData
			// building the rows in that list's order.
			selectedGarmentTransaction = scannedTransactions.get(position);
			SmartBarcodeHelper.getInstance().showPopup(getFragmentManager(), getResources());
			return true;
		});
	}

	public EditText getEtScannedID() {
		return etScannedID;
	}

	protected void setLastItemScanned(String idCode) {
		txtLastItemScanned.setText(idCode);
	}

	/**
	 * 1 accepted, 5 processing; refused: 2 unknown id code, 3 already returned, 8 another
	 * customer's item, 10 no return reason chosen, 13 merchandise buyout item.
	 */
	protected void changeStatus(int status) {
		// Statuses 1 and 5 get the okay background, and every other listed status gets the other
		// background. An unlisted number such as 4 returns early and leaves the previous text and
		// background on screen.
		int text;
		boolean okay = false;
		switch (status) {
		case 1:
			text = R.string.statusItemAccepted;
			okay = true;
			break;
		case 2:
			text = R.string.statusUnknownIDCode;
			break;
		case 3:
			text = R.string.statusAlreadyReturned;
			break;
		case 5:
			text = R.string.statusProcessing;
			okay = true;
			break;
		case 8:
			text = R.string.statusOtherCustomer;
			break;
		case 10:
			text = R.string.statusNoReturnReason;
			break;
		case 13:
			text = R.string.statusMBYOItem;
			break;
		default:
			return;
		}
		txtStatus.setText(text);
		txtStatus.setBackgroundResource(okay ? R.drawable.tv_rounded_corners_okay : R.drawable.tv_rounded_corners_nf);
	}

	/**
	 * Looks up the scanned garment of the current customer (returned ones too) and its wearer
	 * inventory, or starts a new garment for a smart barcode, then validates the code.
	 */
	protected boolean isValid(String idCode) {
		// The timestamp is taken first so it records the moment of the scan, even when validation
		// then fails.
		scantimestamp = ABSDateUtils.getLocalDateTimeLong();
		currentScannedWearerInventory = null;
		// A smart barcode does not look up an existing garment. Its wearer inventory is filled in
		// later by validateSmartBarcode.
		if (SmartBarcodeHelper.getInstance().isSmartBarcodeFormat(idCode)) {
			currentScannedGarment = SmartBarcodeHelper.getInstance()
					.getInitializedCurrentScannedGarmentForSmartBarcode(null, idCode, currentStop);
		} else {
			currentScannedGarment = DatabaseHelper.getInstance().getGarmentIDDBMgr()
					.getGarmentByIDCode(idCode, RouteAssistantApp.getCurrentCustomerID(), true);
			// The inventory is looked up only when a garment was found, so a miss leaves
			// currentScannedWearerInventory null.
			if (currentScannedGarment != null) {
				currentScannedWearerInventory = DatabaseHelper.getInstance().getWearerInventoryDBMgr()
						.getWearerInventoryById(currentScannedGarment.getWearerInventoryID());
			}
		}
		return validateIDCode(idCode);
	}

	protected boolean validateIDCode(String idCode) {
		// Only a failed plain lookup reaches this branch with status 2 (unknown id code).
		if (currentScannedGarment == null) {
			changeStatus(2);
			return false;
		}
		return validateSmartBarcode(idCode);
	}

	/**
	 * True for any code that is not a smart barcode. A smart barcode must pass each check in turn;
	 * it is then linked to the current wearer inventory, or to the matched wearer's only inventory
	 * of its product group. Where the wearer or the inventory is not clear, the selection screen
	 * opens and the scan gives false.
	 */
	protected boolean validateSmartBarcode(String idCode) {
		SmartBarcodeHelper helper = SmartBarcodeHelper.getInstance();
		if (!helper.isSmartBarcodeFormat(idCode)) {
			return true;
		}
		// The flag picks between wearer matching and returned-count checking for returns, and it
		// is passed on to the selection screens so they can tell where they were started from.
		boolean isScanReturnedItems = this instanceof ScanReturnedItemsActivity;
		long currentWearerID = RouteAssistantApp.getCurrentWearerID();
		long currentWearerInventoryID = RouteAssistantApp.getCurrentWearerInventoryID();
		// Stays null unless the chain reaches the wearer check. It is read after the chain only
		// when no message was set, and by then the assignment inside that condition has always
		// run.
		List<WearerDTO> wearers = null;
		String infoForDisplay = null;
		// 0 means every check passed. The first failing check sets its message, and the checks
		// after it are skipped. For example, a barcode on the right route and day but the wrong
		// stop sets the stop message and never queries wearers.
		int message = 0;
		if (TextUtils.isEmpty(currentStop.getRouteStopCode())) {
			message = SmartBarcodeHelper.MESSAGE_ROUTE_STOP_CODE_UNDEFINED;
		} else if (!helper.isOnCurrentRoute(idCode, currentRoute)) {
			message = SmartBarcodeHelper.MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE;
			infoForDisplay = helper.getRouteNumberOrCode(currentRoute);
		} else if (!helper.isForCurrentRouteDay(idCode, currentStop)) {
			message = SmartBarcodeHelper.MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE_DAY;
		} else if (!helper.isForCurrentStop(idCode, currentStop)) {
			message = SmartBarcodeHelper.MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_STOP;
		} else if ((wearers = helper.getWearersMatchingLockerAndProduct(idCode, !isScanReturnedItems)).isEmpty()
				|| (currentWearerID != -1 && !helper.isForCurrentWearer(idCode, currentWearerID))) {
			message = SmartBarcodeHelper.MESSAGE_SMARTBARCODE_NOT_MATCHING_WEARER_WITH_PRODUCT;
		} else if (helper.isUniqueMatchMBYOWearerInventory(idCode)) {
			message = SmartBarcodeHelper.MESSAGE_MBYO_CANNOT_RETURN;
		} else if (helper.areEnoughItemsReturnedForWearer(idCode, isScanReturnedItems)) {
			message = SmartBarcodeHelper.MESSAGE_OKAY_DO_NOT_RETURN;
		} else if (currentWearerInventoryID != -1 && !helper.isForCurrentWearerInventory(idCode, currentWearerInventoryID)) {
			message = SmartBarcodeHelper.MESSAGE_BELONGS_ANOTHER_WEARER_INVENTORY;
		}
		// The helper shows the refusal. Returning false means scanAction does not show status 1.
		if (message != 0) {
			helper.changeStatusForSmartBarcode(txtStatus, getResources(), this, message, infoForDisplay);
			return false;
		}

		// Several wearers match and none is chosen, so the user picks one. The barcode goes along
		// as the "barcode" extra, which the wearers screen reads to rebuild the same list.
		if (currentWearerID == -1 && wearers.size() > 1) {
			Intent intent = helper.getIntentMultipleWearersScreen(idCode, this, isScanReturnedItems, false);
			startActivity(intent.putExtra("barcode", idCode));
			return false;
		}
		WearerInventoryDTO wearerInventory = null;
		// An inventory that was already chosen is used as it is, because the chain has already
		// confirmed that the barcode matches it.
		if (currentWearerInventoryID != -1) {
			wearerInventory = DatabaseHelper.getInstance().getWearerInventoryDBMgr()
					.getWearerInventoryById(currentWearerInventoryID);
		} else {
			// When no wearer is set, exactly one wearer matched at this point, since the list is
			// non-empty and not larger than one.
			long wearerID = currentWearerID != -1 ? currentWearerID : wearers.get(0).getId();
			List<WearerInventoryDTO> inventories = new ArrayList<>();
			try {
				// Keeps only those of the wearer's inventories that the barcode matches.
				for (WearerInventoryDTO inventory : DatabaseHelper.getInstance().getWearerInventoryDBMgr()
						.queryForEq("wearerDTO_id", wearerID)) {
					if (helper.isForCurrentWearerInventory(idCode, inventory.getWearerInventoryID())) {
						inventories.add(inventory);
					}
				}
			} catch (SQLException e) {
				// A query failure is logged, and the loop continues with whatever inventories were
				// collected before the failure.
				RaLog.e(TAG, e.getMessage(), e);
			}
			// The wearer ID is stored first, because the products screen lists products for the
			// current wearer. That screen is opened for the barcode's product sort group.
			if (inventories.size() > 1) {
				RouteAssistantApp.setCurrentWearerID(wearerID);
				startActivity(helper.getIntentMultipleProductsScreen(helper.getProductSortGroupId(idCode), this,
						isScanReturnedItems, false));
				return false;
			}
			wearerInventory = inventories.get(0);
		}
		// Links the garment to the chosen inventory so that later steps and subclasses see both
		// linked.
		currentScannedGarment.setWearerInventoryID(wearerInventory.getWearerInventoryID());
		currentScannedWearerInventory = wearerInventory;
		return true;
	}

	/** Whether the scanned inventory's customer product has the merchandise buyout charge. */
	protected boolean isMBYO() {
		CustomerProductDTO customerProduct = DatabaseHelper.getInstance().getCustProdDBMgr()
				.getCustomerProduct(RouteAssistantApp.getCurrentCustomerID(), currentScannedWearerInventory);
		// Returns false when the customer has no matching customer product.
		return customerProduct != null && customerProduct.isMerchandiseBuyoutCharge();
	}

	/** Lists the current stop's scanned returns (804), only the current wearer's when one is set. */
	protected void refreshData() {
		try {
			// Selects returns of type 804 for the current stop, newest first by descending id,
			// with values bound through SelectArg.
			Where<TransactionDTO, Long> where = DatabaseHelper.getInstance().getTransactionDBManager().queryBuilder()
					.orderBy("id", false).where().eq("type", new SelectArg(804)).and()
					.eq("stopDto_id", new SelectArg(RouteAssistantApp.getCurrentStopID()));
			// The wearer filter is added only when a wearer is chosen; otherwise the whole stop is
			// listed.
			if (RouteAssistantApp.getCurrentWearerID() != -1) {
				where.and().eq("wearerDto_id", new SelectArg(RouteAssistantApp.getCurrentWearerID()));
			}
			scannedTransactions = where.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
		List<String> rows = new ArrayList<>();
		for (TransactionDTO transaction : scannedTransactions) {
			// Each row joins the three string fields of the transaction with two spaces between
			// them.
			rows.add(transaction.getString1() + "  " + transaction.getString2() + "  " + transaction.getString3());
		}
		lstScannedItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}

	public TransactionDTO getSelectedGarmentTransaction() {
		return selectedGarmentTransaction;
	}

	/** Yes to the question of a long press: the selected return is cancelled. */
	public void actionYes() {
		SmartBarcodeHelper.getInstance().deleteScanReturnedTransactionIfExists(getSelectedGarmentTransaction());
		// Rebuilds the list and adapter so that the row positions match scannedTransactions again
		// after the removal.
		refreshData();
	}

	protected void scanAction(String idCode) {
		// The field is cleared before validation so the next scan starts empty. The last-scanned
		// label shows the code even when the scan is refused.
		getEtScannedID().setText(null);
		setLastItemScanned(idCode);
		if (isValid(idCode)) {
			changeStatus(1);
		}
	}
}
