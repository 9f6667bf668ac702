/*
 * Builds the person administration view: a single-selection person list with action buttons on the
 * left, and on the right a content area that shows either the person form or the test sessions of
 * the selected person. The list selection drives the view: the selection model stores the selected
 * row in index, updates the buttons, and clears or fills the content area. updateList refills
 * personList and listModel together, so list row i belongs to personList.get(i). Export, import
 * and aggregation run through MainCallback, and this object is handed to the person form as its
 * AdminCallback.
 */
package de.valmevel.wisc5.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.interfaces.AdminCallback;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The data administration: the list of persons, the person form and the test sessions of the
 * selected person, with export, import and aggregation of persons.
 */
public class PersonAdministration implements AdminCallback {

	private final MainCallback callback;
	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(listModel);
	/**
	 * Replaced by each updateList; its positions match the rows of listModel.
	 */
	private ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JPanel content = new JPanel(new BorderLayout());
	/**
	 * Indexes 0 to 5 follow bLabel and bIcon (new, edit, delete, export, import, aggregate);
	 * activateButtons and the listeners refer to the buttons by these numbers.
	 */
	private final JButton[] button = new JButton[6];
	private final String[] bLabel = new String[]{"Neu", "Bearbeiten", "Löschen", "Exportieren", "Importieren",
			"Aggregieren"};
	private final String[] bIcon = new String[]{IconManager.NEW_SMALL, IconManager.EDIT_SMALL,
			IconManager.DELETE_SMALL, IconManager.SAVE_SMALL, IconManager.OPEN_SMALL, IconManager.STATISTICS_SMALL};
	/**
	 * Selected row in the list, or -1 when nothing is selected.
	 */
	private int index = -1;
	/**
	 * Set while administration selects a person, which then shows the sessions itself.
	 */
	private boolean updating = false;

	/**
	 * newPerson opens an empty person form at once instead of leaving the content area empty.
	 */
	public PersonAdministration(MainCallback callback, boolean newPerson) {
		this.callback = callback;
		initComponents();
		if (newPerson) {
			showContent(new EditPerson(this).getPanel());
		}
	}

	/**
	 * Opens with the given person selected and that person's sessions shown; an id not in the list
	 * leaves nothing selected.
	 */
	public PersonAdministration(MainCallback callback, long personid) {
		this.callback = callback;
		initComponents();
		administration(personid);
	}

	private void initComponents() {
		ListSelectionModel selectionModel = new SingleSelectionModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateSingleSelection(int oldIndex, int newIndex) {
				// The row is stored first so that activateButtons and the button listeners see the
				// new selection.
				index = newIndex;
				activateButtons();
				if (index == -1) {
					clearContent();
				} else if (!updating) {
					showSessions(personList.get(index).getId());
				}
			}
		};
		list.setSelectionModel(selectionModel);
		for (int i = 0; i < button.length; i++) {
			button[i] = new JButton(bLabel[i], IconManager.getImageIcon(bIcon[i]));
			button[i].setHorizontalAlignment(JButton.LEFT);
		}
		button[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the selection first means no person stays selected while a new one is
				// entered.
				list.clearSelection();
				showContent(new EditPerson(PersonAdministration.this).getPanel());
			}
		});
		button[1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only reachable while a row is selected, since activateButtons disables this
				// button at index -1.
				showContent(new EditPerson(PersonAdministration.this, personList.get(index).getId()).getPanel());
			}
		});
		button[2].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removePerson();
			}
		});
		button[3].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		button[4].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importData();
			}
		});
		button[5].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				long[] ids = choosePersons("Aggregieren");
				if (ids != null) {
					callback.aggregate(ids);
				}
			}
		});
		// The list is filled before the layout is built, so the buttons start in the right enabled
		// state.
		updateList();

		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(220, 400));
		ButtonStackBuilder buttons = new ButtonStackBuilder();
		for (int i = 0; i < button.length; i++) {
			// A gap and a separator split the three person buttons from the three data buttons.
			if (i == 3) {
				buttons.addUnrelatedGap();
				buttons.addButton(new JSeparator());
			}
			buttons.addRelatedGap();
			buttons.addButton(button[i]);
		}
		JPanel left = new JPanel(new FormLayout("pref, 3dlu, pref", "top:pref"));
		left.add(scroll, CC.xy(1, 1, "fill, fill"));
		left.add(buttons.getPanel(), CC.xy(3, 1));
		left.setBorder(BorderFactory.createTitledBorder(new TitledBorder(""), "Personen",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14)));
		JPanel north = new JPanel(new FormLayout("3dlu, pref, 10dlu, pref, 3dlu", "3dlu, top:pref, 3dlu"));
		north.add(left, CC.xy(2, 2));
		north.add(content, CC.xy(4, 2));
		panel.add(north, BorderLayout.NORTH);
		panel.setName("personadministration");
	}

	/**
	 * Reads the person list from the active store.
	 */
	private void updateList() {
		// personList is replaced before the model is emptied, so the selection handler triggered
		// by clear() and activateButtons already see the new list.
		personList = DatabaseConnector.getInstance().getPersonLabels();
		// Emptying the list clears the selection, which the selection model reports.
		listModel.clear();
		for (PersonLabel p : personList) {
			listModel.addElement(listEntry(p));
		}
		activateButtons();
	}

	/**
	 * How a person is shown in a list.
	 */
	static String listEntry(PersonLabel p) {
		return p.getLastname() + ", " + p.getFirstname() + " (" + p.getBirthday() + ")";
	}

	private void activateButtons() {
		button[1].setEnabled(index > -1);
		button[2].setEnabled(index > -1);
		// Export and aggregation need at least one person, and edit and delete need a selected
		// one; the import button is not disabled here.
		button[3].setEnabled(!personList.isEmpty());
		button[5].setEnabled(!personList.isEmpty());
	}

	private void showContent(JPanel p) {
		content.removeAll();
		content.add(p, BorderLayout.CENTER);
		content.revalidate();
		content.repaint();
	}

	private void clearContent() {
		content.removeAll();
		content.revalidate();
		content.repaint();
	}

	private void showSessions(long personid) {
		showContent(new SessionAdministration(callback, personid).getPanel());
	}

	private void removePerson() {
		PersonLabel person = personList.get(index);
		int r = JOptionPane.showConfirmDialog(callback.getContentPane(), "Soll " + person.getLabel()
				+ " mit allen Testergebnissen wirklich gelöscht werden?", "Warnung!", JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE);
		if (r == JOptionPane.YES_OPTION) {
			// An empty log means the removal succeeded; any text is shown as the error.
			String log = DatabaseConnector.getInstance().removePerson(person.getId());
			if (log.length() > 0) {
				JOptionPane.showMessageDialog(callback.getContentPane(), log, "Fehler beim Löschen",
						JOptionPane.ERROR_MESSAGE);
			}
			// Reloads even after an error, so the list shows what the store now holds.
			updateList();
		}
	}

	private void export() {
		long[] ids = choosePersons("Exportieren");
		if (ids == null) {
			return;
		}
		String file = FileDialog.showFileSaveDialog(callback.getFrame(), TestLabel.path + File.separator
				+ "WISC5-export.wsc", new FileNameExtensionFilter("WISC5-Datei", "wsc"));
		if (file.equals("")) {
			return;
		}
		// Adds the extension when the chosen name lacks it; e.g. "data" becomes "data.wsc".
		if (!file.endsWith(".wsc")) {
			file += ".wsc";
		}
		// The success message appears only when the save returns true.
		if (callback.save(new File(file), ids)) {
			JOptionPane.showMessageDialog(callback.getContentPane(), "Es wurde(n) " + ids.length
					+ " Person(en) exportiert.", "Export erfolgreich", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void importData() {
		String file = FileDialog.showFileOpenDialog(callback.getFrame(), TestLabel.path,
				new FileNameExtensionFilter("WISC5-Datei", "wsc"));
		// The list is reloaded only after an import that returns true.
		if (!file.equals("") && callback.importDataBase(new File(file))) {
			updateList();
		}
	}

	/**
	 * Asks which persons to use; all are chosen at first.
	 * 
	 * @return the ids of the chosen persons, or null on cancel
	 */
	private long[] choosePersons(String title) {
		// Shares listModel with the main list, so its rows line up with personList, while its own
		// selection leaves the main selection untouched.
		JList<String> choice = new JList<String>(listModel);
		choice.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// All rows start selected; callers reach this only through buttons that are disabled while
		// the list is empty.
		choice.setSelectionInterval(0, listModel.size() - 1);
		JScrollPane scroll = new JScrollPane(choice);
		scroll.setPreferredSize(new Dimension(300, 250));
		int r = JOptionPane.showConfirmDialog(callback.getContentPane(), scroll, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		int[] rows = choice.getSelectedIndices();
		// Cancel and an empty selection both return null, which the callers treat as doing
		// nothing.
		if (r != JOptionPane.OK_OPTION || rows.length == 0) {
			return null;
		}
		long[] ids = new long[rows.length];
		for (int i = 0; i < rows.length; i++) {
			ids[i] = personList.get(rows[i]).getId();
		}
		return ids;
	}

	/**
	 * Shows the person with the given id together with the person's test sessions.
	 */
	@Override
	public void administration(long personid) {
		updateList();
		for (int i = 0; i < personList.size(); i++) {
			if (personList.get(i).getId() == personid) {
				// The flag is reset right after the selection, so later clicks in the list show
				// the sessions through the selection handler again.
				updating = true;
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				updating = false;
				showSessions(personid);
				return;
			}
		}
	}

	/**
	 * Leaves the person form and shows the list again.
	 */
	@Override
	public void back() {
		// The content is also cleared directly, so the form disappears even when no row was
		// selected.
		list.clearSelection();
		clearContent();
	}

	public JPanel getPanel() {
		return panel;
	}
}
