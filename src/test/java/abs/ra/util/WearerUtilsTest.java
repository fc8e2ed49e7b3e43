/*
 * Robolectric tests of two static WearerUtils methods on one wearer inventory from RouteFixture.
 * One sets a status on that inventory's replacement and damage transactions; the other turns its
 * damaged items into returns tied to the damage's invoice line.
 */
package abs.ra.util;

import static org.junit.Assert.assertEquals;

import abs.ra.RouteFixture;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.TransactionDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearerUtilsTest {

	@Test
	public void onlyTheInventorysReplacementAndDamageTransactionsGetTheStatus() throws Exception {
		RouteFixture route = new RouteFixture();
		TransactionDBManager transactions = route.db.getTransactionDBManager();
		TransactionDTO replacement = route.transaction(801, route.shirts, "G1");
		TransactionDTO damage = route.transaction(806, route.shirts, "G1");
		TransactionDTO returned = route.transaction(804, route.shirts, "G1");
		TransactionDTO otherInventory = route.transaction(801, route.trousers, "G2");

		// Only the shirts' 801 and 806 rows take status 5; the shirts' 804 row and the trousers'
		// 801 row keep 0.
		WearerUtils.updateReplDamageTransactionsWithStatus(route.shirts, 5);

		assertEquals(5, transactions.queryForId(replacement.getId()).getStatus());
		assertEquals(5, transactions.queryForId(damage.getId()).getStatus());
		assertEquals(0, transactions.queryForId(returned.getId()).getStatus());
		assertEquals(0, transactions.queryForId(otherInventory.getId()).getStatus());
	}

	@Test
	public void damagedItemIsReturnedWithTheDamagesInvoiceLine() throws Exception {
		RouteFixture route = new RouteFixture();
		TransactionDBManager transactions = route.db.getTransactionDBManager();
		TransactionDTO damage = route.transaction(806, route.shirts, "G1");
		damage.setInvoiceLineDTO(route.lossLine);
		transactions.update(damage);

		// Afterwards the damage row has status 2 and G1 is marked returned. A new 804 row for G1
		// points at the loss line, and exactly one 704 transaction exists.
		WearerUtils.processDamagedItemsAsReturned(route.shirts);

		assertEquals(2, transactions.queryForId(damage.getId()).getStatus());
		assertEquals("Y", route.db.getGarmentIDDBMgr().getGarmentByIDCode("G1", true).getReturned());
		TransactionDTO returned = transactions.getCurrentTransactionTypeForIdCode("G1", 804);
		assertEquals(route.lossLine.getId(), returned.getInvoiceLineDTO().getId());
		assertEquals(1, transactions.queryForEq("type", 704).size());
	}
}
