/*
 * Wraps ORMLite's DAO so the common calls catch SQLException, log it through RaLog and return null
 * or 0, and so every DAO built with a connection source keeps an object cache. Subclasses add
 * their own queries on top, and the batch helpers run a list of writes inside one callBatchTasks
 * call.
 */
package abs.ra.dao;

import abs.ra.RaLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * The app's DAO base: the calls that the screens and processes make log an SQLException and give
 * null or 0 instead of throwing it.
 */
public class RaBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {
	private static final String TAG = RaBaseDaoImpl.class.getName();

	public RaBaseDaoImpl(Class<T> dataClass) throws SQLException {
		super(dataClass);
	}

	public RaBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		// One object per row: a process that reads a row again sees its own changes, and refreshes
		// what it must read from the database.
		setObjectCache(true);
	}

	/**
	 * Returns null both when no row has the id and when the query fails, so callers cannot tell
	 * the two apart.
	 */
	@Override
	public T queryForId(ID id) {
		try {
			return super.queryForId(id);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	@Override
	public int create(T data) {
		try {
			return super.create(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public int update(T data) {
		try {
			return super.update(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(T data) {
		try {
			return super.createOrUpdate(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	@Override
	public int delete(T data) {
		try {
			return super.delete(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public int delete(Collection<T> datas) {
		try {
			return super.delete(datas);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}

	/** Callers refresh what they looked up before checking it for null, so null refreshes nothing. */
	@Override
	public int refresh(T data) {
		if (data == null) {
			return 0;
		}
		try {
			return super.refresh(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * Calls super.update inside the batch so that an SQLException ends the loop at the first
	 * failing record and reaches the catch once, instead of being logged and skipped per record.
	 */
	public void updateListOfRecordsInBatch(final List<T> records) {
		try {
			callBatchTasks(() -> {
				for (T record : records) {
					super.update(record);
				}
				return null;
			});
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Same as the batch update, with create-or-update per record; records after a failing one are
	 * not written.
	 */
	public void createOrUpdateListOfRecordsInBatch(final List<T> records) {
		try {
			callBatchTasks(() -> {
				for (T record : records) {
					super.createOrUpdate(record);
				}
				return null;
			});
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
	}
}
