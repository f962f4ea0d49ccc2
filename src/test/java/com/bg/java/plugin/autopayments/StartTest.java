/*
 * Checks what starting and stopping the plugin leave in the console and in config.yml, and when
 * the hourly payout task pays, with time moved in ticks at 72000 an hour. Tests that restart call
 * start again on the same folder, since only the @Before step clears it.
 */
package com.bg.java.plugin.autopayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starting, stopping and the hourly payout task.
 */
public class StartTest extends ServerCase {

	@Test
	public void firstStartWritesDefaultsAndTable() throws Exception {
		String output = start(true);
		assertTrue(output, output.contains("[AutoPayments] Timeout Set to 30 days"));
		assertTrue(output, output.contains("[AutoPayments] Payment Period Set to 24 hours"));
		assertTrue(output, output.contains("New Plugin Version Available or Error"));
		assertTrue(config().contains("payPeriodHours: 24"));
		assertTrue(config().contains("configVersion: 2.0"));
		// The index row, id 1 with payment 1.0, is what the next added player's id is counted
		// from.
		assertEquals("1.0", sql("SELECT payment FROM payments WHERE id=1 AND playerName='index'"));
	}

	@Test
	public void anotherConfigVersionIsMigratedKeepingSettings() throws Exception {
		start(true);
		type("stop");
		// Editing only after stop keeps the save made while stopping from overwriting the change.
		setConfig("configVersion", "1.0");
		setConfig("payPeriodHours", "12");
		String output = start(true);
		assertTrue(output, output.contains("Loading New Config"));
		assertTrue(output, output.contains("Payment Period Set to 12 hours"));
		assertTrue(config().contains("configVersion: 2.0"));
		assertTrue(config().contains("payPeriodHours: 12"));
	}

	@Test
	public void withoutVaultThePluginIsDisabled() throws Exception {
		String output = start(false);
		assertTrue(output, output.contains("Disabled due to no Vault dependency found!"));
		assertTrue(output, output.contains("[AutoPayments] Disabled"));
		// 1728000 ticks are 24 hours, a full default period, yet no payout runs.
		assertFalse(type("ticks 1728000").contains("Making Payments"));
	}

	@Test
	public void stopSavesTheCountdownAndTheNextStartResumesIt() throws Exception {
		start(true);
		type("ticks 216000", "stop");
		// 216000 ticks are three hours, so 24 - 3 = 21 hours remain at the stop.
		assertTrue(config().contains("hoursToNextPayment: 21"));
		assertTrue(config().contains("lastDayPaid:"));
		assertTrue(start(true).contains("Next Payment in 21 hours"));
	}

	@Test
	public void payoutComesOnTheAnnouncedHourEachPeriod() throws Exception {
		startWithAdmin();
		// 1656000 ticks are 23 hours, one short of the 24-hour period, so bob is still unpaid. The
		// next 72000 ticks bring the first payout, and a further 24 hours bring the second.
		type("alice /payment add bob 10", "ticks 1656000");
		assertTrue(type("balance bob").contains("bob has 0.0"));
		type("ticks 72000");
		assertTrue(type("balance bob").contains("bob has 10.0"));
		type("ticks 1728000");
		assertTrue(type("balance bob").contains("bob has 20.0"));
	}

	@Test
	public void abortConfirmedStopsThePayouts() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10");
		assertTrue(type("alice /payment abort").contains("Are you sure you wish to disable payments?"));
		assertTrue(type("alice /payment abort confirm").contains("Auto Payments Disabled!"));
		// 3456000 ticks are two full periods.
		type("ticks 3456000");
		assertTrue(type("balance bob").contains("bob has 0.0"));
	}

	@Test
	public void reloadReadsTheConfigAgain() throws Exception {
		startWithAdmin();
		setConfig("payPeriodHours", "5");
		setConfig("timeToNoPaymentDays", "7");
		// With one hour left on the countdown, a single hour of ticks after the reload brings a
		// payout.
		setConfig("hoursToNextPayment", "1");
		String output = type("alice /payment reload");
		assertTrue(output, output.contains("Timeout Set to 7 days"));
		assertTrue(output, output.contains("Payment Period Set to 5 hours"));
		type("alice /payment add bob 10", "ticks 72000");
		assertTrue(type("balance bob").contains("bob has 10.0"));
	}
}
