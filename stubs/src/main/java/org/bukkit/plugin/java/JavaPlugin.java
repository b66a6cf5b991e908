// Stand-in for the game server's plugin API: the base of a plug-in, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private ClassLoader loader;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the server once it has made the plug-in */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
		this.server = server;
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
		this.loader = loader;
		this.logger = server.newLogger("[" + description.getName() + "] ");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * This hands the name straight to the server, unlike Bukkit, which lower-cases it and returns
	 * only a command that belongs to this plug-in, or else null.
	 */
	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration();
		try (InputStream defaults = loader.getResourceAsStream("config.yml")) {
			config.loadDefaults(defaults);
			config.load(configFile);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Could not load " + configFile, ex);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
		}
	}

	/** Copies the jar's config.yml into the data folder when it is not there yet */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try (InputStream defaults = loader.getResourceAsStream("config.yml")) {
				configFile.getParentFile().mkdirs();
				Files.copy(defaults, configFile.toPath());
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "Could not save " + configFile, ex);
			}
		}
	}
}
