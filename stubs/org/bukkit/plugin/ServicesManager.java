// Stand-in for Bukkit's ServicesManager: finds the provider registered for a service, such as the economy.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
