package de.valmevel.downloadmanager;

import de.valmevel.tools.gui.Message;
import de.valmevel.tools.misc.OSValidator;
import de.valmevel.wisc5.data.TestLabel;

import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * Fetches the update information once, in the constructor, and chooses the dialogs to show from
 * it.
 */
public class UpdateManager {

    /**
     * Holds defaults until a fetch succeeds, so the getters never return null after a failed
     * download.
     */
    private UpdateInformation ui = new UpdateInformation();
    private final int[] internal = {
        -1, -1, -1
    };
    private boolean connection = false;
    private boolean dataIntegrity = false;
    private boolean isNewerVersion = false;
    /**
     * The network read runs on the calling thread, e.g. UpdateManager(1, 0, 0, url) for installed
     * version 1.0.0.
     */
    public UpdateManager(int major, int medium, int minor, String location) {
        internal[0] = major;
        internal[1] = medium;
        internal[2] = minor;
        // connection has to be set first. The integrity flag set inside checkUpdates is recomputed
        // below: it is true only with three version parts and a non-empty update URL.
        connection = checkUpdates(location);
        if (!(ui.getVersion()[0] == -1 || ui.getVersion()[1] == -1 || ui.getVersion()[2] == -1 || ui.getUpdateURL().length() == 0)) {
            dataIntegrity = true;
        } else {
            dataIntegrity = false;
        }
        // After a failed fetch the remote version is -1.-1.-1, so this is false for any installed
        // version of zero or above.
        isNewerVersion = compareVersion();
    }

    public void displayInformation(boolean silent) {
        // Silent calls show only forced information. An ID of 0 or -1 never shows anything.
        if ((silent && ui.getInformationID() > 0 && ui.isForceInformation()) || (!silent && ui.getInformationID() > 0)) {
            // The key is, for example, "information3". Each ID is shown once, after which it is
            // stored as false. At least one Frame must exist.
            if (TestLabel.PREFS.getBoolean("information" + ui.getInformationID(), true)) {
                Message.displayURL(JFrame.getFrames()[0], "Information", ui.getInformationURL());
                TestLabel.PREFS.putBoolean("information" + ui.getInformationID(), false);
            }
        }
    }

    /**
     * Compares part by part from major to minor. Remote 1.2.0 against internal 1.1.9 gives true;
     * equal versions give false.
     */
    private boolean compareVersion() {
        if (ui.getVersion()[0] > internal[0]) {
            return true;
        } else {
            if (ui.getVersion()[0] == internal[0]) {
                if (ui.getVersion()[1] > internal[1]) {
                    return true;
                } else {
                    if (ui.getVersion()[1] == internal[1]) {
                        if (ui.getVersion()[2] > internal[2]) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * On failure ui keeps its defaults and the method returns false.
     */
    private boolean checkUpdates(String location) {
        try {
            ui = UpdateInformation.getInstance(location);
            dataIntegrity = true;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens projectURL. Returns false when Desktop is unsupported, the URI cannot be parsed, or
     * browsing fails.
     */
    public boolean browseURL() {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                URI uri = new URI(ui.getProjectURL());
                desktop.browse(uri);
                return true;
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
                return false;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean browseURL(String url) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                URI uri = new URI(url);
                desktop.browse(uri);
                return true;
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
                return false;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isConnection() {
        return connection;
    }

    public boolean isDataIntegrity() {
        return dataIntegrity;
    }

    /**
     * Checked in this order: no connection, incomplete data, newer version, up to date. Silent
     * suppresses everything except the update prompt.
     */
    public void message(Component frame, String homepage, boolean silent) {
        if (!isConnection() && !silent) {
            JOptionPane.showMessageDialog(frame, "Die Update-Informationen konnten nicht abgerufen werden.\n Weiterführende Informationen finden Sie im Internet unter\n" + homepage, "Keine Verbindung", JOptionPane.ERROR_MESSAGE);
        } else if (!isDataIntegrity() && !silent) {
            int r = JOptionPane.showConfirmDialog(frame, "Die Update-Informationen konnten nicht ermittelt werden.\nWeiterführende Informationen finden Sie im Internet unter\n" + homepage + "\n\nSoll diese Seite nun in Ihrem Browser aufgerufen werden?", "Fehler!", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if (r == JOptionPane.YES_OPTION) {
                boolean success = browseURL(homepage);
                if (!success) {
                    JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter " + ui.getProjectURL() + ".");
                }
            }
        } else {
            if (isNewerVersion) {
                int r = JOptionPane.showConfirmDialog(frame, "Ein Programm-Update (Version " + ui.getVersion()[0] + "." + ui.getVersion()[1] + "." + ui.getVersion()[2] + ") ist verfügbar.\n"
                        + "Soll die Update-Seite (" + ui.getProjectURL() + ")\n"
                        + "nun in Ihrem Browser aufgerufen werden?", "Update verfügbar", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (r == JOptionPane.YES_OPTION) {
                    boolean success = browseURL();
                    if (!success) {
                        JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter\n" + ui.getProjectURL() + ".");
                    }
                }
            }//end if: compare
            else {
                if (!isNewerVersion && !silent) {
                    JOptionPane.showMessageDialog(frame, "Die installierte Programmversion ist aktuell.");
                }
            }
        }
    }

    public void message(Component frame, String homepage, DownloadInterface di, boolean silent) {
        // The download options apply only with an update URL, a download callback and a system
        // other than Mac. Otherwise the browser-only dialog is used.
        if (ui.getUpdateURL().length() != 0 && di != null && !OSValidator.isMac()) {
            if (!isConnection() && !silent) {
                JOptionPane.showMessageDialog(frame, "Die Update-Informationen konnten nicht abgerufen werden.\n Weiterführende Informationen finden Sie im Internet unter\n" + homepage, "Keine Verbindung", JOptionPane.ERROR_MESSAGE);
            } else if (!isDataIntegrity() && !silent) {
                int r = JOptionPane.showConfirmDialog(frame, "Die Update-Informationen konnten nicht ermittelt werden.\nWeiterführende Informationen finden Sie im Internet unter\n" + homepage + "\n\nSoll diese Seite nun in Ihrem Browser aufgerufen werden?", "Fehler!", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (r == JOptionPane.YES_OPTION) {
                    boolean success = browseURL(homepage);
                    if (!success) {
                        JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter " + ui.getProjectURL() + ".");
                    }
                }
            } else {
                if (isNewerVersion) {
                    Object[] options = {"Homepage öffnen", "Änderungen abrufen", "Update laden", "Update laden & installieren"};
                    // The dialog returns the chosen option index: 0 homepage, 1 changelog, 2
                    // download, 3 download and install. Closing it gives -1, and then nothing
                    // happens.
                    int r = 0;
                    // Only systems whose os.name contains "win" get the option dialog; all others
                    // fall back to the simple dialog.
                    if ((System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)) {
                        r = JOptionPane.showOptionDialog(frame, "Ein Programm-Update (Version " + ui.getVersion()[0] + "." + ui.getVersion()[1] + "." + ui.getVersion()[2] + ") ist verfügbar. Was möchten Sie tun? Sie haben die folgenden Möglichkeiten:", "Update verfügbar", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[3]);

                    } else {
                        message(frame, homepage, silent);
                        return;
                    }
                    if (r == 0) {
                        boolean success = browseURL();
                        if (!success) {
                            JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter\n" + ui.getProjectURL() + ".");
                        }


                    } else {
                        if (r == 2) {
                            JFileChooser chooser = new JFileChooser(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
                            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                            int returnVal = chooser.showSaveDialog(frame);
                            if (returnVal == JFileChooser.APPROVE_OPTION) {
                                String path = chooser.getSelectedFile().toString();
                                DownloadManager manager = new DownloadManager(ui.getUpdateURL(), di, path);
                                manager.setVisible(true);
                            }
                        } else if (r == 1) {
                            Message.displayURL(null, "Programmänderungen", ui.getChangelogURL());
                            // Shows this dialog again after the changelog; every changelog view
                            // adds another nested call.
                            message(frame, homepage, di, silent);
                        } else if (r == 3) {
                            // Unlike option 2, no directory is asked for, and an empty path is
                            // passed.
                            DownloadManager manager = new DownloadManager(ui.getUpdateURL(), di, "");
                            manager.setVisible(true);
                        }
                    }
                }//end if: compare
                else {
                    if (!isNewerVersion && !silent) {
                        JOptionPane.showMessageDialog(frame, "Die installierte Programmversion ist aktuell.");
                    }
                }
            }

        } else {
            message(frame, homepage, silent);
        }
    }
}
