/*
 * Background thread that binds the plugin's serverSocket on the configured port with a backlog of
 * 10, then passes each accepted connection to a new WebHandler thread until running is cleared.
 * onEnable polls the socket field, and onDisable stops the thread.
 */
package me.myles.forcetexture;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class Webserver extends Thread {
	public ForceTexture ft = null;
	public boolean running = true;

	public Webserver(ForceTexture f) {
		this.ft = f;
	}

	@Override
	public void run() {
		try {
			// On either failure the thread ends with serverSocket left null, which also ends
			// onEnable's wait, because the thread is no longer alive.
			this.ft.serverSocket = new ServerSocket(this.ft.port, 10, InetAddress.getByName("0"));
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		while (this.running) {
			Socket connected = null;
			try {
				connected = this.ft.serverSocket.accept();
				new WebHandler(connected, this).start();
			} catch (IOException e) {
			}

		}
	}
}
