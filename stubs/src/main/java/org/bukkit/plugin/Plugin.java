// Stand-in for the game server's plugin API: only the members that the plug-in calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
	Logger getLogger();
}
