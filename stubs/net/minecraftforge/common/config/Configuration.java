// Stand-in for Forge: only what the mod calls, so that it compiles and runs without Minecraft.
// The file holds one "category.key=value" line a setting, each after its "# comment" line.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {

    private final File file;
    private final Map<String, String> loaded = new HashMap<>();
    private final Map<String, Property> properties = new LinkedHashMap<>();

    /**
     * Unlike Forge, whose constructor already reads the file, this stub reads nothing until load()
     * is called, so a get() made before load() keeps the default even when the file holds a value.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public void load() {
        loaded.clear();
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    loaded.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        String name = category + "." + key;
        Property prop = properties.get(name);
        if (prop == null) {
            prop = new Property(loaded.containsKey(name) ? loaded.get(name) : defaultValue, comment);
            properties.put(name, prop);
        }
        return prop;
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        return get(category, key, String.valueOf(defaultValue), comment);
    }

    public synchronized void save() {
        File dir = file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (Map.Entry<String, Property> e : properties.entrySet()) {
                out.println("# " + e.getValue().comment);
                out.println(e.getKey() + "=" + e.getValue().getString());
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
