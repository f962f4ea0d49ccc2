/*
 * Handles the /payment and /payments commands, turning chat arguments into calls on the plugin's
 * ReadSQL and WriteSQL helpers and replying to the sender with colored messages. onCommand first
 * requires every plugin permission. It then tries its branches in fixed groups keyed by label and
 * argument count: targeted actions, then purge and lookup with a target, then single-keyword
 * actions, then the help list, then one-word usage replies, and last the /payments listing. Purge
 * takes two steps: the request passes the target to plugin.setActive, and the later confirm purges
 * plugin.toPurge, so the two must stay in step. exists is the shared row check used by purge and
 * lookup.
 */
package com.bg.java.plugin.autopayments;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class PaymentCommand implements CommandExecutor{
	
	public AutoPayments plugin;
	
	/**
	 * These usage strings are shared by the two help pages and by the one-word usage replies
	 * further down.
	 */
	public String paymentsHelp = "/payments  -Lists data from player database";
	public String addHelp = "/payment add [playername] [amount]  -Adds a User with payment ammount";
	public String updateHelp = "/payment update [playername] [amount]  -Updates a players payment amount";
	public String suspendHelp = "/payment suspend [playername]  -Suspends a players payments";
	public String resumeHelp = "/payment resume [playername]  -Resumes a players payments";
	public String purgeHelp = "/payment purge [playername]  -Removes a user from the database requires confirmation";
	public String payHelp = "/payment pay  -Force pays users";
	public String lookupHelp = "/payment lookup [username]   -gets the data for a specific user if plank checks self";
	/**
	 * "D" formats the day of the year (1 to 366). Every "today" below is the time the command runs.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("D");
	public Calendar cal = Calendar.getInstance();
	
	public PaymentCommand (AutoPayments instance) {
		plugin = instance;
	}
	
	/**
	 * Returns true on every path, including denied or unmatched input, so Bukkit never falls back
	 * to printing the command's registered usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		//Get the name of the player who sent the command
		String senderName = sender.getName();
			
			//sender must hold every plugin permission to use any command
			if(plugin.checkPerm(senderName, "add") && plugin.checkPerm(senderName, "update") && plugin.checkPerm(senderName, "suspend") && plugin.checkPerm(senderName, "resume") && plugin.checkPerm(senderName, "purge") && plugin.checkPerm(senderName, "pay") && plugin.checkPerm(senderName, "help") && plugin.checkPerm(senderName, "list") && plugin.checkPerm(senderName, "abort") && plugin.checkPerm(senderName, "reload")){
				
				// Commands taking a player and an amount need three args, help 2, suspend and
				// resume two. Others fall through to the next block when nothing here matches.
				if(label.equalsIgnoreCase("payment")  && args.length >= 2 && !args[0].isEmpty()){
					// /payment help
					if(args[0].equalsIgnoreCase("help") && args[1].isEmpty() && plugin.checkPerm(senderName, "help")){
						
						// Reached only when "help" is followed by an empty second argument; a bare
						// "/payment help" has one argument and is answered by the later command
						// list instead.
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Help--");
						sender.sendMessage(ChatColor.BLUE + paymentsHelp);
						sender.sendMessage(ChatColor.BLUE + addHelp);
						sender.sendMessage(ChatColor.BLUE + updateHelp);
						sender.sendMessage(ChatColor.BLUE + suspendHelp);
						sender.sendMessage(ChatColor.BLUE + resumeHelp);
						sender.sendMessage(ChatColor.GOLD + "AutoPayment help page 1 '/paymen help' for more");
						return true;
					}
					else if(args[0].equalsIgnoreCase("help") && !args[1].isEmpty() && args[1].equalsIgnoreCase("2") && plugin.checkPerm(senderName, "help")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments--");
						sender.sendMessage(ChatColor.BLUE + purgeHelp);
						sender.sendMessage(ChatColor.BLUE + lookupHelp);
						sender.sendMessage(ChatColor.BLUE + payHelp);
						return true;
					}
					// /payment add <user> <amount>
					else if(args[0].equalsIgnoreCase("add") && args.length >= 3 && !args[1].isEmpty() && !args[2].isEmpty() && plugin.checkPerm(senderName, "add")){
						// Scanner.nextDouble parses with the default locale, and a non-numeric
						// amount throws before the reply is sent or the entry is written. Example:
						// "/payment add Steve 12" stores 12 and replies "Steve will be paid 12.0
						// automaticly.".
						Scanner sc = new Scanner(args[2]);
						double payment = sc.nextDouble();
						
						String message = args[1] + " will be paid " + payment + " automaticly.";
						sender.sendMessage(ChatColor.AQUA + message);
						
						plugin.WriteSQL.addEntry(args[1], payment);
						return true;
					}
					else if(args[0].equalsIgnoreCase("update") && args.length >= 3 && !args[1].isEmpty() && !args[2].isEmpty() && plugin.checkPerm(senderName, "update")){
						
						Scanner sc = new Scanner(args[2]);
						double payment = sc.nextDouble();
						// The reply echoes the raw argument text, while the parsed payment is what
						// gets stored.
						String message = "Updated " + args[1] + " to get paid " + args[2];
						sender.sendMessage(ChatColor.AQUA + message);
						
						plugin.WriteSQL.updatePayment(args[1], payment);
						return true;
					}
					else if(args[0].equalsIgnoreCase("suspend") && !args[1].isEmpty() && plugin.checkPerm(senderName, "suspend")){
						String message = "Account for " + args[1] + " has been suspended";
						sender.sendMessage(ChatColor.AQUA + message);
						
						// Suspension is stored as the text "true" or "false";
						// ReadSQL.readSuspended treats only a case-insensitive "true" as
						// suspended.
						plugin.WriteSQL.updateSuspended(args[1], "true");
						return true;
						}
					else if(args[0].equalsIgnoreCase("resume") && !args[1].isEmpty() && plugin.checkPerm(senderName, "resume")){
						String message = "Account for " + args[1] + " has been resumed";
						sender.sendMessage(ChatColor.AQUA + message);
						
						plugin.WriteSQL.updateSuspended(args[1], "false");
						return true;
					}
				}
				if(label.equalsIgnoreCase("payment") &&  args.length >= 2){
					
					// /payment purge <playerName>
					if(args[0].equalsIgnoreCase("purge") && !args[1].isEmpty() && !args[1].equalsIgnoreCase("confirm") && plugin.checkPerm(senderName, "purge")){
					// The word confirm is never treated as a player name here. exists runs its own
					// query, so a name with no row gets a message instead of a pending
					// confirmation.
					if(exists(args[1])){
							//send message asking for confirmation
							String message = "Are you sure you wish to remove " + args[1] + " from the database?";
							sender.sendMessage(ChatColor.AQUA + message);
							sender.sendMessage(ChatColor.AQUA + "Use /payment purge confirm in the 10 seconds");
							//Set active to true and the player to be removed
							plugin.setActive(plugin.getServer().getPlayer(sender.getName()), args[1]);
							return true;
						}
						else {
							
							sender.sendMessage(ChatColor.AQUA + "That player is not in the database!");
							return true;
						}
					}
					// if /payment purge confirm
					else if(args[0].equalsIgnoreCase("purge") && !args[1].isEmpty() && args[1].equalsIgnoreCase("confirm") && plugin.active && plugin.getServer().getPlayer(sender.getName()) == plugin.last && plugin.checkPerm(senderName, "purge")){
						//Output message that deletion was confirmed
						sender.sendMessage(ChatColor.AQUA + "Purged User!");
						//Remove Player
						plugin.WriteSQL.purgeUser(plugin.toPurge);
						
						sender.sendMessage(ChatColor.AQUA + "Done!");
						// The confirm branch only runs while plugin.active is set and the sender's
						// Player is the same object (compared with ==) as plugin.last. The row
						// removed is plugin.toPurge from the earlier request, not anything in
						// these arguments.
						plugin.purged = true;
						return true;
					}
					else if(args[0].equalsIgnoreCase("lookup") && !args[1].isEmpty() && plugin.checkPerm(senderName, "lookup")){
						if(!exists(args[1])){
							sender.sendMessage(ChatColor.AQUA + "Player doesn't exist in database!");
							return true;
						}
						double payment;
						boolean suspended;
						String lastOn;
						
						payment = plugin.ReadSQL.readPayment(args[1]);
						suspended = plugin.ReadSQL.readSuspended(args[1]);
						lastOn = plugin.ReadSQL.readDate(args[1]);
						// Both values are day-of-year numbers: lastOn as stored and today from
						// sdf. Scanner.nextInt reads the first integer token and throws if there
						// is none. A negative gap means the year rolled over, so 365 is added:
						// last seen on day 360 and today day 5 gives 5 - 360 = -355, then 10.
						String today = sdf.format(Calendar.getInstance().getTime());
						Scanner sc = new Scanner(lastOn);
						int lastOnDay = sc.nextInt();
						sc = new Scanner(today);
						int day = sc.nextInt();
						int daysOff = day - lastOnDay;
						if(daysOff < 0){
							daysOff = daysOff + 365;
						}
						
						String message = args[1] + ", payed " + payment +", Suspended-" + suspended + ", Online- " + daysOff + " days ago";
						sender.sendMessage(ChatColor.AQUA + message);
						return true;
					}
					
				}
				if(label.equalsIgnoreCase("payment") && args.length >= 1){

					// /payment pay
					if(args[0].equalsIgnoreCase("pay") && plugin.checkPerm(senderName, "pay")){
						// The confirmation reply is sent only after pay() has returned.
						plugin.MakePayment.pay();
						sender.sendMessage(ChatColor.AQUA + "[AutoPayments] Making Payments");
						return true;
					}
					else if(args[0].equalsIgnoreCase("abort") && plugin.checkPerm(senderName, "abort") && args.length == 1){
						sender.sendMessage(ChatColor.DARK_RED + "Are you sure you wish to disable payments?");
						sender.sendMessage(ChatColor.DARK_RED + "You will need to reload the server to restart payments. If So do /payment abort confirm");
						plugin.verifacation(plugin.getServer().getPlayer(senderName));
						return true;
					}
					//if confirmed
					else if(args[0].equalsIgnoreCase("abort") && plugin.checkPerm(senderName, "abort") && args.length == 2 && args[1].equalsIgnoreCase("confirm")){
						// Cancelling updateTask is what stops payments. This branch has no return,
						// so the later blocks are still tested; with two arguments under label
						// payment none of them match, and the method ends at its final return
						// true.
						plugin.updateTask.cancel();
						sender.sendMessage(ChatColor.DARK_RED + "Auto Payments Disabled! To restart use /reload or restart the server");
						plugin.verifacation(plugin.getServer().getPlayer(senderName));
					}
					else if(args[0].equalsIgnoreCase("reload") && plugin.checkPerm(senderName, "reload")){
						plugin.reload();
						sender.sendMessage(ChatColor.AQUA + "[AutoPayments] Reloading...");
						return true;
					}
			 		else if(args[0].equalsIgnoreCase("lookup") && plugin.checkPerm(senderName, "lookup.self")){
			 			if(!exists(senderName)){
							sender.sendMessage(ChatColor.AQUA + "You are not in the database!");
							return true;
						}
			 			double payment;
						boolean suspended;
						String lastOn;
						
						payment = plugin.ReadSQL.readPayment(senderName);
						suspended = plugin.ReadSQL.readSuspended(senderName);
						lastOn = plugin.ReadSQL.readDate(senderName);
						// This is the same wrap-by-365 day gap as the targeted lookup above.
						String today = sdf.format(Calendar.getInstance().getTime());
						Scanner sc = new Scanner(lastOn);
						int lastOnDay = sc.nextInt();
						sc = new Scanner(today);
						int day = sc.nextInt();
						int daysOff = day - lastOnDay;
						if(daysOff < 0){
							daysOff = daysOff + 365;
						}
						
						String message = "You are payed " + payment +", Suspended-" + suspended + ", Online- " + daysOff + " days ago";
						sender.sendMessage(ChatColor.AQUA + message );
						
						return true;
					}
				
				}
				
									//help may be /payment or /payment help
				if (label.equalsIgnoreCase("payment") && ( args.length == 0 || args.length == 1 && args[0].equalsIgnoreCase("help")) && plugin.checkPerm(senderName, "help")){
					//sends the command list for the plugin
					sender.sendMessage(ChatColor.GOLD + "--Auto Payment commands--");
					// The condition groups as no arguments, or exactly one argument equal to help,
					// because && binds tighter than ||.
					sender.sendMessage(ChatColor.AQUA + "/payment help");
					sender.sendMessage(ChatColor.AQUA + "/payment add");
					sender.sendMessage(ChatColor.AQUA + "/payment update");
					sender.sendMessage(ChatColor.AQUA + "/payment suspend");
					sender.sendMessage(ChatColor.AQUA + "/payment resume");
					sender.sendMessage(ChatColor.AQUA + "/payment purge");
					sender.sendMessage(ChatColor.AQUA + "/payment pay");
					sender.sendMessage(ChatColor.AQUA + "/payment lookup");
					sender.sendMessage(ChatColor.AQUA + "/payments");
					return true;
				}
		
				
				// Handles exactly one word that no earlier branch took, and answers with that
				// keyword's usage line. A lone "lookup" lands here only when "lookup.self" is
				// missing. A word that matches nothing, or whose permission test fails, gets the
				// invalid-command reply.
				if (label.equalsIgnoreCase("payment") && args.length == 1 && !args[0].isEmpty()){
					if(args[0].equalsIgnoreCase("add") && plugin.checkPerm(senderName, "add")){
						
							sender.sendMessage(ChatColor.GOLD + "--AutoPayments Add--");
							sender.sendMessage(ChatColor.BLUE + addHelp);
							
							return true;
					}
					else if(args[0].equalsIgnoreCase("update") && plugin.checkPerm(senderName, "update")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Update--");
						sender.sendMessage(ChatColor.BLUE + updateHelp);
						
						return true;
					}
					else if(args[0].equalsIgnoreCase("suspend") && plugin.checkPerm(senderName, "suspend")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Suspend--");
						sender.sendMessage(ChatColor.BLUE + suspendHelp);
						
						return true;
					}
					else if(args[0].equalsIgnoreCase("resume") && plugin.checkPerm(senderName, "resume")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Resume--");
						sender.sendMessage(ChatColor.BLUE + resumeHelp);
						
						return true;
					}
					else if(args[0].equalsIgnoreCase("purge") && plugin.checkPerm(senderName, "purge")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Purge--");
						sender.sendMessage(ChatColor.BLUE + purgeHelp);
						
						return true;
					}
					else if(args[0].equalsIgnoreCase("pay") && plugin.checkPerm(senderName, "pay")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Pay--");
						sender.sendMessage(ChatColor.BLUE + payHelp);
						
						return true;
					}
					else if(args[0].equalsIgnoreCase("lookup") && plugin.checkPerm(senderName, "lookup")){
						
						sender.sendMessage(ChatColor.GOLD + "--AutoPayments Look Up--");
						sender.sendMessage(ChatColor.BLUE + lookupHelp);
						
						return true;
					}
					// Invalid command
					else {
						sender.sendMessage("Invalid command please refer to /payment help for a list of commands");
						
						return true;
					}
						
						
								
					}
				//Lists all players stored in the database
				if (label.equalsIgnoreCase("payments") && (plugin.checkPerm(senderName, "list"))){
					
					// getIndex returns the payment column of the 'index' row, used here as the
					// last id to read. Ids are read from 2 upward and numbered from 1, so an index
					// of 4 lists ids 2, 3 and 4 as 1.), 2.) and 3.). Any index below 2 is reported
					// as an empty database.
					int index = plugin.ReadSQL.getIndex();
					String playerName;
					double payment;
					boolean suspended;
					String lastOn;
					if(index >= 2){
						for(int i = 2; i <= index; i++ ){
							playerName = plugin.ReadSQL.readPlayer(i);
							// readPlayer returns an empty name for an id with no row. Such ids are
							// skipped, but their number is still used, so the listed numbers can
							// have gaps.
							if (!playerName.isEmpty()){
								payment = plugin.ReadSQL.readPayment(playerName);
								suspended = plugin.ReadSQL.readSuspended(playerName);
								lastOn = plugin.ReadSQL.readDate(playerName);
								// today is formatted again for each row, and the gap wraps by 365
								// as in lookup.
								String today = sdf.format(Calendar.getInstance().getTime());
								Scanner sc = new Scanner(lastOn);
								int lastOnDay = sc.nextInt();
								sc = new Scanner(today);
								int day = sc.nextInt();
								int daysOff = day - lastOnDay;
								if(daysOff < 0){
									daysOff = daysOff + 365;
									
								}
								String message = (i -1) + ".) " + playerName + " $" + payment + " Suspended: " + suspended + " Online: " + daysOff +" days ago";
								sender.sendMessage(ChatColor.BLUE + message);
								
							}
						
						}
						return true;
					}
					else{
						sender.sendMessage(ChatColor.AQUA + "Database is Empty!");
						return true;
					}
					
				}
				
		
			}
			else {
				// Sent when any one of the ten permissions is missing, whatever the label or
				// arguments.
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission to use this command");
				return true;
			}
		
		return true;
	}
	/**
	 * Returns true when a row with that exact playerName exists; any SQLException while reading
	 * the suspended column is taken to mean there is no row. Single quotes are doubled to keep the
	 * name inside the SQL literal, so O'Neil becomes 'O''Neil'. The connection is closed before
	 * the query and again after it, and the result set is closed last.
	 */
	public boolean exists(String playerName){
		boolean exists = false;
		String query;
		query = "SELECT suspended FROM payments WHERE playerName='" + playerName.replace("'", "''") + "'";
		plugin.paymentDB.close();
		ResultSet rs = plugin.paymentDB.query(query);
		try {
			rs.getString("suspended");
			exists = true;
	
		} catch (SQLException e) {
			exists = false;
		}
		plugin.paymentDB.close();
		try {
			rs.close();
		} catch (SQLException e) {
			plugin.log.severe("[Auto Payments] Failed to close result set at invoked existance");
			e.printStackTrace();
		}
		return exists;
	}
}
