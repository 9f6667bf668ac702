/*
 * Shows a Swing form for one test session of a person, with raw subtest values and behavioral
 * observations in two tabs and four buttons below them. The first constructor starts an empty
 * session, while the second loads a stored session from the database. storeData reads the subtest
 * values, adds the person id and the observation comments, then inserts or updates the session. It
 * remembers the id from the first insert, so later saves update that same record. The buttons use
 * the callback to return to person administration or to show the protocol.
 */
package de.valmevel.wisc5.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.TestSession;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DataEntryPanel extends JPanel {

	private static final long serialVersionUID = 4189867325047557442L;

	private final JTabbedPane tabbedPane = new JTabbedPane();

	private final SubtestData2 subtestData;

	private BehavioralObservation behavioralObservation;
	private JPanel behavioralPanel = new JPanel();

	private static final String[] BUTTON_LABELS = { "Datenverwaltung",
		"Zur\u00fccksetzen", "Speichern", "Protokoll" };

	private final JButton[] button = new JButton[4];

	/**
	 * A value of -1 means the session is not stored yet. storeData replaces it with the id
	 * returned by the first successful insert.
	 */
	private long sessionid = -1L;

	MainCallback callback;
	private long personid = -1L;

	public DataEntryPanel(MainCallback callback, long personid, int[] birth) {
		this.personid = personid;
		this.callback = callback;
		// This must run before init, because init places button[0] to button[3] and they would
		// still be null otherwise.
		initButtonPanel();

		behavioralObservation = new BehavioralObservation();

		subtestData = new SubtestData2(personid);
		init();

	}

	public DataEntryPanel(MainCallback callback, long personid, long sessionid,
			int[] birth) {
		this.personid = personid;
		this.callback = callback;
		this.sessionid = sessionid;
		initButtonPanel();

		// The stored session fills both the observation part and the subtest part, so editing
		// starts from the saved values.
		final TestSession session = DatabaseConnector.getInstance()
				.getTestSession(sessionid);

		behavioralObservation = new BehavioralObservation(session);

		subtestData = new SubtestData2(session);

		init();
	}

	private void init() {
		setName("dataentry");
		// Create a Tabbedpane
		tabbedPane.addTab("Rohwerte", subtestData.getPanel());
		behavioralPanel = behavioralObservation.getPanel();
		tabbedPane.addTab("Verhaltensbeobachtungen", behavioralPanel);

		// There is one growing column. The rows hold the tabs (growing), a gap, the button bar and
		// a bottom margin.
		final FormLayout layout = new FormLayout(
				"center:pref:grow",
				"pref:grow, 7dlu, center:pref, 8dlu");
		final CellConstraints cc = new CellConstraints();
		setLayout(layout);
		add(tabbedPane, cc.xy(1, 1, "fill, fill"));

		final FormLayout l = new FormLayout("pref, 3dlu, pref, 3dlu, pref, 3dlu, pref", // columnspec
				"pref");
		// Grouping columns 1, 3, 5 and 7 gives all four buttons the width of the widest one.
		l.setColumnGroups(new int[][] { { 1, 3, 5, 7 } });

		final PanelBuilder pb = new PanelBuilder(l);

		pb.add(button[0], cc.xy(1, 1));
		pb.add(button[1], cc.xy(3, 1));
		pb.add(button[2], cc.xy(5, 1));
		pb.add(button[3], cc.xy(7, 1));

		add(pb.getPanel(), cc.xy(1, 3));
	}

	private void initButtonPanel() {
		final ActionListener[] actionListener = new ActionListener[4];
		actionListener[0] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final int r = JOptionPane
						.showConfirmDialog(
								tabbedPane,
								"Sollen die Eingaben gespeichert werden?",
								"Speichern?",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
				// YES saves before leaving, and NO leaves without saving. Closing the dialog
				// matches neither case, so the panel stays open.
				if (r == JOptionPane.YES_OPTION) {
					final TestSession session = storeData();
					if (session==null) {
						// Returning to person administration here drops the unsaved input or the
						// input that could not be stored.
						final int r2 = JOptionPane
								.showConfirmDialog(
										tabbedPane,
										"Bei der Pr\u00fcfung der Daten wurde ein schwerer Fehler festgestellt.\n"+
										"Die Daten k\u00f6nnen nicht gespeichert werden. M\u00f6chten Sie trotzdem\n"+
										"zur Personenverwaltung zur\u00fcckkehren?",
										"Fehler!",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.ERROR_MESSAGE);
						if (r2 == JOptionPane.YES_OPTION) {
							callback.administratePerson(personid);
						} else {
							// Staying shows the raw-value tab again so the user can correct the
							// input.
							tabbedPane.setSelectedIndex(0);
						}
					} else {
						callback.administratePerson(personid);
					}
				} else if (r == JOptionPane.NO_OPTION) {
					callback.administratePerson(personid);
				}
			}
		};

		actionListener[1] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				subtestData.reset();
				behavioralObservation.resetData();
				behavioralPanel = new JPanel();
				tabbedPane.setSelectedIndex(0);
				revalidate();
			}
		};

		actionListener[3] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final TestSession session = storeData();
				// A new session gets its id inside storeData, so on the first press a successful
				// insert makes sessionid non-negative, and the protocol is shown straight away.
				if (sessionid < 0 || session==null) {
					JOptionPane
					.showMessageDialog(
							tabbedPane,
							"Bitte \u00fcberpr\u00fcfen Sie die Eingaben.",
							"Fehler",
							JOptionPane.ERROR_MESSAGE);
				} else if (sessionid > -1){
					callback.displayProtocol(sessionid);
				} 
				
			}
		};

		actionListener[2] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final TestSession session = storeData();
				// Both checks are needed. A failed insert leaves sessionid at -1, and a failed
				// update returns a null session.
				if (sessionid < 0 || session==null) {
					JOptionPane
					.showMessageDialog(
							tabbedPane,
							"Bitte \u00fcberpr\u00fcfen Sie die Eingaben.",
							"Fehler",
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane
					.showMessageDialog(
							tabbedPane,
							"Die Daten wurden gespeichert.",
							"Speichern",
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		// Label i and listener i go to button i, so the indices must match: 0 is data
		// administration, 1 is reset, 2 is save and 3 is protocol.
		for (int i = 0; i < button.length; i++) {
			button[i] = new JButton(BUTTON_LABELS[i]);
			button[i].addActionListener(actionListener[i]);
		}
	}

	private TestSession storeData() {
		// A null session means the subtest data could not be read, and nothing is written to
		// the database then, or that writing it failed.
		TestSession session = subtestData.getData();
		if (session==null) {
			return session;
		}
		session.setPersonID(personid);
		session.setComments(behavioralObservation.getComments());

		String log = "";
		// For example, the first save calls insertTestSession and stores the returned id, say 17.
		// A second save sets 17 on the session and calls updateTestSession, whose returned text is
		// empty on success.
		if (sessionid == -1) {
			sessionid = DatabaseConnector.getInstance().insertTestSession(
					personid, session);
			if (sessionid == -1) {
				log = "Die Testergebnisse konnten nicht in der Datenbank abgelegt werden.";
			}
		} else {
			session.setTestSessionID(sessionid);
			log = DatabaseConnector.getInstance().updateTestSession(
					session);
		}

		// Any non-empty message is shown to the user, and null is returned, so callers handle a
		// database failure the same way as invalid input.
		if (log.length() > 0) {
			JOptionPane
					.showMessageDialog(
							tabbedPane,
							"Beim Speichern der Daten ist ein Fehler aufgetreten.\n\nFehlermeldung:\n" + log,
							"Speichern fehlgeschlagen",
							JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return session;
	}

	/**
	 * The flag only switches the save and protocol buttons. Tabs are changed only when activating,
	 * and an exception there is printed rather than passed on.
	 */
	public void activateButtons(boolean active) {
		button[2].setEnabled(active);
		button[3].setEnabled(active);
		try {
			if (active) {
				tabbedPane.setEnabledAt(2, true);
				tabbedPane.setEnabledAt(3, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
