/*
 * Runs the plugin compiled to target/classes inside the stub Server and checks it through console
 * lines and real sockets. Each test writes config.yml with its own ports, loads the plugin with
 * start(), and asserts on HTTP replies. Other tests check text that the stub server, its players
 * and the plugin logger printed to System.out. stop() sends the console stop after every test so
 * onDisable runs.
 */
package me.myles.forcetexture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

public class ForceTextureTest {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	File config;

	{
		// This is set per instance, and JUnit makes a new instance for each test, so the buffer
		// holds only the current test's output.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void stop() throws Exception {
		console("stop");
	}

	void start(String name, int port, String settings) throws Exception {
		File folder = new File("target/test-plugins/" + name);
		config = new File(folder, "ForceTexture/config.yml");
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), "custom-host: 127.0.0.1\nshow-update: false\nlisten-port: " + port + "\n" + settings);
		server = new Server();
		server.load(new File("target/classes").toURI().toURL(), folder);
	}

	void console(String... lines) throws Exception {
		for (String line : lines) {
			server.console(line);
		}
	}

	void printed(boolean expected, String text) {
		assertEquals(out.toString(), expected, out.toString().contains(text));
	}

	static String get(String from, int port, String path) throws Exception {
		Thread.sleep(200);
		try (Socket s = new Socket("127.0.0.1", port, InetAddress.getByName(from), 0)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes());
			return new String(s.getInputStream().readAllBytes());
		}
	}

	static void status(String status, int port, String path) throws Exception {
		// Twelve characters are the nine of "HTTP/1.0 " plus the three-digit status, e.g.
		// "HTTP/1.0 404".
		assertEquals("HTTP/1.0 " + status, get("127.0.0.1", port, path).substring(0, 12));
	}

	@Test
	public void enableWritesDefaultsAndAnswersPing() throws Exception {
		start("enable", 5101, "");
		assertEquals(7, ((Map<?, ?>) new Yaml().load(Files.readString(config.toPath()))).size());
		status("222", 5101, "/ping");
	}

	@Test
	public void configRefusesDisabledAndLowPort() throws Exception {
		start("disabled", 5102, "enabled: false\n");
		printed(true, "[ForceTexture] Plugin disabled from config.");
		assertThrows(ConnectException.class, () -> get("127.0.0.1", 5102, "/ping"));
		console("stop");
		// A listen-port of 80 is expected to be moved to 5000, so the ping goes there.
		start("low-port", 80, "");
		status("222", 5000, "/ping");
	}

	@Test
	public void commandPrintsVersion() throws Exception {
		start("version", 5103, "");
		console("forcetexture");
		printed(true, "ForceTexture - v1.0");
	}

	@Test
	public void reloadNeedsConsoleOrPermission() throws Exception {
		start("reload", 5104, "");
		// The file now names 5105, yet the server must stay on 5104 because P lacks the right to
		// reload.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("5104", "5105"));
		console("join P 127.0.0.2", "as P forcetexture reload");
		printed(true, "P: [ForceTexture] Access Denied");
		status("222", 5104, "/ping");
		// With 5105 held, the reload cannot bind, and afterwards no Webserver thread may be left
		// running.
		try (ServerSocket busy = new ServerSocket(5105)) {
			console("forcetexture reload");
			Thread.sleep(200);
		}
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Webserver));
		console("forcetexture reload");
		status("222", 5105, "/ping");
	}

	@Test
	public void stopClosesPort() throws Exception {
		start("stop", 5106, "");
		status("222", 5106, "/ping");
		console("stop");
		assertThrows(ConnectException.class, () -> get("127.0.0.1", 5106, "/ping"));
	}

	@Test
	public void joinSendsPackUnlessOverridden() throws Exception {
		start("join", 5107, "op-override: true\npermission-override: true\n");
		console("join A 127.0.0.2", "join O 127.0.0.2 op", "join Q 127.0.0.2 forcetexture.override");
		Thread.sleep(300);
		printed(true, "A <- MC|TPack http://127.0.0.1:5107/texturepack.zip\\016");
		// O is an op and Q has forcetexture.override, so with both overrides on neither gets a
		// packet.
		printed(false, "O <- ");
		printed(false, "Q <- ");
	}

	@Test
	public void fetchedPackLetsPlayerMove() throws Exception {
		Files.writeString(new File("target/pack.zip").toPath(), "PK\r\n\r\npack");
		start("fetch", 5108, "texture-pack: target/pack.zip\n");
		console("join A 127.0.0.2", "join B 127.0.0.3");
		// The body after the first blank line must equal the file, whose own bytes also contain CR
		// LF CR LF, hence the split limit of 2.
		assertEquals("PK\r\n\r\npack", get("127.0.0.2", 5108, "/texturepack.zip").split("\r\n\r\n", 2)[1]);
		console("move B 0 0 0", "move A 1 0 0");
		printed(false, "kicked");
		console("move B 1 0 0");
		printed(true, "B was kicked: You Are Required to Use Our Texture Pack before playing!");
	}

	@Test
	public void missingPackGives404() throws Exception {
		start("missing", 5109, "");
		status("404", 5109, "/texturepack.zip");
	}
}
