/*
 * Rewrites each proxy ping response from the plugin's Config fields, optionally rereading the file
 * first so edits show without a restart. Each section, namely the MOTD, version, favicon and
 * player sample, is applied only when its own flag is set.
 */
package me.welnonor.gbungeemotd.listener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import me.welnonor.gbungeemotd.GBungeeMotd;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyPingListener implements Listener {

    private GBungeeMotd plugin;

    public ProxyPingListener(GBungeeMotd plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void proxyPingListener(ProxyPingEvent e) {
        ServerPing ping = e.getResponse();

        // With liveEdit on, the file is reread on every ping before any setting is used.
        if (plugin.config.liveEdit) {
            plugin.config.reloadConfig();
        }

        if (plugin.config.changeMotd) {
            // The newline splits the description into the two MOTD lines.
            ping.setDescription(plugin.config.line1 + '\n' + plugin.config.line2);
        }

        if (plugin.config.fakeVersion) {
            ping.setVersion(new ServerPing.Protocol(plugin.config.version, 2));
        }

        if (plugin.config.changeFavicon) {
            BufferedImage img = null;

            try {
                // The name is resolved inside the data folder, so the default "favicon.png" reads
                // the copy made by Config.
                img = ImageIO.read(new File(plugin.getDataFolder() + "/" + plugin.config.favicon));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Keep the current favicon if the image could not be read.
            if (img != null) {
                ping.setFavicon(Favicon.create(img));
            }
        }

        if (plugin.config.changePingLines) {
            List<String> lines = plugin.config.pingLines;
            // Each configured line becomes one hover entry with an empty id, and an empty list
            // gives an empty sample.
            ServerPing.PlayerInfo[] sample = new ServerPing.PlayerInfo[lines.size()];
            for (int i = 0; i < sample.length; i++) {
                sample[i] = new ServerPing.PlayerInfo(lines.get(i), "");
            }
            ping.getPlayers().setSample(sample);
        }
        e.setResponse(ping);
    }
}
