/*
 * Robolectric tests that build a fresh RouteFixture database in each test, add rows through the
 * DAO managers and then check the managers' query methods. The queries covered are customer
 * ordering by name, the smart barcode wearer lookups by customer, locker and product group, and
 * the loss adjustment lookup on transactions. Expected values also lean on rows the fixture
 * already holds, such as a customer named Acme Foods and a wearer named Ann Smith in locker 415.
 */
package abs.ra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abs.ra.RouteFixture;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagersTest {

	@Test
	public void customersAreListedByName() throws Exception {
		RouteFixture route = new RouteFixture();
		CustomerDBManager customers = route.db.getDao(CustomerDTO.class);
		// Names go in out of alphabetical order, so the assertion below shows that the sort comes
		// from the query and not from insertion order.
		for (String name : new String[] { "Zenith Dairy", "Brook Motors" }) {
			CustomerDTO customer = new CustomerDTO();
			customer.setCustomerName(name);
			customers.create(customer);
		}
		List<String> names = new ArrayList<>();
		for (CustomerDTO customer : customers.getAllCustomersOrderedByName()) {
			names.add(customer.getCustomerName());
		}
		// Acme Foods is not created here; it is the fixture's own customer and must sort first.
		assertEquals(List.of("Acme Foods", "Brook Motors", "Zenith Dairy"), names);
	}

	/**
	 * Maps wearers to full names in list order, so assertions compare both membership and order.
	 */
	private static List<String> names(List<WearerDTO> wearers) {
		List<String> names = new ArrayList<>();
		for (WearerDTO wearer : wearers) {
			names.add(wearer.getFullName());
		}
		return names;
	}

	@Test
	public void smartBarcodeWearerQueriesMatchLockerProductGroupLossAndActiveFlag() throws Exception {
		RouteFixture route = new RouteFixture();
		WearerDBManager wearers = route.db.getWearerDBMgr();
		long customer = route.customer.getId();
		// Bob shares locker 415 but is made inactive, Cy gets the same shirts in another locker,
		// and Dee's only inventory is tied to a 703 transaction.
		WearerDTO inactive = route.wearer("1002", "Bob Inactive", "415");
		inactive.setActive(false);
		wearers.update(inactive);
		route.inventory(inactive, route.shirt, route.sizeM, 3);
		route.inventory(route.wearer("1003", "Cy Otherlocker", "416"), route.shirt, route.sizeM, 3);
		WearerDTO lost = route.wearer("1004", "Dee Lost", "415");
		WearerInventoryDTO lostShirts = route.inventory(lost, route.shirt, route.sizeM, 3);
		lostShirts.setTransaction(route.transaction(703, lostShirts, null));
		route.db.getWearerInventoryDBMgr().update(lostShirts);

		// With the flag true only Ann matches; false lets inactive Bob in, while Dee stays out in
		// both cases.
		assertEquals(List.of("Ann Smith"), names(wearers.getWearersMatchingLockerAndProduct(customer, "415", 1, true)));
		assertEquals(List.of("Ann Smith", "Bob Inactive"),
				names(wearers.getWearersMatchingLockerAndProduct(customer, "415", 1, false)));
		// Group 3 drops Bob, whose only inventory is the shirt added above, leaving Ann.
		assertEquals(List.of("Ann Smith"), names(wearers.getWearersMatchingLockerAndProduct(customer, "415", 3, false)));
		// Every lookup is scoped by customer id, so a different id finds nobody.
		assertTrue(wearers.getWearersMatchingLockerAndProduct(customer + 1, "415", 1, false).isEmpty());

		assertTrue(wearers.isForCurrentWearer(customer, "415", 1, route.wearer.getId()));
		assertFalse(wearers.isForCurrentWearer(customer, "415", 1, lost.getId()));
		assertTrue(wearers.isForCurrentWearerInventory(customer, "415", 3, route.trousers.getWearerInventoryID()));
		assertFalse(wearers.isForCurrentWearerInventory(customer, "415", 1, route.trousers.getWearerInventoryID()));
		// Dee's shirts carry the 703 transaction, so she counts as having no active inventory for
		// smart barcodes.
		assertFalse(route.db.getTransactionDBManager().hasAnyActiveWearerInventoriesForSmartBarcode(lost.getId()));

		assertEquals(2, wearers.getReturnItems(route.wearer.getId(), customer).size());
		assertEquals(2, wearers.getReturnItems(route.wearer.getId(), customer).get(0).getQtyToBeReturned());
		assertFalse(wearers.isUniqueMatchMBYOWearerInventory(customer, "415", 3));
		// The raw SQL sets the buyout charge on every customer product row, which turns the group
		// 3 answer from false to true; group 1 stays false afterwards.
		route.db.getCustProdDBMgr().updateRaw("update customerproductdto set merchandiseBuyoutCharge = 1");
		assertTrue(wearers.isUniqueMatchMBYOWearerInventory(customer, "415", 3));
		assertFalse(wearers.isUniqueMatchMBYOWearerInventory(customer, "415", 1));
	}

	@Test
	public void oldLossAdjustmentIsTheAmountBeforeTheNewestReturn() throws Exception {
		RouteFixture route = new RouteFixture();
		TransactionDBManager transactions = route.db.getTransactionDBManager();
		long invoice = route.invoice.getId();
		long line = route.lossLine.getId();
		// Before any 704 transaction exists for this invoice and line, the old amount is 0.
		assertEquals(0, transactions.getOldAdjustmentAmountForLoss(invoice, line, 704), 0.001);
		TransactionDTO adjustment = route.transaction(704, route.shirts, "LOSS");
		adjustment.setInvoiceDTO(route.invoice);
		adjustment.setInvoiceLineDTO(route.lossLine);
		adjustment.setLong1(-3L);
		adjustment.setDouble1(-75.0);
		transactions.update(adjustment);
		// The stored -75 over -3 units comes back as -50, and only for the type asked: asking with
		// 703 still finds nothing.
		assertEquals(-50, transactions.getOldAdjustmentAmountForLoss(invoice, line, 704), 0.001);
		assertEquals(0, transactions.getOldAdjustmentAmountForLoss(invoice, line, 703), 0.001);
	}
}
