/*
 * Keeps one z value as the calculator's shared state. Each entry method converts a score from its
 * own scale to z and then calls neueBerechnungen. That method derives every other scale from z and
 * pushes the values, crosshairs, slider position and evaluation text to the NormPanel.
 */
package de.valmevel.wisc5.gui.normcalculator;

import de.valmevel.tools.misc.CDF;

public class Compute {
	private double z = 0;
	private final NormPanel panel;

	public Compute(NormPanel panel) {
		this.panel = panel;
	}

	public void inverserTWert(double t) {
		z = (t - 50) / 10;
		neueBerechnungen();
	}

	public void inverserIndexWert(double index) {
		z = (index - 10) / 3;
		neueBerechnungen();
	}

	public void zWert(double zn) {
		z = zn;
		neueBerechnungen();
	}

	public void inverserIQWert(double iq) {
		z = (iq - 100) / 15;
		neueBerechnungen();
	}

	public void inverserPRWert(double pr) {
		z = CDF.getInvCDF(pr / 100, false);
		neueBerechnungen();

	}

	public void neueBerechnungen() {
		// Each linear scale is mean + z · sd, and the entry methods above invert it; for example,
		// T = 60 gives z = 1, so index 13, T 60 and IQ 115.
		double index = z * 3 + 10;
		double t = z * 10 + 50;
		double iq = z * 15 + 100;
		double pr = 100 * CDF.cdf(z);

		panel.setIndexWert(index);
		panel.setDomainCrosshairValueIndex(index, pr);

		panel.setZWert(z);
		panel.setDomainCrosshairValueZ(z, pr);

		panel.setTWert(t);
		panel.setDomainCrosshairValueT(t, pr);

		panel.setIQWert(iq);
		panel.setDomainCrosshairValueIQ(iq, pr);

		panel.setPRWert(pr);
		panel.setSlider(z);
		
		panel.setInterpretation(z);
	}

}
