// Stand-in for the Minecraft server.
package net.minecraft.server;

public class Packet250CustomPayload {
	public String tag;
	public byte[] data;

	public Packet250CustomPayload(String tag, byte[] data) {
		this.tag = tag;
		this.data = data;
	}
}
