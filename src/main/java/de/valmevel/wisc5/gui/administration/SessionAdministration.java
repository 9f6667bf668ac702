/*
 * Builds the "Testdatenverwaltung" panel for one person. It shows that person's details read from
 * DatabaseConnector in read-only fields, next to a list of their test sessions and a stack of
 * buttons to create, edit, delete, duplicate, display and copy a session. The constructor loads
 * the session labels, builds every component and fills the list; getPanel then arranges those
 * components, so it depends on the constructor having run. A list selection stores the row in the
 * shared index field, and most button listeners use it to pick the matching entry of sessionList.
 * updateListBox reloads sessionList and the list rows together, so row i always corresponds to
 * sessionList.get(i).
 */
package de.valmevel.wisc5.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.data.TestSession;
import de.valmevel.wisc5.gui.dataentry.DataEntryPanel;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SessionAdministration {

	/**
	 * Buttons are matched by position with bLabel and actionListener, so all three arrays must
	 * keep the same order.
	 */
	private final JButton button[] = new JButton[6];

	private final String[] bLabel = new String[] { "Neu", "Bearbeiten",
			"Löschen", "Duplizieren", "Anzeigen", "Zwischenablage" };

	private final ActionListener[] actionListener = new ActionListener[6];

	/**
	 * Selected list row, or -1 when nothing is selected; the selection model sets it and the
	 * delete and duplicate actions reset it.
	 */
	private int index = -1;

	private final JList list = new JList();

	private final JLabel label[] = new JLabel[9];

	private final JTextField textField[] = new JTextField[7];

	private final JScrollPane scrollPane[] = new JScrollPane[2];

	MainCallback callback;

	/**
	 * Holds the labels in the same order as the list rows, so a row number is turned into a
	 * session id through this list.
	 */
	private ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();

	private long personid = -1;

	public SessionAdministration(MainCallback callback, long personid) {
		this.callback = callback;
		this.personid = personid;
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		// personid is assigned first because initComponents loads the person with it;
		// updateListBox then fills the list that initComponents configured.
		initComponents();
		updateListBox();
	}

	private void initComponents() {
		final Person person =
				DatabaseConnector.getInstance().getPerson(this.personid);
		// The selection model writes the new row into index and enables the buttons while a row
		// is selected.
		ListSelectionModel selectionModel = new SingleSelectionModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateSingleSelection(int oldIndex, int newIndex) {
				index = newIndex;
				activateButtons(newIndex > -1);
			}
		};
		list.setSelectionModel(selectionModel);
		scrollPane[1] = new JScrollPane(list);
		scrollPane[1].setPreferredSize(new Dimension(130, 220));
		label[0] = new JLabel("Name");
		label[1] = new JLabel("Geburtsdatum");
		label[2] = new JLabel("Straße");
		label[3] = new JLabel("Ort");
		label[4] = new JLabel("Abschluss");
		label[5] = new JLabel("Geschlecht");
		label[6] = new JLabel("letzte Änderung");
		label[7] = new JLabel("Anmerkung");
		label[8] = new JLabel("Testergebnisse");
		// "Neu" opens an empty data entry panel for this person and passes the person's birthday
		// along.
		actionListener[0] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				callback.updateLayout(new DataEntryPanel(callback,
						personid, person.getBirthDay()), false);
			}

		};
		actionListener[1] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike the other actions, editing reads the list's own selected index rather
				// than the index field.
				callback.updateLayout(new DataEntryPanel(callback,
						personid, sessionList.get(list.getSelectedIndex()).getSessionID(), person
								.getBirthDay()), false);
			}

		};
		actionListener[2] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a YES answer deletes; closing the dialog or answering NO leaves everything
				// unchanged.
				int r =
						JOptionPane
								.showConfirmDialog(callback.getContentPane(),
										"Sollen die Testergebnisse wirklich gelöscht werden?",
										"Warnung!",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.ERROR_MESSAGE);
				if (r == JOptionPane.YES_OPTION) {
					// removeTestSession returns a message text; a non-empty text is shown as an
					// error, and the list is reloaded in both cases.
					String log = DatabaseConnector.getInstance().removeTestSession(sessionList.get(index).getSessionID());
					if (log.length() > 0) {
						JOptionPane.showMessageDialog(scrollPane[1], log,
								"Fehler beim Löschen",
								JOptionPane.ERROR_MESSAGE);
					}
					updateListBox();
					// The previous row may no longer exist after the reload, so the selection
					// state is cleared and the buttons are disabled.
					index = -1;
					activateButtons(false);
				}
			}

		};
		actionListener[3] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Duplicating loads the full session, sets its id to -1, inserts it again and
				// reloads the list so the new label appears.
				TestSession s = DatabaseConnector.getInstance().getTestSession(sessionList.get(index).getSessionID());
				s.setTestSessionID(-1);
				DatabaseConnector.getInstance().insertTestSession(s);
				updateListBox();
				index = -1;
				activateButtons(false);
			}
		};
		actionListener[4] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				callback.displayProtocol(sessionList.get(index).getSessionID());

			}
		};
		actionListener[5] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				callback.copyDraft(sessionList.get(index).getSessionID());

			}
		};
		for (int i = 0; i < button.length; i++) {
			button[i] = new JButton(bLabel[i]);
			button[i].addActionListener(actionListener[i]);
		}
		// Nothing is selected at the start, so only "Neu" is enabled.
		activateButtons(false);
		textField[0] = new JTextField(person.getName());
		textField[0].setEditable(false);
		textField[0].setPreferredSize(new Dimension(130, 25));
		textField[1] = new JTextField(person.getBirthDayString());
		textField[1].setEditable(false);
		textField[1].setPreferredSize(new Dimension(130, 25));
		
		// Straße
		String address1 = "";
		// Street and number are joined with a space only when the street is non-empty; otherwise
		// the field stays blank.
		if (person.getStreet().length() > 0 && person.getStreetNumber().length() > -1) {
			address1 = person.getStreet() + " " + person.getStreetNumber();
		}
		textField[2] = new JTextField(address1);
		textField[2].setEditable(false);
		textField[2].setPreferredSize(new Dimension(130, 25));
		
		// Stadt
		DecimalFormat df0 = new DecimalFormat("00000");
		String address2 = "";
		if (person.getPlz() > 0) {
			address2 = df0.format(person.getPlz()) + " ";
		}
		if (person.getDomicile().length() > 0) {
			address2 += person.getDomicile();
		}
		textField[3] = new JTextField(address2);
		textField[3].setEditable(false);
		textField[3].setPreferredSize(new Dimension(130, 25));
		
		// Geschlecht
		try {
			// The sex value indexes TestLabel.SEX_ADJECTIVE; any exception, such as an index out
			// of range, shows "---".
			textField[5] =
					new JTextField(TestLabel.SEX_ADJECTIVE[person.getSex()]);
		} catch (Exception e1) {
			textField[5] = new JTextField("---");
		}
		textField[5].setEditable(false);
		textField[5].setPreferredSize(new Dimension(130, 25));
		
		try {
			// DateFormat formats a Number as milliseconds, giving a full German date; any failure
			// shows "---".
			textField[6] =
					new JTextField(DateFormat
							.getDateInstance(DateFormat.FULL, Locale.GERMAN)
							.format(Long.valueOf(person.getModification())));
		} catch (Exception e1) {
			textField[6] = new JTextField("---");
		}
		textField[6].setEditable(false);
		textField[6].setPreferredSize(new Dimension(130, 25));
		JTextArea t = new JTextArea(person.getComment());
		t.setFont(textField[6].getFont());
		t.setPreferredSize(new Dimension(130, 80));
		t.setEditable(false);
		t.setWrapStyleWord(true);
		t.setLineWrap(true);
		// The comment area borrows the read-only field's font and background so it matches the
		// other fields.
		t.setBackground(textField[1].getBackground());
		scrollPane[0] = new JScrollPane(t);
		// Both scroll panes, comment and session list, wrap their content without horizontal
		// scrolling and share the light gray border.
		for (int i = 0; i < scrollPane.length; i++) {
			scrollPane[i]
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane[i]
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(BorderFactory
					.createLineBorder(Color.LIGHT_GRAY));
		}
	}

	/**
	 * Bereitstellung des Panels der Testdatenverwaltung
	 */
	public JPanel getPanel() {
		final CellConstraints cc = new CellConstraints();
		// The columns are label, gap, field, gap and button stack. The rows are an empty 0px row
		// followed by content rows separated by 3dlu gaps. The last row grows to hold the session
		// list and buttons.
		PanelBuilder bBuilder =
				new PanelBuilder(new FormLayout(
						"right:pref, 3dlu, left:pref, 3dlu, left:pref",
						"0px, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, "
								+ "3dlu, pref, 3dlu, pref, 3dlu, pref:grow"));
		bBuilder.add(label[0], cc.xy(1, 3));
		bBuilder.add(label[1], cc.xy(1, 5));
		bBuilder.add(label[2], cc.xy(1, 7));
		bBuilder.add(label[3], cc.xy(1, 9));
		bBuilder.add(label[5], cc.xy(1, 11));
		bBuilder.add(label[6], cc.xy(1, 13));
		bBuilder.add(label[7], cc.xy(1, 15));
		bBuilder.add(label[8], cc.xy(1, 17));
		// Fields span columns 3 to 5 (width 3), so they line up under both the list and the button
		// stack.
		bBuilder.add(textField[0], cc.xyw(3, 3, 3));
		bBuilder.add(textField[1], cc.xyw(3, 5, 3));
		bBuilder.add(textField[2], cc.xyw(3, 7, 3));
		bBuilder.add(textField[3], cc.xyw(3, 9, 3));
		bBuilder.add(textField[5], cc.xyw(3, 11, 3));
		bBuilder.add(textField[6], cc.xyw(3, 13, 3));
		bBuilder.add(scrollPane[0], cc.xyw(3, 15, 3));

		// "Neu" is added at a fixed size; a separator divides the editing buttons from "Anzeigen"
		// and "Zwischenablage".
		ButtonStackBuilder buttonStack = new ButtonStackBuilder();
		buttonStack.addFixed(button[0]);
		buttonStack.addRelatedGap();
		buttonStack.addButton(button[1]);
		buttonStack.addRelatedGap();
		buttonStack.addButton(button[2]);
		buttonStack.addRelatedGap();
		buttonStack.addButton(button[3]);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(new JSeparator());
		buttonStack.addRelatedGap();
		buttonStack.addButton(button[4]);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(button[5]);
		bBuilder.add(scrollPane[1], cc.xy(3, 17, "center, fill"));
		bBuilder.add(buttonStack.getPanel(), cc.xy(5, 17, "center, top"));
		Border border = new TitledBorder("");
		border =
				BorderFactory.createTitledBorder(border,
						"Testdatenverwaltung", TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, new Font("Dialog",
								Font.BOLD, 14));
		JPanel panel1 = bBuilder.getPanel();
		panel1.setBorder(border);
		return panel1;
	}

	/**
	 * The loop starts at 1, so "Neu" stays enabled whatever the selection.
	 */
	private void activateButtons(boolean activation) {
		for (int i = 1; i < 6; i++) {
			button[i].setEnabled(activation);
		}
	}

	/**
	 * Called by the constructor and after delete or duplicate; it replaces the list data with
	 * fresh labels from the database in database order.
	 */
	public void updateListBox() {
		list.removeAll();
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		String data[] = new String[sessionList.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = sessionList.get(i).getLabel();
		}
		list.setListData(data);
		list.repaint();
	}

}
