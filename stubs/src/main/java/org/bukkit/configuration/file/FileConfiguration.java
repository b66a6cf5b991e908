// Stand-in for the game server's plugin API: a flat YAML configuration with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();
	private boolean copyDefaults;

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	/**
	 * Paths are flat keys here: a dotted path such as a.b names one top-level key, unlike Bukkit,
	 * where it reaches into nested sections.
	 */
	public synchronized Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		List<String> list = new ArrayList<>();
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	/** Sets a value; null removes it */
	public synchronized void set(String path, Object value) {
		if (value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}

	/**
	 * A missing file leaves the values empty, whereas Bukkit's load throws FileNotFoundException.
	 */
	public synchronized void load(File file) throws IOException {
		values.clear();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				read(in, values);
			}
		}
	}

	public synchronized void loadDefaults(InputStream in) {
		if (in != null) {
			read(in, defaults);
		}
	}

	private static void read(InputStream in, Map<String, Object> into) {
		Map<String, Object> map = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (map != null) {
			into.putAll(map);
		}
	}

	/** Writes the values, and the defaults too when copyDefaults is set */
	public synchronized void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<>();
		if (copyDefaults) {
			all.putAll(defaults);
		}
		all.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(all, out);
		}
	}
}
