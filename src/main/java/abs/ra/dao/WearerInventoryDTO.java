/*
 * Table row for one wearer's holding of a product in a size, read through
 * WearerInventoryDBManager, with counts and a replacement price. Its foreign links to wearer,
 * product, size and transaction all auto-refresh, so reading one inventory also loads those rows.
 */
package abs.ra.dao;

import abs.ra.db.WearerInventoryDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A wearer's inventory of one product and size. */
@DatabaseTable(daoClass = WearerInventoryDBManager.class)
public class WearerInventoryDTO {
	/**
	 * The generated key, named wearerInventoryID here; garments are matched on this value by
	 * GarmentIDDBManager.getGarmentByIDCodeAndWearerInventoryID.
	 */
	@DatabaseField(generatedId = true)
	private long wearerInventoryID;
	/**
	 * Stored in wearerDTO_id, the column ProductDBManager filters on.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private WearerDTO wearerDTO;
	/**
	 * Stored in productDTO_id; CustomerProductDBManager.getCustomerProduct reads
	 * getProductDTO().getId(), so this must be set before that call.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ProductDTO productDTO;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SizeDTO sizeDTO;
	/**
	 * columnName pins the column to transactionDTO_id, so renaming the field keeps the stored
	 * column; TransactionDTO links back here through wearerInvDto.
	 */
	@DatabaseField(columnName = "transactionDTO_id", foreign = true, foreignAutoRefresh = true)
	private TransactionDTO transaction;
	@DatabaseField
	private long lossChargeInvoiceLine_ID;
	@DatabaseField
	private int lossStatus;
	/**
	 * The counts are primitive ints, so rows created without them store 0.
	 */
	@DatabaseField
	private int maxInv;
	@DatabaseField
	private int nowReturned;
	@DatabaseField
	private int nowBilled;
	@DatabaseField
	private int qtyToBeReturned;
	/**
	 * Primitive double: an unset price is stored as 0, not null.
	 */
	@DatabaseField
	private double replacementPrice;

	public long getWearerInventoryID() { return wearerInventoryID; }
	public void setWearerInventoryID(long wearerInventoryID) { this.wearerInventoryID = wearerInventoryID; }
	public WearerDTO getWearerDTO() { return wearerDTO; }
	public void setWearerDTO(WearerDTO wearerDTO) { this.wearerDTO = wearerDTO; }
	public ProductDTO getProductDTO() { return productDTO; }
	public void setProductDTO(ProductDTO productDTO) { this.productDTO = productDTO; }
	public SizeDTO getSizeDTO() { return sizeDTO; }
	public void setSizeDTO(SizeDTO sizeDTO) { this.sizeDTO = sizeDTO; }
	public TransactionDTO getTransaction() { return transaction; }
	public void setTransaction(TransactionDTO transaction) { this.transaction = transaction; }
	public long getLossChargeInvoiceLine_ID() { return lossChargeInvoiceLine_ID; }
	public void setLossChargeInvoiceLine_ID(long lossChargeInvoiceLine_ID) { this.lossChargeInvoiceLine_ID = lossChargeInvoiceLine_ID; }
	public int getLossStatus() { return lossStatus; }
	public void setLossStatus(int lossStatus) { this.lossStatus = lossStatus; }
	public int getMaxInv() { return maxInv; }
	public void setMaxInv(int maxInv) { this.maxInv = maxInv; }
	public int getNowReturned() { return nowReturned; }
	public void setNowReturned(int nowReturned) { this.nowReturned = nowReturned; }
	public int getNowBilled() { return nowBilled; }
	public void setNowBilled(int nowBilled) { this.nowBilled = nowBilled; }
	public int getQtyToBeReturned() { return qtyToBeReturned; }
	public void setQtyToBeReturned(int qtyToBeReturned) { this.qtyToBeReturned = qtyToBeReturned; }
	public double getReplacementPrice() { return replacementPrice; }
	public void setReplacementPrice(double replacementPrice) { this.replacementPrice = replacementPrice; }
}
