// Stand-in for the BungeeCord proxy, not the proxy itself: it loads plugins/*.jar and answers a
// server-list ping for each line of input. Run: java -cp <API class path> stubs/ProxyStandIn.java

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.*;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ProxyStandIn extends ProxyServer {

    private final Logger logger = Logger.getLogger("Proxy");
    private final File pluginsFolder = new File("plugins");
    private final PluginManager pluginManager = new PluginManager(this);
    // § colour codes print whatever the locale.
    private static final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        ProxyStandIn proxy = new ProxyStandIn();
        ProxyServer.setInstance(proxy);
        PluginManager manager = proxy.getPluginManager();
        proxy.getPluginsFolder().mkdirs();
        manager.detectPlugins(proxy.getPluginsFolder());
        manager.loadPlugins();
        manager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
            // The proxy's own answer, before the plug-ins change it.
            ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord 1.21", 767),
                    new ServerPing.Players(100, 3, null), new TextComponent("Another Bungee server"), null);
            // A thread a ping, as on the proxy.
            new Thread(() -> manager.callEvent(new ProxyPingEvent(null, ping, (event, error) -> print(event.getResponse())))).start();
        }
    }

    static void print(ServerPing ping) {
        String names = "";
        if (ping.getPlayers().getSample() != null) {
            for (ServerPing.PlayerInfo player : ping.getPlayers().getSample()) {
                names += "[" + player.getName() + "]";
            }
        }
        out.printf("motd: %s%nversion: %s (protocol %d)%nfavicon: %s%nplayers: %d/%d sample: %s%n", ping.getDescriptionComponent().toLegacyText(),
                ping.getVersion().getName(), ping.getVersion().getProtocol(), ping.getFaviconObject() == null ? "none" : ping.getFaviconObject().getEncoded(),
                ping.getPlayers().getOnline(), ping.getPlayers().getMax(), names);
    }

    @Override public Logger getLogger() { return logger; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public PluginManager getPluginManager() { return pluginManager; }

    // Nothing here uses the other members.
    @Override public String getName() { return null; }
    @Override public String getVersion() { return null; }
    @Override public String getTranslation(String name, Object... args) { return null; }
    /**
     * Gives null in this stub, whereas the proxy returns the collection of connected players.
     */
    @Override public Collection<ProxiedPlayer> getPlayers() { return null; }
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) {}
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) {}
    @Override public void stop() {}
    @Override public void stop(String reason) {}
    @Override public void registerChannel(String channel) {}
    @Override public void unregisterChannel(String channel) {}
    @Override public Collection<String> getChannels() { return null; }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public CommandSender getConsole() { return null; }
    /**
     * Gives null in this stub, whereas the proxy returns a working scheduler.
     */
    @Override public TaskScheduler getScheduler() { return null; }
    /**
     * Always 0 in this stub, even though each ping reports 3 online. The proxy returns its real
     * player count.
     */
    @Override public int getOnlineCount() { return 0; }
    @Override public void broadcast(String message) {}
    @Override public void broadcast(BaseComponent... message) {}
    @Override public void broadcast(BaseComponent message) {}
    @Override public Collection<String> getDisabledCommands() { return null; }
    @Override public ProxyConfig getConfig() { return null; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
