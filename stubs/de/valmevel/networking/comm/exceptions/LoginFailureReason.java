/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.comm.exceptions;

public enum LoginFailureReason {
	CERTIFICATE_EXPIRED, PROGRAM_NOT_SUPPORTED_BY_SERVER, TOO_MANY_CLIENTS_ALREADY_CONNECTED, WRONG_PASSWORD
}
