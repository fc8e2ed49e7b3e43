/*
 * Robolectric tests of CreditInvoiceLineProcess: each builds the route fixture, adds invoice
 * lines, runs creditInvoiceLines on some of them and reads back the transactions and invoice
 * totals it wrote. One test checks the 701 credit per line and the invoice adjustment totals,
 * including reuse of an existing 701 row. The other checks the 702 charge placed on a type 14
 * replacement line tied to a credited source line.
 */
package abs.ra.helpers;

import static org.junit.Assert.assertEquals;

import abs.ra.RouteFixture;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreditInvoiceLineProcessTest {
	/**
	 * The same singleton the fixture writes through, so these queries see its rows.
	 */
	private final DatabaseHelper db = DatabaseHelper.getInstance();
	private RouteFixture f;

	/** The fixture's tax line prebilled at 2.00, its 8% of the loss line, so the untaxed lines below leave it. */
	private void fixture() throws Exception {
		f = new RouteFixture();
		f.taxLine.setPrebilledAmt(2);
		db.getInvoiceLineDbMgr().update(f.taxLine);
	}

	/**
	 * The line number is always 2; the line is handed to the fixture, and the line it returns is
	 * the one whose id the tests use.
	 */
	private InvoiceLineDTO line(int lineType, int prebilledQty, double prebilledAmt) throws Exception {
		InvoiceLineDTO line = new InvoiceLineDTO();
		line.setLineType(lineType);
		line.setLineNumber(2);
		line.setPrebilledQty(prebilledQty);
		line.setPrebilledAmt(prebilledAmt);
		return f.line(line);
	}

	/**
	 * Fails unless the line has exactly one transaction, of the given type and with double1 equal
	 * within 1e-9.
	 */
	private TransactionDTO onlyTx(InvoiceLineDTO line, int type, double double1) throws Exception {
		List<TransactionDTO> txs = db.getTransactionDBManager().queryForEq("invoiceLineDTO_id", line.getId());
		assertEquals(1, txs.size());
		assertEquals(type, txs.get(0).getType());
		assertEquals(double1, txs.get(0).getDouble1(), 1e-9);
		return txs.get(0);
	}

	@Test
	public void creditsEachLineWithMinusItsPrebilledAmount() throws Exception {
		fixture();
		// Starting total of 10, from which the earlier -10 row is backed out.
		f.invoice.setTotalMinusAdjustment(10);
		db.getInvoiceDbMgr().update(f.invoice);
		InvoiceLineDTO a = line(1, 4, 100);
		InvoiceLineDTO b = line(1, 2, 60);
		TransactionDTO earlier = new TransactionDTO();
		earlier.setType(701);
		earlier.setInvoiceDTO(f.invoice);
		earlier.setInvoiceLineDTO(b);
		earlier.setDouble1(-10.0);
		db.getTransactionDBManager().create(earlier);

		new CreditInvoiceLineProcess(f.reason, "test").creditInvoiceLines(Arrays.asList(a, b));

		onlyTx(a, 701, -100);
		// b's earlier -10 is reused and backed out of the totals: 10 - 10 + 100 + 60.
		assertEquals(earlier.getId(), onlyTx(b, 701, -60).getId());
		InvoiceDTO invoice = db.getInvoiceDbMgr().queryForId(f.invoice.getId());
		assertEquals(0, invoice.getTotalPlusAdjustment(), 1e-9);
		assertEquals(160, invoice.getTotalMinusAdjustment(), 1e-9);
	}

	@Test
	public void chargesTheAutoReplacementLineForItsSourceLine() throws Exception {
		fixture();
		// Source line using method 4 at 25 percent, from which the type 14 line below takes its
		// charge quantity.
		InvoiceLineDTO source = line(1, 10, 50);
		source.setSrcMethod(4);
		source.setSrcPercentage(25);
		db.getInvoiceLineDbMgr().update(source);
		InvoiceLineDTO replacement = line(14, 1, 4.5);
		replacement.setPrice(4.5);
		db.getInvoiceLineDbMgr().update(replacement);

		new CreditInvoiceLineProcess(f.reason, "test").creditInvoiceLines(Arrays.asList(source));

		onlyTx(source, 701, -50);
		// 25% of 10 = 2.5, rounded up to 3; 1 prebilled: 2 at 4.50.
		assertEquals(2L, (long) onlyTx(replacement, 702, 9).getLong1());
	}
}
