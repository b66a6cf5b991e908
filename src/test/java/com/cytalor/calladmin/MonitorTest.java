/*
 * Exercises the line protocol between monitors and the plug-in over loopback sockets: login with a
 * version and credentials, keepalives, private messages, remote commands, notices of joins and
 * quits, logout, and plain lines broadcast to players. Lines are either codes starting with @# or
 * plain text, and the same code can mean different things in each direction. Some tests wait for
 * the server's own log lines, since a monitor's send returns before the plug-in has acted on it.
 */
package com.cytalor.calladmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

/** What monitors send and receive over their connection */
class MonitorTest extends ServerTest {

	@Test
	void playerCallReachesLoggedInMonitor() throws Exception {
		start();
		Monitor monitor = login("admin", "changeme");
		run("join Steve");
		run("Steve: /calladmin help me");
		monitor.expect("Steve Called Admin with the message: help me");
	}

	@Test
	void loginChecksVersionAndPassword() throws Exception {
		start();
		run("join Steve");
		Monitor plain = login("admin", "changeme");
		// The keepalive and the notice of the online player may come in either order, so the two
		// lines are compared as a set.
		assertEquals(Set.of("@#04", "@#09 Steve"), Set.of(plain.in.readLine(), plain.in.readLine()));
		new Monitor("180", "plain", "admin", "@#01", sha1("changeme")).expect("@#01");
		Monitor wrong = new Monitor("180", "plain", "admin", "plain", "wrong");
		// Wrong credentials give a closing line with the reason, then @#03.
		assertTrue(wrong.expect("Connection").endsWith("because: Incorrect Credentials.\n"));
		assertEquals("@#03", wrong.next());
		Monitor old = new Monitor("179");
		// A client reporting version 179 gets @#08 with the server's version 180, then @#03.
		assertEquals("@#08 180\n", old.expect("@#08"));
		assertEquals("@#03", old.next());
	}

	@Test
	void plainLineIsBroadcast() throws Exception {
		start("broadcastfrom: true");
		run("join Steve");
		Monitor monitor = login("admin", "changeme");
		monitor.send("hello all");
		// With broadcastfrom on, the sender's name is added; after it is turned off, only the text
		// is broadcast.
		await("[to Steve] " + ChatColor.DARK_RED + "[CallAdmin] Broadcast from admin: " + ChatColor.WHITE + "hello all");
		run("calladmin !modify broadcastfrom false");
		monitor.send("quiet");
		await("[to Steve] " + ChatColor.DARK_RED + "[CallAdmin] " + ChatColor.WHITE + "quiet");
	}

	@Test
	void privateMessageReachesOnlinePlayer() throws Exception {
		start();
		run("join Steve");
		Monitor monitor = login("admin", "changeme");
		monitor.send("@#06 Steve", "@#07 psst");
		// A private message takes two lines: @#06 with the player's name, then @#07 with the text.
		await("[to Steve] " + ChatColor.DARK_RED + "PM from admin via CallAdmin: " + ChatColor.WHITE + "psst");
		monitor.send("@#06 Nobody", "@#07 hello");
		// When the player is not online, @#06 is sent back to the monitor.
		monitor.expect("@#06");
	}

	@Test
	void remoteCommandRunsOnlyWhenAllowed() throws Exception {
		start("remotecommand: true");
		Monitor monitor = login("admin", "changeme");
		monitor.send("@#08 calladmin !auth list");
		monitor.expect("Command was successfully sent to server");
		// The remote command is logged with the account and IP, then runs as a console command.
		await("Remote Command 'calladmin !auth list' called by admin from IP 127.0.0.1");
		await("[CallAdmin] User List: admin");
		run("calladmin !modify remotecommand false");
		monitor.send("@#08 stop");
		// The global remotecommand setting being off blocks every account.
		monitor.expect("Command was blocked by servers global config");
	}

	@Test
	void failedConnectionsEndAndLeaveTheListener() throws Exception {
		start();
		// One connection sends only the version and is then reset; the next sends nothing at all.
		Monitor reset = new Monitor("180");
		reset.expect("@#07");
		reset.socket.setSoLinger(true, 0);
		reset.socket.close();
		new Monitor();
		// This waits over ten seconds so that the handlers of these broken connections have time
		// to end before the listener is used again.
		Thread.sleep(10500);
		Monitor monitor = login("admin", "changeme");
		// Picks a live handler thread whose socket is on the plug-in's port, which is taken to be
		// this monitor's connection.
		Thread handler = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof ConnectionHandler && ((ConnectionHandler) t).getSocket().getLocalPort() == port).findAny().get();
		monitor.socket.setSoLinger(true, 0);
		monitor.socket.close();
		// After the reset, the handler has five seconds to end.
		handler.join(5000);
		assertFalse(handler.isAlive());
	}

	@Test
	void logoutClosesMonitor() throws Exception {
		start();
		// @#05 from a monitor logs it out.
		login("admin", "changeme").send("@#05");
		await("/127.0.0.1 has disconnected from the server");
		assertTrue(run("calladmin !list").contains("No Admins Monitoring"));
	}

	@Test
	void joinsAndQuitsReachMonitors() throws Exception {
		start("onlinenotice: true");
		Monitor monitor = login("admin", "changeme");
		// With onlinenotice on, a joining player is told that an admin is monitoring.
		assertTrue(run("join Steve").contains("[to Steve] " + ChatColor.DARK_RED + "[CallAdmin] An Admin is currently monitoring"));
		monitor.expect("@#09 Steve");
		run("quit Steve");
		monitor.expect("@#10 Steve");
	}

	@Test
	void disableClosesMonitors() throws Exception {
		start();
		Monitor monitor = login("admin", "changeme");
		server.disable();
		monitor.expect("Connection was closed because: Plugin is being disabled!");
		assertEquals("@#03", monitor.next());
	}
}
