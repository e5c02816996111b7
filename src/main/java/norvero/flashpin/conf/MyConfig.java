/*
 * Holds one YAML file in memory as a tree of nested maps: reloadConfig replaces the tree from
 * disk, get and set walk it by dotted paths, and saveConfig writes the header lines as # comments
 * followed by the tree in block style. Edits stay in memory until saveConfig, and a reload drops
 * any that were not saved.
 */
package norvero.flashpin.conf;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class MyConfig {
	private final File file;
	private final String[] header;
	private Map<String, Object> root;

	public MyConfig(File file, String[] header) {
		this.file = file;
		this.header = header;
		reloadConfig();
	}

	@SuppressWarnings("unchecked")
	public void reloadConfig() {
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object loaded = new Yaml().load(in);
			// An empty file loads as null and a top-level list or scalar loads as a non-map, so
			// either case starts an empty tree and root is never null for get and set.
			root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			root = new LinkedHashMap<String, Object>();
			e.printStackTrace();
		}
	}

	public void saveConfig() {
		StringBuilder text = new StringBuilder();
		for (String line : header) {
			text.append("# ").append(line).append('\n');
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		text.append(new Yaml(options).dump(root));
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value at a dotted path of nested sections, or null. */
	public Object get(String path) {
		Object value = root;
		// For "settings.minimum-password-length" this looks up settings, then that key inside it;
		// meeting a non-map before the last key gives null.
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map))
				return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	/** Sets the value at a dotted path, making its sections; a null value removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			// A missing or non-map entry is replaced by a new section, overwriting any scalar
			// there, while a removal stops here instead of creating sections.
			if (!(child instanceof Map)) {
				if (value == null)
					return;
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	public void removeKey(String path) {
		set(path, null);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

}
