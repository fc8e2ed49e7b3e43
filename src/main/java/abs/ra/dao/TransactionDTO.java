/*
 * One table row per transaction, tying together the route, stop, device, wearer, inventory, reason
 * code, invoice, invoice line and customer product it concerns. Most links are held twice: as a
 * foreign object, stored as the referenced row's id in a column named after the field plus _id,
 * and as a plain id field. Setting one never sets the other, so a writer must set each one it
 * needs. The numbered long, double and string slots carry values whose meaning depends on type,
 * and nothing here checks them.
 */
package abs.ra.dao;

import abs.ra.db.TransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A transaction recorded at a stop: 804 a returned garment, 701 to 706 invoice line adjustments, 801 and 806 replacements and damages. */
@DatabaseTable(daoClass = TransactionDBManager.class)
public class TransactionDTO {
	/**
	 * Generated on create; WearerInventoryDTO refers back to a transaction by this id in its
	 * transactionDTO_id column.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Holds the transaction type codes listed in the class comment; a new row defaults to 0 until
	 * set.
	 */
	@DatabaseField
	private int type;
	@DatabaseField
	private int status;
	/**
	 * foreignAutoRefresh makes every read of a transaction run a further query for this route, and
	 * likewise for each other auto-refreshed link below, so reading one transaction costs several
	 * queries.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private RouteDTO routeDto;
	/**
	 * Plain long, so an unset id is stored as 0, not null.
	 */
	@DatabaseField
	private long routeID;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private StopDTO stopDto;
	@DatabaseField
	private long stopID;
	@DatabaseField
	private long customerID;
	/**
	 * Only the device id is stored; the object is filled in from the device table when the
	 * transaction is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private MobileDeviceDataDTO mobileDeviceData;
	@DatabaseField
	private long systemUserID;
	/**
	 * creationTimestamp and longDate1 are primitive, so an unset value is stored as 0.
	 */
	@DatabaseField
	private long creationTimestamp;
	@DatabaseField
	private long longDate1;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private WearerDTO wearerDto;
	@DatabaseField
	private long wearerID;
	/**
	 * The inventory row links back to a transaction with auto refresh too, so reading either loads
	 * the other; ORMLite stops such chains at its auto-refresh level limit.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private WearerInventoryDTO wearerInvDto;
	@DatabaseField
	private long wearerInvID;
	/**
	 * Held only as a foreign object, so the reason code's generated id, not its reasonCodeID, is
	 * what is stored.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ReasonCodeDTO reasonCodeDTO;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private InvoiceDTO invoiceDTO;
	/**
	 * Boxed, unlike routeID and stopID, so a transaction with no invoice can store null here
	 * instead of 0.
	 */
	@DatabaseField
	private Long invoiceID;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private InvoiceLineDTO invoiceLineDTO;
	@DatabaseField
	private Long invoiceLineID;
	/**
	 * No plain id field accompanies this link; the stored column is customerProductDTO_id.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private CustomerProductDTO customerProductDTO;
	/**
	 * Boxed slots store null when never set, so readers must check before unboxing them into long
	 * or double.
	 */
	@DatabaseField
	private Long long1;
	@DatabaseField
	private Long long2;
	@DatabaseField
	private Long long6;
	@DatabaseField
	private Double double1;
	@DatabaseField
	private Double double2;
	@DatabaseField
	private Double double3;
	@DatabaseField
	private Double double6;
	@DatabaseField
	private Double double7;
	@DatabaseField
	private Double double20;
	@DatabaseField
	private String string1;
	@DatabaseField
	private String string2;
	@DatabaseField
	private String string3;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public RouteDTO getRouteDto() { return routeDto; }
	public void setRouteDto(RouteDTO routeDto) { this.routeDto = routeDto; }
	public long getRouteID() { return routeID; }
	public void setRouteID(long routeID) { this.routeID = routeID; }
	public StopDTO getStopDto() { return stopDto; }
	public void setStopDto(StopDTO stopDto) { this.stopDto = stopDto; }
	public long getStopID() { return stopID; }
	public void setStopID(long stopID) { this.stopID = stopID; }
	public long getCustomerID() { return customerID; }
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	public MobileDeviceDataDTO getMobileDeviceData() { return mobileDeviceData; }
	public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) { this.mobileDeviceData = mobileDeviceData; }
	public long getSystemUserID() { return systemUserID; }
	public void setSystemUserID(long systemUserID) { this.systemUserID = systemUserID; }
	public long getCreationTimestamp() { return creationTimestamp; }
	public void setCreationTimestamp(long creationTimestamp) { this.creationTimestamp = creationTimestamp; }
	public long getLongDate1() { return longDate1; }
	public void setLongDate1(long longDate1) { this.longDate1 = longDate1; }
	public WearerDTO getWearerDto() { return wearerDto; }
	public void setWearerDto(WearerDTO wearerDto) { this.wearerDto = wearerDto; }
	public long getWearerID() { return wearerID; }
	public void setWearerID(long wearerID) { this.wearerID = wearerID; }
	public WearerInventoryDTO getWearerInvDto() { return wearerInvDto; }
	public void setWearerInvDto(WearerInventoryDTO wearerInvDto) { this.wearerInvDto = wearerInvDto; }
	public long getWearerInvID() { return wearerInvID; }
	public void setWearerInvID(long wearerInvID) { this.wearerInvID = wearerInvID; }
	public ReasonCodeDTO getReasonCodeDTO() { return reasonCodeDTO; }
	public void setReasonCodeDTO(ReasonCodeDTO reasonCodeDTO) { this.reasonCodeDTO = reasonCodeDTO; }
	public InvoiceDTO getInvoiceDTO() { return invoiceDTO; }
	public void setInvoiceDTO(InvoiceDTO invoiceDTO) { this.invoiceDTO = invoiceDTO; }
	public Long getInvoiceID() { return invoiceID; }
	public void setInvoiceID(Long invoiceID) { this.invoiceID = invoiceID; }
	public InvoiceLineDTO getInvoiceLineDTO() { return invoiceLineDTO; }
	public void setInvoiceLineDTO(InvoiceLineDTO invoiceLineDTO) { this.invoiceLineDTO = invoiceLineDTO; }
	public Long getInvoiceLineID() { return invoiceLineID; }
	public void setInvoiceLineID(Long invoiceLineID) { this.invoiceLineID = invoiceLineID; }
	public CustomerProductDTO getCustomerProductDTO() { return customerProductDTO; }
	public void setCustomerProductDTO(CustomerProductDTO customerProductDTO) { this.customerProductDTO = customerProductDTO; }
	public Long getLong1() { return long1; }
	public void setLong1(Long long1) { this.long1 = long1; }
	public Long getLong2() { return long2; }
	public void setLong2(Long long2) { this.long2 = long2; }
	public Long getLong6() { return long6; }
	public void setLong6(Long long6) { this.long6 = long6; }
	public Double getDouble1() { return double1; }
	public void setDouble1(Double double1) { this.double1 = double1; }
	public Double getDouble2() { return double2; }
	public void setDouble2(Double double2) { this.double2 = double2; }
	public Double getDouble3() { return double3; }
	public void setDouble3(Double double3) { this.double3 = double3; }
	public Double getDouble6() { return double6; }
	public void setDouble6(Double double6) { this.double6 = double6; }
	public Double getDouble7() { return double7; }
	public void setDouble7(Double double7) { this.double7 = double7; }
	public Double getDouble20() { return double20; }
	public void setDouble20(Double double20) { this.double20 = double20; }
	public String getString1() { return string1; }
	public void setString1(String string1) { this.string1 = string1; }
	public String getString2() { return string2; }
	public void setString2(String string2) { this.string2 = string2; }
	public String getString3() { return string3; }
	public void setString3(String string3) { this.string3 = string3; }
}
