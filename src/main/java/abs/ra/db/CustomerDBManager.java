/*
 * ORMLite DAO for customer rows keyed by Long, adding a listing of every customer sorted by name.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomerDBManager extends RaBaseDaoImpl<CustomerDTO, Long> {
	private static String TAG = CustomerDBManager.class.getName();
	
	public CustomerDBManager(Class<CustomerDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public CustomerDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CustomerDTO.class);
	}

	
	/**
	 * @return Contents of the table sorted in ascending order. Null if an error occurs.
	 */
	public List<CustomerDTO> getAllCustomersOrderedByName() {
		List<CustomerDTO> results = null;
		try {
			QueryBuilder<CustomerDTO, Long> queryBuilder = queryBuilder();
			// The string must match the column name exactly; true gives ascending order.
			queryBuilder.orderBy("customerName", true);

			results = queryBuilder.query();
		} catch (Exception e) {
			// Any failure is logged and null is returned, so callers must handle null rather than
			// an empty list.
			RaLog.e(TAG, "", e);
		}

		return results;
	}
}
