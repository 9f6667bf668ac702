/*
 * Standard normal helpers: the density in closed form, the cumulative distribution through a
 * piecewise rational approximation of erfc, and the inverse through a three-region rational
 * approximation. getInvCDF can refine its estimate with one Halley step that calls cdf and the
 * density formula. Its high-precision mode therefore depends on the accuracy of erfc.
 */
package de.valmevel.tools.misc;

/**
 * The standard normal distribution: density, cumulative distribution and its inverse.
 */
public class CDF {

	/**
	 * Density of the standard normal distribution.
	 */
	public static double getDensity(double z) {
		return Math.exp(-z * z / 2) / Math.sqrt(2 * Math.PI);
	}

	/**
	 * Cumulative distribution of the standard normal distribution (W. J. Cody's rational
	 * approximation of erfc, accurate to about 1e-15).
	 */
	public static double cdf(double z) {
		// Uses Φ(z) = erfc(−z/√2)/2; e.g. z = 0 gives erfc(0)/2 = 0.5.
		return 0.5 * erfc(-z / Math.sqrt(2));
	}

	/**
	 * Splits on |x| into three ranges, each with its own rational function; the middle and upper
	 * ranges compute erfc(|x|) and mirror negative x with erfc(−x) = 2 − erfc(x).
	 */
	private static double erfc(double x) {
		double ax = Math.abs(x);
		double r;
		if (ax < 0.5) {
			double t = x * x;
			double top = (((0.185777706184603153 * t + 3.16112374387056560) * t + 113.864154151050156) * t
					+ 377.485237685302021) * t + 3209.37758913846947;
			double bot = (((t + 23.6012909523441209) * t + 244.024637934444173) * t + 1282.61652607737228) * t
					+ 2844.23683343917062;
			// For |x| < 0.5, x·top/bot approximates erf(x), which is odd in x, so 1 − erf(x)
			// already holds for negative x and returns before the mirroring.
			return 1 - x * top / bot;
		} else if (ax < 4) {
			double top = (((((((2.15311535474403846e-8 * ax + 0.564188496988670089) * ax + 8.88314979438837594) * ax
					+ 66.1191906371416295) * ax + 298.635138197400131) * ax + 881.952221241769090) * ax
					+ 1712.04761263407058) * ax + 2051.07837782607147) * ax + 1230.33935479799725;
			double bot = (((((((ax + 15.7449261107098347) * ax + 117.693950891312499) * ax + 537.181101862009858) * ax
					+ 1621.38957456669019) * ax + 3290.79923573345963) * ax + 4362.61909014324716) * ax
					+ 3439.36767414372164) * ax + 1230.33935480374942;
			r = Math.exp(-ax * ax) * top / bot;
		} else {
			double t = 1 / (ax * ax);
			double top = ((((0.0163153871373020978 * t + 0.305326634961232344) * t + 0.360344899949804439) * t
					+ 0.125781726111229246) * t + 0.0160837851487422766) * t + 0.000658749161529837803;
			double bot = ((((t + 2.56852019228982242) * t + 1.87295284992346725) * t + 0.527905102951428412) * t
					+ 0.0605183413124413191) * t + 0.00233520497626869185;
			// For |x| ≥ 4 the result is exp(−x²)/(|x|·√π) times a correction in t = 1/x².
			r = Math.exp(-ax * ax) / ax * (1 / Math.sqrt(Math.PI) - t * top / bot);
		}
		return x < 0 ? 2 - r : r;
	}

	/**
	 * Inverse of the cumulative distribution (P. J. Acklam's algorithm).
	 * 
	 * @param p a probability between 0 and 1
	 * @param highPrecision refines the result with one step of Halley's method
	 */
	public static double getInvCDF(double p, boolean highPrecision) {
		// Probabilities at or beyond the ends return the infinite quantiles instead of taking the
		// log of zero or of a negative number.
		if (p <= 0) {
			return Double.NEGATIVE_INFINITY;
		}
		if (p >= 1) {
			return Double.POSITIVE_INFINITY;
		}
		final double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
				1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00};
		final double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
				6.680131188771972e+01, -1.328068155288572e+01};
		final double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
				-2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00};
		final double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
				3.754408661907416e+00};
		final double low = 0.02425;
		double x;
		// Below 0.02425 and above 1 − 0.02425, the tail formula in q = √(−2 ln p) is used; the
		// upper tail reuses it with 1 − p and flips the sign by symmetry.
		if (p < low) {
			double q = Math.sqrt(-2 * Math.log(p));
			x = (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
					/ ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
		} else if (p <= 1 - low) {
			// Central region: a rational function in r = (p − 0.5)², multiplied by p − 0.5; p =
			// 0.5 gives q = 0 and x = 0.
			double q = p - 0.5;
			double r = q * q;
			x = (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
					/ (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
		} else {
			double q = Math.sqrt(-2 * Math.log(1 - p));
			x = -(((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
					/ ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
		}
		if (highPrecision) {
			// e is the error in probability, and dividing it by the density gives the Newton step
			// u. The 1 + x·u/2 denominator turns it into a Halley step, because the density's
			// derivative is −x times the density.
			double e = cdf(x) - p;
			double u = e * Math.sqrt(2 * Math.PI) * Math.exp(x * x / 2);
			x = x - u / (1 + x * u / 2);
		}
		return x;
	}
}
