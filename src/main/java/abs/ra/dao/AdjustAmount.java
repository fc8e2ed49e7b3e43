/*
 * Holds three computed amounts for one special charge line: the adjustment, the amount over, and
 * the previous adjustment. It has no logic, and each amount is 0 until set.
 */
package abs.ra.dao;

/** The amounts worked out for one special charge line. */
public class AdjustAmount {
	private double adjAmount;
	private double overAmount;
	private double prevAdjAmount;

	public double getAdjAmount() { return adjAmount; }
	public void setAdjAmount(double adjAmount) { this.adjAmount = adjAmount; }
	public double getOverAmount() { return overAmount; }
	public void setOverAmount(double overAmount) { this.overAmount = overAmount; }
	public double getPrevAdjAmount() { return prevAdjAmount; }
	public void setPrevAdjAmount(double prevAdjAmount) { this.prevAdjAmount = prevAdjAmount; }
}
