/*
 * Reads one WearerInventoryDTO row by its id through the ORMLite DAO it extends; SizeDBManager
 * uses it to find the product of an inventory.
 */
package abs.ra.db;

import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WearerInventoryDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class WearerInventoryDBManager extends RaBaseDaoImpl<WearerInventoryDTO, Long> {

	public WearerInventoryDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, WearerInventoryDTO.class);
	}

	public WearerInventoryDTO getWearerInventoryById(long wearerInventoryID) {
		return queryForId(wearerInventoryID);
	}
}
