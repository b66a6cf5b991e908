package com.cytalor.calladmin;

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
}
