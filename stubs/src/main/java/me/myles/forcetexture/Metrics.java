// Stand-in for the stats service behind Metrics: nothing is sent.
package me.myles.forcetexture;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public void start() {
	}
}
