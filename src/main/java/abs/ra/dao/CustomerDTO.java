/*
 * Maps one customer row for ORMLite with a generated id and a name. The customer product entity
 * refers to it through a foreign field.
 */
package abs.ra.dao;

import abs.ra.db.CustomerDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A customer of the route. */
@DatabaseTable(daoClass = CustomerDBManager.class)
public class CustomerDTO {
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String customerName;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
}
