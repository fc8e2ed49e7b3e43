/*
 * Table row holding only an id; routes and transactions point to it through foreign columns.
 */
package abs.ra.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The handheld that records the transactions. */
@DatabaseTable(daoClass = RaBaseDaoImpl.class)
public class MobileDeviceDataDTO {
	/**
	 * The app sets this id; the database does not generate it.
	 */
	@DatabaseField(id = true)
	private long id;

	public MobileDeviceDataDTO() {
	}

	public MobileDeviceDataDTO(long id) {
		this.id = id;
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
}
