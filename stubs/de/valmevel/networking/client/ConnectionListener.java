/*
 * Stand-in for the vendor's networking library, which no registry serves: a small working
 * replacement written for this program (see README, "Data server stand-in").
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.ConnectionLossReason;

/**
 * Learns that the connection to the server was lost.
 */
public interface ConnectionListener {

	void onConnectionLoss(ConnectionLossReason reason);
}
