// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

/**
 * Unlike Bukkit's Player, this stub extends only CommandSender and declares just these five
 * methods.
 */
public interface Player extends CommandSender {
	String getName();

	boolean isOp();

	boolean hasPermission(String permission);

	void kickPlayer(String message);

	InetSocketAddress getAddress();
}
