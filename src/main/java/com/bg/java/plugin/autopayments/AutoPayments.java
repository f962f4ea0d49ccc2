/*
 * Runs a Bukkit plugin that deposits a stored amount into each listed player's Vault economy
 * account on a fixed hourly schedule. On enable it loads or creates the config and an SQLite
 * "payments" table, registers the payment commands and the player listener, and starts an hourly
 * countdown that calls MakePayment.pay when it runs out. The countdown and the last payout day
 * live in fields here and are written back to the config on disable. Purge and command
 * confirmations share public fields that hold the waiting player for a 200-tick window.
 */
package com.bg.java.plugin.autopayments;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

import lib.bg.SQLibrary.SQLite;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class AutoPayments extends JavaPlugin {
	
	// Config Version
	public double configVersion = 2.0;
	
	// Helper objects
	public final ReadSQL ReadSQL = new ReadSQL(this);
	public final WriteSQL WriteSQL = new WriteSQL(this);
	public final MakePayment MakePayment = new MakePayment(this);
	
	// Econ Object
	public Economy econ = null;
	
	// Config file folder
	public File pFolder = new File("plugins/AutoPayments");
	
	// Used for Console Logging
	public final Logger log = Logger.getLogger("Minecraft");

	// DB object
	public SQLite paymentDB;

	// Used for purging
	public boolean active = false;
	/**
	 * Purge state: setActive fills last and toPurge and raises active, and its delayed task clears
	 * all three after 200 ticks; purged lets that task skip the timeout message.
	 */
	public Player last = null;
	public String toPurge = "";
	public Calendar cal = Calendar.getInstance();
	/**
	 * Day of year as text, in the form sdf produces, for example "45" for February 14; it is read
	 * back from the config with getInt.
	 */
	public String lastDayPaid = "0";
	public SimpleDateFormat sdf = new SimpleDateFormat("D");

	// Used to display purge message
	public boolean purged = false;

	// How long till we kill the credits of someone not on (days)
	public int timeoutDays = 30;

	// Automatic Paying Thread
	public BukkitTask task;
	public BukkitTask updateTask;
	public BukkitTask shortTask;
	/**
	 * 72000 ticks is one hour at 20 ticks per second, so this holds payPeriodHours times 72000;
	 * the log lines divide by 60, 60 and 20 to print hours again.
	 */
	public long payPeriodTicks = 72000;
	
	/**
	 * Set by verifacation for a 200-tick window; its delayed task treats commandInProgress still
	 * being true at the end as a timeout.
	 */
	public Player commander = null;
	public boolean commandInProgress = false;
	
	public boolean startUp = false;
	
	/**
	 * Hours left until the next payout, counted down by the update task and saved to the config on
	 * disable so a restart resumes the countdown.
	 */
	public int hoursToNextPayment = 0;
	public int payPeriodHours = 0;

	@Override
	public void onEnable() {
		// checkConfig must run first so the database, payPeriodHours and hoursToNextPayment are
		// loaded before the update task starts counting.
		startUp = true;
		checkConfig();

		this.getCommand("payment").setExecutor(new PaymentCommand(this));
		this.getCommand("payments").setExecutor(new PaymentCommand(this));
		
		this.getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
		
		System.out.println("[AutoPayments] enabled!");
		
		startUpdateTask();
		
		if (!setupEconomy()) {
			log.severe(String.format("[Auto Payments] - Disabled due to no Vault dependency found!", getDescription().getName()));
			// The hourly task was started above, so it is cancelled here before disabling, keeping
			// it from calling pay with no economy.
			updateTask.cancel();
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
	}

	@Override
	public void onDisable() {
		getConfig().set("lastDayPaid", lastDayPaid);
		getConfig().set("hoursToNextPayment", hoursToNextPayment);
		saveConfig();
		System.out.println("[AutoPayments] Disabled");
	}


	/**
	 * On first run, when the plugin folder is missing, writes the defaults, records today's day of
	 * year as lastDayPaid, creates the payments table and seeds a row with id 1 named 'index'. It
	 * then migrates an outdated config, compares the remote version number, reopens the database
	 * and loads the pay settings.
	 */
	public void checkConfig() {
		if (!pFolder.exists()) {
			getConfig().options().copyDefaults(true);
			saveConfig();
			pFolder.mkdir();
			lastDayPaid = sdf.format(cal.getTime());
			getConfig().set("lastDayPaid", lastDayPaid);
			saveConfig();
			reloadConfig();

			paymentDB = new SQLite(log, "[AutoPayments]", "Payments", getDataFolder().getAbsolutePath());
			paymentDB.close();
			paymentDB.createTable("CREATE TABLE IF NOT EXISTS payments(id int, playerName varchar(100), payment DOUBLE(100,100), suspended varchar(10), lastOn varchar(100))");		
			paymentDB.close();
			paymentDB.insertToTable("INSERT INTO payments VALUES (1, 'index', 1, 'false', 0)");
			paymentDB.close();
			System.out.println("[AutoPayments] Config Created Make Sure You Change Your Settings!");
		}
		
		if (getConfig().getDouble("configVersion") != configVersion){
			updateConfig();
		}
		
		// getCurrentVersion returns -1 on any failure, so this message also appears when the fetch
		// fails.
		if (getConfig().getInt("pluginVersion") != this.getCurrentVersion()) {
			System.out.println("[Auto Payments] New Plugin Version Available or Error");
		}
		
		paymentDB = new SQLite(log, "[AutoPayments]", "Payments", getDataFolder().getAbsolutePath());
		
		payPeriodHours = getConfig().getInt("payPeriodHours");
		hoursToNextPayment = getConfig().getInt("hoursToNextPayment");
		timeoutDays = getConfig().getInt("timeToNoPaymentDays");
		lastDayPaid = Integer.toString(getConfig().getInt("lastDayPaid"));
		
		payPeriodTicks = 72000 * payPeriodHours;
		
		System.out.println("[AutoPayments] Timeout Set to " + timeoutDays + " days");
		System.out.println("[AutoPayments] Payment Period Set to " + payPeriodTicks / 60 / 60 / 20 + " hours");
	}

	/**
	 * Rereads the same settings as checkConfig without touching the database or restarting the
	 * update task; a new payPeriodHours takes effect at the next reset of the countdown.
	 */
	public void reload() {
		System.out.println("[AutoPayments] Reloading");
		reloadConfig();
		payPeriodHours = getConfig().getInt("payPeriodHours");
		timeoutDays = getConfig().getInt("timeToNoPaymentDays");
		hoursToNextPayment = getConfig().getInt("hoursToNextPayment");
		lastDayPaid = Integer.toString(getConfig().getInt("lastDayPaid"));
		payPeriodTicks = 72000 * getConfig().getInt("payPeriodHours");
		System.out.println("[AutoPayments] Timeout Set to " + timeoutDays + " days");
		System.out.println("[AutoPayments] Payment Period Set to " + payPeriodTicks / 60 / 60 / 20 + " hours");
	}
	
	/**
	 * True only when the Vault plugin is loaded and a non-null Economy provider is registered;
	 * otherwise econ stays null.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if (econ != null){
        	return true;
        } else {
        	return false;
        }
    }

	/**
	 * The 200-tick delay is ten seconds; the runnable runs on the main thread and resets purged at
	 * the end so the next purge starts fresh.
	 */
	public void setActive(final Player player, String purge){
		toPurge = purge;
		last = player;
		active = true;
		this.getServer().getScheduler()
		.scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				active = false;
				last = null;
				toPurge = "";
				if (!purged) {
					player.sendMessage(ChatColor.GOLD + "Purge timed out!");
				}
				purged = false;
			}
		}, 200L);
	}
	
	public void verifacation(final Player player) {
		commander = player;
		commandInProgress = true;
		this.getServer().getScheduler()
		.scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				// Read before clearing: if nothing cleared commandInProgress during the 200 ticks,
				// the command counts as timed out.
				boolean timedOut = commandInProgress;
				commander = null;
				commandInProgress = false;
				if (timedOut){
					player.sendMessage(ChatColor.GOLD + "Command Timed Out");
					commandInProgress = false;
				}
			}
		}, 200L);
	}
	
	public boolean checkPerm(String playerName, String perm) {
		Player player = this.getServer().getPlayer(playerName);
		if (player.hasPermission("autopayments." + perm) || player.hasPermission("autopayments.admin") || player.isOp()) {
			return true;
		}
		return false;
	}

	public void startUpdateTask() {
		// Runs on the main thread once an hour, with the first run after one hour. A payout
		// happens on the run that finds one hour left, which then resets the counter. With
		// payPeriodHours 24, that is every 24 runs.
		updateTask = this.getServer().getScheduler().runTaskTimer(this, new Runnable() {
		    @Override
		    public void run() {
		    	// A value of 0 or below, for example from a missing config key, pays on the first
		    	// run. Starting at 3, the runs leave 2, then 1, and the third run pays and resets
		    	// to payPeriodHours.
		    	if (hoursToNextPayment > 1){
		    		hoursToNextPayment--;
		    	} else if (hoursToNextPayment <= 1){
		    		hoursToNextPayment = payPeriodHours;
		    		System.out.println("[AutoPayments] Making Payments");
					MakePayment.pay();
					System.out.println("[AutoPayments] Next Payment in " + hoursToNextPayment + " hours.");
		    	}
		    }
		}, 72000L, 72000L); //each tick is worth 50MS	
		
		System.out.println("[AutoPayments] Next Payment in " + hoursToNextPayment + " hours.");
		System.out.println("[AutoPayments] Automatic task running on thred " + updateTask.getTaskId());
	}
	
	/**
	 * Reads the first line of a remote text file as an integer; any network, read or parse error,
	 * or an empty file, yields -1.
	 */
	public int getCurrentVersion() {
		try {
			String version = "-1";
			URL url = new URL("http://plugins.example/public/plugins/autopayments/vertion.txt");
			BufferedReader in = new BufferedReader(
					new InputStreamReader(
					url.openStream()));
			
			String line;
			if ((line = in.readLine()) != null) {
				version = line;
				in.close();
				return Integer.parseInt(version);
			}
			in.close();
		} catch (Exception e) {	
		}
		return -1;
		
	}
	
	/**
	 * Holds the user's four values, lets copyDefaults add any keys from the bundled defaults,
	 * writes the values back and stamps configVersion so the check in checkConfig passes on the
	 * next start.
	 */
	public void updateConfig() {
		System.out.println("[AutoPayments] Loading New Config");
		payPeriodHours = getConfig().getInt("payPeriodHours");
		timeoutDays = getConfig().getInt("timeToNoPaymentDays");
		hoursToNextPayment = getConfig().getInt("hoursToNextPayment");
		int temp = getConfig().getInt("lastDayPaid");
		getConfig().options().copyDefaults(true);
		getConfig().set("payPeriodHours", payPeriodHours);
		getConfig().set("timeToNoPaymentDays", timeoutDays);
		getConfig().set("hoursToNextPayment", hoursToNextPayment);
		getConfig().set("lastDayPaid", temp);
		getConfig().set("configVersion", configVersion);
		saveConfig();
		reloadConfig();
	}
	
}
