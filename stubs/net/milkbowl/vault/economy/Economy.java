// Stand-in for Vault's Economy: the server's economy, with a balance per player name.
package net.milkbowl.vault.economy;

public interface Economy {
	EconomyResponse depositPlayer(String playerName, double amount);

	double getBalance(String playerName);
}
