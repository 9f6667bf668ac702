package de.valmevel.wisc5.data;

/**
 * Prorating of the G-IQ sum when only six of its seven subtests are available.
 */
public class A8 {

	/**
	 * Prorates the sum of six scaled scores to a sum of seven.
	 */
	public static int extrapolate(int sum) {
		// The float division makes the result round instead of truncating. A sum of 50 gives
		// 58.33, so 58, and 51 gives 59.5, so 60.
		return Math.round(sum * 7 / 6f);
	}
}
