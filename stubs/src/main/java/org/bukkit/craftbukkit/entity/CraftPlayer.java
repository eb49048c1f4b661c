// Stand-in for CraftBukkit: a player who came online from the console.
package org.bukkit.craftbukkit.entity;

import java.net.InetSocketAddress;
import java.util.List;

import net.minecraft.server.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
	final String name;
	final InetSocketAddress address;
	final List<String> flags;
	final EntityPlayer handle = new EntityPlayer();
	public Location location = new Location(0, 0, 0);

	public CraftPlayer(String name, String address, List<String> flags) {
		this.name = name;
		this.address = new InetSocketAddress(address, 0);
		this.flags = flags;
		// Packets are printed as name, tag and data, with NUL shown as \0, instead of being sent
		// to a client.
		handle.netServerHandler = packet -> System.out.println(name + " <- " + packet.tag + " " + new String(packet.data).replace("\0", "\\0"));
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return flags.contains("op");
	}

	public boolean hasPermission(String permission) {
		return flags.contains(permission);
	}

	public void kickPlayer(String message) {
		System.out.println(name + " was kicked: " + message);
		Bukkit.getServer().players.remove(name);
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void sendMessage(String message) {
		System.out.println(name + ": " + message);
	}
}
