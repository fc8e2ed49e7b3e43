/*
 * Robolectric tests of the SmartBarcodeHelper singleton: barcode format and routing checks, the
 * status line it styles in a TextView, filtering of wearers, cancelling a scanned return and the
 * check whether a wearer has returned enough. Module switches are set through
 * RouteAssistantApp.setModules before the calls that depend on them. The database tests each build
 * a RouteFixture, and the assertions rely on its wearer, its shirts and trousers inventories and
 * its garment G1.
 */
package abs.ra.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.RouteFixture;
import abs.ra.activity.returntostock.ScanReturnItemProcess;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartBarcodeHelperTest {
	private final SmartBarcodeHelper helper = SmartBarcodeHelper.getInstance();

	@Test
	public void barcodeRulesForRouteDayStopAndProductGroup() throws Exception {
		// With only ROUTESORTING enabled, even a well formed ten digit code is rejected, so the
		// format check depends on the SMARTBARCODES module; after switching, nine digits still
		// fail.
		RouteAssistantApp.setModules("ROUTESORTING");
		assertFalse(helper.isSmartBarcodeFormat("0572041512"));
		RouteAssistantApp.setModules("SMARTBARCODES");
		assertTrue(helper.isSmartBarcodeFormat("0572041512"));
		assertFalse(helper.isSmartBarcodeFormat("057204151"));

		StopDTO monday = new StopDTO();
		monday.setRouteStopCode("207");
		// Against stop code 207, changing the third character of the barcode to 8 or 3 fails the
		// route day check, while 9 and 2 pass like 7.
		assertTrue(helper.isForCurrentRouteDay("0572041512", monday));
		assertFalse(helper.isForCurrentRouteDay("0582041512", monday));
		assertTrue(helper.isForCurrentRouteDay("0592041512", monday));
		assertTrue(helper.isForCurrentRouteDay("0522041512", monday));
		assertFalse(helper.isForCurrentRouteDay("0532041512", monday));
		// The stop check passes with 7 as the fifth character and fails when it becomes 8.
		assertTrue(helper.isForCurrentStop("0570741512", monday));
		assertFalse(helper.isForCurrentStop("0570841512", monday));

		// Only the last two digits vary here: 29 gives group 1, 30 gives 3 and 60 gives 6.
		assertEquals(1, helper.getProductSortGroupId("0572041529"));
		assertEquals(3, helper.getProductSortGroupId("0572041530"));
		assertEquals(6, helper.getProductSortGroupId("0572041560"));
	}

	@Test
	public void statusLineShowsTheSmartBarcodeMessage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TextView status = new TextView(context);
		helper.changeStatusForSmartBarcode(status, context.getResources(), context,
				SmartBarcodeHelper.MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE, "R5");
		// The not-matching message is followed by a space and the extra argument, on the nf
		// rounded background; shadowOf reports which drawable resource the background was created
		// from.
		assertEquals(context.getString(R.string.msgSmartBarcodeNotMatchingCurrentRoute) + " R5", status.getText().toString());
		assertEquals(R.drawable.tv_rounded_corners_nf, shadowOf(status.getBackground()).getCreatedFromResId());
		// An unknown code 99 still leaves the not-matching text in the view.
		helper.changeStatusForSmartBarcode(status, context.getResources(), context, 99, "R5");
		assertEquals(context.getString(R.string.msgSmartBarcodeNotMatchingCurrentRoute) + " R5", status.getText().toString());
		helper.changeStatusForSmartBarcode(status, context.getResources(), context,
				SmartBarcodeHelper.MESSAGE_OKAY_DO_NOT_RETURN, "R5");
		// The okay message is shown without the extra argument and switches to the okay
		// background.
		assertEquals(context.getString(R.string.txtOkDoNotReturn), status.getText().toString());
		assertEquals(R.drawable.tv_rounded_corners_okay, shadowOf(status.getBackground()).getCreatedFromResId());
	}

	@Test
	public void wearersWithoutActiveInventoriesAreFilteredOutOutsideTheReturns() throws Exception {
		RouteFixture route = new RouteFixture();
		WearerDTO lost = route.wearer("1004", "Dee Lost", "415");
		WearerInventoryDTO lostShirts = route.inventory(lost, route.shirt, route.sizeM, 3);
		// Dee's only inventory is tied to an 806 transaction.
		lostShirts.setTransaction(route.transaction(806, lostShirts, null));
		route.db.getWearerInventoryDBMgr().update(lostShirts);
		List<WearerDTO> wearers = new ArrayList<>(List.of(route.wearer, lost));

		// Without MERCHANDISEBUYOUTCHARGE nothing is filtered. With it, a true flag still keeps
		// both, and only a false flag removes Dee, editing the passed list in place.
		helper.filterWearersList(false, wearers);
		assertEquals(2, wearers.size());
		RouteAssistantApp.setModules("MERCHANDISEBUYOUTCHARGE");
		helper.filterWearersList(true, wearers);
		assertEquals(2, wearers.size());
		helper.filterWearersList(false, wearers);
		assertEquals(List.of(route.wearer), wearers);
	}

	@Test
	public void scannedReturnIsCancelledOnlyForItsOwnWearerInventory() throws Exception {
		RouteFixture route = new RouteFixture();
		ScanReturnItemProcess process = new ScanReturnItemProcess();
		process.setValues(route.db.getGarmentIDDBMgr().getGarmentByIDCode("G1", false), route.shirts, 1L);
		// The scan marks G1 returned, and the first deletion below leaves that mark in place.
		process.processReturnItemScanned();
		TransactionDTO row = new TransactionDTO();
		row.setString1("G1");

		// A row naming G1 but the trousers inventory does not match the scan, so nothing is
		// undone.
		row.setWearerInvID(route.trousers.getWearerInventoryID());
		helper.deleteScanReturnedTransactionIfExists(row);
		assertEquals("Y", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G1", true).getReturned());

		row.setWearerInvID(route.shirts.getWearerInventoryID());
		// Matching garment and inventory resets G1 to N and leaves no type 804 transaction.
		helper.deleteScanReturnedTransactionIfExists(row);
		assertEquals("N", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G1", true).getReturned());
		assertTrue(route.db.getTransactionDBManager().queryForEq("type", 804).isEmpty());
	}

	@Test
	public void enoughItemsReturnedOnlyForOneWearerWithNothingLeftToReturn() throws Exception {
		RouteFixture route = new RouteFixture();
		// While the fixture's trousers and shirts still owe returns, the answer is false. After
		// the trousers are removed and the shirts' quantity is zeroed it is true, but only when
		// the flag is true.
		assertFalse(helper.areEnoughItemsReturnedForWearer("0572041512", true));
		route.db.getWearerInventoryDBMgr().delete(route.trousers);
		route.shirts.setQtyToBeReturned(0);
		route.db.getWearerInventoryDBMgr().update(route.shirts);
		assertTrue(helper.areEnoughItemsReturnedForWearer("0572041512", true));
		assertFalse(helper.areEnoughItemsReturnedForWearer("0572041512", false));
	}
}
