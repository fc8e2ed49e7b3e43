/*
 * Table row for a route, with a foreign link to a mobile device row.
 */
package abs.ra.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The route being driven. */
@DatabaseTable(daoClass = RaBaseDaoImpl.class)
public class RouteDTO {
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * A column separate from the generated id; transactions link a route by id, not by this value.
	 */
	@DatabaseField
	private long originalRouteID;
	@DatabaseField
	private int routeNumber;
	@DatabaseField
	private String routeCode;
	/**
	 * Stored as the device id in the mobileDeviceData_id column; foreignAutoRefresh loads the
	 * whole device row each time a route is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private MobileDeviceDataDTO mobileDeviceData;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getOriginalRouteID() { return originalRouteID; }
	public void setOriginalRouteID(long originalRouteID) { this.originalRouteID = originalRouteID; }
	public int getRouteNumber() { return routeNumber; }
	public void setRouteNumber(int routeNumber) { this.routeNumber = routeNumber; }
	public String getRouteCode() { return routeCode; }
	public void setRouteCode(String routeCode) { this.routeCode = routeCode; }
	public MobileDeviceDataDTO getMobileDeviceData() { return mobileDeviceData; }
	public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) { this.mobileDeviceData = mobileDeviceData; }
}
