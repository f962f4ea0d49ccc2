// Stand-in server: hosts the plugin named in plugin.yml as a Minecraft server would, with players
// who join and type commands, a tick clock for the scheduler and, unless started with --no-vault,
// a Vault plugin with a small in-memory economy. It reads one line of input at a time:
//   join NAME [op]       NAME comes online (as an op with op) and the join event fires
//   NAME /COMMAND ARGS   NAME types the command
//   ticks N              the clock moves N ticks (20 a second, 72000 an hour) and due tasks run
//   balance NAME         prints NAME's balance in the economy
//   stop                 disables the plugin and ends (so does the end of input)
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {

	/** The server's log, printed on the console. */
	public static final Logger LOG = Logger.getLogger("Minecraft");

	static {
		LOG.setUseParentHandlers(false);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage()
						+ (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final Economy economy;
	private JavaPlugin plugin;
	private boolean enabled = false;
	private long tick = 0;
	private int lastTaskId = 0;

	public StandInServer(boolean vault) {
		if (vault) {
			plugins.put("Vault", new JavaPlugin() {
			});
			economy = new MemoryEconomy();
		} else {
			economy = null;
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(!Arrays.asList(args).contains("--no-vault"));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.handle(line)) {
				return;
			}
		}
		server.stop();
	}

	/** Loads the plugin that plugin.yml names and enables it. */
	public void start() throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		for (String name : description.getCommands().keySet()) {
			commands.put(name, new PluginCommand());
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		plugins.put(description.getName(), plugin);
		plugin.init(this, description, new File("plugins", description.getName()));
		enabled = true;
		plugin.onEnable();
	}

	public void stop() {
		disablePlugin(plugin);
	}

	/** Acts on one line of input; false once the server has stopped. */
	public boolean handle(String line) {
		String[] words = line.trim().split(" ");
		if (words[0].equals("stop")) {
			stop();
			return false;
		} else if (words[0].equals("join") && words.length > 1) {
			join(words[1], words.length > 2 && words[2].equals("op"));
		} else if (words[0].equals("ticks") && words.length > 1) {
			advance(Long.parseLong(words[1]));
		} else if (words[0].equals("balance") && words.length > 1 && economy != null) {
			System.out.println(words[1] + " has " + economy.getBalance(words[1]));
		} else if (words.length > 1 && words[1].startsWith("/")) {
			type(words[0], line.trim().substring(words[0].length() + 2));
		} else if (!words[0].isEmpty()) {
			System.out.println("Unknown input: " + line);
		}
		return true;
	}

	public void join(String name, boolean op) {
		Player player = new OnlinePlayer(name, op);
		players.put(name.toLowerCase(), player);
		System.out.println(name + " joined the game");
		PlayerJoinEvent event = new PlayerJoinEvent(player);
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerJoinEvent.class) {
					try {
						method.invoke(listener, event);
					} catch (Exception e) {
						LOG.log(Level.SEVERE, "Could not pass PlayerJoinEvent to " + listener, e);
					}
				}
			}
		}
	}

	/** The command line is split on single spaces; its first word is the label. */
	public void type(String name, String commandLine) {
		Player player = getPlayer(name);
		if (player == null) {
			System.out.println(name + " is not online");
			return;
		}
		String[] split = commandLine.split(" ");
		PluginCommand command = commands.get(split[0].toLowerCase());
		if (command == null || !enabled) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(player, split[0], Arrays.copyOfRange(split, 1, split.length));
		} catch (Throwable e) {
			player.sendMessage("An internal error occurred while attempting to perform this command");
			LOG.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
		}
	}

	/** Moves the clock on, running each task as its tick comes. */
	public void advance(long ticks) {
		long end = tick + ticks;
		while (true) {
			Task due = null;
			for (Task task : tasks) {
				if (due == null || task.next < due.next) {
					due = task;
				}
			}
			if (due == null || due.next > end) {
				break;
			}
			tick = due.next;
			tasks.remove(due);
			if (due.period > 0) {
				due.next += due.period;
				tasks.add(due);
			}
			due.runnable.run();
		}
		tick = end;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public void registerEvents(Listener listener, Plugin owner) {
		listeners.add(listener);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void disablePlugin(Plugin target) {
		if (target == plugin && enabled) {
			enabled = false;
			plugin.onDisable();
		}
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		if (service == Economy.class && economy != null) {
			return new RegisteredServiceProvider<T>(service.cast(economy));
		}
		return null;
	}

	public int scheduleSyncDelayedTask(Plugin owner, Runnable runnable, long delay) {
		return new Task(runnable, delay, 0).getTaskId();
	}

	public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
		return new Task(runnable, delay, period);
	}

	private class Task implements BukkitTask {
		private final int id = ++lastTaskId;
		private final Runnable runnable;
		private final long period;
		private long next;

		Task(Runnable runnable, long delay, long period) {
			this.runnable = runnable;
			this.next = tick + Math.max(delay, 1);
			this.period = period;
			tasks.add(this);
		}

		public int getTaskId() {
			return id;
		}

		public void cancel() {
			tasks.remove(this);
		}
	}

	/** A player online on this server; what the plugin sends them is printed with their name. */
	private static class OnlinePlayer implements Player {
		private final String name;
		private final boolean op;

		OnlinePlayer(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
		}

		/** As on a server without a permissions plugin, only ops hold the plugin's permissions. */
		public boolean hasPermission(String permission) {
			return op;
		}

		public boolean isOp() {
			return op;
		}
	}

	/** The economy that Vault hands the plugin: a balance per player name, starting at 0. */
	private static class MemoryEconomy implements Economy {
		private final Map<String, Double> balances = new HashMap<String, Double>();

		public EconomyResponse depositPlayer(String playerName, double amount) {
			balances.put(playerName, getBalance(playerName) + amount);
			return new EconomyResponse(amount, getBalance(playerName));
		}

		public double getBalance(String playerName) {
			Double balance = balances.get(playerName);
			return balance == null ? 0 : balance;
		}
	}
}
