/*
 * Plain holder with no ORMLite annotations, so it is never stored as a table.
 */
package abs.ra.dao;

/** One wearer inventory's count of items still to be returned. */
public class ReturnItemsData {
	private int qtyToBeReturned;

	public int getQtyToBeReturned() { return qtyToBeReturned; }
	public void setQtyToBeReturned(int qtyToBeReturned) { this.qtyToBeReturned = qtyToBeReturned; }
}
