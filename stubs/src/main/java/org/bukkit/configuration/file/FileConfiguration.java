// Stand-in for the Bukkit API: config.yml read over the jar's defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	final Map<String, Object> defaults;
	Map<String, Object> values = new LinkedHashMap<String, Object>();
	boolean copyDefaults;

	public FileConfiguration(File file, InputStream defaults) {
		this.defaults = new Yaml().load(defaults);
		try {
			if (file.isFile()) {
				values = new Yaml().load(Files.readString(file.toPath()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration options() {
		return this;
	}

	public void copyDefaults(boolean copy) {
		copyDefaults = copy;
	}

	Object get(String key) {
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}

	/**
	 * A key missing from both maps, or of another type, throws here, where Bukkit's getInt gives 0
	 * and getBoolean false.
	 */
	public int getInt(String key) {
		return (Integer) get(key);
	}

	public String getString(String key) {
		return (String) get(key);
	}

	public boolean getBoolean(String key) {
		return (Boolean) get(key);
	}

	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		if (copyDefaults) {
			all.putAll(defaults);
		}
		all.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), new Yaml(options).dump(all));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
