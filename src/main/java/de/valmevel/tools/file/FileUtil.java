package de.valmevel.tools.file;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: text files, copying, opening a folder and zip archives.
 */
public class FileUtil {

	/**
	 * Text files are written in the Windows code page, which spreadsheet programs expect.
	 */
	private static final Charset CHARSET = Charset.forName("windows-1252");

	/**
	 * Returns the whole file as it is, line ends included.
	 */
	public static String readText(File file) {
		try {
			// Read errors are printed and give "", so to callers a missing file looks the same as
			// an empty one.
			return new String(Files.readAllBytes(file.toPath()), CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes the text into the file and tells whether that worked.
	 */
	public static boolean saveText(File file, String text) {
		try {
			// getBytes writes characters outside windows-1252 as '?'.
			Files.write(file.toPath(), text.getBytes(CHARSET));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows the folder in the desktop's file manager.
	 */
	public static void openDirectory(String dir) {
		try {
			Desktop.getDesktop().open(new File(dir));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		// An existing target is overwritten. A missing target directory makes this throw.
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Packs every file below dir into the zip file, leaving out files named excludeName.
	 */
	public static void zipDirectory(String dir, String zipFile, String excludeName) throws IOException {
		File root = new File(dir);
		if (!root.isDirectory()) {
			throw new IllegalArgumentException(dir + " ist kein Verzeichnis.");
		}
		// An existing zip file is truncated. If it lies inside dir, pass its name as excludeName
		// so it is not packed into itself.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			zip(root, "", out, excludeName);
		}
	}

	private static void zip(File dir, String prefix, ZipOutputStream out, String excludeName) throws IOException {
		// This is null when the directory cannot be read, and such a directory is skipped without
		// notice.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// The name is matched at every level, so a folder of that name is left out with all
			// its contents.
			if (f.getName().equals(excludeName)) {
				continue;
			}
			if (f.isDirectory()) {
				// Entry names always use "/", e.g. "sub/a.txt". Empty directories produce no
				// entry.
				zip(f, prefix + f.getName() + "/", out, excludeName);
			} else {
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * Unpacks the zip file into targetDir, replacing existing files.
	 * 
	 * @return false if the archive could not be unpacked
	 */
	public static boolean decompressZip(String zipFile, String targetDir) {
		File target = new File(targetDir);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			// An archive without entries, or a file that is not a zip, gives false.
			boolean any = false;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(target, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// Archives may lack separate directory entries, so the parent is created
					// first.
					f.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(f)) {
						// read stops at the end of the current entry, and the zip stream stays
						// open for the next one.
						copy(in, out);
					}
				}
				any = true;
			}
			return any;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
