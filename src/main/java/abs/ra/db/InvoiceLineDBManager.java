/*
 * DAO for invoice lines: every query starts from linesOfInvoice, which limits rows to one invoice,
 * then adds one column test. Row lookups go through getFirstLine or getLines, and totals go
 * through raw SQL summed by sum, which turns an empty match into 0.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Invoice lines: lineType 14 auto replacement, 17 minimum invoice, 18 tax. */
public class InvoiceLineDBManager extends RaBaseDaoImpl<InvoiceLineDTO, Long> {
	private static final String TAG = InvoiceLineDBManager.class.getName();

	public InvoiceLineDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InvoiceLineDTO.class);
	}

	/**
	 * Binds the invoice id through SelectArg to the invoice_id foreign column.
	 */
	private Where<InvoiceLineDTO, Long> linesOfInvoice(QueryBuilder<InvoiceLineDTO, Long> queryBuilder, long invoiceId)
			throws SQLException {
		return queryBuilder.where().eq("invoice_id", new SelectArg(invoiceId));
	}

	private InvoiceLineDTO getFirstLine(long invoiceId, String column, Object value) {
		try {
			return linesOfInvoice(queryBuilder(), invoiceId).and().eq(column, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Takes the query builder from the caller so a grouping can be set before the filter; returns
	 * null, not an empty list, when the query fails.
	 */
	private ArrayList<InvoiceLineDTO> getLines(QueryBuilder<InvoiceLineDTO, Long> queryBuilder, long invoiceId,
			String column, Object value) {
		try {
			return new ArrayList<>(linesOfInvoice(queryBuilder, invoiceId).and().eq(column, new SelectArg(value)).query());
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** The current invoice's auto replacement line (type 14). */
	public InvoiceLineDTO getAutoReplacementInvoiceLine() {
		return getFirstLine(RouteAssistantApp.getCurrentInvoiceID(), "lineType", 14);
	}

	public InvoiceLineDTO getSpecialChargeByCode(long invoiceId, String code) {
		return getFirstLine(invoiceId, "code", code);
	}

	public List<InvoiceLineDTO> getAllLinesWithExtendYesPerInvoice(long invoiceId) {
		return getLines(queryBuilder(), invoiceId, "extend", true);
	}

	public ArrayList<InvoiceLineDTO> getInvoiceLineByLineType(long invoiceId, int lineType) {
		return getLines(queryBuilder(), invoiceId, "lineType", lineType);
	}

	/** The current invoice's lines of this type, one per tax type. */
	public List<InvoiceLineDTO> getInvoiceLineGroupedByLineType(int lineType) {
		// groupBy returns one row per taxType; SQLite fills the other columns from some line of
		// that group, so which line comes back is not fixed.
		return getLines(queryBuilder().groupBy("taxType"), RouteAssistantApp.getCurrentInvoiceID(), "lineType", lineType);
	}

	public double computePrebilledInvAmountPerLineType(long invoiceId, int lineType) {
		return sum("select sum(prebilledAmt) from INVOICELINEDTO where invoice_id = ? and lineType = ?",
				String.valueOf(invoiceId), String.valueOf(lineType));
	}

	/** The total tax of the invoice's lines other than the tax lines (18) and the excluded ones (null: none). */
	public double sumTotalTaxForInvoiceLine(long invoiceId, List<Long> excludedInvoiceLineIDs) {
		// The table is named by its class name in upper case, which SQLite matches without regard
		// to case. Ids go in as strings, which the integer columns compare as numbers.
		String sql = "select sum(totalTax) from INVOICELINEDTO where invoice_id = ? and lineType <> ?";
		List<String> args = new ArrayList<>(List.of(String.valueOf(invoiceId), "18"));
		if (excludedInvoiceLineIDs != null && !excludedInvoiceLineIDs.isEmpty()) {
			// One placeholder per excluded id: for ids [5, 9] this adds " and id not in (?, ?)"
			// and the args become invoiceId, 18, 5, 9.
			sql += " and id not in (" + String.join(", ", Collections.nCopies(excludedInvoiceLineIDs.size(), "?")) + ")";
			for (Long id : excludedInvoiceLineIDs) {
				args.add(String.valueOf(id));
			}
		}
		return sum(sql, args.toArray(new String[0]));
	}

	private double sum(String sql, String... args) {
		try (GenericRawResults<String[]> results = queryRaw(sql, args)) {
			// sum over no rows gives one row holding null, which becomes 0; any failure, including
			// a bad number, is logged and also gives 0.
			String sum = results.getFirstResult()[0];
			return sum == null ? 0 : Double.parseDouble(sum);
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}
}
