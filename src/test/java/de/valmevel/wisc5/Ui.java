package de.valmevel.wisc5;

import de.valmevel.wisc5.computation.DatabaseConnector;
import de.valmevel.wisc5.data.Person;
import de.valmevel.wisc5.data.TestSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a fresh user directory, the program's start, and answering its dialogs.
 */
public final class Ui {

	/**
	 * The same preferences node the program uses, since it belongs to the package of WISC5.
	 */
	public static final Preferences PREFS = Preferences.userNodeForPackage(WISC5.class);

	private Ui() {
	}

	/**
	 * Empties the user directory and the preferences; the licence is accepted.
	 */
	public static void freshHome() throws Exception {
		delete(new File(System.getProperty("user.home"), "WISC-V"));
		PREFS.clear();
		// An accepted licence lets the start go straight on to the password or the person list.
		PREFS.putBoolean("license", true);
		// Written to the backing store at once, so the program and child processes read the fresh
		// values.
		PREFS.flush();
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		// Children are deleted first because a non-empty directory cannot be deleted. A missing
		// file leaves listFiles null and fails quietly.
		f.delete();
	}

	/**
	 * Starts the program as its main method does and waits for the person list.
	 */
	public static WISC5 start() {
		AtomicReference<WISC5> program = new AtomicReference<WISC5>();
		// The program is built on the event thread, as Swing requires.
		SwingUtilities.invokeLater(() -> program.set(new WISC5()));
		waitFor(() -> program.get() != null && content("personadministration") != null);
		return program.get();
	}

	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 30 seconds, polling every 50 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Zeitüberschreitung");
			}
			sleep(50);
		}
		// An empty event-thread call lets events queued before it finish before the caller goes
		// on.
		edt(() -> {
		});
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void edt(Runnable r) {
		try {
			// invokeAndWait cannot be called from the event thread, so r runs directly there.
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception e) {
			// An exception thrown by r arrives here wrapped in an InvocationTargetException.
			throw new IllegalStateException(e);
		}
	}

	public static JFrame frame() {
		for (Frame f : Frame.getFrames()) {
			// The main window is the visible frame that has a menu bar.
			if (f instanceof JFrame && f.isVisible() && ((JFrame) f).getJMenuBar() != null) {
				return (JFrame) f;
			}
		}
		return null;
	}

	/**
	 * The panel named name in the main window, or null.
	 */
	public static JPanel content(String name) {
		JFrame f = frame();
		return f == null ? null : find(f.getContentPane(), JPanel.class, p -> name.equals(p.getName()));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> condition) {
		List<T> all = findAll(root, type, condition);
		return all.isEmpty() ? null : all.get(0);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> condition) {
		List<T> result = new ArrayList<T>();
		// The root itself can match; results come in depth-first order, so find returns the
		// outermost match.
		if (type.isInstance(root) && condition.test((T) root)) {
			result.add((T) root);
		}
		// A JMenu keeps its items in its popup menu, not among its components.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (c instanceof Container) {
				result.addAll(findAll((Container) c, type, condition));
			}
		}
		return result;
	}

	public static AbstractButton button(Container root, String text) {
		// The tooltip match also finds buttons that show only an icon.
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()) || text.equals(x.getToolTipText()));
		if (b == null) {
			throw new AssertionError("Kein Knopf " + text);
		}
		return b;
	}

	/**
	 * Clicks without waiting, since the click may open a modal dialog.
	 */
	public static void click(AbstractButton b) {
		// The click is queued and not awaited, so a modal dialog it opens cannot block the test
		// thread. The 100 ms give it time to start.
		SwingUtilities.invokeLater(b::doClick);
		sleep(100);
	}

	public static void click(Container root, String text) {
		click(button(root, text));
	}

	public static void menu(String menu, String item) {
		JMenu m = find(frame().getJMenuBar(), JMenu.class, x -> menu.equals(x.getText()));
		JMenuItem i = find(m, JMenuItem.class, x -> item.equals(x.getText()));
		if (i == null) {
			throw new AssertionError("Kein Menüpunkt " + item);
		}
		click(i);
	}

	/**
	 * Waits for a shown dialog with the title, or with an option pane whose message contains it.
	 */
	public static JDialog dialog(String title) {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		try {
			waitFor(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && (title.equals(((Dialog) w).getTitle()) || find((JDialog) w,
							JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(title)) != null)) {
						found.set((JDialog) w);
						return true;
					}
				}
				return false;
			});
		} catch (AssertionError e) {
			// On timeout, the error lists the dialogs that are open, with their messages.
			StringBuilder shown = new StringBuilder();
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane p = find((JDialog) w, JOptionPane.class, x -> true);
					shown.append(" [").append(((Dialog) w).getTitle()).append(": ").append(p == null ? "" : p.getMessage()).append("]");
				}
			}
			throw new AssertionError("Kein Dialog " + title + ", offen:" + shown);
		}
		return found.get();
	}

	/**
	 * Answers the option pane with the title: an option index or one of its option texts.
	 */
	public static void answer(String title, Object value) {
		JDialog d = dialog(title);
		JOptionPane pane = find(d.getContentPane(), JOptionPane.class, x -> true);
		// a dialog shown outside the event thread must have entered its modal loop first
		sleep(200);
		// An Integer chooses the option at that index; a string chooses the option with that text.
		// Setting the value closes the pane's dialog.
		edt(() -> pane.setValue(value));
		waitFor(() -> !d.isShowing());
	}

	/**
	 * Waits for a dialog holding a file chooser and chooses the file in it.
	 */
	public static void chooseFile(File file) {
		chooseFile(file, null);
	}

	/**
	 * As chooseFile, with the file filter of the given description chosen first.
	 */
	public static void chooseFile(File file, String filter) {
		AtomicReference<JFileChooser> found = new AtomicReference<JFileChooser>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JFileChooser c = find((JDialog) w, JFileChooser.class, x -> true);
					if (c != null) {
						found.set(c);
						return true;
					}
				}
			}
			return false;
		});
		edt(() -> {
			for (javax.swing.filechooser.FileFilter f : found.get().getChoosableFileFilters()) {
				// With filter null, no description matches, and the filter stays as it is.
				if (f.getDescription().equals(filter)) {
					found.get().setFileFilter(f);
				}
			}
			found.get().setSelectedFile(file);
			// Acts like the approve button and closes the chooser's dialog.
			found.get().approveSelection();
		});
	}

	public static Person person(String first, String last, int year, int month, int day) {
		Person p = new Person();
		p.setFirstName(first);
		p.setLastName(last);
		// Year, month and day, with the month counted from 1: (2010, 3, 1) is 1 March 2010.
		p.setBirthDay(new int[]{year, month, day});
		return p;
	}

	/**
	 * A session of the person with raw scores for the 15 subtests (-1 = not given).
	 */
	public static TestSession session(long personId, int year, int month, int day, int... raw) {
		TestSession s = new TestSession();
		s.setPersonID(personId);
		s.setTestDay(new int[]{year, month, day});
		s.setTester("Tester");
		// Value i becomes the raw score of subtest i. Subtests not given keep the session's
		// default.
		for (int i = 0; i < raw.length; i++) {
			s.setRawData(i, raw[i]);
		}
		return s;
	}

	/**
	 * Raw scores near the middle of every subtest range for a ten-year-old.
	 */
	public static final int[] MEDIUM = {30, 24, 17, 28, 55, 28, 18, 15, 25, 28, 16, 15, 65, 20, 18, 24, 42, 9, 9, 9, 32, 32, 5,
			4, 5, 4, 6, 4};

	/**
	 * Stores a person born 1.3.2010 with one session of MEDIUM scores on 15.6.2020.
	 *
	 * @return person id and session id
	 */
	public static long[] store(String first, String last) {
		// The current store is fetched again for each call, so a change of storage location is
		// followed.
		long pid = DatabaseConnector.getInstance().insertPerson(person(first, last, 2010, 3, 1));
		long sid = DatabaseConnector.getInstance().insertTestSession(session(pid, 2020, 6, 15, MEDIUM));
		return new long[]{pid, sid};
	}
}
