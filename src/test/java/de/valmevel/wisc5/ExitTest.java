package de.valmevel.wisc5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Leaving the program: Daten → Beenden, and refusing the licence. Each runs the program in a
 * process of its own, since both end the process.
 */
public class ExitTest {

	/**
	 * The program in the child process: "quit" leaves through the menu, "refuse" refuses the
	 * licence. Exit code 3 means the program did not end.
	 */
	public static void main(String[] args) throws Exception {
		Ui.freshHome();
		// The licence is accepted for "quit". It is left unaccepted for "refuse" so the licence
		// dialog appears.
		Ui.PREFS.putBoolean("license", !args[0].equals("refuse"));
		SwingUtilities.invokeLater(() -> new WISC5());
		if (args[0].equals("refuse")) {
			Ui.answer("Lizenzvereinbarung", "Ich stimme NICHT zu!");
		} else {
			Ui.waitFor(() -> Ui.content("personadministration") != null);
			Ui.menu("Daten", "Beenden");
		}
		// If the program has not ended the process after 30 seconds, exit code 3 makes the
		// parent's assertion fail instead of hanging.
		Thread.sleep(30000);
		System.exit(3);
	}

	private static String run(String mode) throws Exception {
		File home = new File(System.getProperty("user.home"), "exit-" + mode);
		// The child gets its own user.home and preferences root, so its preferences file can be
		// read afterwards without touching the test's own.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home, "-cp", System.getProperty("java.class.path"),
				ExitTest.class.getName(), mode).inheritIO().start();
		// The 90-second limit leaves room for the child's own 30-second fallback.
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		return new String(Files.readAllBytes(new File(home, ".java/.userPrefs/de/valmevel/wisc5/prefs.xml").toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void quitEndsTheProgramAndKeepsTheWindowPlace() throws Exception {
		assertTrue(run("quit").contains("key=\"posx\""));
	}

	@Test
	public void refusingTheLicenceEndsTheProgram() throws Exception {
		assertTrue(run("refuse").contains("<entry key=\"license\" value=\"false\"/>"));
	}
}
