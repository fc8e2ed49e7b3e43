/*
 * Table row for sizes, accessed through SizeDBManager.
 */
package abs.ra.dao;

import abs.ra.db.SizeDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A garment size. */
@DatabaseTable(daoClass = SizeDBManager.class)
public class SizeDTO {
	/**
	 * Generated on create; wearer inventories reference a size by this id in their sizeDTO_id
	 * column.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String description;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
