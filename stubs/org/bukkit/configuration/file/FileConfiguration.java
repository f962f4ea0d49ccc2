// Stand-in for Bukkit's FileConfiguration: a flat YAML file of settings over a set of defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	/** Reads the file, or gives an empty configuration where there is none. */
	public static FileConfiguration loadConfiguration(File file) throws IOException {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			config.load(in);
			in.close();
		}
		return config;
	}

	public void load(InputStream in) {
		Map<String, Object> read = new Yaml().load(in);
		if (read != null) {
			values.putAll(read);
		}
	}

	public void setDefaults(FileConfiguration config) {
		defaults.putAll(config.values);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	/**
	 * Paths are flat map keys here, so a.b is one key, whereas Bukkit reads the dots as nested
	 * sections.
	 */
	public Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path) {
		Object value = get(path);
		// A value that is not a number gives 0 here, while Bukkit falls back to the default's
		// number.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) throws IOException {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (options.copyDefaults()) {
			out.putAll(defaults);
		}
		out.putAll(values);
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Writer writer = new FileWriter(file);
		new Yaml(style).dump(out, writer);
		writer.close();
	}
}
