/*
 * Makes each joining player, unless exempted, load the plugin's texture pack before moving. On
 * join the player's name goes into the plugin's shared checks map as false, and a TextureSender is
 * scheduled to push the pack URL. After that, any move that changes position kicks a player whose
 * entry is still false. Both handlers touch the map only after spinning until the plugin's
 * checklocked flag reads false, then set it around their access.
 */
package me.myles.forcetexture;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class FTListener implements Listener {
	ForceTexture ft = null;
	
	public FTListener(ForceTexture f) {
		ft = f;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void handleJoin(PlayerJoinEvent event) {
		// Exempted players return before any map entry is made, so the move handler's containsKey
		// test never matches them and they are never kicked.
		if(event.getPlayer().isOp() && ft.opoverride) { System.out.println("1"); return; }
		if(event.getPlayer().hasPermission("forcetexture.override") && ft.permoverride) { System.out.println("2"); return; }
		boolean done = false;
		while (!done) {
			if (!ft.checklocked) {
				ft.checklocked = true;
				// A false entry marks the pack as not yet confirmed; the move handler kicks only
				// while it stays false.
				ft.checks.put(event.getPlayer().getName(), false);
				ft.checklocked = false;
				done = true;
				// The one-tick delay sends the packet on a later server tick; ip and port are read
				// now, so a later change to them does not affect this send.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(ft, new TextureSender(event.getPlayer(), ft.ip, ft.port), 1);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void handleMove(PlayerMoveEvent event) {
		// Only a change in x, y or z continues, so turning the head in place never triggers a
		// kick.
		if(event.getFrom().getX() == event.getTo().getX() && event.getFrom().getY() == event.getTo().getY() && event.getFrom().getZ() == event.getTo().getZ()) { return; }
		if(ft.checks.containsKey(event.getPlayer().getName())) {
			boolean done = false;
			while (!done) {
				if (!ft.checklocked) {
					ft.checklocked = true;
					if(!ft.checks.get(event.getPlayer().getName())) {
						event.getPlayer().kickPlayer("You Are Required to Use Our Texture Pack before playing!");
					}
					ft.checklocked = false;
					done = true;
				}
			}
		}
	}
}
