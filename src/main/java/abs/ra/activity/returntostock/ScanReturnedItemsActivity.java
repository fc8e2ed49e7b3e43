/*
 * Screen for scanning items returned to stock for the wearer whose ID the app holds as current. On
 * creation it loads that wearer, shows their number, name and locker, and refreshes the list. Each
 * scan runs on a worker thread that shows a processing status, pauses, then on the UI thread
 * validates the code and, if valid, passes the scanned garment, inventory and timestamp to
 * ScanReturnItemProcess before refreshing. actionYes cancels the selected garment's return
 * transaction.
 */
package abs.ra.activity.returntostock;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.ScanItemActivity;
import abs.ra.dao.WearerDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.helpers.SmartBarcodeHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ScanReturnedItemsActivity extends ScanItemActivity {

	private static final String TAG = ScanReturnedItemsActivity.class
			.getName();
	private WearerDTO currentWearer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViewsAndData();

	}

	/**
	 * Initialises the views for this activity
	 */
	private void initViewsAndData() {
		// An ID of -1 means no wearer is selected, so currentWearer stays null and no wearer
		// details or refresh happen here.
		if (RouteAssistantApp.getCurrentWearerID() != -1) {
			// get the current wearer object
			currentWearer = DatabaseHelper.getInstance().getWearerDBMgr()
					.queryForId(RouteAssistantApp.getCurrentWearerID());
			TextView txtWearerName = findViewById(R.id.txtWearerName);
			TextView txtScanItemWearerLocker = findViewById(R.id.txtScanItemWearerLocker);

			txtWearerName.setVisibility(View.VISIBLE);
			txtWearerName.setText(currentWearer.getWearerNumber() + " "
					+ currentWearer.getFullName());
			// The locker line appears only when both codes are non-empty; for example, bank A and
			// locker 12 show the locker label followed by "A / 12".
			if (!"".equals(currentWearer.getBankCode())
					&& !"".equals(currentWearer.getLockerCode())) {
				txtScanItemWearerLocker.setVisibility(View.VISIBLE);
				txtScanItemWearerLocker.setText(getResources().getString(
						R.string.locker)
						+ " "
						+ currentWearer.getBankCode()
						+ " / "
						+ currentWearer.getLockerCode());
			}
			refreshData();
		}

		txtFlagDescription.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void actionYes() {
		// Cancels the return for the selected garment transaction, then refreshes so the list no
		// longer shows it as returned.
		new ScanReturnItemProcess()
				.cancelReturnedItemTransaction(getSelectedGarmentTransaction());
		refreshData();
	}

	@Override
	protected void scanAction(final String idCode) {
		// A null scan is ignored without any status change.
		if (idCode == null) {
			return;
		}
		// The work runs off the UI thread so the 200 ms sleep does not freeze the screen, and
		// every view change is posted back through runOnUiThread.
		Thread scanThread = new Thread() {
			@Override
			public void run() {
				try {
					// show the processing status briefly before validating
					runOnUiThread(() -> {
						changeStatus(5);
						// Highlight scanEditText so all text deleted when next
						// item scanned.
						getEtScannedID().setText(null);
						getEtScannedID().requestFocus();
					});
					sleep(200);
					runOnUiThread(() -> {
						setLastItemScanned(idCode);
						if (isValid(idCode)) {

							// A smart barcode item is stored as a new garment ID record before the
							// return is processed.
							if (SmartBarcodeHelper.getInstance()
									.isSmartBarcodeFormat(idCode)) {
								// store the newly scanned smart barcode item
								DatabaseHelper.getInstance().getGarmentIDDBMgr()
										.create(currentScannedGarment);
							} 
							changeStatus(1);
							ScanReturnItemProcess process = new ScanReturnItemProcess();
							process.setValues(
									currentScannedGarment,
									currentScannedWearerInventory,
									scantimestamp);
							process.processReturnItemScanned();
						}
						// The list is refreshed whether or not the scan was valid.
						refreshData();
					});
				} catch (InterruptedException e) {
					// An interrupt during the pause is only logged, and the validation step is
					// then never posted.
					RaLog.e(TAG, e.getMessage(), e);
				}
			} // scan thread run
		};
		scanThread.start();
	}

	/**
	 * Checks run in order and the first failure sets the status and returns false: 10 when no
	 * adjust-returned-items reason code is set; 8 when the code is unknown but found by the lookup
	 * with the true flag; 2 when it is not found at all; 3 for an already returned non-smart
	 * barcode; 13 for MBYO. Only if all checks pass does it return validateSmartBarcode.
	 */
	@Override
	protected boolean validateIDCode(String idCode) {
		if (RouteAssistantApp.getAdjustReturnedItemsReasonCodeID() == -1) {
			changeStatus(10);
		} else if (currentScannedGarment == null) {
			// the scanned code is not a known garment: check whether it exists
			// at all
			if (DatabaseHelper.getInstance().getGarmentIDDBMgr()
					.getGarmentByIDCode(idCode, true) != null) {
				changeStatus(8);
			} else {
				changeStatus(2);
			}
		} else {
			// A smart barcode skips the already-returned check.
			if (isAlreadyReturned() && !SmartBarcodeHelper.getInstance().isSmartBarcodeFormat(idCode)) {
					changeStatus(3);
			} else {
				// MBYO items cannot be returned
				if (currentScannedWearerInventory != null
						&& isMBYO()) {
						changeStatus(13);
				} else {
					return validateSmartBarcode(idCode);
				}
			}
		}
		return false;
	}

	protected boolean isAlreadyReturned() {
		// Only the exact value "Y" counts as returned; any other value, including null, does not.
		return "Y".equals(currentScannedGarment.getReturned());
	}

}
