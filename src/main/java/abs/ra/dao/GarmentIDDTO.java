/*
 * Maps an ORMLite row for a garment, keyed by its id code. The customer and the wearer inventory
 * are held as plain IDs rather than foreign objects.
 */
package abs.ra.dao;

import abs.ra.db.GarmentIDDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A garment by its id code, in a wearer inventory. */
@DatabaseTable(daoClass = GarmentIDDBManager.class)
public class GarmentIDDTO {
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String idCode;
	/**
	 * Held as a plain long, so reading a garment does not load the customer.
	 */
	@DatabaseField
	private long customerID;
	/**
	 * Set by validateSmartBarcode to link a scanned smart-barcode garment to the inventory it
	 * resolved.
	 */
	@DatabaseField
	private long wearerInventoryID;
	/**
	 * Both returned flags are stored as strings, not booleans.
	 */
	@DatabaseField
	private String returned;
	@DatabaseField
	private String tobereturned;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getIdCode() { return idCode; }
	public void setIdCode(String idCode) { this.idCode = idCode; }
	public long getCustomerID() { return customerID; }
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	public long getWearerInventoryID() { return wearerInventoryID; }
	public void setWearerInventoryID(long wearerInventoryID) { this.wearerInventoryID = wearerInventoryID; }
	public String getReturned() { return returned; }
	public void setReturned(String returned) { this.returned = returned; }
	public String getTobereturned() { return tobereturned; }
	public void setTobereturned(String tobereturned) { this.tobereturned = tobereturned; }
}
