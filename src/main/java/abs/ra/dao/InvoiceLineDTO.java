/*
 * Maps an ORMLite row for one invoice line. The line's invoice is loaded with it, and the row
 * carries pricing, prebilled and adjusted quantities and amounts, tax, percentage limits, flags,
 * and five special charge codes. The codes are stored as separate columns.
 * getSpecialChargeCodeValueByIndex reads them through a one-based index so callers can loop from 1
 * to 5.
 */
package abs.ra.dao;

import abs.ra.db.InvoiceLineDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A line of an invoice: lineType 14 auto replacement, 16 special charge, 17 minimum invoice, 18 tax. */
@DatabaseTable(daoClass = InvoiceLineDBManager.class)
public class InvoiceLineDTO {
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Stored alongside the generated id, which this database assigns on insert.
	 */
	@DatabaseField
	private long original_id;
	/**
	 * With foreignAutoRefresh, the invoice, and through it the invoice's stop, is loaded whenever
	 * the line is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private InvoiceDTO invoice;
	@DatabaseField
	private int lineNumber;
	@DatabaseField
	private int lineType;
	@DatabaseField
	private String code;
	@DatabaseField
	private String description;
	@DatabaseField
	private String wearerName;
	@DatabaseField
	private double price;
	/**
	 * Prebilled quantity and amount are kept apart from the adjusted quantity and amount that
	 * follow, so an adjustment can change the line without overwriting what was prebilled.
	 */
	@DatabaseField
	private int prebilledQty;
	@DatabaseField
	private double prebilledAmt;
	@DatabaseField
	private int adjQty;
	@DatabaseField
	private double adjAmt;
	/**
	 * Holds the reason id as a plain long, not a foreign object, so reading a line does not load
	 * the reason.
	 */
	@DatabaseField
	private long adjReason_id;
	@DatabaseField
	private int taxType;
	@DatabaseField
	private double taxPercentage;
	@DatabaseField
	private double totalTax;
	/**
	 * The percentage, minimum, maximum and over amounts together hold the limits for a
	 * percentage-based line. The AdjustAmount holder carries computed adjustment and over values
	 * of the same kind.
	 */
	@DatabaseField
	private double percentage;
	@DatabaseField
	private double minAmount;
	@DatabaseField
	private double maxAmount;
	@DatabaseField
	private double overAmt;
	/**
	 * All of these flags default to false until set.
	 */
	@DatabaseField
	private boolean extend;
	@DatabaseField
	private boolean subjectToMin;
	@DatabaseField
	private boolean manualAdjusted;
	@DatabaseField
	private boolean suppressStateTax;
	@DatabaseField
	private int srcMethod;
	@DatabaseField
	private double srcPercentage;
	/**
	 * The five codes are separate columns rather than a list, which is why index-based access
	 * needs the array built below.
	 */
	@DatabaseField
	private String specialChargeCode1;
	@DatabaseField
	private String specialChargeCode2;
	@DatabaseField
	private String specialChargeCode3;
	@DatabaseField
	private String specialChargeCode4;
	@DatabaseField
	private String specialChargeCode5;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getOriginal_id() { return original_id; }
	public void setOriginal_id(long original_id) { this.original_id = original_id; }
	public InvoiceDTO getInvoice() { return invoice; }
	public void setInvoice(InvoiceDTO invoice) { this.invoice = invoice; }
	public int getLineNumber() { return lineNumber; }
	public void setLineNumber(int lineNumber) { this.lineNumber = lineNumber; }
	public int getLineType() { return lineType; }
	public void setLineType(int lineType) { this.lineType = lineType; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getWearerName() { return wearerName; }
	public void setWearerName(String wearerName) { this.wearerName = wearerName; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public int getPrebilledQty() { return prebilledQty; }
	public void setPrebilledQty(int prebilledQty) { this.prebilledQty = prebilledQty; }
	public double getPrebilledAmt() { return prebilledAmt; }
	public void setPrebilledAmt(double prebilledAmt) { this.prebilledAmt = prebilledAmt; }
	public int getAdjQty() { return adjQty; }
	public void setAdjQty(int adjQty) { this.adjQty = adjQty; }
	public double getAdjAmt() { return adjAmt; }
	public void setAdjAmt(double adjAmt) { this.adjAmt = adjAmt; }
	public long getAdjReason_id() { return adjReason_id; }
	public void setAdjReason_id(long adjReason_id) { this.adjReason_id = adjReason_id; }
	public int getTaxType() { return taxType; }
	public void setTaxType(int taxType) { this.taxType = taxType; }
	public double getTaxPercentage() { return taxPercentage; }
	public void setTaxPercentage(double taxPercentage) { this.taxPercentage = taxPercentage; }
	public double getTotalTax() { return totalTax; }
	public void setTotalTax(double totalTax) { this.totalTax = totalTax; }
	public double getPercentage() { return percentage; }
	public void setPercentage(double percentage) { this.percentage = percentage; }
	public double getMinAmount() { return minAmount; }
	public void setMinAmount(double minAmount) { this.minAmount = minAmount; }
	public double getMaxAmount() { return maxAmount; }
	public void setMaxAmount(double maxAmount) { this.maxAmount = maxAmount; }
	public double getOverAmt() { return overAmt; }
	public void setOverAmt(double overAmt) { this.overAmt = overAmt; }
	public boolean isExtend() { return extend; }
	public void setExtend(boolean extend) { this.extend = extend; }
	public boolean isSubjectToMin() { return subjectToMin; }
	public void setSubjectToMin(boolean subjectToMin) { this.subjectToMin = subjectToMin; }
	public boolean isManualAdjusted() { return manualAdjusted; }
	public void setManualAdjusted(boolean manualAdjusted) { this.manualAdjusted = manualAdjusted; }
	public boolean isSuppressStateTax() { return suppressStateTax; }
	public void setSuppressStateTax(boolean suppressStateTax) { this.suppressStateTax = suppressStateTax; }
	public int getSrcMethod() { return srcMethod; }
	public void setSrcMethod(int srcMethod) { this.srcMethod = srcMethod; }
	public double getSrcPercentage() { return srcPercentage; }
	public void setSrcPercentage(double srcPercentage) { this.srcPercentage = srcPercentage; }
	public String getSpecialChargeCode1() { return specialChargeCode1; }
	public void setSpecialChargeCode1(String specialChargeCode1) { this.specialChargeCode1 = specialChargeCode1; }
	public String getSpecialChargeCode2() { return specialChargeCode2; }
	public void setSpecialChargeCode2(String specialChargeCode2) { this.specialChargeCode2 = specialChargeCode2; }
	public String getSpecialChargeCode3() { return specialChargeCode3; }
	public void setSpecialChargeCode3(String specialChargeCode3) { this.specialChargeCode3 = specialChargeCode3; }
	public String getSpecialChargeCode4() { return specialChargeCode4; }
	public void setSpecialChargeCode4(String specialChargeCode4) { this.specialChargeCode4 = specialChargeCode4; }
	public String getSpecialChargeCode5() { return specialChargeCode5; }
	public void setSpecialChargeCode5(String specialChargeCode5) { this.specialChargeCode5 = specialChargeCode5; }

	/** Special charge code 1 to 5; "" where that code is empty. */
	public String getSpecialChargeCodeValueByIndex(int index) {
		// The array is built from the current fields on every call, so it always reflects the
		// latest setters. The index is one-based, so 3 reads codes[2], which is
		// specialChargeCode3. Any index outside 1 to 5 throws ArrayIndexOutOfBoundsException.
		String[] codes = { specialChargeCode1, specialChargeCode2, specialChargeCode3, specialChargeCode4, specialChargeCode5 };
		// A null code becomes "", so callers can compare or concatenate the result without a null
		// check.
		return codes[index - 1] == null ? "" : codes[index - 1];
	}
}
