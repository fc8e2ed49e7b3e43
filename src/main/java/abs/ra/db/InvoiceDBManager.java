/*
 * DAO for invoices with one lookup for the current stop's earliest invoice.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class InvoiceDBManager extends RaBaseDaoImpl<InvoiceDTO, Long> {
	private static final String TAG = InvoiceDBManager.class.getName();

	public InvoiceDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InvoiceDTO.class);
	}

	/** The current stop's first invoice. */
	public InvoiceDTO getFirstGeneratedInvoiceForCurrentStop() {
		try {
			// Ascending id puts the lowest-id invoice first; the stop id is read from
			// RouteAssistantApp when called, and null comes back if none matches or the query
			// fails.
			return queryBuilder().orderBy("id", true).where()
					.eq("stop_id", new SelectArg(RouteAssistantApp.getCurrentStopID())).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
