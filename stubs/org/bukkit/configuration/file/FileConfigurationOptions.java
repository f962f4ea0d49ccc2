// Stand-in for Bukkit's FileConfigurationOptions: whether saving writes the defaults too.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private boolean copyDefaults = false;

	public boolean copyDefaults() {
		return copyDefaults;
	}

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
