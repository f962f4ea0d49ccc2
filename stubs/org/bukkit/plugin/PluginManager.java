// Stand-in for Bukkit's PluginManager: only the members that the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);

	Plugin getPlugin(String name);

	void disablePlugin(Plugin plugin);
}
