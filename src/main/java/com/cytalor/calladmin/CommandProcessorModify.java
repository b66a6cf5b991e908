/*
 * Handles a four-argument command (user, password, port, online-notice flag) by writing the values
 * into the plugin configuration, saving it, and echoing them to a player or to the plugin log.
 */
package com.cytalor.calladmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandProcessorModify implements CommandExecutor {
	private CallAdmin plugin;

    public CommandProcessorModify(CallAdmin plugin) {
    	this.plugin = plugin;
    }
    
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (args.length == 4) {
			try{ 
				// Both values are parsed before any key is set, so a non-numeric port such as
				// "abc" throws here and leaves the configuration unchanged.
				int port = Integer.parseInt(args[2]);
				// Any text other than "true" in any case, such as "yes", becomes false without an
				// error.
				boolean message = Boolean.parseBoolean(args[3]);
				this.plugin.getConfig().set("user", args[0]);
				this.plugin.getConfig().set("pass", args[1]);
				this.plugin.getConfig().set("port", port);
				this.plugin.getConfig().set("onlinenotice", message);
				this.plugin.saveConfig();
				if (sender instanceof Player){
					Player player = (Player) sender;
					player.sendMessage("[CallAdmin] Configuration changed to: User " + args[0] + " Pass " + args[1] + " Port " + args[2] + " Online Notification " + args[3]);
				}else{
					// The password is masked so it does not end up in the server log
					plugin.log("Configuration changed to: User " + args[0] + " Pass ****" + " Port " + args[2] + " Online Notification " + args[3] );
				}
				return true;
			} catch(NumberFormatException n){
				// Returning false makes Bukkit show the command's usage to the sender.
				return false;
			}
        } else {
                return false;
        }
	}
}
