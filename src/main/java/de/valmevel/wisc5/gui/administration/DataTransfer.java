/*
 * Panel for copying persons between the local store and the server store, shown as two lists side
 * by side with one button per direction. Index 0 of every array is the local side and index 1 the
 * server side, so copy(0, 1) uploads and copy(1, 0) downloads. updateLists reloads both person
 * lists and their list models from the stores, and copy runs it after each transfer. Construction
 * fails with IllegalStateException when either store is missing.
 */
package de.valmevel.wisc5.gui.administration;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.icons.IconManager;
import de.valmevel.wisc5.computation.DataStore;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Copies persons with all their test sessions between the local database and the active server
 * store.
 */
public class DataTransfer {

	/**
	 * Index 0 is the local store and index 1 the server store; model, list and persons use the
	 * same indexing.
	 */
	private final DataStore[] store = new DataStore[2];
	@SuppressWarnings("unchecked")
	private final DefaultListModel<String>[] model = new DefaultListModel[]{new DefaultListModel<String>(),
			new DefaultListModel<String>()};
	@SuppressWarnings("unchecked")
	private final JList<String>[] list = new JList[]{new JList<String>(model[0]), new JList<String>(model[1])};
	/**
	 * Row i of list[k] shows persons[k].get(i), and copy relies on this match to turn selected
	 * rows into ids.
	 */
	@SuppressWarnings("unchecked")
	private final ArrayList<PersonLabel>[] persons = new ArrayList[2];
	private final JPanel panel;

	/**
	 * @throws IllegalStateException if no server store is active
	 */
	public DataTransfer() {
		store[0] = DatabaseConnector.getConnector().getLocalStore();
		store[1] = DatabaseConnector.getConnector().getServerStore();
		// Checked before updateLists, which reads from both stores.
		if (store[0] == null || store[1] == null) {
			throw new IllegalStateException("Es ist keine Server-Datenbank aktiv.");
		}
		updateLists();
		JButton toServer = new JButton(IconManager.getImageIcon(IconManager.NEXT_SMALL));
		toServer.setToolTipText("Ausgewählte Personen auf den Server kopieren");
		toServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copy(0, 1);
			}
		});
		JButton toLocal = new JButton(IconManager.getImageIcon(IconManager.BACK_SMALL));
		toLocal.setToolTipText("Ausgewählte Personen in die lokale Datenbank kopieren");
		toLocal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copy(1, 0);
			}
		});
		panel = new JPanel(new FormLayout("3dlu, pref, 5dlu, pref, 5dlu, pref, 3dlu",
				"3dlu, pref, 3dlu, pref:grow, 5dlu, pref:grow, 3dlu"));
		panel.add(new JLabel("lokale Datenbank"), CC.xy(2, 2));
		panel.add(new JLabel("Server-Datenbank"), CC.xy(6, 2));
		for (int i = 0; i < 2; i++) {
			JScrollPane scroll = new JScrollPane(list[i]);
			scroll.setPreferredSize(new Dimension(250, 350));
			// Puts the lists in columns 2 and 6, spanning both button rows, with the two buttons
			// between them in column 4.
			panel.add(scroll, CC.xywh(2 + 4 * i, 4, 1, 3));
		}
		panel.add(toServer, CC.xy(4, 4, "center, bottom"));
		panel.add(toLocal, CC.xy(4, 6, "center, top"));
		panel.setBorder(BorderFactory.createTitledBorder(new TitledBorder(""), "Datentransfer",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14)));
		panel.setName("datatransfer");
	}

	private void updateLists() {
		for (int i = 0; i < 2; i++) {
			persons[i] = store[i].getPersonLabels();
			model[i].clear();
			for (PersonLabel p : persons[i]) {
				model[i].addElement(PersonAdministration.listEntry(p));
			}
		}
	}

	/**
	 * Copies the persons chosen in list from, with their sessions, into store to.
	 */
	private void copy(int from, int to) {
		// The target's keys are collected once before the loop, so persons copied in this run are
		// not added to them.
		ArrayList<String> labels = new ArrayList<String>();
		for (PersonLabel p : persons[to]) {
			labels.add(label(p));
		}
		int number = 0;
		int cases = 0;
		for (int row : list[from].getSelectedIndices()) {
			long id = persons[from].get(row).getId();
			// A person the source store does not return is skipped and not counted.
			Person person = store[from].getPerson(id);
			if (person == null) {
				continue;
			}
			String label = label(persons[from].get(row));
			// Duplicates are matched by name and birthday rather than by id, because the target
			// gives each copied person a new id; the user decides whether to copy anyway.
			if (labels.contains(label)) {
				int r = JOptionPane.showConfirmDialog(panel, "In der Zieldatenbank befindet sich bereits ein Fall " + label
						+ ".\nSoll der Eintrag dennoch kopiert werden?", "Fall kopieren?", JOptionPane.YES_NO_OPTION);
				if (r != JOptionPane.YES_OPTION) {
					continue;
				}
			}
			TestSession[] sessions = store[from].getTestSessions(id);
			// The copied sessions are attached to the target's new id, not to the source id.
			long newId = store[to].insertPerson(person);
			number++;
			// number counts persons and cases counts non-null sessions; e.g. two persons with 3
			// and 0 sessions report 2 persons and 3 results.
			if (sessions != null) {
				for (TestSession s : sessions) {
					if (s != null) {
						store[to].insertTestSession(newId, s);
						cases++;
					}
				}
			}
		}
		// Reloads both sides so the new rows appear and later copies use current rows and ids.
		updateLists();
		JOptionPane.showMessageDialog(panel, "Es wurde(n) " + number + " Person(en) mit insgesamt " + cases
				+ " Testergebnis(sen) kopiert.", "Datentransfer", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The label by which a person counts as already there, as in the import.
	 */
	private static String label(PersonLabel p) {
		// E.g. label "A B" and birthday "1.2.2010" give "A B (geboren am 1.2.2010)".
		return p.getLabel() + " (geboren am " + p.getBirthday() + ")";
	}

	public JPanel getPanel() {
		return panel;
	}
}
