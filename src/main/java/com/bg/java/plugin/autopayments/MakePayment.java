/*
 * Pays every listed player who is not suspended and was last on within timeoutDays, reading names,
 * dates, flags and amounts through ReadSQL and depositing through the plugin's Vault economy. pay
 * also records today as the plugin's last payout day and saves the config.
 */
package com.bg.java.plugin.autopayments;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

public class MakePayment {
	
	public AutoPayments plugin;

	public SimpleDateFormat sdf = new SimpleDateFormat("D");
	public Calendar cal = Calendar.getInstance();

	public MakePayment(AutoPayments instance) {
		this.plugin = instance;
	}
	
	/**
	 * True when the current hour of day, 0 to 23, is 0 through 3.
	 */
	public boolean checkTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("H");
		Scanner sc = new Scanner(sdf.format(cal.getTime()));
		int current = sc.nextInt();
		if (current >= 0 && current <= 3) {
			return true;	
		} else {
			return false;
		}
	}

	public void pay() {
		System.out.println("[AutoPayments] Making Payments");
		int index = plugin.ReadSQL.getIndex();
		// Saved before any deposits, so the day is recorded even if the loop stops partway.
		plugin.lastDayPaid = plugin.sdf.format(Calendar.getInstance().getTime());
		plugin.getConfig().set("lastDayPaid", plugin.lastDayPaid);
		plugin.saveConfig();
		
		String today = sdf.format(Calendar.getInstance().getTime());
		Scanner sc = new Scanner(today);
		int day = sc.nextInt();
		// Starts at id 2, past the 'index' row that AutoPayments.checkConfig seeds as id 1; index
		// is the highest id visited.
		for (int i = 2; i <= index; i++) {
			String playerName = plugin.ReadSQL.readPlayer(i);
			if (!playerName.isEmpty()) {

				sc = new Scanner(plugin.ReadSQL.readDate(playerName));
				int lastOn = sc.nextInt();

				// A player not suspended is paid while today's day of year minus the last-on day,
				// wrapped once across the year end, is under timeoutDays.
				int daysOff = day - lastOn;
				if (daysOff < 0) {
					// Example: today is day 5 and the player was last on day 360, giving -355,
					// plus 365 is 10 days.
					daysOff = daysOff + 365;
				}
				if (!plugin.ReadSQL.readSuspended(playerName) && daysOff < plugin.timeoutDays) {
					double payment = plugin.ReadSQL.readPayment(playerName);
					System.out.println("Paying " + playerName + " $" + payment);
					payUser(playerName, payment);
				}
				
			}
		}
	}

	/**
	 * Deposits by player name into the economy set up in AutoPayments.setupEconomy.
	 */
	public void payUser(String playerName, double payment) {
		plugin.econ.depositPlayer(playerName, payment);
	}

}
