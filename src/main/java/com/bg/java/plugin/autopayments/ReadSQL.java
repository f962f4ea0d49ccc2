/*
 * Reads single fields of the payments table through the plugin's shared paymentDB connection,
 * matching rows by playerName or by numeric id. Each method builds its SQL, reads one column from
 * the current row of the result, closes the connection and then the result set, and returns a
 * default when the read throws: empty text, 0 or false. PaymentCommand calls these once per field
 * per player, so each displayed field costs its own query.
 */
package com.bg.java.plugin.autopayments;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ReadSQL {
		
		public AutoPayments plugin;
		
		public ReadSQL(AutoPayments instance){
			plugin = instance;
		}
		
		/**
		 * Looks a name up by id. An exception whose message is exactly "ResultSet closed" is not
		 * logged and leaves the name empty, which the /payments listing treats as an id to skip.
		 */
		public String readPlayer(int id)
		{
		String name = "";
		String query;
		query = "SELECT playerName FROM payments WHERE id=" + id;
		ResultSet rs = plugin.paymentDB.query(query);
		try {
			name = rs.getString("playerName");
		
		} catch (SQLException e) {
			if(!e.getMessage().equals("ResultSet closed")){
			plugin.log.severe("[AutoPayments] Failed to get playerName at invoked readPlayer with id " + id);
			e.printStackTrace();
			}
		}
		plugin.paymentDB.close();
		try {
			rs.close();
		} catch (SQLException e) {
			plugin.log.severe("[Auto Payments] Failed to close result set at invoked readPlayer");
			e.printStackTrace();
		}
		
		
		return name;
		}
		
		/**
		 * A failed read returns 0, which looks the same to callers as a stored payment of 0.
		 */
		public double readPayment(String player)
		{
			double payment = 0;
			String query;
			query = "SELECT payment FROM payments WHERE playerName='" + player.replace("'", "''") +"'";
			ResultSet rs = plugin.paymentDB.query(query);
			try {
				
				payment = rs.getDouble("payment");
				
			
			} catch (SQLException e) {
				plugin.log.severe("[AutoPayments] Failed to get payment at invoked readPayment");
				e.printStackTrace();
			}
			plugin.paymentDB.close();
			try {
				rs.close();
			} catch (SQLException e) {
				plugin.log.severe("[Auto Payments] Failed to close result set at invoked readPayment");
				e.printStackTrace();
			}
			return payment;
		}
		
		public String readDate(String player){
			String date = "";
			String query;
			query = "SELECT lastOn FROM payments WHERE playerName='" + player.replace("'", "''") + "'";
			ResultSet rs = plugin.paymentDB.query(query);
			try {
				date = rs.getString("lastOn");
				
			
			} catch (SQLException e) {
				plugin.log.severe("[AutoPayments] Failed to get playerName at invoked readDate");
				e.printStackTrace();
			}
			plugin.paymentDB.close();
			try {
				rs.close();
			} catch (SQLException e) {
				plugin.log.severe("[Auto Payments] Failed to close result set at invoked readDate");
				e.printStackTrace();
			}
			
			return date;
		}
		
		/**
		 * Suspension is kept as text. Only a case-insensitive "true" gives true; any other value,
		 * or a failed read, gives false.
		 */
		public boolean readSuspended(String player)
		{
			boolean suspended = false;
			String str = "";
			String query;
			query = "SELECT suspended FROM payments WHERE playerName='" + player.replace("'", "''") + "'";
			ResultSet rs = plugin.paymentDB.query(query);
			
			
			try {
				str = rs.getString("suspended");
				plugin.paymentDB.close();
				
			
			} catch (SQLException e) {
				plugin.log.severe("[AutoPayments] Failed to get playerName at invoked readSuspended");
				e.printStackTrace();
				plugin.paymentDB.close();
			}
			try {
				rs.close();
			} catch (SQLException e) {
				plugin.log.severe("[Auto Payments] Failed to close result set at invoked readSuspended");
				e.printStackTrace();
			}
			
			if(str.equalsIgnoreCase("true")){
				suspended = true;
			}
			return suspended;
		}
		
		/**
		 * Reads the payment column of the row whose playerName is the literal 'index'. The
		 * /payments listing uses that number as the last id to read.
		 */
		public int getIndex(){
			double tmp = 0;
			String query = "SELECT * FROM payments WHERE playerName='index'";
			ResultSet rs = plugin.paymentDB.query(query);
			
			try {
				tmp = rs.getDouble("payment");
			} catch (SQLException e) {
				
				plugin.log.severe("[Auto Payments] Error Getting Index Value at line 145 invoked getIndex");
				e.printStackTrace();
			}
			
			plugin.paymentDB.close();
			try {
				rs.close();
			} catch (SQLException e) {
				
				plugin.log.severe("[Auto Payments] Failed to close result set at line 156 invoked getIndex");
				e.printStackTrace();
			}
			// The cast truncates toward zero, e.g. a stored 7.9 gives 7. A failed read leaves tmp
			// at 0, so 0 is returned.
			return (int) tmp;
		}
	
}
