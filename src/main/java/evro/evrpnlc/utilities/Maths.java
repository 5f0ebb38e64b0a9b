package evro.evrpnlc.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding helpers working on a number of decimals.
 */
public class Maths {

	/**
	 * Rounds a value down to a number of decimals.
	 * @param value the value
	 * @param decimals the number of decimals kept
	 * @return the largest number with that many decimals not above the value
	 */
	public static double floor(double value, int decimals) {
		// in decimal: scaled in binary, 0.29 * 100 falls just below 29
		return Double.isFinite(value) ? BigDecimal.valueOf(value).setScale(decimals, RoundingMode.FLOOR).doubleValue() : value;
	}

	/**
	 * Cuts a value to a number of decimals (towards zero).
	 * @param value the value
	 * @param decimals the number of decimals kept
	 * @return the value without the decimals beyond the ones kept
	 */
	public static double truncate(double value, int decimals) {
		// Flooring the magnitude and then restoring the sign cuts towards zero. For example,
		// -1.159 at 2 decimals gives -1.15, while floor would give -1.16.
		return value < 0 ? -floor(-value, decimals) : floor(value, decimals);
	}
}
