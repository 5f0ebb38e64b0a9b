package evro.evrpnlc.utilities;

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
		final double factor = Math.pow(10, decimals);
		return Math.floor(value * factor) / factor;
	}

	/**
	 * Cuts a value to a number of decimals (towards zero).
	 * @param value the value
	 * @param decimals the number of decimals kept
	 * @return the value without the decimals beyond the ones kept
	 */
	public static double truncate(double value, int decimals) {
		return value < 0 ? -floor(-value, decimals) : floor(value, decimals);
	}
}
