/*
 * Plugin entry point that reads the config, starts a Webserver thread to serve the pack, waits
 * until that thread has bound serverSocket, then registers FTListener. With no custom host
 * configured, it picks the address players will be sent by probing its own /ping endpoint at an
 * external address, the local address and then localhost. The checks map and checklocked flag are
 * state shared with the listener, and ip and port are read by each TextureSender at schedule time.
 * The reload command runs onDisable before onEnable so the old socket is closed before the port is
 * bound again.
 */
package me.myles.forcetexture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ForceTexture extends JavaPlugin {

	/**
	 * Assigned by the Webserver thread, not here; onEnable polls it to know when the bind is done.
	 */
	ServerSocket serverSocket = null;
	Webserver ws = null;
	String ip = "";
	/**
	 * Kept when the configured listen-port is below 1024, so a config value of 80 leaves the port
	 * at 5000, or at its previous value after a reload.
	 */
	int port = 5000;
	String filename = "texturepack.zip";
	/**
	 * Keyed by player name: false after join, and the move handler kicks while it stays false.
	 */
	public HashMap<String, Boolean> checks = new HashMap<String, Boolean>();
	/**
	 * Hand-rolled lock flag; whoever reads it as false sets it true, touches checks, then clears
	 * it.
	 */
	public boolean checklocked = false;
	public boolean opoverride = false;
	public boolean permoverride = false;

	/**
	 * Returns true only when a server at that address on the configured port answers GET /ping
	 * with status 222; any IOException, such as a refused connection, gives false.
	 */
	public boolean checkServer(String ip) {
		try {
			URL u = new URL("http://" + ip + ":" + this.port + "/ping");
			HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("GET");
			huc.connect();
			if (huc.getResponseCode() == 222) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Takes only the first line of the lookup response as the address; any exception yields an
	 * empty string.
	 */
	public String getExternalIP() {
		String i = "";
		try {
			URL whatismyip = new URL("http://automation.whatismyip.com/n09230945.asp");
			BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
			i = in.readLine();
			in.close();
			return i;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onEnable() {
		if (!initConfig()) {
			this.getLogger().info("Plugin disabled from config.");
			return;
		} else {
			this.getLogger().info("Enabled");
		}

		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
		}
		File ftf = new File(this.filename);
		if(!ftf.isFile()) {
			this.getLogger().info("WARNING: " + this.filename + " is Missing from your server directory, It is required. Otherwise users will be handed 404 errors!");
		}
		// The server has to be bound before the probes below, which ping it.
		this.ws = new Webserver(this);
		this.ws.start();
		// Also ends when the thread dies, as it does when binding fails, so onEnable does not wait
		// forever in that case.
		while (this.ws.isAlive() && (this.serverSocket == null || this.serverSocket.isClosed())) {
		}
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new FTListener(this), this);
		// Probes run only without a custom-host, in order: external lookup, then local address,
		// then localhost. The first that answers its own ping wins.
		if (this.ip == "") {
			String i = this.getExternalIP();
			// The external address is accepted only if this server can reach its own web server
			// through it.
			if (i != "" && this.checkServer(i)) {
				this.getLogger().info("Got IP: " + i);
				this.getLogger().info(
						"Warning: It is recommended that you port forward 5000 as only users on your Local Network can access your texture pack!");
				this.ip = i;
				return;
			}
			try {
				// Falls through to the localhost probe if the local host name cannot be resolved.
				if (this.checkServer(InetAddress.getLocalHost().getHostAddress())) {
					this.getLogger().info("Got IP: " + InetAddress.getLocalHost().getHostAddress());
					this.getLogger().info(
							"Warning: It is recommended that you port forward 5000 as only users on your Local Network can access your texture pack!");
					this.ip = InetAddress.getLocalHost().getHostAddress();
					return;
				}
			} catch (UnknownHostException e) {
			}
			if (this.checkServer("localhost")) {
				this.getLogger().info("Got IP: localhost");
				this.getLogger()
						.info("Warning: It is recommended that you port forward 5000 as other users cannot access your texture pack!");
				this.ip = "localhost";
				return;
			}
		}
	}

	@Override
	public void onDisable() {
		try {
			// Nothing was started when the plugin is disabled from config
			if (this.ws != null) {
				this.ws.interrupt();
				// Clearing running stops the accept loop, but only once a blocked accept returns;
				// closing the socket below makes that accept throw.
				this.ws.running = false;
				this.ws = null;
			}
			if (this.serverSocket != null) {
				this.serverSocket.close();
			}
		} catch (IOException e) {
		}
		this.getLogger().info("Disabled");
	}

	/**
	 * Copies default keys into the saved config and rereads it before reading values. Port and
	 * custom host are applied even when enabled is false, but the override flags, update check and
	 * pack filename are skipped in that case, and false is returned so onEnable stops early.
	 */
	public boolean initConfig() {
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		this.reloadConfig();

		int temp_port = this.getConfig().getInt("listen-port");
		String temp_ip = this.getConfig().getString("custom-host");
		boolean temp_enabled = this.getConfig().getBoolean("enabled");
		boolean temp_opoverride = this.getConfig().getBoolean("op-override");
		boolean temp_permissionoverride = this.getConfig().getBoolean("permission-override");
		String temp_texturepack = this.getConfig().getString("texture-pack");
		boolean temp_showupdates = this.getConfig().getBoolean("show-update");

		if (temp_port < 1024) {
			this.getLogger().info("Port must be over 1024, Defaulting to 5000");
		} else {
			this.port = temp_port;
		}
		if (!temp_ip.equals("")) {
			this.ip = temp_ip;
		}
		if (!temp_enabled) {
			return false;
		}
		this.opoverride = temp_opoverride;
		this.permoverride = temp_permissionoverride;
		if (temp_showupdates) {
			checkUpdates();
		}
		// An empty texture-pack value keeps the current filename, which starts as texturepack.zip.
		if (!temp_texturepack.equals("")) {
			this.filename = temp_texturepack;
		}
		return true;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Console senders may always reload; players need the forcetexture.reload permission or
		// op. Any subcommand other than reload is accepted silently.
		if (cmd.getName().equalsIgnoreCase("forcetexture")) {
			if (args.length == 0) {
				sender.sendMessage("ForceTexture - v" + this.getDescription().getVersion());
				return true;
			}
			if (args[0].equalsIgnoreCase("reload")) {
				if (!(sender instanceof Player)) {
					sender.sendMessage("[ForceTexture] Reloading!");
					this.reloadConfig();
					this.onDisable();
					this.onEnable();
					sender.sendMessage("[ForceTexture] Complete");
				} else {
					Player p = (Player) sender;
					if (p.hasPermission("forcetexture.reload") || p.isOp()) {
						p.sendMessage("[ForceTexture] Reloading!");
						this.reloadConfig();
						this.onDisable();
						this.onEnable();
						p.sendMessage("[ForceTexture] Complete");
					} else {
						p.sendMessage("[ForceTexture] Access Denied");
						return true;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the first line of the remote file with the plugin version and logs only when both
	 * are present and differ; a failed fetch leaves the text empty and logs nothing.
	 */
	public void checkUpdates() {
		String i = "";
		try {
			URL updatecheck = new URL("http://updates.example/ft.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(updatecheck.openStream()));
			i = in.readLine();
			in.close();
		} catch (Exception e) {
		}
		if(i != null && !i.isEmpty()) {
			if(!i.equals(this.getDescription().getVersion())) {
				this.getLogger().info("Update Avaliable v" + i + ". Download from http://dev.bukkit.org/server-mods/force-texture/");
			}
		}
	}

}
