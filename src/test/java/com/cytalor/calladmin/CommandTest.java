package com.cytalor.calladmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The /calladmin and /call commands, from players and the console */
class CommandTest extends ServerTest {

	@Test
	void calladminReachesEveryMonitor() throws Exception {
		start();
		Monitor first = login("admin", "changeme");
		Monitor second = login("admin", "changeme");
		run("join Steve");
		assertTrue(run("Steve: /calladmin").contains("[to Steve] [CallAdmin] Called Admin"));
		first.expect("Steve Called Admin with no message");
		second.expect("Steve Called Admin with no message");
		// An anonymous Player that denies every permission reaches the refusal reply; it is
		// dispatched directly because Guest never joined, and line() would only report that no
		// such player is online.
		server.dispatchCommand(new Player(server, "Guest") {
			@Override
			public boolean hasPermission(String permission) {
				return false;
			}
		}, "calladmin hello");
		// A direct dispatch returns no output, so the whole log is searched instead.
		await("[to Guest] [CallAdmin] Sorry you do not have permission to call an admin");
		// The console is not a player, so the call is turned away.
		assertTrue(run("calladmin hello").contains("This command should only be run by a player"));
	}

	@Test
	void callReachesThatAdminAlone() throws Exception {
		// Two accounts, so that a /call can be addressed to one of them.
		start("credentials:", "- admin,changeme", "- mod,secret");
		Monitor admin = login("admin", "changeme");
		Monitor mod = login("mod", "secret");
		run("join Steve");
		assertTrue(run("Steve: /call mod need you").contains("[to Steve] [CallAdmin] Called mod with the message: need you"));
		mod.expect("@#05 Steve");
		// The message follows @#05 as a separate line, each word with a trailing space: "/call mod
		// need you" gives "need you ".
		assertEquals("Steve has called you directly with the following message: need you ", mod.next());
		run("Steve: /call mod");
		mod.expect("@#05 Steve");
		assertEquals("Steve has called you directly with no additonal message", mod.next());
		run("Steve: /calladmin everyone");
		// expect gives every line read up to the broadcast, so this asserts that no direct-call
		// @#05 reached admin's connection.
		assertFalse(admin.expect("Steve Called Admin").contains("@#05"));
		// No monitor is logged in under this name.
		assertTrue(run("Steve: /call ghost").contains("Sorry that Admin is currently unreachable"));
		// A /call with no name is too short.
		assertTrue(run("Steve: /call").contains("you have not entered enough details"));
	}

	@Test
	void listNamesMonitoringAdmins() throws Exception {
		start("listonline: true");
		login("admin", "changeme");
		assertTrue(run("calladmin !list").contains("[CallAdmin] Admins Currently Monitoring: admin"));
		// The changed setting takes effect without a reload.
		run("calladmin !modify listonline false");
		assertTrue(run("calladmin !list").contains("Admin Listing is currently disabled"));
	}

	@Test
	void helpListsCommands() throws Exception {
		start();
		run("join Steve");
		assertTrue(run("Steve: /calladmin !help").contains("/call [user] [message]"));
	}

	@Test
	void modifySavesSettings() throws Exception {
		start();
		assertTrue(run("calladmin !modify port 25999").contains("Port Updated"));
		assertTrue(config().contains("port: 25999"));
		assertTrue(run("calladmin !modify port 25a").contains("Please only enter a number for a port"));
		run("calladmin !modify onlinenotice false");
		assertTrue(config().contains("onlinenotice: false"));
		// A setting name that is not recognised changes nothing.
		assertTrue(run("calladmin !modify colour red").contains("did not match any valid settings"));
		run("join Steve");
		assertTrue(run("Steve: /calladmin !modify port 26000").contains("do not have permission to use the modify command"));
		assertTrue(config().contains("port: 25999"));
	}

	@Test
	void authManagesAccounts() throws Exception {
		start();
		assertTrue(run("calladmin !auth add bob pw true").contains("Credentials added Successfully"));
		// BOB differs from bob only in case and is refused, so duplicate names are matched without
		// regard to case.
		assertTrue(run("calladmin !auth add BOB pw true").contains("Credentials were not added"));
		assertTrue(run("calladmin !auth list").contains("User List: admin, bob"));
		assertTrue(run("calladmin !auth remove bob").contains("Credentials removed successfully"));
		run("join Steve");
		assertTrue(run("Steve: /calladmin !auth add eve pw true").contains("do not have permission to use the auth add command"));
		run("op Steve");
		// Once op, Steve may add accounts, and the reply goes to him.
		assertTrue(run("Steve: /calladmin !auth add eve pw false").contains("[to Steve] [CallAdmin] Credentials added Successfully"));
		assertTrue(run("Steve: /calladmin !auth list").contains("[to Steve] [CallAdmin] User List: admin, eve"));
		// The password is saved hashed, with the flag as given.
		assertTrue(config().contains("- eve," + sha1("pw") + ",false"));
		assertTrue(run("Steve: /calladmin !auth remove eve").contains("[to Steve] [CallAdmin] Credentials removed successfully"));
		// Removal drops the whole entry from config.yml.
		assertFalse(config().contains("eve"));
	}

	@Test
	void reloadClosesMonitorsAndReadsConfig() throws Exception {
		start("listonline: true");
		Monitor monitor = login("admin", "changeme");
		// The file is changed on disk while the plug-in runs, so the list check below passes only
		// if !reload reads the file again.
		Files.writeString(configFile().toPath(), config().replace("listonline: true", "listonline: false"));
		run("calladmin !reload");
		monitor.expect("Connection was closed because: Plugin is being reloaded!");
		assertTrue(run("calladmin !list").contains("Admin Listing is currently disabled"));
		// A login after the reload shows that the new listener accepts connections.
		login("admin", "changeme");
		run("join Steve");
		assertTrue(run("Steve: /calladmin !reload").contains("do not have permission to use the reload command"));
	}
}
