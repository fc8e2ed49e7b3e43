/*
 * Maps an ORMLite row for an invoice. The row belongs to a stop that is loaded along with it, and
 * it carries status, type, the plus and minus adjustment totals, a minimum amount and a loss tax
 * percentage. Every numeric field starts at 0 until set.
 */
package abs.ra.dao;

import abs.ra.db.InvoiceDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** An invoice of a stop, with its adjustment totals. */
@DatabaseTable(daoClass = InvoiceDBManager.class)
public class InvoiceDTO {
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Kept separately from the generated id, which this database assigns on insert.
	 */
	@DatabaseField
	private long original_id;
	/**
	 * With foreignAutoRefresh, the stop is read in full whenever the invoice is loaded.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private StopDTO stop;
	@DatabaseField
	private int status;
	@DatabaseField
	private int invoiceType;
	/**
	 * The plus and minus adjustment totals are stored as two separate fields rather than one
	 * signed net value.
	 */
	@DatabaseField
	private double totalPlusAdjustment;
	@DatabaseField
	private double totalMinusAdjustment;
	@DatabaseField
	private double minInvoiceAmount;
	@DatabaseField
	private double lossTaxPercentage;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getOriginal_id() { return original_id; }
	public void setOriginal_id(long original_id) { this.original_id = original_id; }
	public StopDTO getStop() { return stop; }
	public void setStop(StopDTO stop) { this.stop = stop; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getInvoiceType() { return invoiceType; }
	public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
	public double getTotalPlusAdjustment() { return totalPlusAdjustment; }
	public void setTotalPlusAdjustment(double totalPlusAdjustment) { this.totalPlusAdjustment = totalPlusAdjustment; }
	public double getTotalMinusAdjustment() { return totalMinusAdjustment; }
	public void setTotalMinusAdjustment(double totalMinusAdjustment) { this.totalMinusAdjustment = totalMinusAdjustment; }
	public double getMinInvoiceAmount() { return minInvoiceAmount; }
	public void setMinInvoiceAmount(double minInvoiceAmount) { this.minInvoiceAmount = minInvoiceAmount; }
	public double getLossTaxPercentage() { return lossTaxPercentage; }
	public void setLossTaxPercentage(double lossTaxPercentage) { this.lossTaxPercentage = lossTaxPercentage; }
}
