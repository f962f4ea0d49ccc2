package com.bg.java.plugin.autopayments;

import java.util.Calendar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Records the day of year a listed player was last on, read by lookup, /payments and the payout
 * timeout.
 */
public class PlayerListener implements Listener {

	public AutoPayments plugin;

	public PlayerListener(AutoPayments instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		plugin.WriteSQL.updateLastOn(event.getPlayer().getName(), plugin.sdf.format(Calendar.getInstance().getTime()));
	}

}
