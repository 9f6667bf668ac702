package de.valmevel.tools.misc;

import java.math.BigDecimal;

/**
 * Utility class for common math operations
 *
 */
public class MathUtils {
	
	/**
	 * rounds a float to the given scale. Returns the input
	 * value if parsing to BigDecimal is not possible.
	 * @param number - the input value
	 * @param decimals - scale
	 * @return the rounded float
	 */
	public static float round(float number, int decimals){
		// new BigDecimal(float) takes the exact binary value, so HALF_UP applies to that value,
		// not to the decimal literal.
		try {
			BigDecimal value = new BigDecimal(number);
			return value.setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
		} catch (Exception e) {
			// A NaN or infinite input cannot become a BigDecimal and is returned unchanged.
			return number;
		}
	}
}
