/*
 * DAO for garments that looks one up by its id code, optionally narrowed to a customer, a wearer
 * inventory and unreturned garments.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/** Garments by id code; each lookup gives the newest garment with that code. */
public class GarmentIDDBManager extends RaBaseDaoImpl<GarmentIDDTO, Long> {
	private static final String TAG = GarmentIDDBManager.class.getName();

	public GarmentIDDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, GarmentIDDTO.class);
	}

	public GarmentIDDTO getGarmentByIDCode(String idCode, boolean includeReturned) {
		return getGarment(idCode, null, null, includeReturned);
	}

	/**
	 * The long is boxed, so the customer filter always applies; 0 matches only customerID 0.
	 */
	public GarmentIDDTO getGarmentByIDCode(String idCode, long customerID, boolean includeReturned) {
		return getGarment(idCode, customerID, null, includeReturned);
	}

	public GarmentIDDTO getGarmentByIDCodeAndWearerInventoryID(String idCode, long customerID, long wearerInventoryID) {
		return getGarment(idCode, customerID, wearerInventoryID, true);
	}

	/**
	 * A null customerID or wearerInventoryID leaves that filter out; for example ("A1", 7L, null,
	 * false) asks for idCode A1, customerID 7 and returned not Y, newest first.
	 */
	private GarmentIDDTO getGarment(String idCode, Long customerID, Long wearerInventoryID, boolean includeReturned) {
		try {
			// Descending id order makes queryForFirst return the highest id among the matches.
			Where<GarmentIDDTO, Long> where = queryBuilder().orderBy("id", false).where().eq("idCode", new SelectArg(idCode));
			if (customerID != null) {
				where.and().eq("customerID", new SelectArg(customerID));
			}
			if (wearerInventoryID != null) {
				where.and().eq("wearerInventoryID", new SelectArg(wearerInventoryID));
			}
			if (!includeReturned) {
				where.and().ne("returned", new SelectArg("Y"));
			}
			return where.queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
