/*
 * Writes an UpdateInformation with XMLEncoder and reads it back through getInstance from its file
 * URI. It then rewrites the XML so that one value is built by a static method call, and expects
 * getInstance to refuse it with an IOException naming the class.
 */
package de.valmevel.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Reading the update information file.
 */
public class UpdateInformationTest {

	@Test
	public void theWrittenFileIsReadAndOtherClassesAreRefused() throws Exception {
		File file = File.createTempFile("update", ".xml");
		file.deleteOnExit();
		UpdateInformation written = new UpdateInformation();
		written.setProjectURL("http://localhost/update.html");
		written.setUpdateURL("http://localhost/update.exe");
		// The version array is changed in place and only its first entry is set; the read-back
		// expects -1 in the other two.
		written.getVersion()[0] = 2;
		written.setInformationID(3);
		written.setForceUpdate(true);
		try (XMLEncoder e = new XMLEncoder(new FileOutputStream(file))) {
			e.writeObject(written);
		}
		UpdateInformation read = UpdateInformation.getInstance(file.toURI().toString());
		assertEquals("http://localhost/update.html", read.getProjectURL());
		assertArrayEquals(new int[]{2, -1, -1}, read.getVersion());
		assertEquals(3, read.getInformationID());

		// Replaces the project URL string with an object element that would make an XML decoder
		// call String.valueOf.
		String other = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("<string>http://localhost/update.html</string>",
				"<object class=\"java.lang.String\" method=\"valueOf\"><int>7</int></object>");
		Files.write(file.toPath(), other.getBytes(StandardCharsets.UTF_8));
		try {
			UpdateInformation.getInstance(file.toURI().toString());
			fail("Die Klasse java.lang.String wurde angelegt");
		} catch (IOException e) {
			assertEquals("Unzulässiges Attribut in den Update-Informationen: object class=java.lang.String", e.getMessage());
		}
	}
}
