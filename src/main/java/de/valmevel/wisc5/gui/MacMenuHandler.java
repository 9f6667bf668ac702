/*
 * On macOS, routes the system menu's About, Preferences and Quit actions to the main callback
 * through the desktop handlers; on other systems the constructor does nothing.
 */
package de.valmevel.wisc5.gui;

import de.valmevel.wisc5.data.TestLabel;
import de.valmevel.wisc5.interfaces.MainCallback;

import java.awt.Desktop;

public class MacMenuHandler {

  public MacMenuHandler(MainCallback callback) {
    if(TestLabel.MAC) {
      Desktop desktop = Desktop.getDesktop();
      desktop.setAboutHandler(e -> callback.about());
      desktop.setPreferencesHandler(e -> callback.settings());
      desktop.setQuitHandler((e,r) -> callback.end());
    }
  }
}
