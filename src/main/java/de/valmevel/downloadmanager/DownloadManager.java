/*
 * Downloads the file at a URL on a background thread while a small window shows the percentage.
 * When the download finishes, it closes the window and passes the saved file's absolute path to
 * the callback. The constructor builds and packs the window but does not show it, and the download
 * thread starts at once. The cancel button and the thread share the volatile cancelled flag: the
 * button sets it and disposes the window, and the loop stops at its next check and deletes the
 * partial file. Window and progress updates from the thread go through SwingUtilities.invokeLater.
 */
package de.valmevel.downloadmanager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A window that downloads a file into a directory, shows the progress and hands the file on when
 * it is complete.
 */
public class DownloadManager extends JFrame {

	private static final long serialVersionUID = -2385190883012370417L;
	private final JProgressBar progress = new JProgressBar(0, 100);
	/**
	 * Written on the event thread by the cancel button and read by the download thread, so it is
	 * volatile and the loop sees the change.
	 */
	private volatile boolean cancelled = false;

	/**
	 * @param targetDir the directory for the file; "" means a temporary directory
	 */
	public DownloadManager(final String url, final DownloadInterface callback, final String targetDir) {
		super("Download");
		JLabel label = new JLabel("Download von " + url);
		JButton cancel = new JButton("Abbrechen");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				dispose();
			}
		});
		progress.setStringPainted(true);
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(progress, BorderLayout.CENTER);
		getContentPane().add(cancel, BorderLayout.SOUTH);
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		new Thread() {
			@Override
			public void run() {
				try {
					// An empty targetDir selects the value of java.io.tmpdir; any other string is
					// used as the directory as it is.
					String dir = targetDir.equals("") ? System.getProperty("java.io.tmpdir") : targetDir;
					// The file name is the last segment of the URL path; a URL with no path or
					// only "/" yields an empty name, so the fallback "download" is used.
					String name = new File(new URL(url).getPath()).getName();
					File file = new File(dir, name.length() > 0 ? name : "download");
					URLConnection con = new URL(url).openConnection();
					// Can be -1 when the length is unknown; the percentage below then stays 0 for
					// the whole download.
					long length = con.getContentLengthLong();
					try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						// The flag is checked before each read, so after cancelling, the loop
						// stops before reading the next block of up to 8192 bytes.
						while (!cancelled && (n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							done += n;
							// The product is formed in long before narrowing, e.g. 3,000,000 of
							// 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25; it is copied
							// into a final local for the Runnable.
							final int percent = length > 0 ? (int) (100 * done / length) : 0;
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									progress.setValue(percent);
								}
							});
						}
					}
					// This runs after try-with-resources has closed both streams, so the partial
					// file is no longer held open when it is deleted.
					if (cancelled) {
						file.delete();
						return;
					}
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Disposing first removes the progress window before the callback goes
							// on with the file.
							dispose();
							callback.startDownload(file.getAbsolutePath());
						}
					});
				} catch (final Exception e) {
					// Any failure, including a malformed URL or an I/O error, closes the window
					// and reports the exception message in a dialog; the callback is not called.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							dispose();
							JOptionPane.showMessageDialog(null, "Der Download ist fehlgeschlagen.\n" + e.getLocalizedMessage(),
									"Download", JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		}.start();
	}
}
