// Stand-in for the Minecraft server.
package net.minecraft.server;

public interface NetServerHandler {
	void sendPacket(Packet250CustomPayload packet);
}
