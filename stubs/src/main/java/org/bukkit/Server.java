/*
 * Stand-in for the game server: it loads the plug-ins in plugins/, enables them, and reads console
 * lines from standard input. It is no game; players are names that join, quit and run commands:
 *   join NAME, quit NAME, op NAME, NAME: /COMMAND ARGS, stop; any other line is a console command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final Logger logger;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
	private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
	private final Map<String, Player> players = new ConcurrentHashMap<>();
	private final Set<String> ops = ConcurrentHashMap.newKeySet();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.logger = newLogger("");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			server.line(line);
		}
		server.disable();
		System.exit(0);
	}

	/** Makes the plug-in whose plugin.yml the loader holds, with its data folder in plugins/ */
	public void load(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
		description.getSection("commands").forEach((name, settings) ->
				commands.put(name, new PluginCommand(String.valueOf(settings.get("usage")))));
		description.getSection("permissions").forEach((name, settings) ->
				permissionDefaults.put(name, String.valueOf(settings.get("default"))));
		plugins.add(plugin);
	}

	public void enable() {
		for (JavaPlugin plugin : plugins) {
			logger.info("Enabling " + plugin.getDescription().getFullName());
			try {
				plugin.onEnable();
			} catch (RuntimeException ex) {
				logger.log(Level.SEVERE, "Error enabling " + plugin.getDescription().getFullName(), ex);
			}
		}
	}

	/**
	 * Calls onDisable on every loaded plugin on each call, even one already disabled, and
	 * unregisters nothing; Bukkit disables only enabled plugins and also drops their listeners and
	 * scheduled tasks.
	 */
	public void disable() {
		for (JavaPlugin plugin : plugins) {
			logger.info("Disabling " + plugin.getDescription().getFullName());
			plugin.onDisable();
		}
	}

	/** Takes one console line */
	public void line(String line) {
		String[] words = line.split(" ", 2);
		int colon = line.indexOf(": /");
		if (words.length == 2 && words[0].equals("join")) {
			Player player = new Player(this, words[1]);
			players.put(words[1].toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words.length == 2 && words[0].equals("quit") && getPlayerExact(words[1]) != null) {
			pluginManager.callEvent(new PlayerQuitEvent(getPlayerExact(words[1])));
			players.remove(words[1].toLowerCase());
		} else if (words.length == 2 && words[0].equals("op")) {
			ops.add(words[1].toLowerCase());
		} else if (colon > 0) {
			Player player = getPlayerExact(line.substring(0, colon));
			if (player == null) {
				print("No player online named " + line.substring(0, colon));
			} else {
				dispatchCommand(player, line.substring(colon + 3));
			}
		} else {
			dispatchCommand(console, line);
		}
	}

	/** Runs a command line as the sender; one at a time, whichever thread calls */
	public synchronized boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		// A command whose executor was never set counts as unknown in this stub, unlike Bukkit,
		// where a plugin command without an executor is passed to its owning plugin's onCommand.
		if (command == null || command.getExecutor() == null) {
			sender.sendMessage("Unknown command: " + words[0]);
			return false;
		}
		try {
			if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch (RuntimeException ex) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Exception running command '" + commandLine + "'", ex);
		}
		return true;
	}

	public int broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		print(message);
		return players.size();
	}

	public Player getPlayerExact(String name) {
		// A null name gives null here, while Bukkit rejects a null name with an exception.
		return name == null ? null : players.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	/** An op has every permission; anyone else has those whose default in plugin.yml is true */
	public boolean hasPermission(String player, String permission) {
		// A player who is not op gets a permission only when its default is true; Bukkit would
		// also grant one whose default is not op.
		return ops.contains(player.toLowerCase()) || "true".equals(permissionDefaults.get(permission));
	}

	public void print(String line) {
		out.println(line);
	}

	/** A logger that prints to the console, each line behind its level and the prefix */
	public Logger newLogger(String prefix) {
		Logger log = Logger.getAnonymousLogger();
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print(record.getLevel() + " " + prefix + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return log;
	}
}
