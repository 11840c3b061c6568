/*
 * Loads a YAML settings file from the plugin's data folder and copies its values into public
 * fields that ping handling reads. If the file or a default favicon.png is missing, it is first
 * seeded from the bundled resource of the same name. loadConfig parses the file and then calls
 * updateSettings, which copies each key into a field and turns & into §. reloadConfig repeats this
 * so edits can take effect live.
 */
package me.welnonor.gbungeemotd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config {

    private GBungeeMotd plugin;
    String configName;

    Configuration configuration;
    File file;
    File faviconFile;

    /**
     * These fields are filled only by updateSettings, so they change only when a load succeeds,
     * and saveConfig never writes them back.
     */
    public boolean liveEdit;
    public boolean changeMotd;
    public String line1;
    public String line2;
    public boolean fakeVersion;
    public String version;
    public boolean changeFavicon;
    public String favicon;
    public boolean changePingLines;
    public List<String> pingLines;

    public Config(GBungeeMotd plugin, String configName) {
        this.plugin = plugin;
        this.configName = configName;
        loadConfig();
    }

    public void loadConfig() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdir();
        }

        // The bundled default is copied only once, and an existing file, edited or not, is never
        // overwritten.
        file = new File(plugin.getDataFolder(), configName);

        if (!file.exists()) {
            try (InputStream in = plugin.getResourceAsStream(configName)) {
                Files.copy(in, file.toPath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        try {
            // If this load fails, the settings keep their old values.
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), configName));
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            return;
        }

        updateSettings();

        // This runs only after a successful load, and an existing favicon.png is left as it is.
        faviconFile = new File(plugin.getDataFolder(), "favicon.png");

        if (!faviconFile.exists()) {
            try (InputStream in = plugin.getResourceAsStream("favicon.png")) {
                Files.copy(in, faviconFile.toPath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    public void saveConfig() {
        try {
            // This writes the parsed configuration, not the public fields, so a change made only
            // to a field is not saved.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, new File(plugin.getDataFolder(), configName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Configuration getConfig() {
        return configuration;
    }

    /**
     * Synchronized, so one ping cannot clear configuration under another.
     */
    public synchronized void reloadConfig() {
        configuration = null;

        loadConfig();
    }

    // Nice little replacement for the colored string.
    public String getColordString(String path) {
        // Every & is replaced, so "&aHi" becomes "§aHi", and a literal & in the text becomes § as
        // well.
        return configuration.getString(path).replaceAll("&", "§");
    }

    // Update settings.

    public void updateSettings() {
        liveEdit = getConfig().getBoolean("liveEdit");
        changeMotd = getConfig().getBoolean("motd.changeMotd");
        line1 = getColordString("motd.line1");
        line2 = getColordString("motd.line2");
        fakeVersion = getConfig().getBoolean("version.fakeVersion");
        version = getColordString("version.version");
        changeFavicon = getConfig().getBoolean("favicon.changeFavicon");
        favicon = getColordString("favicon.favicon");
        changePingLines = getConfig().getBoolean("pingLines.changePingLines");
        // The list is built locally and assigned once it is complete, so the field goes straight
        // from the old list to the new one.
        List<String> lines = new ArrayList<>();

        for (String line : getConfig().getStringList("pingLines.pingLines")) {
            lines.add(line.replaceAll("&", "§"));
        }
        pingLines = lines;
    }
}
