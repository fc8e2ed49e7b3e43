/*
 * Maps ORMLite rows that tie a customer to a product, with flags for loss-charge tax,
 * damage-charge tax and merchandise buyout. ScanItemActivity.isMBYO reads the buyout flag for the
 * scanned inventory.
 */
package abs.ra.dao;

import abs.ra.db.CustomerProductDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A product as the customer rents it, with its tax and buyout settings. */
@DatabaseTable(daoClass = CustomerProductDBManager.class)
public class CustomerProductDTO {
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * With foreignAutoRefresh, the customer and product objects are loaded in full whenever this
	 * row is read, not just their ids.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private CustomerDTO customer;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ProductDTO product;
	@DatabaseField
	private boolean lossChargeTax;
	@DatabaseField
	private boolean damageChargeTax;
	@DatabaseField
	private boolean merchandiseBuyoutCharge;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public CustomerDTO getCustomer() { return customer; }
	public void setCustomer(CustomerDTO customer) { this.customer = customer; }
	public ProductDTO getProduct() { return product; }
	public void setProduct(ProductDTO product) { this.product = product; }
	public boolean isLossChargeTax() { return lossChargeTax; }
	public void setLossChargeTax(boolean lossChargeTax) { this.lossChargeTax = lossChargeTax; }
	public boolean isDamageChargeTax() { return damageChargeTax; }
	public void setDamageChargeTax(boolean damageChargeTax) { this.damageChargeTax = damageChargeTax; }
	public boolean isMerchandiseBuyoutCharge() { return merchandiseBuyoutCharge; }
	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) { this.merchandiseBuyoutCharge = merchandiseBuyoutCharge; }
}
