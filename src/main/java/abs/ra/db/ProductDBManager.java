/*
 * DAO for products with a query for the products a wearer holds through wearer inventories.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WearerInventoryDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ProductDBManager extends RaBaseDaoImpl<ProductDTO, Long> {
	private static final String TAG = ProductDBManager.class.getName();

	public ProductDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ProductDTO.class);
	}

	/** The products of the wearer's inventories in this sort group; all of them when the filter is ignored. */
	public List<ProductDTO> getAllProductsForWearer(long wearerID, int productSortGroupID, boolean isIgnoreProductFilter) {
		try {
			QueryBuilder<WearerInventoryDTO, Long> inventories = DatabaseHelper.getInstance().getWearerInventoryDBMgr()
					.queryBuilder();
			// Subquery selecting productDTO_id from the wearer's inventories; wearerDTO_id holds
			// the wearer's generated id, so that is what wearerID must be.
			inventories.selectColumns("productDTO_id").where().eq("wearerDTO_id", new SelectArg(wearerID));
			// The in-subquery returns each product once even when several inventories hold it,
			// ordered by ascending id.
			Where<ProductDTO, Long> where = queryBuilder().orderBy("id", true).where().in("id", inventories);
			if (!isIgnoreProductFilter) {
				where.and().eq("productSortGroupID", new SelectArg(productSortGroupID));
			}
			// Null on failure; an empty list when the wearer has no matching inventory.
			return where.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
