/*
 * ORMLite table of products, read and written through ProductDBManager as its annotation names.
 */
package abs.ra.dao;

import abs.ra.db.ProductDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A rented garment product. */
@DatabaseTable(daoClass = ProductDBManager.class)
public class ProductDTO {
	/**
	 * Assigned by the database on create; wearer inventories store it in productDTO_id.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String productDescription;
	/**
	 * ProductDBManager.getAllProductsForWearer keeps only products whose group equals the one
	 * asked for, unless told to ignore the filter.
	 */
	@DatabaseField
	private int productSortGroupID;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getProductDescription() { return productDescription; }
	public void setProductDescription(String productDescription) { this.productDescription = productDescription; }
	public int getProductSortGroupID() { return productSortGroupID; }
	public void setProductSortGroupID(int productSortGroupID) { this.productSortGroupID = productSortGroupID; }
}
