/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.comm.exceptions;

/**
 * The server refused the login.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = 4001372530214567591L;
	private final LoginFailureReason reason;

	public LoginException(LoginFailureReason reason) {
		super(reason.toString());
		this.reason = reason;
	}

	public LoginFailureReason getReason() {
		return reason;
	}
}
