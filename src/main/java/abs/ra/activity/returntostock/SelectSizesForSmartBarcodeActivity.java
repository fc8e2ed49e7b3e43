/*
 * Shows the sizes of the current wearer inventory's product for the current wearer, read from the
 * IDs left by the products screen. A tap narrows the current inventory to that product in the
 * chosen size. The screen then starts whatever the helper returns as the next screen and finishes
 * itself.
 */
package abs.ra.activity.returntostock;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.helpers.SmartBarcodeHelper;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the sizes of the current wearer's inventories of the chosen product; a tap makes the
 * inventory of that size current and goes back to scanning.
 */
public class SelectSizesForSmartBarcodeActivity extends ListActivity {
	private static final String TAG = SelectSizesForSmartBarcodeActivity.class.getName();
	private List<SizeDTO> sizes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sizes = SmartBarcodeHelper.getInstance().getAllSizesForWearerInventory(RouteAssistantApp.getCurrentWearerID(),
				RouteAssistantApp.getCurrentWearerInventoryID(), false);
		List<String> rows = new ArrayList<>();
		for (SizeDTO size : sizes) {
			rows.add(size.getDescription());
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Reads the inventory made current by the products screen to learn its product, before the
		// current inventory is replaced by the size-specific one.
		WearerInventoryDTO chosen = DatabaseHelper.getInstance().getWearerInventoryDBMgr()
				.getWearerInventoryById(RouteAssistantApp.getCurrentWearerInventoryID());
		Map<String, Object> wearerProductSize = new HashMap<>();
		// Looks up the inventory by wearer, product and size. The first matching row becomes the
		// current inventory.
		wearerProductSize.put("wearerDTO_id", RouteAssistantApp.getCurrentWearerID());
		wearerProductSize.put("productDTO_id", chosen.getProductDTO().getId());
		wearerProductSize.put("sizeDTO_id", sizes.get(position).getId());
		try {
			RouteAssistantApp.setCurrentWearerInventoryID(DatabaseHelper.getInstance().getWearerInventoryDBMgr()
					.queryForFieldValuesArgs(wearerProductSize).get(0).getWearerInventoryID());
		} catch (SQLException e) {
			// On failure, the current inventory stays the product-level one chosen earlier, and
			// the next screen still opens.
			RaLog.e(TAG, e.getMessage(), e);
		}
		startActivity(SmartBarcodeHelper.getInstance().getNextActivity(
				getIntent().getBooleanExtra("isStartedFromScanReturnedItemsActivity", false), this));
		finish();
	}
}
