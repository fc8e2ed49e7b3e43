/*
 * Table row for a wearer, read through WearerDBManager, with a plain customer id and no foreign
 * links.
 */
package abs.ra.dao;

import abs.ra.db.WearerDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A wearer of the customer; id is local, wearerID the server's. */
@DatabaseTable(daoClass = WearerDBManager.class)
public class WearerDTO {
	/**
	 * Wearer inventories store this value in wearerDTO_id and transactions in wearerDto_id, so
	 * ProductDBManager.getAllProductsForWearer must be given it, not wearerID.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long wearerID;
	/**
	 * Plain column; no customer row is loaded with the wearer.
	 */
	@DatabaseField
	private long customerID;
	/**
	 * Stored as text, so it is compared and ordered as a string, not as a number.
	 */
	@DatabaseField
	private String wearerNumber;
	@DatabaseField
	private String fullName;
	@DatabaseField
	private String bankCode;
	@DatabaseField
	private String lockerCode;
	/**
	 * Primitive boolean, so a row created without setting it stores false.
	 */
	@DatabaseField
	private boolean active;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getWearerID() { return wearerID; }
	public void setWearerID(long wearerID) { this.wearerID = wearerID; }
	public long getCustomerID() { return customerID; }
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	public String getWearerNumber() { return wearerNumber; }
	public void setWearerNumber(String wearerNumber) { this.wearerNumber = wearerNumber; }
	public String getFullName() { return fullName; }
	public void setFullName(String fullName) { this.fullName = fullName; }
	public String getBankCode() { return bankCode; }
	public void setBankCode(String bankCode) { this.bankCode = bankCode; }
	public String getLockerCode() { return lockerCode; }
	public void setLockerCode(String lockerCode) { this.lockerCode = lockerCode; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
}
