// Stand-in for the game server's plugin API: only the members that the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
