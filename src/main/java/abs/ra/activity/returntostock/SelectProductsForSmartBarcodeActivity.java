/*
 * Shows the current wearer's products for a product sort group, which arrives as an extra and
 * defaults to 0 when absent. A tap turns the chosen product into the current wearer inventory and
 * opens the sizes screen. The screen then finishes, so the back button does not return to it.
 */
package abs.ra.activity.returntostock;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ProductDTO;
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
 * Lists the current wearer's products of the smart barcode's sort group; a tap makes the wearer's
 * inventory of that product current and goes on to the sizes.
 */
public class SelectProductsForSmartBarcodeActivity extends ListActivity {
	private static final String TAG = SelectProductsForSmartBarcodeActivity.class.getName();
	private List<ProductDTO> products;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		products = SmartBarcodeHelper.getInstance().getAllProductsForWearer(RouteAssistantApp.getCurrentWearerID(),
				getIntent().getIntExtra("productSortGroupId", 0), false);
		List<String> rows = new ArrayList<>();
		for (ProductDTO product : products) {
			rows.add(product.getProductDescription());
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		Map<String, Object> wearerProduct = new HashMap<>();
		// Looks up the wearer's inventory by wearer and product columns. The first matching row
		// becomes current even if several match.
		wearerProduct.put("wearerDTO_id", RouteAssistantApp.getCurrentWearerID());
		wearerProduct.put("productDTO_id", products.get(position).getId());
		try {
			RouteAssistantApp.setCurrentWearerInventoryID(DatabaseHelper.getInstance().getWearerInventoryDBMgr()
					.queryForFieldValuesArgs(wearerProduct).get(0).getWearerInventoryID());
		} catch (SQLException e) {
			// On a query failure, the previous current inventory is kept, and the sizes screen
			// still opens.
			RaLog.e(TAG, e.getMessage(), e);
		}
		// Passes on whether the flow started from returns scanning; the flag defaults to false
		// when the extra is missing.
		startActivity(SmartBarcodeHelper.getInstance().getIntentMultipleSizesScreen(this,
				getIntent().getBooleanExtra("isStartedFromScanReturnedItemsActivity", false), true));
		finish();
	}
}
