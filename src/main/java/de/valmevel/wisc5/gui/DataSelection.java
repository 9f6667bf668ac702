package de.valmevel.wisc5.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wisc5.WISC5;
import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.PersonLabel;
import de.valmevel.wisc5.data.SessionLabel;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This is a simple Dialog, that allows to choose a special session date of a selected person.<br>
 * You use it by giving it a valid MainCallback object that implements the method
 * <i>displayProtocol(long id)</i>; the dialog makes itself visible on creation.<br>
 * The dialog will appear at the mouse pointer, not at the frame you may call this from.
 */
public class DataSelection extends JFrame {
	
  private static final long serialVersionUID = -2893586117764561231L;
  private JComboBox<String> personBox = new JComboBox<String>();
  private JComboBox<String> sessionBox = new JComboBox<String>();
  /**
   * Holds the sessions of the person currently selected; combo index i maps to sessionList.get(i -
   * 1) because index 0 is the placeholder.
   */
  private ArrayList<SessionLabel> sessionList;
  private ArrayList<PersonLabel> personList;
  private static Preferences prefs = Preferences.userNodeForPackage(WISC5.class);
  /**
   * Guards against a second displayProtocol call, since an item listener fires for both the
   * deselected and the newly selected item.
   */
  private boolean protocol = false;

  /**
   * The constructor
   * @param callback receives the selected session
   */
  public DataSelection(MainCallback callback) {
    // Undecorated frame that closes itself; processWindowEvent disposes it on deactivation, so
    // clicking outside it dismisses it.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        DataSelection.this.processWindowEvent(e);
      }
    });
    this.setUndecorated(true);
    
    // Registered before setSessionBox fills the box, so any event raised while the box is being
    // filled only sees the placeholder index 0 and returns.
    sessionBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        itemSelected(callback);
      }
    });
    
    setTitle("Datenauswahl");
    personList = DatabaseConnector.getInstance().getPersonLabels();
    personBox.addItem("--- Bitte auswählen ---");
    for(int i = 0; i < personList.size(); i++) {
      personBox.addItem(personList.get(i).getLastname() + ", " + personList.get(i).getFirstname());
    }
    personBox.setPreferredSize(new Dimension(170, 25));
    personBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSessionBox();
      }
    });
    
    // Read the last chosen test person from the preferences
    try {
      int index = 0;
      // -1 means no person stored yet. When the id is no longer in the list, index stays 0 (the
      // placeholder) and the session box stays empty.
      long id = prefs.getLong("id", -1L);
      for(int i = 0; i < personList.size(); i++) {
        if(personList.get(i).getId() == id) {
          // +1 skips the placeholder entry; for example, the person at list position 2 is combo
          // index 3.
          index = i + 1;
        }
      }
      personBox.setSelectedIndex(index);
      setSessionBox();
    }
    catch(Exception e) {e.printStackTrace();}
    
    JPanel panel = getPanel();
    panel.setBorder(BorderFactory.createEtchedBorder());
    this.setContentPane(panel);
    PointerInfo pInfo = MouseInfo.getPointerInfo();
    // Positioned at the mouse pointer, not over the main frame; pack() afterwards only sizes it
    // and does not move it.
    setLocation(pInfo.getLocation().x, pInfo.getLocation().y);
    pack();
    setVisible(true);
  }

  /**
   * This is called by the combo box to be informed on the user selection.<br><br>
   * Remember that this Dialog will be hidden once a session has been selected!
   * @param callback The main callback that will be used to perform the main action
   */
  private void itemSelected(MainCallback callback) {
    int sessionindex = sessionBox.getSelectedIndex();
    // Index 0 is the placeholder and -1 means no selection, as happens after removeAllItems.
    if(sessionindex < 1) return;
    if(!protocol) {
      protocol = true;
      callback.displayProtocol(sessionList.get(sessionindex - 1).getSessionID());
    }
    
    // Hiding and disposing the dialog:
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Fills the session box with the sessions of the selected person
   */
  private void setSessionBox() {
    sessionBox.removeAllItems();
    int index = personBox.getSelectedIndex();
    // Remembering the person id happens only for a real choice, so the stored id is the one the
    // next dialog preselects. Picking the placeholder keeps the previous id.
    if(index > 0) {
      // Stored as a string; Preferences.getLong parses it back when the constructor reads it.
      prefs.put("id", "" + personList.get(index-1).getId());
      sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personList.get(index-1).getId());
      sessionBox.addItem("--- Bitte auswählen ---");
      for(int i = 0; i < sessionList.size(); i++) {
        sessionBox.addItem((i + 1) + ": " + sessionList.get(i).getLabel());
      }
    }
  }

  /**
   * Creates the entire Panel containing the two Combo Boxes
   */
  private JPanel getPanel() {
    // Columns and rows alternate 3dlu gaps with content, so the labels sit in column 2, the boxes
    // in column 4, and the rows in 2 and 4.
    PanelBuilder pBuilder = new PanelBuilder(new FormLayout("3dlu, right:p, 3dlu, left:p, 3dlu",
                                                            "3dlu, p, 3dlu, p, 3dlu"));
    CellConstraints cc = new CellConstraints();
    pBuilder.addLabel("Testperson", cc.xy(2,2));
    pBuilder.add(personBox, cc.xy(4,2));
    pBuilder.addLabel("Testdatum", cc.xy(2,4));
    pBuilder.add(sessionBox, cc.xy(4,4));
    JPanel panel = new JPanel(new BorderLayout());
    
    panel.add(pBuilder.getPanel(), BorderLayout.CENTER);
    panel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    panel.setAlignmentY(JComponent.CENTER_ALIGNMENT);
    return panel;
  }

  /**
   * Hides and disposes the dialog when it is deactivated, closing, closed or iconified.
   */
  protected void processWindowEvent(WindowEvent e) {
    // super is not called, so registered window listeners never receive these events. Any
    // deactivation, such as clicking another window, closes the selection.
    if(e.getID() == WindowEvent.WINDOW_DEACTIVATED ||
       (e.getID() == WindowEvent.WINDOW_CLOSING) ||
       (e.getID() == WindowEvent.WINDOW_CLOSED) ||
       (e.getID() == WindowEvent.WINDOW_ICONIFIED)) {
      setVisible(false);
      dispose();
    }
  }
  
}
