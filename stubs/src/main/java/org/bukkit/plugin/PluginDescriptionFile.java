// Stand-in for the game server's plugin API: what a plug-in's plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) {
		this.yaml = new Yaml().load(in);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getFullName() {
		return getName() + " v" + getVersion();
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	/** The section named, such as commands or permissions: each name with its own settings */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getSection(String name) {
		Object section = yaml.get(name);
		return section == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) section;
	}
}
