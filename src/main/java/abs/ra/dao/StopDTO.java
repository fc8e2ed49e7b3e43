/*
 * Table row for a route stop with its customer, status and codes, accessed through a plain
 * RaBaseDaoImpl.
 */
package abs.ra.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A customer stop of the route; the first character of routeStopCode is its day, the next two its stop number. */
@DatabaseTable(daoClass = RaBaseDaoImpl.class)
public class StopDTO {
	/**
	 * Generated on create; transactions keep it both in their stopDto_id column and in their own
	 * stopID field.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Kept separately from the generated id; no link in this class uses it.
	 */
	@DatabaseField
	private long original_id;
	/**
	 * A plain column, not a foreign link, so no customer row is loaded with the stop.
	 */
	@DatabaseField
	private long customerID;
	@DatabaseField
	private int status;
	@DatabaseField
	private String routeStopCode;
	@DatabaseField
	private String customerState;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getOriginal_id() { return original_id; }
	public void setOriginal_id(long original_id) { this.original_id = original_id; }
	public long getCustomerID() { return customerID; }
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getRouteStopCode() { return routeStopCode; }
	public void setRouteStopCode(String routeStopCode) { this.routeStopCode = routeStopCode; }
	public String getCustomerState() { return customerState; }
	public void setCustomerState(String customerState) { this.customerState = customerState; }
}
