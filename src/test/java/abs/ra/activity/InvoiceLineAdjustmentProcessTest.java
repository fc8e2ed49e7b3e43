/*
 * Checks how InvoiceLineAdjustmentProcess.recalculateInvoice rebooks dependent lines after an
 * adjustment on one line: a special charge with a minimum, the fifth special-charge level, a
 * minimum-invoice line, a percentage tax line, and tax taken from transactions with the VERTEXTAX
 * module. Each test builds a RouteFixture, adds lines through its line helper, saves the
 * triggering transaction with tx, recalculates, and reads back the dependent line's transactions
 * and the invoice's plus and minus totals from the database.
 */
package abs.ra.activity;

import static org.junit.Assert.assertEquals;

import abs.ra.RouteAssistantApp;
import abs.ra.RouteFixture;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvoiceLineAdjustmentProcessTest {
	private final DatabaseHelper db = DatabaseHelper.getInstance();
	private RouteFixture f;

	/** The fixture's tax line, prebilled at the given amount; 2.00 is its 8% of the loss line's 25. */
	private void fixture(double taxPrebilled) throws Exception {
		f = new RouteFixture();
		// The change is written back so that anything reading the tax line from the database sees
		// the new prebilled amount.
		f.taxLine.setPrebilledAmt(taxPrebilled);
		db.getInvoiceLineDbMgr().update(f.taxLine);
	}

	/**
	 * Every added line gets number 2, and original ids 702 onward from the fixture's line helper.
	 */
	private InvoiceLineDTO line(int lineType, String specialChargeCode1, double prebilled) throws Exception {
		InvoiceLineDTO line = new InvoiceLineDTO();
		line.setLineType(lineType);
		line.setLineNumber(2);
		line.setSpecialChargeCode1(specialChargeCode1);
		line.setPrebilledAmt(prebilled);
		return f.line(line);
	}

	private TransactionDTO tx(InvoiceLineDTO line, int type, double double1) {
		TransactionDTO tx = new TransactionDTO();
		tx.setType(type);
		tx.setInvoiceDTO(f.invoice);
		tx.setInvoiceLineDTO(line);
		tx.setDouble1(double1);
		tx.setReasonCodeDTO(f.reason);
		db.getTransactionDBManager().create(tx);
		return tx;
	}

	private void recalculate(InvoiceLineDTO current, TransactionDTO tx, double old, boolean minimum) {
		InvoiceLineAdjustmentProcess process = new InvoiceLineAdjustmentProcess();
		process.setValues(f.invoice, current, f.route, f.stop);
		process.recalculateInvoice(tx, old, minimum);
	}

	private List<TransactionDTO> txs(InvoiceLineDTO line) throws Exception {
		// Rows come back in no particular order, so tests that use get(0) make sure only one row
		// exists for that line.
		return db.getTransactionDBManager().queryForEq("invoiceLineDTO_id", line.getId());
	}

	private void assertTotals(double plus, double minus) {
		InvoiceDTO invoice = db.getInvoiceDbMgr().queryForId(f.invoice.getId());
		// The totals are reloaded from the database, and sums of doubles are compared within 1e-9.
		assertEquals(plus, invoice.getTotalPlusAdjustment(), 1e-9);
		assertEquals(minus, invoice.getTotalMinusAdjustment(), 1e-9);
	}

	private void assertTx(TransactionDTO tx, int type, double double1) {
		assertEquals(double1, tx.getDouble1(), 1e-9);
		assertEquals(type, tx.getType());
	}

	@Test
	public void specialChargeOfFivePercentTakesItsMinimum() throws Exception {
		fixture(2);
		InvoiceLineDTO charge = line(16, null, 8);
		charge.setCode("SC");
		charge.setPercentage(5);
		charge.setMinAmount(7);
		charge.setMaxAmount(-999);
		db.getInvoiceLineDbMgr().update(charge);
		// Two lines carry the special-charge code SC, so both count in the charge's base, not only
		// the adjusted one.
		InvoiceLineDTO a = line(1, "SC", 100);
		line(1, "SC", 60);

		recalculate(a, tx(a, 701, -40), 0, false);

		// 5% of 100 - 40 + 60 = 6.00, below the minimum 7: 7 - 8 prebilled.
		TransactionDTO chargeTx = txs(charge).get(0);
		assertTx(chargeTx, 701, -1);
		// 120 is the 100 - 40 + 60 that the 5% was taken over.
		assertEquals(120, chargeTx.getDouble2(), 1e-9);
		// Minus total 41 is A's 40 plus the charge's 1; the charge's lower amount is a minus even
		// though its transaction type is 701.
		assertTotals(0, 41);
	}

	@Test
	public void fifthSpecialChargeUpdatesItsOwnTransaction() throws Exception {
		fixture(2);
		InvoiceLineDTO a = line(1, "S1", 100);
		a.setSpecialChargeCode2("S2");
		a.setSpecialChargeCode3("S3");
		a.setSpecialChargeCode4("S4");
		a.setSpecialChargeCode5("S5");
		db.getInvoiceLineDbMgr().update(a);
		InvoiceLineDTO charge = null;
		// Five charge lines S1 to S5 at 10% each; after the loop charge refers to the S5 line.
		for (int level = 1; level <= 5; level++) {
			charge = line(16, null, 0);
			charge.setCode("S" + level);
			charge.setPercentage(10);
			db.getInvoiceLineDbMgr().update(charge);
		}
		// The 702 of 10 booked beforehand on that fifth line is the one that ends up at 6, with no
		// second row added.
		tx(charge, 702, 10);

		recalculate(a, tx(a, 701, -40), 0, false);

		// 10% of 100 - 40, booked on the fifth line's one transaction
		List<TransactionDTO> chargeTxs = txs(charge);
		assertEquals(1, chargeTxs.size());
		assertTx(chargeTxs.get(0), 702, 6);
	}

	@Test
	public void minimumInvoiceLineBooksItsIncreaseAsPlus() throws Exception {
		fixture(2);
		// The minimum is set on the invoice row itself, and the minimum line of type 17 already
		// has 15 prebilled.
		f.invoice.setMinInvoiceAmount(100);
		db.getInvoiceDbMgr().update(f.invoice);
		InvoiceLineDTO minimum = line(17, null, 15);
		InvoiceLineDTO a = line(1, null, 90);
		a.setSubjectToMin(true);
		db.getInvoiceLineDbMgr().update(a);

		recalculate(a, tx(a, 701, -10), 0, true);

		// 100 - (90 - 10) = 20, with 15 prebilled: 5.
		assertTx(txs(minimum).get(0), 702, 5);
		// The 5 from the minimum line lands in plus, while A's -10 lands in minus.
		assertTotals(5, 10);
	}

	@Test
	public void taxLineAtEightPercentOverAdjustedLinesKeepsItsOwnLimits() throws Exception {
		fixture(10);
		// The invoice starts with 25 in minus, and the old value passed to recalculate is -25.
		f.invoice.setTotalMinusAdjustment(25);
		db.getInvoiceDbMgr().update(f.invoice);
		// The tax base 85 is the loss line's 25 plus A's 100 - 40, both of tax type 1.
		InvoiceLineDTO a = line(1, null, 100);
		a.setTaxType(1);
		a.setMaxAmount(-999);
		db.getInvoiceLineDbMgr().update(a);

		recalculate(a, tx(a, 701, -40), -25, false);

		// 8% of 25 + 100 - 40 = 6.80, against 10 prebilled: a new -3.20 that counts in the totals.
		List<TransactionDTO> taxTxs = txs(f.taxLine);
		assertEquals(1, taxTxs.size());
		assertTx(taxTxs.get(0), 701, -3.2);
		// 43.2 is A's 40 plus the tax line's 3.20; the 25 preset above is not part of it.
		assertTotals(0, 43.2);
	}

	@Test
	public void vertexTaxReplacesOldTaxTransactionsWithOne() throws Exception {
		fixture(10);
		// The module is switched on after the fixture, before anything is recalculated.
		RouteAssistantApp.setModules("VERTEXTAX");
		f.lossLine.setTotalTax(2);
		db.getInvoiceLineDbMgr().update(f.lossLine);
		InvoiceLineDTO a = line(1, null, 100);
		a.setTaxType(1);
		a.setTotalTax(8);
		db.getInvoiceLineDbMgr().update(a);
		// Two earlier tax transactions of -1 and 0.5 that the recalculation must leave as a single
		// row.
		tx(f.taxLine, 701, -1);
		tx(f.taxLine, 702, 0.5);
		TransactionDTO current = tx(a, 701, -40);
		// double6 and double7 carry 4.8 and 8.0 on the current transaction, the two figures whose
		// difference of 3.20 goes into minus.
		current.setDouble6(4.8);
		current.setDouble7(8.0);
		db.getTransactionDBManager().update(current);

		recalculate(a, current, 0, false);

		// Tax 4.80 + the loss line's 2 against 10 prebilled; A's 4.80 - 8 adds 3.20 to minus.
		List<TransactionDTO> taxTxs = txs(f.taxLine);
		assertEquals(1, taxTxs.size());
		assertTx(taxTxs.get(0), 701, -3.2);
		// Same totals as the percentage tax case: 40 from A plus 3.20 from tax.
		assertTotals(0, 43.2);
		// the current line's tax difference is marked as booked
		assertEquals(1, db.getTransactionDBManager().queryRawValue("select double20 from transactiondto where id = ?",
				String.valueOf(current.getId())));
	}
}
