/*
 * Sends one player a custom payload on channel MC|TPack. The payload holds the pack URL built from
 * the given ip and port with the fixed name texturepack.zip, then a NUL character and the text 16.
 */
package me.myles.forcetexture;

import net.minecraft.server.Packet250CustomPayload;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

class TextureSender implements Runnable {
		public Player p;
		public String ip;
		public int port;

		public TextureSender(Player p, String ip, int port) {
			this.p = p;
			this.ip = ip;
			this.port = port;
		}
		
		@Override
		public void run() {
			((CraftPlayer) p).getHandle().netServerHandler
			.sendPacket(new Packet250CustomPayload("MC|TPack", ("http://" + this.ip + ":" + this.port + "/texturepack.zip\0" + 16).getBytes()));
			
		}
	}
