package de.valmevel.wisc5.gui;

import de.valmevel.icons.IconManager;
import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.gui.normcalculator.NormScales;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * This class represents the apllications window. It is the main frame containing all
 * Components of the GUI.<br><br>
 * The whole application window consists of three pieces: the ApplicationFrame itself, a menu
 * bar containing all menu buttons, and a tool bar with often used tools for quick access.<br><br>
 * The main part of the window is part of a JPanel, which is provided by the particular task
 * that is executed by the user. These tasks are:
 * <ul><li>creating or changing personal data</li>
 *     <li>changing the computing settings</li>
 *     <li>entering test data</li>
 *     <li>computing and displaying results</li>
 *     <li>creating a backup copy of the database</li>
 *     <li>restoring a backup copy of the database into the program</li>
 * </ul>
 */
public class ApplicationFrame extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * The menu bar and tool bar are static, so every ApplicationFrame shares them; a second frame
   * would append a second set of menus and tools to the same bars.
   */
  private static JMenuBar jMenuBar = new JMenuBar();
  MainCallback callback;
  private static final JToolBar toolBar = new JToolBar();
  /**
   * Index order must match actionListenerTool and the tooltips set in init(): 0 new person, 1
   * protocol, 2 calculator, 3 chart, 4 help.
   */
  private final JButton[] tools = new JButton[5];


  /**
   * Each label's index is also the index of its menu item and action listener, so reordering a
   * label array means reordering the listeners in init() too.
   */
  private final String[] LABEL_A = {"Datenverwaltung",
      "Lokale Datenbank sichern",
      "Lokale Datenbank einspielen",
      "Datentransfer",
      "Einstellungen",
      "Beenden"};
  private final String[] LABEL_B = {"Protokoll direkt anwählen",
      "Profildiagramme",
      "Schnellabfrage Normen"};
  private final String[] LABEL_C = {"Produkthilfe",
      "Normwertrechner",
      "Update-Informationen",
      "Über das Programm ...",
      "Lizenzvereinbarung"};
  private final JMenuItem[] menuItemA = new JMenuItem[LABEL_A.length];
  private final JMenuItem[] menuItemB = new JMenuItem[LABEL_B.length];
  private final JMenuItem[] menuItemC = new JMenuItem[LABEL_C.length];


  // Attributes
  private boolean dataEntryDisplayed = false;

  // Constructor
  public ApplicationFrame(MainCallback callback) {
    this.callback = callback;
    // Any Error or Exception from installing the system menu handlers is swallowed, so the frame
    // still opens if the desktop integration is unavailable.
    try {if(TestLabel.MAC) {
      new MacMenuHandler(callback); // On macOS "About", "Preferences" and "Quit" are handled by the system menu
    }}catch(Error | Exception e) {}
    // A failure in init() is only printed; the constructor still returns a frame that may be
    // partly built.
    try {init();}
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  // Initialize the frame and the menus
  private void init() {
    setTitle("WISC-V");
    setIconImage(IconManager.getImage("logo.png"));
    // Closing is left to processWindowEvent so the unsaved-data prompt can veto it; with a closing
    // default the window would go before the user could answer.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // Forwards WINDOW_CLOSED to processWindowEvent, which ignores it because it only acts on
    // WINDOW_CLOSING.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        ApplicationFrame.this.processWindowEvent(e);
      }
    });
    
    // Prepare the Listeners
    ActionListener[] actionListenerA = new ActionListener[menuItemA.length];
    ActionListener[] actionListenerB = new ActionListener[menuItemB.length];
    ActionListener[] actionListenerC = new ActionListener[menuItemC.length];
    ActionListener[] actionListenerTool = new ActionListener[tools.length];
    
    // Define the Listeners (A)
    actionListenerA[0] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          callback.personAdministration();
        }
      }
    };

    actionListenerA[1] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.backup();
      }
    };

    actionListenerA[2] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.restore();
      }
    };

    actionListenerA[3] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.transfer();
      }
    };

    actionListenerA[4] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.settings();
      }
    };

    actionListenerA[5] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          callback.end();
        }
      }
    };

    // Define the Listeners (B)
    actionListenerB[0] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          // -1L is passed instead of a session id; this is the same value DataSelection uses as
          // the default when no person id is stored.
          callback.displayProtocol(-1L);
        }
      }
    };

    actionListenerB[1] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          callback.chart();
        }
      }
    };

    actionListenerB[2] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          // Shown inside this frame rather than through the callback, so changePanel resets
          // dataEntryDisplayed because the panel is not named "dataentry".
          changePanel(new NormScales().getPanel());
        }
      }
    };

    // Define the Listeners (C)
    actionListenerC[0] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.help();
      }
    };

    actionListenerC[1] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.calculator();
      }
    };

    actionListenerC[2] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.checkForUpdates(false);
      }
    };

    actionListenerC[3] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.about();
      }
    };

    actionListenerC[4] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.licenseAgreement(false);
      }
    };
    
    // Define all listeners (tools)
    actionListenerTool[0] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          callback.newPerson();
        }
      }
    };
    
    actionListenerTool[1] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          callback.displayProtocol(-1L);
        }
      }
    };
    
    actionListenerTool[2] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.calculator();
      }
    };
    
    actionListenerTool[3] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(acceptDataEntryChange()) {
          callback.chart();
        }
      }
    };
    
    actionListenerTool[4] = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        callback.help();
      }
    };
    
    // Prepare Tools
    tools[0] = new JButton(IconManager.getImageIcon("new_big.png"));
    tools[0].setToolTipText("Datenverwaltung");
    tools[1] = new JButton(IconManager.getImageIcon("display_big.png"));
    tools[1].setToolTipText("Protokoll direkt anwählen");
    tools[2] = new JButton(IconManager.getImageIcon("calculator_big.png"));
    tools[2].setToolTipText("Normwertrechner");
    tools[3] = new JButton(IconManager.getImageIcon("profile_big.png"));
    tools[3].setToolTipText("Profildiagramme");
    tools[4] = new JButton(IconManager.getImageIcon("help_big.png"));
    tools[4].setToolTipText("Produkthilfe");

    // Append Listeners to the Menus
    for(int i = 0; i < menuItemA.length; i++) {
      menuItemA[i] = new JMenuItem(LABEL_A[i]);
      menuItemA[i].addActionListener(actionListenerA[i]);
    }
    menuItemA[0].setIcon(IconManager.getImageIcon("new_small.png"));
    menuItemA[1].setIcon(IconManager.getImageIcon("backup_small.png"));
    menuItemA[2].setIcon(IconManager.getImageIcon("restore_small.png"));
    // Reuses the restore icon for the transfer item.
    menuItemA[3].setIcon(IconManager.getImageIcon("restore_small.png"));
    menuItemA[4].setIcon(IconManager.getImageIcon("settings_small.png"));
    menuItemA[5].setIcon(IconManager.getImageIcon("leave_small.png"));

    for(int i = 0; i < menuItemB.length; i++) {
      menuItemB[i] = new JMenuItem(LABEL_B[i]);
      menuItemB[i].addActionListener(actionListenerB[i]);
    }
    menuItemB[0].setIcon(IconManager.getImageIcon("display_small.png"));
    menuItemB[1].setIcon(IconManager.getImageIcon("profile_small.png"));

    for(int i = 0; i < menuItemC.length; i++) {
      menuItemC[i] = new JMenuItem(LABEL_C[i]);
      menuItemC[i].addActionListener(actionListenerC[i]);
    }
    // Items C[3] and C[4] get no icon, and B[2] has none either.
    menuItemC[0].setIcon(IconManager.getImageIcon("help_small.png"));
    menuItemC[1].setIcon(IconManager.getImageIcon("calculator_small.png"));
    menuItemC[2].setIcon(IconManager.getImageIcon("update_small.png"));
    
    // Append listeners to the tools
    if(TestLabel.MAC) { // For mac the buttons need special design
      for(int i = 0; i < tools.length; i++) {
        tools[i].addActionListener(actionListenerTool[i]);
        tools[i].putClientProperty("JButton.buttonType", "");
      }
    }
    else {
      for(int i = 0; i < tools.length; i++) {
        tools[i].addActionListener(actionListenerTool[i]);
      }
    }

    // Append the tools and define the tool bar
    toolBar.add(tools[0]);
    toolBar.add(new JToolBar.Separator());
    toolBar.add(tools[1]);
    toolBar.add(tools[2]);
    toolBar.add(tools[3]);
    toolBar.add(new JToolBar.Separator());
    toolBar.add(tools[4]);
    toolBar.add(new JToolBar.Separator());
    toolBar.setOrientation(JToolBar.HORIZONTAL);
    toolBar.setFloatable(true);
    toolBar.setBorder(BorderFactory.createEtchedBorder());
    
    JMenu menuA = new JMenu("Daten");
    menuA.add(menuItemA[0]);
    menuA.add(new JSeparator());
    menuA.add(menuItemA[1]);
    menuA.add(menuItemA[2]);
    // On macOS, transfer, settings and quit are left out because settings and quit come from the
    // system menu through MacMenuHandler. The transfer item still exists, so
    // setDataTransferEnabled has no visible effect there.
    if(!TestLabel.MAC) {
      menuA.add(menuItemA[3]);
      menuA.add(menuItemA[4]);
      menuA.add(new JSeparator());
      menuA.add(menuItemA[5]);
    }
    JMenu menuB = new JMenu("Ergebnisse");
    menuB.add(menuItemB[0]);
    menuB.add(menuItemB[1]);
    // B[2] is the only item added to menuB that has no icon.
    menuB.add(menuItemB[2]);
    JMenu menuC = new JMenu("Hilfe");
    menuC.add(menuItemC[0]);
    menuC.add(new JSeparator());
    menuC.add(menuItemC[1]);
    menuC.add(menuItemC[2]);
    menuC.add(new JSeparator());
    if(!TestLabel.MAC) {
      menuC.add(menuItemC[3]);
    }
    menuC.add(menuItemC[4]);

    jMenuBar.add(menuA);
    jMenuBar.add(menuB);
    jMenuBar.add(menuC);


    setJMenuBar(jMenuBar);
    this.pack();
  }

  /**
   * Changes the main frame's content to the given panel.
   * @param p - The new JPanel with a defined name. Try to change the content to a JPanel that has a Size set to a
   *            possible optimum (e.g. the JTable that is part of the panel's content is of a fix size)
   */
  public void changePanel(JPanel p) {
    try{
      // The name "dataentry" is the marker that turns on the unsaved-data prompt in
      // acceptDataEntryChange. A panel with a null name throws here and is treated as not data
      // entry.
      if (p.getName().equals("dataentry")) {
        dataEntryDisplayed = true;
      }
      else {
        dataEntryDisplayed = false;
      }
    }
    catch(Exception e) {
      dataEntryDisplayed = false;
    }
    
    JPanel mainContentPanel = new JPanel();
    mainContentPanel.setLayout(new BorderLayout());
    // The shared static tool bar is moved into each new content pane, so it shows in only one
    // place at a time.
    mainContentPanel.add(toolBar, BorderLayout.NORTH);
    
    // The 800×600 minimum makes the scroll pane show scroll bars instead of squeezing the panel
    // when the window is smaller.
    p.setMinimumSize(new Dimension(800,600));
    
    JScrollPane scroll = new JScrollPane(p);
    // A value of 60 pixels per wheel notch; the default of 1 pixel makes scrolling very slow.
    scroll.getVerticalScrollBar().setUnitIncrement(60);
    mainContentPanel.add(scroll, BorderLayout.CENTER);

    setContentPane(mainContentPanel);
    // Needed after replacing the content pane on a visible frame, or the new layout is not
    // computed until the next resize.
    validate();
  }

  /**
   * Changes the main frame's content to the given panel with a specified JToolbar.
   * @param p The new Panel.
   * @param newtoolbar The new Toolbar.
   */
  public void changePanel(JPanel p, JToolBar newtoolbar) {
    try {
      // Same rule as the one-argument changePanel: only a panel named "dataentry" turns on the
      // prompt, and a null name counts as not data entry.
      if (p.getName().equals("dataentry")) {
        dataEntryDisplayed = true;
      }
      else {
        dataEntryDisplayed = false;
      }
    }
    catch(Exception e) {
      dataEntryDisplayed = false;
    }
    
    JPanel mainContentPanel = new JPanel();
    mainContentPanel.setLayout(new BorderLayout());
    // The given tool bar replaces the shared one for this panel only; the next one-argument
    // changePanel call puts the shared tool bar back.
    mainContentPanel.add(newtoolbar, BorderLayout.NORTH);
    
    p.setMinimumSize(new Dimension(800,600));
    
    JScrollPane scroll = new JScrollPane(p);
    scroll.getVerticalScrollBar().setUnitIncrement(60);
    mainContentPanel.add(scroll, BorderLayout.CENTER);

    setContentPane(mainContentPanel);
    validate();
  }

  /**
   * Returns the content pane, which is the panel set by changePanel.
   */
  public JPanel getPane() {
    // The cast holds as long as the content pane was last set by changePanel; before the first
    // call it is whatever JFrame created.
    return (JPanel)getContentPane();
  }

  /**
   * Ends the program when the window is closing and the user accepts to leave the data entry.
   */
  protected void processWindowEvent(WindowEvent e) {
    // super is called first so listeners still see the event even when the user cancels the close.
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      // When the user answers No, nothing happens, and because of DO_NOTHING_ON_CLOSE the window
      // stays open.
      if(acceptDataEntryChange()) {
        callback.end();
      }
    }
  }

  /**
   * Checks, if the Data Entry is currently displayed, where unsaved data may be lost.
   * If yes, a confirm dialog asks if this part is discarded.<br><br>
   * This method is called by the operations that would otherwise
   * just throw all your unsaved data away, namely to:<ul>
   *     <li>get to a different person</li>
   *     <li>display a protocol via profile chart</li>
   *     <li>display a protocol via selection</li>
   *     <li>close the whole program</li>
   * </ul>
   * @return <b>true</b> if the data entry is not displayed or the user wants to discard changes.
   * @return <b>false</b> if the operation provided by the user has to be stopped.
   */
  public boolean acceptDataEntryChange() {
    // The dialog appears only while a panel named "dataentry" is shown; closing the dialog without
    // an answer counts as No.
    if(dataEntryDisplayed) {
      int result = JOptionPane.showConfirmDialog(getContentPane(),
                                                 "Sie befinden sich im Moment in der Dateneingabe.\n" +
                                                 "Daten, die noch nicht gespeichert wurden, gehen verloren.\n" +
                                                 "Das Programm speichert Daten stets beim Druck auf 'Speichern' und 'Protokoll'.\n" +
                                                 "\n" +
                                                 "Möchten Sie weitermachen?", "Weiter?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if(result == JOptionPane.YES_OPTION) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return true;
    }
  }

  /**
   * Enables or disables the data transfer menu item.
   * @param active whether the data transfer is enabled
   */
  public void setDataTransferEnabled(boolean active) {
    // Index 3 is "Datentransfer" in LABEL_A.
    menuItemA[3].setEnabled(active);
  }
}
