package com.cytalor.calladmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Changes to monitor accounts, and what a reload leaves */
class AccountTest extends ServerTest {

	@Test
	void authRemoteCommandBlocksThatUser() throws Exception {
		start("remotecommand: true");
		assertTrue(run("calladmin !auth remotecommand admin false").contains("Updated remote command setting for admin"));
		Monitor monitor = login("admin", "changeme");
		monitor.send("@#08 calladmin !list");
		monitor.expect("Command was blocked by servers user config");
	}

	@Test
	void changedPasswordLogsInPlainAndHashed() throws Exception {
		start();
		run("calladmin !auth modify admin newpass true");
		login("admin", "newpass");
		run("join admin");
		run("op admin");
		// The player named admin joins and is made op first, so that mypass changes the password
		// of the account with that name.
		run("admin: /calladmin !auth mypass other");
		// Here the fourth line is @#01 rather than plain, so the password goes as its SHA-1 hex;
		// @#01 comes back only if "other" is now stored.
		new Monitor("180", "plain", "admin", "@#01", sha1("other")).expect("@#01");
	}

	@Test
	void changesLastPastReload() throws Exception {
		start("remotecommand: true");
		run("join admin");
		run("op admin");
		run("admin: /calladmin !auth mypass other");
		run("calladmin !auth remotecommand admin false");
		run("calladmin !reload");
		Monitor monitor = login("admin", "other");
		monitor.send("@#08 calladmin !list");
		monitor.expect("Command was blocked by servers user config");
		run("calladmin !auth remove admin");
		assertTrue(run("calladmin !reload").contains("has Successfully Reloaded"));
	}

	@Test
	void oldConfigurationIsUpgraded() throws Exception {
		start("user: old", "pass: secret");
		// Stored entries read name, SHA-1 of the password, and a true or false flag.
		assertTrue(config().contains("- old," + sha1("secret") + ",true"));
		assertFalse(config().contains("user:"));
		login("old", "secret");
		// start() rewrites config.yml with only the port, so the default admin account with
		// password changeme is written again.
		start();
		assertTrue(config().contains("- admin," + sha1("changeme") + ",true"));
	}

	@Test
	void reloadLeavesOneListener() throws Exception {
		start();
		run("calladmin !reload");
		// A reload must end the old listener thread before starting a new one, or two live ones
		// are counted.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ConnectionListener && t.isAlive()).count());
	}
}
