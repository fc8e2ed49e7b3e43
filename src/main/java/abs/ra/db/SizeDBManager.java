/*
 * Finds the sizes a wearer holds by nesting a WearerInventoryDTO subquery inside a SizeDTO query,
 * through the ORMLite DAO it extends and the inventory manager held by DatabaseHelper.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.WearerInventoryDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SizeDBManager extends RaBaseDaoImpl<SizeDTO, Long> {
	private static final String TAG = SizeDBManager.class.getName();

	public SizeDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, SizeDTO.class);
	}

	/**
	 * The sizes of the wearer's inventories of the given inventory's product; all the wearer's sizes
	 * when the filter is ignored.
	 */
	public List<SizeDTO> getAllSizesForWearerInventory(long wearerID, long wearerInventoryID, boolean isIgnoreSizeFilter) {
		try {
			// The subquery yields the size ids of the wearer's inventories; it is not run on its
			// own but embedded in the outer IN.
			QueryBuilder<WearerInventoryDTO, Long> inventories = DatabaseHelper.getInstance().getWearerInventoryDBMgr()
					.queryBuilder();
			Where<WearerInventoryDTO, Long> where = inventories.selectColumns("sizeDTO_id").where()
					.eq("wearerDTO_id", new SelectArg(wearerID));
			if (!isIgnoreSizeFilter) {
				// Only this branch reads the given inventory, to take its product; with the filter
				// ignored, wearerInventoryID is never used.
				WearerInventoryDTO wearerInventory = DatabaseHelper.getInstance().getWearerInventoryDBMgr()
						.getWearerInventoryById(wearerInventoryID);
				where.and().eq("productDTO_id", new SelectArg(wearerInventory.getProductDTO().getId()));
			}
			// Matching by IN lists each size once even when several inventories share it, in
			// ascending id order.
			return queryBuilder().orderBy("id", true).where().in("id", inventories).query();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			// Callers get null, not an empty list, when a query fails.
			return null;
		}
	}
}
