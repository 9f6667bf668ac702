/*
 * Opens a fixed-size window around a NormPanel built from the given evaluation labels and normal
 * range, and disposes the window when it is closed. main starts the calculator on its own with
 * seven z bands and their labels.
 */
package de.valmevel.wisc5.gui.normcalculator;

import de.valmevel.icons.IconManager;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class NormFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public NormFrame(Evaluation evaluation, String id, String title, String helpset, double lowerNormalBound, double upperNormalBound) {
		super();
		setIconImage(IconManager.getImage("logo.png"));
		setTitle("Normwertrechner");
		this.setContentPane(new NormPanel(evaluation, id, title, helpset, lowerNormalBound, upperNormalBound));
		
		// pack sizes the window from the panel's preferred size. Copying that size into the
		// preferred, minimum and maximum sizes and turning off resizing then keeps the layout
		// fixed.
		pack();
		setLocationByPlatform(true);
		setVisible(true);
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setMaximumSize(getSize());
		setResizable(false);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// super applies the frame's default close operation first; disposing afterwards also
		// releases the window's native resources.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.setVisible(false);
			this.dispose();
		}
	}

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Evaluation evaluation = new Evaluation();
		evaluation.add(2,"<html><b>Bewertung:</b> sehr hohes Testergebnis");
		evaluation.add(1.3333,"<html><b>Bewertung:</b> hohes Testergebnis");
		evaluation.add(0.6667,"<html><html><b>Bewertung:</b> überdurchschnittliches Testergebnis");
		evaluation.add(-0.6667,"<html><html><b>Bewertung:</b> durchschnittliches Testergebnis");
		evaluation.add(-1.3333,"<html><html><b>Bewertung:</b> unterdurchschnittliches Testergebnis");
		evaluation.add(-2,"<html><html><b>Bewertung:</b> niedriges Testergebnis");
		// Every z except NaN reaches a negative-infinity threshold, so this entry gives any such z
		// a label.
		evaluation.add(Double.NEGATIVE_INFINITY,"<html><html><b>Bewertung:</b> sehr niedriges Testergebnis");
		
		// The normal range is given in z units; NormPanel shades it as a band on every chart.
		new NormFrame(evaluation, "","","", -0.675, 0.675);
	}

}
