// Stand-in for Bukkit's Command: a command that the server hands to its executor.
package org.bukkit.command;

public abstract class Command {
	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
