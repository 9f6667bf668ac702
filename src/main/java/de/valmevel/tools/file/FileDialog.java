package de.valmevel.tools.file;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers for opening and saving. The single variants return "" when the user cancels.
 */
public class FileDialog {

	/**
	 * Asks for a file to save with one of several file types.
	 * 
	 * @return the path and the description of the chosen filter, or an empty array on cancel
	 */
	public static String[] showFileSaveDialog(Component parent, String defaultFile, FileNameExtensionFilter[] filters) {
		JFileChooser chooser = new JFileChooser();
		// Only the given filters are offered, so the filter read back below is one of them.
		chooser.setAcceptAllFileFilterUsed(false);
		for (FileNameExtensionFilter f : filters) {
			chooser.addChoosableFileFilter(f);
		}
		// filters needs at least one element, since an empty array throws here.
		chooser.setFileFilter(filters[0]);
		chooser.setSelectedFile(new File(defaultFile));
		String path = save(parent, chooser);
		if (path.equals("")) {
			return new String[0];
		}
		// The description tells the caller which file type was chosen, because a typed path may
		// lack an extension.
		FileFilter chosen = chooser.getFileFilter();
		return new String[]{path, chosen == null ? "" : chosen.getDescription()};
	}

	/**
	 * Asks for a file to save.
	 * 
	 * @return the path, or "" on cancel
	 */
	public static String showFileSaveDialog(Component parent, String defaultFile, FileNameExtensionFilter filter) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(new File(defaultFile));
		return save(parent, chooser);
	}

	/**
	 * Asks for a file to open.
	 * 
	 * @return the path, or "" on cancel
	 */
	public static String showFileOpenDialog(Component parent, String startDir, FileNameExtensionFilter filter) {
		// With a null startDir the chooser opens in the user's default directory.
		JFileChooser chooser = new JFileChooser(startDir);
		chooser.setFileFilter(filter);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return "";
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	private static String save(Component parent, JFileChooser chooser) {
		// Shared by both save variants. Cancelling, closing and an error all give "".
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return "";
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
