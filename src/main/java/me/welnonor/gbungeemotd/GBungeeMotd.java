/*
 * Plugin entry point that loads config.yml into the shared config field before registering the
 * ping listener, which reads its settings through that field.
 */
package me.welnonor.gbungeemotd;

import me.welnonor.gbungeemotd.listener.ProxyPingListener;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class GBungeeMotd extends Plugin {

    public Config config;

    @Override
    public void onEnable() {
        config = new Config(this, "config.yml");
        ProxyServer.getInstance().getPluginManager().registerListener(this, new ProxyPingListener(this));
    }

    @Override
    public void onDisable() {}
}
