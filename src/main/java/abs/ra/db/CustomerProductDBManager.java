/*
 * DAO for customer products that finds the row matching a customer and a wearer inventory's
 * product.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WearerInventoryDTO;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomerProductDBManager extends RaBaseDaoImpl<CustomerProductDTO, Long> {
	private static final String TAG = CustomerProductDBManager.class.getName();

	public CustomerProductDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CustomerProductDTO.class);
	}

	/** The customer's product of this wearer inventory. */
	public CustomerProductDTO getCustomerProduct(long customerID, WearerInventoryDTO wearerInventory) {
		try {
			// Matches the customer_id and product_id foreign columns; no order is given, so if
			// several rows match the database picks one. A null wearerInventory or product throws
			// NullPointerException, which this catch does not take.
			return queryBuilder().where().eq("customer_id", new SelectArg(customerID)).and()
					.eq("product_id", new SelectArg(wearerInventory.getProductDTO().getId())).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
