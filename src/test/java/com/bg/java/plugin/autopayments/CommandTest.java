/*
 * Types /payment and /payments lines as players and checks the chat replies, the economy balance
 * and the payments table after each. Every test starts with the op alice online. A second player
 * either gets a row through the add command or comes online by joining. The sql helper both reads
 * rows and backdates lastOn, so the payout timeout and the join listener can be checked without
 * waiting days.
 */
package com.bg.java.plugin.autopayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The /payment and /payments commands, the join listener and the payout rule.
 */
public class CommandTest extends ServerCase {

	@Test
	public void addListsThePlayerAndPayNowPaysThem() throws Exception {
		startWithAdmin();
		assertTrue(type("alice /payment add bob 10").contains("[alice] bob will be paid 10.0 automaticly."));
		// On a fresh table the index row holds 1.0, so bob's row takes id 2. Its lastOn is today's
		// day of year, as the D pattern formats it.
		assertEquals(Integer.toString(today()), sql("SELECT lastOn FROM payments WHERE id=2 AND playerName='bob'"));
		assertTrue(type("alice /payment pay").contains("Paying bob $10.0"));
		assertTrue(type("balance bob").contains("bob has 10.0"));
	}

	@Test
	public void addOfANonNumberWritesNothing() throws Exception {
		startWithAdmin();
		// The unparsable amount throws out of the command, and the server answers with its
		// internal-error line. The index row still at 1.0 shows that neither the insert nor the
		// index update ran.
		assertTrue(type("alice /payment add bob ten").contains("An internal error occurred"));
		assertNull(sql("SELECT id FROM payments WHERE playerName='bob'"));
		assertEquals("1.0", sql("SELECT payment FROM payments WHERE playerName='index'"));
	}

	@Test
	public void updateChangesTheAmountPaid() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10", "alice /payment update bob 25", "alice /payment pay");
		assertTrue(type("balance bob").contains("bob has 25.0"));
	}

	@Test
	public void suspendStopsAndResumeRestartsPayouts() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10");
		assertTrue(type("alice /payment suspend bob").contains("Account for bob has been suspended"));
		type("alice /payment pay");
		assertTrue(type("balance bob").contains("bob has 0.0"));
		assertTrue(type("alice /payment resume bob").contains("Account for bob has been resumed"));
		type("alice /payment pay");
		assertTrue(type("balance bob").contains("bob has 10.0"));
	}

	@Test
	public void purgeRemovesOnConfirmAndEachUnconfirmedRequestTimesOut() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10", "alice /payment add carl 5");
		assertTrue(type("alice /payment purge dave").contains("That player is not in the database!"));
		type("alice /payment purge bob");
		assertTrue(type("alice /payment purge confirm").contains("Purged User!"));
		assertNull(sql("SELECT id FROM payments WHERE playerName='bob'"));
		// 200 ticks are ten seconds, and after a confirmed purge no timeout message follows in
		// that time.
		assertFalse(type("ticks 200").contains("Purge timed out!"));
		type("alice /payment purge carl");
		// An unconfirmed request does time out within 200 ticks. Carl's row, id 3 after bob's 2,
		// is kept.
		assertTrue(type("ticks 200").contains("[alice] Purge timed out!"));
		assertEquals("3", sql("SELECT id FROM payments WHERE playerName='carl'"));
	}

	@Test
	public void lookupShowsAPlayerOrTheSender() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10", "alice /payment add alice 3");
		assertTrue(type("alice /payment lookup bob").contains("bob, payed 10.0, Suspended-false, Online- 0 days ago"));
		assertTrue(type("alice /payment lookup").contains("You are payed 3.0, Suspended-false, Online- 0 days ago"));
		assertTrue(type("alice /payment lookup dave").contains("Player doesn't exist in database!"));
	}

	@Test
	public void paymentsListsEachPlayerOrSaysEmpty() throws Exception {
		startWithAdmin();
		// The index row on its own still counts as an empty database.
		assertTrue(type("alice /payments").contains("Database is Empty!"));
		type("alice /payment add bob 10", "alice /payment add carl 5", "alice /payment suspend carl");
		String output = type("alice /payments");
		// The list is numbered from 1 in its own order, not by row id. The output is passed as the
		// assertion message so that a failure shows it.
		assertTrue(output, output.contains("[alice] 1.) bob $10.0 Suspended: false Online: 0 days ago"));
		assertTrue(output, output.contains("[alice] 2.) carl $5.0 Suspended: true Online: 0 days ago"));
	}

	@Test
	public void helpUsageAndUnknownWords() throws Exception {
		startWithAdmin();
		assertTrue(type("alice /payment").contains("--Auto Payment commands--"));
		assertTrue(type("alice /payment help").contains("--Auto Payment commands--"));
		assertTrue(type("alice /payment help 2").contains("/payment purge [playername]"));
		assertTrue(type("alice /payment add").contains("/payment add [playername] [amount]"));
		assertTrue(type("alice /payment fly").contains("Invalid command please refer to /payment help"));
	}

	@Test
	public void aSenderWithoutPermissionIsRefused() throws Exception {
		startWithAdmin();
		type("join bob");
		// The server grants permissions to ops only, so bob, who joined without op, is refused and
		// no row is written.
		assertTrue(type("bob /payment add bob 10").contains("[bob] You do not have permission to use this command"));
		assertNull(sql("SELECT id FROM payments WHERE playerName='bob'"));
	}

	@Test
	public void joiningSetsLastOnToToday() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10");
		// lastOn is set to the string 0 so that only the join can bring it back to today.
		sql("UPDATE payments SET lastOn=? WHERE playerName='bob'", "0");
		type("join bob");
		assertEquals(Integer.toString(today()), sql("SELECT lastOn FROM payments WHERE playerName='bob'"));
	}

	@Test
	public void playersOffForTheTimeoutAreNotPaid() throws Exception {
		startWithAdmin();
		type("alice /payment add bob 10", "alice /payment add carl 5");
		// With the 30-day default timeout, bob, off for exactly 30 days, goes unpaid, while carl
		// at 29 days is paid.
		sql("UPDATE payments SET lastOn=? WHERE playerName='bob'", Integer.toString(dayBefore(30)));
		sql("UPDATE payments SET lastOn=? WHERE playerName='carl'", Integer.toString(dayBefore(29)));
		assertTrue(type("alice /payment lookup bob").contains("Online- 30 days ago"));
		type("alice /payment pay");
		assertTrue(type("balance bob").contains("bob has 0.0"));
		assertTrue(type("balance carl").contains("carl has 5.0"));
	}

	/** The day of year that many days ago, counted back across the year end as the plugin does. */
	private static int dayBefore(int days) {
		int day = today() - days;
		return day < 1 ? day + 365 : day;
	}
}
