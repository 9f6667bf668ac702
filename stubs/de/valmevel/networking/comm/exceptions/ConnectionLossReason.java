/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.comm.exceptions;

public enum ConnectionLossReason {
	KICKED_BY_IDLE_TIMEOUT, KICKED_BY_SERVER, NETWORK_FAILURE, SERVER_SHUTDOWN
}
