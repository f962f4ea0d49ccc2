package com.bg.java.plugin.autopayments;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Writes the payments table, one statement at a time, with the values as parameters. On a write
 * failure each method logs and leaves the table as it was.
 */
public class WriteSQL {

		public AutoPayments plugin;

		public WriteSQL(AutoPayments instance){
			plugin = instance;
		}

		/**
		 * The new row takes the id after the index, which the 'index' row then holds.
		 */
		public void addEntry(String player, double payment)
		{
			int id = plugin.ReadSQL.getIndex() + 1;
			String today = plugin.sdf.format(Calendar.getInstance().getTime());
			if (write("INSERT INTO payments VALUES (?, ?, ?, 'false', ?)", "addEntry", id, player, payment, today)) {
				write("UPDATE payments SET payment=? WHERE playerName='index'", "addEntry", id);
			}
		}

		public void updatePayment(String player, double payment)
		{
			write("UPDATE payments SET payment=? WHERE playerName=?", "updatePayment", payment, player);
		}

		public void updateSuspended(String player, String suspended)
		{
			write("UPDATE payments SET suspended=? WHERE playerName=?", "updateSuspended", suspended, player);
		}

		public void updateLastOn(String player, String lastOn)
		{
			write("UPDATE payments SET lastOn=? WHERE playerName=?", "updateLastOn", lastOn, player);
		}

		public void purgeUser(String player)
		{
			write("DELETE FROM payments WHERE playerName=?", "purgeUser", player);
		}

		private boolean write(String query, String invoked, Object... values)
		{
			boolean written = false;
			try {
				PreparedStatement ps = plugin.paymentDB.prepare(query);
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				ps.executeUpdate();
				ps.close();
				written = true;
			} catch (SQLException e) {
				plugin.log.severe("[AutoPayments] Failed to write at invoked " + invoked);
				e.printStackTrace();
			}
			plugin.paymentDB.close();
			return written;
		}

}
