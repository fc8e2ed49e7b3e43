/*
 * Drives ScanReturnedItemsActivity under Robolectric against a new RouteFixture per test: codes
 * are scanned through RouteFixture.scan, then the status text, the list and the rows the scan left
 * behind are checked, namely garments marked Y, inventory counters, 804 return transactions, the
 * 704 adjustments linked to them, and the loss line and invoice totals. Module flags and current
 * ids are set before open(), while the return reason code is also changed between scans.
 */
package abs.ra.activity.returntostock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.RouteFixture;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanReturnedItemsActivityTest {
	private RouteFixture route;

	@Before
	public void fillRoute() throws Exception {
		route = new RouteFixture();
	}

	private ScanReturnedItemsActivity open() {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// filled when it returns.
		return Robolectric.buildActivity(ScanReturnedItemsActivity.class).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.lstScannedItems);
	}

	private void assertStatus(ScanReturnedItemsActivity screen, String code, int status) throws Exception {
		RouteFixture.scan(screen, code);
		// Passing the code as the message makes a failure name the scan that caused it.
		assertEquals(code, screen.getString(status), text(screen, R.id.txtStatus));
	}

	private List<TransactionDTO> transactions(int type) throws Exception {
		// Returns every transaction of that type, whatever its stop or wearer.
		return route.db.getTransactionDBManager().queryForEq("type", type);
	}

	@Test
	public void opensWithTheWearerHeaderAndTheReturnsAlreadyScanned() throws Exception {
		ScanReturnedItemsActivity screen = open();
		// A second open() must reload the return already saved, which is how the list row is
		// checked.
		RouteFixture.scan(screen, "G1");
		screen = open();
		assertEquals("1001 Ann Smith", text(screen, R.id.txtWearerName));
		// Shows the wearer's bank code B1 followed by the locker 415.
		assertEquals("Locker B1 / 415", text(screen, R.id.txtScanItemWearerLocker));
		assertEquals(View.GONE, screen.findViewById(R.id.txtFlagDescription).getVisibility());
		assertEquals("G1  Ann Smith  Work shirt", list(screen).getAdapter().getItem(0));

		// With no current wearer the screen has no header and no list adapter.
		RouteAssistantApp.setCurrentWearerID(-1);
		screen = open();
		assertEquals(View.GONE, screen.findViewById(R.id.txtWearerName).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.txtFlagDescription).getVisibility());
		assertNull(list(screen).getAdapter());
	}

	@Test
	public void scanningGarmentsReturnsThemAndAdjustsTheInvoice() throws Exception {
		ScanReturnedItemsActivity screen = open();
		assertStatus(screen, "G1", R.string.statusItemAccepted);

		assertEquals("Y", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G1", true).getReturned());
		WearerInventoryDTO shirts = route.db.getWearerInventoryDBMgr().getWearerInventoryById(route.shirts.getWearerInventoryID());
		// One return moves the shirt inventory from 2 to 1 to be returned and from 1 billed to 0.
		assertEquals(1, shirts.getNowReturned());
		assertEquals(1, shirts.getQtyToBeReturned());
		assertEquals(0, shirts.getNowBilled());
		TransactionDTO returned = transactions(804).get(0);
		assertEquals("G1", returned.getString1());
		assertEquals("Work shirt", returned.getString3());
		assertEquals(route.wearer.getWearerID(), returned.getWearerID());
		TransactionDTO adjustment = transactions(704).get(0);
		assertEquals(Long.valueOf(-1), adjustment.getLong1());
		// One item at the 25 that the fixture uses both as line price and as replacement price.
		assertEquals(-25.0, adjustment.getDouble1(), 0.001);
		// The 804 keeps the id of its 704 in long2, which ties the two together.
		assertEquals(returned.getLong2(), Long.valueOf(adjustment.getId()));
		// The line is recorded by its original_id, 700 from the fixture, not by its row id.
		assertEquals(Long.valueOf(route.lossLine.getOriginal_id()), returned.getInvoiceLineID());
		assertEquals(0, route.db.getInvoiceLineDbMgr().queryForId(route.lossLine.getId()).getAdjQty());
		assertEquals(25.0, route.db.getInvoiceDbMgr().queryForId(route.invoice.getId()).getTotalMinusAdjustment(), 0.001);

		// loss status 2: the prebilled quantity goes down instead, and no adjustment is written
		assertStatus(screen, "G2", R.string.statusItemAccepted);
		// Loss status 2 brings the prebilled quantity from 1 to 0.
		assertEquals(0, route.db.getInvoiceLineDbMgr().queryForId(route.lossLine.getId()).getPrebilledQty());
		assertEquals(1, transactions(704).size());
		assertEquals(2, list(screen).getAdapter().getCount());
	}

	@Test
	public void refusesEachScanThatCannotBeReturned() throws Exception {
		ScanReturnedItemsActivity screen = open();
		RouteAssistantApp.setAdjustReturnedItemsReasonCode(null);
		// A valid garment is still refused while no reason code is set, so that check comes before
		// the code is looked up.
		assertStatus(screen, "G1", R.string.statusNoReturnReason);
		RouteAssistantApp.setAdjustReturnedItemsReasonCode(route.reason);

		assertStatus(screen, "NOSUCH", R.string.statusUnknownIDCode);
		// A garment on the shirt inventory but saved with another customer id.
		GarmentIDDTO elsewhere = route.garment("G7", route.shirts);
		elsewhere.setCustomerID(route.customer.getId() + 1);
		route.db.getGarmentIDDBMgr().update(elsewhere);
		assertStatus(screen, "G7", R.string.statusOtherCustomer);

		assertStatus(screen, "G1", R.string.statusItemAccepted);
		// The same code scanned again is refused because it is already returned.
		assertStatus(screen, "G1", R.string.statusAlreadyReturned);

		// Turning on the buyout charge for the trousers' customer product makes G2 refused.
		CustomerProductDTO buyout = route.db.getCustProdDBMgr().getCustomerProduct(route.customer.getId(), route.trousers);
		buyout.setMerchandiseBuyoutCharge(true);
		route.db.getCustProdDBMgr().update(buyout);
		assertStatus(screen, "G2", R.string.statusMBYOItem);
		// Only the single accepted G1 scan left an 804 after all these refusals.
		assertEquals(1, transactions(804).size());
	}

	@Test
	public void smartBarcodeIsCheckedAndReturnedAsANewGarment() throws Exception {
		// The module must be set before open() for smart barcodes to be read as such.
		RouteAssistantApp.setModules("SMARTBARCODES");
		ScanReturnedItemsActivity screen = open();
		// route 05, day 7, stop 21, locker 415, product 12 (shirts)
		assertStatus(screen, "0572141512", R.string.msgSmartBarcodeNotMatchingCurrentStop);
		assertStatus(screen, "0572041512", R.string.statusItemAccepted);
		// The accepted smart barcode is saved as a garment of its own, linked to the shirt
		// inventory and already marked returned.
		GarmentIDDTO garment = route.db.getGarmentIDDBMgr().getGarmentByIDCode("0572041512", true);
		assertEquals(route.shirts.getWearerInventoryID(), garment.getWearerInventoryID());
		assertEquals("Y", garment.getReturned());
		assertEquals("0572041512", transactions(804).get(0).getString1());
	}

	@Test
	public void cancellingAScannedReturnUndoesIt() throws Exception {
		// Starting at 0 shows that the cancel puts the count back to the value it had before the
		// scan.
		route.shirts.setQtyToBeReturned(0);
		route.db.getWearerInventoryDBMgr().update(route.shirts);
		ScanReturnedItemsActivity screen = open();
		RouteFixture.scan(screen, "G1");
		ListView list = list(screen);
		// A long click on row 0 opens the confirmation; idling the looper lets the dialog show
		// before Yes is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("N", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G1", true).getReturned());
		assertEquals(0, transactions(804).size());
		assertEquals(0, transactions(704).size());
		// Every effect of the scan is reversed: the 704 is gone, adjQty is back to 1 and nowBilled
		// is back to 1.
		assertEquals(1, route.db.getInvoiceLineDbMgr().queryForId(route.lossLine.getId()).getAdjQty());
		WearerInventoryDTO shirts = route.db.getWearerInventoryDBMgr().queryForId(route.shirts.getWearerInventoryID());
		assertEquals(1, shirts.getNowBilled());
		assertEquals(0, shirts.getQtyToBeReturned());
		assertEquals(0, list.getAdapter().getCount());

		// G1 can be scanned again because its earlier return was cancelled; this time both returns
		// are cancelled through the process, without the screen.
		RouteFixture.scan(screen, "G1");
		RouteFixture.scan(screen, "G2");
		new ScanReturnItemProcess().cancelReturnItemTransactionFromList(transactions(804));
		assertEquals("N", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G2", true).getReturned());
		// The prebilled quantity that G2 had lowered is back to 1.
		assertEquals(1, route.db.getInvoiceLineDbMgr().queryForId(route.lossLine.getId()).getPrebilledQty());
		assertEquals(0, transactions(804).size());

		// type 2: the second shirt leaves the 704 at -1, so the first cancel deletes it
		RouteAssistantApp.setLossChargeInventoryType(2);
		// A second garment on the same shirt inventory, so two shirts share one adjustment.
		route.garment("G3", route.shirts);
		RouteFixture.scan(screen, "G1");
		RouteFixture.scan(screen, "G3");
		new ScanReturnItemProcess().cancelReturnItemTransactionFromList(transactions(804));
		assertEquals("N", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G3", true).getReturned());
		assertEquals(0, transactions(804).size());
	}

	@Test
	public void severalMatchingWearersAreChosenOnTheSelectionScreens() throws Exception {
		RouteAssistantApp.setModules("SMARTBARCODES");
		// With no current wearer the scan has to choose one of the matching wearers.
		RouteAssistantApp.setCurrentWearerID(-1);
		// A second wearer in the same locker with two shirt inventories, sizes M and L, so two
		// wearers match the scan.
		WearerDTO bob = route.wearer("1002", "Bob Jones", "415");
		route.inventory(bob, route.shirt, route.sizeM, 3);
		WearerInventoryDTO bobLarge = route.inventory(bob, route.shirt, route.sizeL, 3);
		ScanReturnedItemsActivity screen = open();
		RouteFixture.scan(screen, "0572041512");

		// Instead of accepting the scan, the screen starts the wearer selection.
		Intent wearers = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectWearersForSmartBarcodeActivity.class.getName(), wearers.getComponent().getClassName());
		// Row 1 is the second wearer because WearerDBManager orders matches by ascending id.
		Activity next = tap(SelectWearersForSmartBarcodeActivity.class, wearers, 1, "1002 Bob Jones");
		assertEquals(bob.getId(), RouteAssistantApp.getCurrentWearerID());

		Intent products = shadowOf(next).getNextStartedActivity();
		next = tap(SelectProductsForSmartBarcodeActivity.class, products, 0, "Work shirt");
		Intent sizes = shadowOf(next).getNextStartedActivity();
		// Sizes come in ascending id order from SizeDBManager, and M was saved first, so row 1 is
		// L.
		next = tap(SelectSizesForSmartBarcodeActivity.class, sizes, 1, "L");
		assertEquals(bobLarge.getWearerInventoryID(), RouteAssistantApp.getCurrentWearerInventoryID());
		// After the last choice the flow returns to the scan screen.
		assertEquals(ScanReturnedItemsActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens a selection screen, checks the row and taps it. */
	private static Activity tap(Class<? extends Activity> screenClass, Intent intent, int row, String shown) {
		// Each selection screen is a ListActivity, and performItemClick with a null view still
		// reaches its item click handling.
		android.app.ListActivity screen = (android.app.ListActivity) Robolectric.buildActivity(screenClass, intent).setup().get();
		assertEquals(shown, screen.getListAdapter().getItem(row));
		screen.getListView().performItemClick(null, row, row);
		return screen;
	}
}
