// Stand-in for the game server's plugin API: only the members that the plug-in calls.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
