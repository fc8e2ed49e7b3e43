/*
 * Rebuilds the list of wearers that the scanned smart barcode matches, using the same matching
 * call and negated flag as the scanning screen, so the list agrees with the check that opened this
 * screen. A tap makes that wearer current and opens the products screen, passing the sort group
 * extra on.
 */
package abs.ra.activity.returntostock;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.WearerDTO;
import abs.ra.helpers.SmartBarcodeHelper;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** Lists the wearers that the scanned smart barcode (extra "barcode") matches; a tap chooses one. */
public class SelectWearersForSmartBarcodeActivity extends ListActivity {
	private List<WearerDTO> wearers;
	private boolean isStartedFromScanReturnedItemsActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isStartedFromScanReturnedItemsActivity = getIntent().getBooleanExtra("isStartedFromScanReturnedItemsActivity", false);
		wearers = SmartBarcodeHelper.getInstance().getWearersMatchingLockerAndProduct(
				getIntent().getStringExtra("barcode"), !isStartedFromScanReturnedItemsActivity);
		// The result is not kept, so any filtering acts on the list that was passed in.
		SmartBarcodeHelper.getInstance().filterWearersList(isStartedFromScanReturnedItemsActivity, wearers);
		List<String> rows = new ArrayList<>();
		for (WearerDTO wearer : wearers) {
			// Each row shows the wearer number, then the full name.
			rows.add(wearer.getWearerNumber() + " " + wearer.getFullName());
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The wearer must be set before the products screen opens, because that screen lists
		// products for the current wearer.
		RouteAssistantApp.setCurrentWearerID(wearers.get(position).getId());
		startActivity(SmartBarcodeHelper.getInstance().getIntentMultipleProductsScreen(
				getIntent().getIntExtra("productSortGroupId", 0), this, isStartedFromScanReturnedItemsActivity, true));
		finish();
	}
}
