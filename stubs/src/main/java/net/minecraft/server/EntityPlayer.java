// Stand-in for the Minecraft server.
package net.minecraft.server;

public class EntityPlayer {
	public NetServerHandler netServerHandler;
}
