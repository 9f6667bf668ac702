/*
 * Shows and validates a Swing form for a test person's name, birth date, ID, address, sex,
 * handedness and free-text comment, and writes it to the database through DatabaseConnector. The
 * one-argument constructor prepares an empty form for a new person, and the two-argument
 * constructor fills the form from a stored person. Both build the components, then call
 * initComponents, which wires the three buttons; getPanel then lays the same components out.
 * Pressing the store button runs storeData, which checks the input and inserts or updates the
 * person, then hands control back through AdminCallback.administration.
 */
package de.valmevel.wisc5.gui.administration;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.tools.gui.documents.StringDocument;
import de.valmevel.tools.gui.documents.StyledStringDocument;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.interfaces.AdminCallback;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class EditPerson
{
	/**
	 * Indices follow BUTTON: 0 goes back through the callback, 1 clears the form and 2 stores the
	 * data.
	 */
	private final JButton[] button;
	private final JTextField forename;
	private final JTextField lastname;
	private final JLabel birthLabel;
	private final JLabel nameLabel1;
	private final JLabel nameLabel2;
	final JDateChooser birth;
	private final JTextField street, streetNumber;
	private final JTextField plz;
	private final JTextField id;
	private final JTextField domicile;
	private final JLabel modificationLabel;
	private final JTextField mod;
	private final JComboBox sexBox;
	private final JComboBox handedBox;
	private final JTextPane annotation;
	private final JScrollPane scrollPane;
	/**
	 * Index 2 is filled by each constructor before initComponents, which fills 0 and 1 and then
	 * attaches listener i to button i.
	 */
	private final ActionListener[] actionListener;
	final AdminCallback call;
	private final static String[] BUTTON = {"Abbrechen","Zurücksetzen","Übernehmen"};
	/**
	 * A negative value means the person is not yet stored, so storeData inserts; otherwise it
	 * updates the row with this id.
	 */
	private long personid=-1;

	public EditPerson(AdminCallback aCall)
	{
		button = new JButton[3];
		forename = new JTextField(30);
		lastname = new JTextField(30);
		nameLabel1 = new JLabel("Vorname");
		nameLabel2 = new JLabel("Nachname");
		birthLabel = new JLabel("Geburtsdatum");
		birth = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');
		street = new JTextField(22);
		streetNumber = new JTextField(4);
		plz = new JTextField(5);
		id = new JTextField(5);
		domicile = new JTextField(21);
		modificationLabel = new JLabel("letzte Änderung");
		mod = new JTextField(30);
		sexBox = new JComboBox(TestLabel.SEX_ADJECTIVE);
		handedBox = new JComboBox(new String[]{"---","rechtshändig","linkshändig"});
		annotation = new JTextPane();
		scrollPane = new JScrollPane(annotation);
		actionListener = new ActionListener[3];

		call = aCall;
		// This must be set before initComponents, because the loop there attaches
		// actionListener[i] to each button when it creates it.
		actionListener[2] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				storeData();
			}
		};
		// The last-modification row only applies to a stored person, so it stays hidden here.
		modificationLabel.setVisible(false);
		mod.setVisible(false);
		initComponents();

		// The focus request runs later on the event thread, after the caller has had a chance to
		// put the panel on screen.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				forename.requestFocus();
			}
		});
	}

	public EditPerson(AdminCallback aCall, final long personid)
	{
		button = new JButton[3];
		forename = new JTextField(30);
		lastname = new JTextField(30);
		nameLabel1 = new JLabel("Vorname");
		nameLabel2 = new JLabel("Nachname");
		birthLabel = new JLabel("Geburtsdatum");
		birth = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');
		street = new JTextField(22);
		streetNumber = new JTextField(4);
		plz = new JTextField(5);
		id = new JTextField(5);
		domicile = new JTextField(21);
		modificationLabel = new JLabel("letzte Änderung");
		mod = new JTextField(30);
		sexBox = new JComboBox(TestLabel.SEX_ADJECTIVE);
		handedBox = new JComboBox(new String[]{"---","rechtshändig","linkshändig"});
		annotation = new JTextPane();
		scrollPane = new JScrollPane(annotation);
		actionListener = new ActionListener[3];
		call = aCall;
		this.personid = personid;
		// The handler captures the constructor parameter, which is the same id this constructor
		// copies into the personid field.
		actionListener[2] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (storeData()) call.administration(personid);
			}
		};
		initComponents();
		Person person = DatabaseConnector.getInstance().getPerson(personid);
		modificationLabel.setVisible(true);
		mod.setVisible(true);
		// A long German date shows the last change with the month written out.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);
		mod.setText(df.format(new Date(person.getModification())));
		forename.setText(person.getFirstName());
		lastname.setText(person.getLastName());
		street.setText(person.getStreet());
		id.setText(person.getTestPersonID());
		if (person.getStreetNumber().length()>0) streetNumber.setText(person.getStreetNumber());
		if (person.getPlz()>0)
		{
			// The pattern adds leading zeros, so a stored 1067 is shown as 01067; a value of 0 or
			// less leaves the field empty.
			DecimalFormat df0 = new DecimalFormat("00000");
			plz.setText(df0.format(person.getPlz()));
		}
		domicile.setText(person.getDomicile());
		int[] birthday = person.getBirthDay();
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yyyy");
		try
		{
			// getBirthDay is read as {year, month, day}, so it is reversed into day.month.year.
			// For example, {2010, 3, 7} becomes "7.3.2010", and the dd.MM.yyyy pattern still
			// parses the one-digit fields.
			birth.setDate(dateFormat.parse(""+birthday[2]+"."+birthday[1]+"."+birthday[0]));
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		// Index 0 is already selected by default, so only positive values need to be set.
		if (person.getSex()>0) sexBox.setSelectedIndex(person.getSex());
		if (person.getHandedness()>0) handedBox.setSelectedIndex(person.getHandedness());
		annotation.setText(person.getComment());
		birthday[0] = person.getBirthDay(0);
		birthday[1] = person.getBirthDay(1);
		birthday[2] = person.getBirthDay(2);
	}

	/**
	 * Returns true only when the person was stored and administration was called. Every failure
	 * either shows a dialog or beeps and returns false. Labels are reset to black first, so only
	 * the fields that fail on this attempt are shown in red.
	 */
	private boolean storeData()
	{
		boolean success = true;
		Person person = new Person();
		person.setId(personid);

		nameLabel1.setForeground(Color.black);
		nameLabel2.setForeground(Color.black);
		birthLabel.setForeground(Color.black);


		int[] b = new int[3];
		try
		{
			// An empty date chooser makes the formatting inside getBirthDate fail with an
			// exception, which lands in the catch below rather than in the null check.
			b = getBirthDate();
		}
		catch (Exception e1)
		{
            birthLabel.setForeground(Color.red);
            success = false;
            JOptionPane.showMessageDialog(scrollPane, "Die Angaben zum Geburtstag sind fehlerhaft oder fehlen ganz.\nBitte überprüfen Sie das Datum.", "Geburtstag", JOptionPane.ERROR_MESSAGE);
            return false;
		}
		// getBirthDate has already reported an invalid date
		if (b == null)
		{
			birthLabel.setForeground(Color.red);
			return false;
		}

		if (success)
		{
			// age in years, based on 365.24 days per year
			long age = (System.currentTimeMillis()-birth.getDate().getTime())/31556736000L;
			if (age<3 || age>=19)
			{
				// Going on is left to the user; only OK keeps success true.
				int r = JOptionPane.showConfirmDialog(birth, "Das Alter der Testperson liegt entsprechend der Uhr des Computers außerhalb des Bereichs von 3 bis 18 Jahren.\nMöchten Sie dennoch weitermachen?", "Datumsangabe",JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE);
				if (r!=JOptionPane.OK_OPTION) success = false;
			}
		}


		// Both name checks run even after an earlier failure, so every empty name label is marked
		// red at once.
		if (forename.getText().length()==0)
		{
			nameLabel1.setForeground(Color.red);
			success = false;
		}
		if (lastname.getText().length()==0)
		{
		    nameLabel2.setForeground(Color.red);
			success = false;
		}

		person.setFirstName(forename.getText());
		person.setLastName(lastname.getText());
		person.setBirthDay(b);
		person.setStreet(street.getText());
		person.setSex(sexBox.getSelectedIndex());
		person.setComment(annotation.getText());
		person.setTestPersonID(id.getText());
		person.setHandedness(handedBox.getSelectedIndex());
		person.setStreetNumber(streetNumber.getText());
        try
        {
        	// An empty or non-numeric postal code throws here, so setPlz is skipped and the person
        	// keeps whatever value it had.
        	person.setPlz(Integer.parseInt(plz.getText()));
        }
        catch (Exception e)
        {
        }
		person.setStreet(street.getText());
		person.setDomicile(domicile.getText());

		if (success)
		{
			String log = "";
			if (personid<0)
			{
				// The returned id is stored in personid even when it is -1. Since -1 is still
				// negative, the next attempt tries another insert.
				personid = DatabaseConnector.getInstance().insertPerson(person);
				if (personid==-1) log = "Beim Einfügen der Person in die Datenbank ist ein Fehler aufgetreten.";
			}
			else
			{
				// The stored birth date is reloaded because it must not change once test sessions
				// exist for this person; otherwise their norm values would no longer fit.
				Person p = DatabaseConnector.getInstance().getPerson(personid);
				int[] b2 = p.getBirthDay();
				long[] sessionids = DatabaseConnector.getInstance().getTestSessionIndexes(personid); 
				boolean ageInconsistent = false;
				// The dates are compared field by field in the {year, month, day} order that
				// getBirthDate returns.
				if (b[0]!=b2[0] || b[1]!=b2[1] || b[2]!=b2[2]) ageInconsistent = true;
				if (sessionids.length>0 && ageInconsistent)
				{
				    JOptionPane.showMessageDialog(scrollPane, "Eine Änderung des Geburtstages ist nicht möglich, da bereits Testergebnisse eingetragen sind,\nund hierdurch die Normwerte beeinflusst würden.", "Änderung nicht möglich", JOptionPane.ERROR_MESSAGE);
				    return false;
				}
				log = DatabaseConnector.getInstance().updatePerson(person);
			}
			// A non-empty log means insertion or updating reported an error; an empty log counts
			// as success.
			if (log.length()>0)
			{
				JOptionPane.showMessageDialog(scrollPane, log, "Speicherfehler", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				call.administration(personid);
				return true;
			}
		}
		else
		{
		    Toolkit.getDefaultToolkit().beep();
		}
		return false;
	}

	public JPanel getPanel()
	{
		final CellConstraints cc = new CellConstraints();


		// Column 1 holds right-aligned labels and column 3 the growing fields. The odd rows 3 to
		// 25 carry content, and the even rows are gaps of 3, 10 or 20 dlu that group the fields.
		// Row 23 grows so the comment area takes any extra height.
		FormLayout layout = new FormLayout("right:pref, 10dlu, left:pref:grow", "3dlu, 0px, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref:grow, 10dlu, pref");
		ButtonBarBuilder buttonPanel = new ButtonBarBuilder();
		buttonPanel.addButton(button[0]).addRelatedGap().addButton(button[1]).addRelatedGap().addButton(button[2]);

		PanelBuilder pBuilder = new PanelBuilder(layout);
		pBuilder.add(nameLabel1, cc.xy(1, 3));
		pBuilder.add(forename, cc.xy(3, 3, "left,center"));
		pBuilder.add(nameLabel2, cc.xy(1, 5));
		pBuilder.add(lastname, cc.xy(3, 5, "left,center"));
		pBuilder.add(birthLabel, cc.xy(1, 7));
		pBuilder.add(birth, cc.xy(3, 7, "fill,center"));
		pBuilder.add(new JLabel("ID"), cc.xy(1, 9));
		pBuilder.add(id, cc.xy(3, 9, "left,center"));

		// Street and house number share one row through a nested three-column layout; the PLZ and
		// town row below uses the same arrangement.
		PanelBuilder address1 = new PanelBuilder(new FormLayout("pref, 3dlu, pref, 3dlu, pref", "pref"));
		address1.add(street, cc.xy(1,1));
		address1.addLabel("Nr.",cc.xy(3,1));
		address1.add(streetNumber, cc.xy(5,1));

		PanelBuilder address2 = new PanelBuilder(new FormLayout("pref, 3dlu, pref, 3dlu, pref", "pref"));
		address2.add(plz, cc.xy(1,1));
		address2.addLabel("Ort", cc.xy(3,1));
		address2.add(domicile, cc.xy(5,1));

		pBuilder.addLabel("Straße", cc.xy(1,11));
		pBuilder.add(address1.getPanel(), cc.xy(3,11,"left,center"));
		pBuilder.addLabel("PLZ",cc.xy(1,13));
		pBuilder.add(address2.getPanel(),cc.xy(3,13,"left,center"));

		pBuilder.addLabel("Geschlecht", cc.xy(1,15));
		pBuilder.add(sexBox, cc.xy(3,15,"left,center"));
		pBuilder.addLabel("Händigkeit", cc.xy(1,17));
		pBuilder.add(handedBox, cc.xy(3,17,"left,center"));
		pBuilder.add(modificationLabel,cc.xy(1, 19));
		pBuilder.add(mod, cc.xy(3, 19, "left, center"));
		pBuilder.addLabel("Sonstige Anmerkungen", cc.xy(1,21, "left, center"));
		// The comment area spans all three columns, from the label column to the field column.
		pBuilder.add(scrollPane, cc.xyw(1,23, 3, "fill, fill"));
		pBuilder.add(buttonPanel.getPanel(), cc.xyw(1, 25, 3, "center, center"));

		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "personenbezogene Daten",  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14));

		// Each call builds a new panel around the same component instances.
		final JPanel pp = pBuilder.getPanel();
		pp.setBorder(border);

		return pp;
	}

	private void initComponents()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yyyy");
		try
		{
			// The chooser allows dates from 1900 to 2100, which is wider than the year range
			// getBirthDate accepts.
			birth.setMinSelectableDate(dateFormat.parse("1.1.1900"));
			birth.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		}
		catch (ParseException e1)
		{
		}
		birth.setToolTipText("Bitte geben Sie den Geburtstag des Kindes im Format TT.MM.JJJJ ein.");
		forename.setToolTipText("Bitte geben Sie den Vornamen des Kindes ein.");
		forename.setDocument(new StringDocument(forename, 100));
		lastname.setToolTipText("Bitte geben Sie den Nachnamen des Kindes ein.");
		lastname.setDocument(new StringDocument(lastname, 100));
		street.setToolTipText("Bitte geben Sie den Namen der Straße an, in der das Kind wohnt.");
		street.setDocument(new StringDocument(street, 100));
		domicile.setToolTipText("Bitte geben Sie den Wohnort des Kindes ein.");
		domicile.setDocument(new StringDocument(domicile, 100));
		plz.setToolTipText("Bitte geben Sie die fünfstellige Postleitzahl ein.");
		// The arguments 5 and 99999 match the five-digit postal code that the tooltip asks for.
		plz.setDocument(new IntegerDocument(plz, 5, 99999));
		id.setToolTipText("Bitte geben Sie optional eine ID-Nummer ein .");
		id.setDocument(new StringDocument(id, 20));
		streetNumber.setToolTipText("Hier können Sie die Hausnummer angeben.");
		streetNumber.setDocument(new StringDocument(streetNumber, 5));
		sexBox.setToolTipText("Hier können Sie das Geschlecht des Kindes angeben.");
		handedBox.setToolTipText("Hier können Sie die Händigkeit des Kindes angeben.");

		actionListener[1] = new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				reset();
			}
		};

		actionListener[0] = new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				call.back();
			}
		};
		
		mod.setEnabled(false);

		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		scrollPane.setPreferredSize(new Dimension(300, 100));
		// Passing null makes the text pane inherit the forward traversal keys, so Tab moves focus
		// out of the comment field instead of staying in it.
		annotation.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		annotation.setDocument(new StyledStringDocument(annotation, 2000));

		// BUTTON, button and actionListener all have three entries, so the index lines up a
		// caption, a button and its handler.
		for (int i = 0; i<button.length; i++)
		{
			this.button[i] = new JButton(BUTTON[i]);
			this.button[i].addActionListener(actionListener[i]);
		}
	}

	/**
	 * Only the input fields are cleared, and both combo boxes go back to their first entry.
	 * personid and the modification field stay as they are, so storing after a reset still updates
	 * the same stored person.
	 */
	private void reset()
    {
		forename.setText("");
		lastname.setText("");
        birth.setDate(null);
        street.setText("");
        streetNumber.setText("");
        plz.setText("");
        domicile.setText("");
        sexBox.setSelectedIndex(0);
        handedBox.setSelectedIndex(0);
        annotation.setText("");
        id.setText("");
    }

	/**
	 * Diese Methode liest die eingegebenen Daten des Geburtsdatums aus und erzeugt
	 * daraus ein Array {jahr, monat, tag}.
	 * @return Gibt das Jahr, den Monat und den Tag als Array zurück, oder <code>null</code>,
	 * wenn eine Inkonsistenz der Daten festgestellt wurde.
	 */
	public int[] getBirthDate()
	{
		// The label is set back to black here as well, so it only turns red through the callers
		// when this check fails again.
		birthLabel.setForeground(Color.black);
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yyyy");
		// Formatting and splitting turns a date such as 07.03.2010 into {"07","03","2010"}, which
		// is reordered below into {2010, 3, 7}.
		String date = dateFormat.format(birth.getDate());
		String[] d = date.split("\\.");
		int[] birthday = new int[3];
		try
		{
			birthday[0] = Integer.valueOf(d[2]);
			birthday[1] = Integer.valueOf(d[1]);
			birthday[2] = Integer.valueOf(d[0]);
			// Years before 1996 or after 2050 are rejected even though the chooser allows a wider
			// range, and the dialog below explains this to the user.
			if ((birthday[0]<1996) || (birthday[0]>2050)) throw new Exception();
			if ((birthday[1]<1) || (birthday[1]>12)) throw new Exception();
			if ((birthday[2]<1) || (birthday[2]>31)) throw new Exception();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(scrollPane, "Die Datumsangabe scheint fehlerhaft zu sein, oder sie liegt außerhalb des gültigen Bereichs." +
					"\nBitte beachten Sie, dass Datumsangaben vor dem 1.1.1996 nicht zulässig sind." +
					"\nBitte überprüfen Sie die Angabe.", "Datum fehlerhaft", JOptionPane.ERROR_MESSAGE);
			// Returning null tells storeData that the message has already been shown, so it only
			// marks the label red.
			return null;
		}
		return birthday;
	}
}
