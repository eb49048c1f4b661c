/*
 * Answers one HTTP/1.0 request per socket, then closes it: /ping gets status 222, /texturepack.zip
 * streams the file named by ft.filename if it exists, and any other path gets 404. After the pack
 * is copied, each online player with the client's IP is marked true in ft.checks. Each put is made
 * only after looping until ft.checklocked is false, and checklocked is set true around it.
 */
package me.myles.forcetexture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Answers /ping with 222 and /texturepack.zip with the pack, marking the client's players done.
 */
public class WebHandler extends Thread {
	public Socket connected = null;
	public ForceTexture ft = null;

	public WebHandler(Socket s, Webserver w) {
		this.connected = s;
		this.ft = w.ft;
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(this.connected.getInputStream()));
			String[] request = in.readLine().split(" ");
			OutputStream out = this.connected.getOutputStream();
			File pack = new File(this.ft.filename);
			if (request[1].equals("/ping")) {
				out.write("HTTP/1.0 222 OK\r\n\r\n".getBytes());
			} else if (request[1].equals("/texturepack.zip") && pack.isFile()) {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + pack.length() + "\r\n\r\n").getBytes());
				Files.copy(pack.toPath(), out);
				for (Player p : Bukkit.getServer().getOnlinePlayers()) {
					if (p.getAddress().getAddress().equals(this.connected.getInetAddress())) {
						boolean done = false;
						while (!done) {
							if (!ft.checklocked) {
								ft.checklocked = true;
								ft.checks.put(p.getName(), true);
								ft.checklocked = false;
								done = true;
							}
						}
					}
				}
			} else {
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
			}
			this.connected.close();
		} catch (IOException e) {
		}
	}
}
