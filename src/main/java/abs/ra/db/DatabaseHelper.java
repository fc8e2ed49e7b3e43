/*
 * Opens the app's SQLite database through ORMLite, creates every table when the database is first
 * created, and hands out the DAO for each table. init must run before getInstance, which otherwise
 * returns null. The getters ask ORMLite for the DAO class named in each DTO's annotation, which
 * DaoManager builds once per class and reuses, so all callers share one DAO and its object cache.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** The app's database; each table's DAO is the manager that its DTO names. */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getName();
	private static final String DATABASE_NAME = "routeassistant.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * onCreate creates the tables in this order and stops at the first failure, so a new DTO must
	 * be added here to get a table.
	 */
	private static final Class<?>[] TABLES = { CustomerDTO.class, ReasonCodeDTO.class,
			MobileDeviceDataDTO.class, RouteDTO.class, StopDTO.class, ProductDTO.class, SizeDTO.class,
			CustomerProductDTO.class, WearerDTO.class, WearerInventoryDTO.class, GarmentIDDTO.class,
			InvoiceDTO.class, InvoiceLineDTO.class, TransactionDTO.class };

	/**
	 * Replaced on every init call; null until the first one.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** Called by the app on each start. */
	public static void init(Context context) {
		instance = new DatabaseHelper(context);
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}

	/**
	 * The return type is inferred from the caller, so each getter must declare the same class as
	 * its DTO's daoClass, or the cast fails there with ClassCastException; null comes back when
	 * getDao fails.
	 */
	private <D extends Dao<T, ?>, T> D manager(Class<T> table) {
		try {
			return getDao(table);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public TransactionDBManager getTransactionDBManager() { return manager(TransactionDTO.class); }
	public GarmentIDDBManager getGarmentIDDBMgr() { return manager(GarmentIDDTO.class); }
	public WearerDBManager getWearerDBMgr() { return manager(WearerDTO.class); }
	public WearerInventoryDBManager getWearerInventoryDBMgr() { return manager(WearerInventoryDTO.class); }
	public InvoiceDBManager getInvoiceDbMgr() { return manager(InvoiceDTO.class); }
	public InvoiceLineDBManager getInvoiceLineDbMgr() { return manager(InvoiceLineDTO.class); }
	public RaBaseDaoImpl<StopDTO, Long> getStopDbMgr() { return manager(StopDTO.class); }
	public RaBaseDaoImpl<RouteDTO, Long> getRouteDbMgr() { return manager(RouteDTO.class); }
	public ProductDBManager getProductDbMgr() { return manager(ProductDTO.class); }
	public SizeDBManager getSizeDBMgr() { return manager(SizeDTO.class); }
	public CustomerProductDBManager getCustProdDBMgr() { return manager(CustomerProductDTO.class); }
	public RaBaseDaoImpl<MobileDeviceDataDTO, Long> getMobileDeviceDataDbManager() { return manager(MobileDeviceDataDTO.class); }
}
