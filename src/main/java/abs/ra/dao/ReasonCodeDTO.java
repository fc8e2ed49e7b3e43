/*
 * Table row for reason codes; transactions link one through their reasonCodeDTO foreign column.
 */
package abs.ra.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A reason for an adjustment, chosen by the driver. */
@DatabaseTable(daoClass = RaBaseDaoImpl.class)
public class ReasonCodeDTO {
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Stored apart from id; foreign links from transactions use id, not this value.
	 */
	@DatabaseField
	private long reasonCodeID;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getReasonCodeID() { return reasonCodeID; }
	public void setReasonCodeID(long reasonCodeID) { this.reasonCodeID = reasonCodeID; }
}
