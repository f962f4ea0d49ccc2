// Stand-in for Bukkit's CommandSender: only the members that the plugin calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String name);

	boolean isOp();
}
