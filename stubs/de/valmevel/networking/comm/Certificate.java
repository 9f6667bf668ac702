/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.comm;

import java.io.Serializable;

/**
 * What a client shows at login: program id, the server's password and a display name; the vendor
 * is not kept.
 */
public class Certificate implements Serializable {

	private static final long serialVersionUID = -2412316372871546305L;
	private final String program;
	private final String password;
	private final String description;

	public Certificate(String vendor, String program, String password, String description) {
		this.program = program;
		this.password = password;
		this.description = description;
	}

	public String getProgram() {
		return program;
	}

	public String getPassword() {
		return password;
	}

	public String getDescription() {
		return description;
	}
}
