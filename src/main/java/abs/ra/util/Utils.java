/*
 * Rounding helpers; BigDecimal.valueOf starts from the double's shortest decimal string, so 2.675
 * rounds to 2.68 rather than 2.67.
 */
package abs.ra.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {
	/** Half-up rounding to the given number of decimals. */
	public static double round(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** The next whole quantity up: 2.5 gives 3, 2.0 stays 2. */
	public static long roundUpAutoReplQty(double qty) {
		return (long) Math.ceil(qty);
	}
}
