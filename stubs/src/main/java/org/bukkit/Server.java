// Stand-in for the Minecraft server: loads plugins/, then runs console lines and tasks in turn.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server implements PluginManager {
	public final Map<String, CraftPlayer> players = new ConcurrentHashMap<String, CraftPlayer>();
	final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	final List<Listener> listeners = new ArrayList<Listener>();
	final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();

	public Server() {
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		File folder = new File("plugins");
		folder.mkdirs();
		for (File jar : folder.listFiles()) {
			if (jar.getName().endsWith(".jar")) {
				server.load(jar.toURI().toURL(), folder);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.console(line == null ? "stop" : line));
		System.exit(0);
	}

	public void load(URL jar, File folder) throws Exception {
		main.submit(() -> {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar }, getClass().getClassLoader());
			PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.yaml.get("main")).getConstructor().newInstance();
			plugin.init(description, new File(folder, description.getName()));
			plugins.add(plugin);
			plugin.onEnable();
			return plugin;
		}).get();
	}

	public boolean console(String line) throws InterruptedException {
		try {
			return main.submit(() -> run(line.trim().split(" +"))).get();
		} catch (ExecutionException e) {
			e.getCause().printStackTrace();
			return true;
		}
	}

	boolean run(String[] a) throws Exception {
		CraftPlayer p = a.length > 1 ? players.get(a[1]) : null;
		switch (a[0]) {
		case "join":
			p = new CraftPlayer(a[1], a[2], Arrays.asList(a).subList(3, a.length));
			players.put(a[1], p);
			callEvent(new PlayerJoinEvent(p));
			break;
		case "move":
			Location to = new Location(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
			callEvent(new PlayerMoveEvent(p, p.location, to));
			p.location = to;
			break;
		case "as":
			command(p, Arrays.copyOfRange(a, 2, a.length));
			break;
		case "stop":
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			return false;
		default:
			command(System.out::println, a);
		}
		return true;
	}

	void callEvent(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method m : listener.getClass().getMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					m.invoke(listener, event);
				}
			}
		}
	}

	/**
	 * The first plugin listing the command handles it, and a false return is dropped, where Bukkit
	 * would show the command's usage text.
	 */
	void command(CommandSender sender, String[] line) {
		for (JavaPlugin plugin : plugins) {
			if (((Map<?, ?>) plugin.getDescription().yaml.get("commands")).containsKey(line[0])) {
				plugin.onCommand(sender, new Command(line[0]), line[0], Arrays.copyOfRange(line, 1, line.length));
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	/**
	 * The plugin argument is ignored, while Bukkit ties listeners to their plugin.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public Server getScheduler() {
		return this;
	}

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long ticks) {
		main.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}
}
