/*
 * Integration tests that run the stub proxy as a separate JVM in a temporary folder, with the
 * built plugin jar in its plugins folder and, optionally, a prepared config.yml. Each test then
 * drives the stub through its stdin, where every newline asks for one server-list ping, and reads
 * the printed answer back from stdout. start sets the shared proxy, answers and data fields that
 * ping, write and stop rely on, so each test calls it first. Configs are built from OFF with
 * chosen switches flipped by on, and the asserts compare the printed motd, version, favicon and
 * sample.
 */
package me.welnonor.gbungeemotd;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.Favicon;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

// Each test runs the built jar in stubs/ProxyStandIn.java and pings it.
public class GBungeeMotdIT {

    // Every switch off; a test turns on those it needs.
    private static final String OFF = "liveEdit: false\nmotd: {changeMotd: false, line1: '&aHello', line2: '&7World'}\n"
            + "version: {fakeVersion: false, version: '&cOld'}\nfavicon: {changeFavicon: false, favicon: icon.png}\n"
            + "pingLines: {changePingLines: false, pingLines: ['&eOne', Two]}\n";
    /**
     * What the stub prints for the ping that main builds when no switch changes anything. The
     * tests compare whole answers against it.
     */
    private static final String PROXY_ANSWER = "motd: §fAnother Bungee server\nversion: BungeeCord 1.21 (protocol 767)\n"
            + "favicon: none\nplayers: 3/100 sample: \n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process proxy;
    private BufferedReader answers;
    private File data;

    // Starts the stand-in with the jar in plugins/ and, unless null, this config.yml.
    private void start(String config) throws IOException {
        File plugins = new File(folder.getRoot(), "plugins");
        data = new File(plugins, "GBungeeMotd");
        plugins.mkdir();
        Files.copy(Paths.get("target/GBungeeMotd.jar"), plugins.toPath().resolve("GBungeeMotd.jar"), StandardCopyOption.REPLACE_EXISTING);
        if (config != null) {
            data.mkdir();
            write(config);
        }
        // Launches the stub's source file directly with this test's own JVM, using the class path
        // stored in target/classpath.txt. The working directory is the temporary folder, so the
        // stub's relative plugins folder resolves inside it.
        proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", read("target/classpath.txt"), new File("stubs/ProxyStandIn.java").getAbsolutePath())
                .directory(folder.getRoot()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        answers = new BufferedReader(new InputStreamReader(proxy.getInputStream(), UTF_8));
    }

    /**
     * Switches are flipped by plain text replacement. For example, on("changeMotd") turns
     * "changeMotd: false" into "changeMotd: true" and leaves every other switch off. A name that
     * is not in OFF changes nothing.
     */
    private static String on(String... switches) {
        String config = OFF;
        for (String name : switches) {
            config = config.replace(name + ": false", name + ": true");
        }
        return config;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
    }

    private void write(String config) throws IOException {
        Files.write(new File(data, "config.yml").toPath(), config.getBytes(UTF_8));
    }

    // Types one ping and returns the answer, which ends with the players line.
    private String ping() throws IOException {
        // One newline makes the stub build and answer one ping. The flush sends the byte now
        // instead of leaving it in the stream's buffer.
        proxy.getOutputStream().write('\n');
        proxy.getOutputStream().flush();
        String answer = "";
        String line;
        do {
            line = answers.readLine();
            answer += line + "\n";
        } while (!line.startsWith("players: "));
        return answer;
    }

    @After
    public void stop() {
        proxy.destroy();
    }

    @Test
    public void firstStartCopiesDefaultsAndKeepsAnExistingConfig() throws Exception {
        start(null);
        assertTrue(ping().contains("motd: §f§aWelcome to the network\n§7Come and play\n"));
        assertEquals(read("src/main/resources/config.yml"), read(data + "/config.yml"));
        assertTrue(new File(data, "favicon.png").isFile());
        // Closing stdin ends the stub's read loop. waitFor lets that process exit before the
        // second start replaces proxy and answers in the same folder.
        proxy.getOutputStream().close();
        proxy.waitFor();

        // Restarted with every switch off: the proxy's answer comes back unchanged.
        start(OFF);
        // With every switch off the answer must match the stub's own answer exactly, and the
        // config already present must be left as written.
        assertEquals(PROXY_ANSWER, ping());
        assertEquals(OFF, read(data + "/config.yml"));
    }

    @Test
    public void motdLinesBecomeTheDescription() throws Exception {
        start(on("changeMotd"));
        assertTrue(ping().startsWith("motd: §f§aHello\n§7World\nversion: BungeeCord"));
    }

    @Test
    public void fakeVersionReplacesTheVersionWithProtocolTwo() throws Exception {
        start(on("fakeVersion"));
        // The version name comes from the config, and the protocol 767 is expected to become 2.
        assertTrue(ping().contains("\nversion: §cOld (protocol 2)\n"));
    }

    @Test
    public void faviconIsReadFromTheDataFolder() throws Exception {
        start(on("changeFavicon"));
        BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        icon.setRGB(5, 7, 0xff0000);
        // The image is written only after start, so this passes only if the favicon file is read
        // when the ping arrives.
        ImageIO.write(icon, "png", new File(data, "icon.png"));
        assertTrue(ping().contains("\nfavicon: " + Favicon.create(icon).getEncoded() + "\n"));

        new File(data, "icon.png").delete();
        // Once the file is gone, no favicon is expected and the answer falls back to the proxy's
        // own.
        assertEquals(PROXY_ANSWER, ping());
    }

    @Test
    public void pingLinesBecomeTheSampleInOrder() throws Exception {
        // An empty pingLines list is expected to give an empty sample.
        start(on("liveEdit", "changePingLines").replace("['&eOne', Two]", "[]"));
        assertTrue(ping().endsWith("\nplayers: 3/100 sample: \n"));

        // Pings at once all see the whole list.
        write(on("liveEdit", "changePingLines"));
        // Queues 200 newlines in one write, so the stub starts 200 ping threads close together.
        // Each ping() below sends one more, so 400 pings run, and the loop reads only the first
        // 200 answers.
        proxy.getOutputStream().write(new String(new char[200]).replace('\0', '\n').getBytes());
        for (int i = 0; i < 200; i++) {
            // Every answer must list both lines in order, which depends on the rewritten config
            // being reread with liveEdit on.
            assertTrue(ping().endsWith(" [§eOne][Two]\n"));
        }
        proxy.getOutputStream().close();
        proxy.waitFor();
    }

    @Test
    public void liveEditRereadsTheConfigOnEachPingOnlyWhenOn() throws Exception {
        start(on("liveEdit", "changeMotd"));
        assertTrue(ping().startsWith("motd: §f§aHello\n"));

        // liveEdit is left out of this call, so the rewritten file turns it off. This ping still
        // rereads the file because the loaded config had it on.
        write(on("changeMotd").replace("Hello", "Again"));
        assertTrue(ping().startsWith("motd: §f§aAgain\n"));

        // liveEdit is off now, so this edit waits for a restart.
        write(on("changeMotd").replace("Hello", "Later"));
        assertTrue(ping().startsWith("motd: §f§aAgain\n"));
    }
}
