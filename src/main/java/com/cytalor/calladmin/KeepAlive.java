/*
 * Pings one remote client with "@#04" every 30 seconds on its own thread. When a write fails, it
 * stops the matching connection handler and has the plugin drop that connection.
 */
package com.cytalor.calladmin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class KeepAlive extends Thread {
	private final Socket sock;
	private final CallAdmin plugin;
	private final PrintStream out;
	private final ConnectionHandler connection;
	private boolean running;

	public KeepAlive(CallAdmin plugin, Socket sock, ConnectionHandler connection) throws IOException {
		this.plugin = plugin;
		this.sock = sock;
		this.out = new PrintStream(sock.getOutputStream());
		this.connection = connection;
		this.running = true;
	}

	@Override
	public void run() {
		while (running) {
			out.println("@#04");
			// PrintStream swallows write IOExceptions, so checkError is the only failure signal
			// here.
			if (out.checkError()) {
				running = false;
				connection.kill();
				plugin.log("Disconnecting " + sock.getInetAddress().toString() + " because of keepalive timeout");
				plugin.removeConnection(connection);
			}
			if (running) {
				try {
					sleep(30000);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
	public void kill(){
	    running = false;
	    // The interrupt wakes the 30-second sleep early; the loop then sees the cleared flag and
	    // ends.
	    this.interrupt();
	}
}
