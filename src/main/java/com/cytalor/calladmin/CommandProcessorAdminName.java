/*
 * Handles the /call command from a player. It looks up a connected admin by the first argument
 * through plugin.getAdmin, then sends that admin an "@#05" line with the caller's display name,
 * followed by a text line that carries any remaining arguments as a message. Unknown admins,
 * failed sends, too few arguments and non-player senders each get their own reply. Every path
 * returns true, so Bukkit never shows the command's usage text.
 */
package com.cytalor.calladmin;

import java.io.IOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command executor used to process the /call command
 */
class CommandProcessorAdminName implements CommandExecutor{

	/**
	 * Supplies the admin lookup; set once by the constructor.
	 */
	private CallAdmin plugin;

	public CommandProcessorAdminName(CallAdmin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length >= 1) {
			if (sender instanceof Player) {
				//Check the admin to call exsists
				ConnectionHandler admin = plugin.getAdmin(args[0]);
				if (admin == null){
					sender.sendMessage("[CallAdmin] Sorry that Admin is currently unreachable. Check the name and try again");
				} else {
					Player player = (Player) sender;
					if (args.length == 1) {
						//No message going to the called
						try {
							// The "@#05" line goes before the text line, so an IOException on it
							// skips both the text line and the player's confirmation.
							admin.send("@#05 " + player.getDisplayName());
							admin.send(player.getPlayerListName() + " has called you directly with no additonal message");
							player.sendMessage("[CallAdmin] Called " + args[0]);
						} catch (IOException ex) {
							sender.sendMessage("[CallAdmin] Error! Something went wrong! Admin was not called. An Unknown error occured");
						}	
					} else {
						//Send called a message
						try {
							String msg = "";
							// Joins the arguments from index 1 onward, each followed by a space,
							// so "/call Bob help me" builds "help me " with a trailing space.
							for (int i = 1; i != args.length; i++) {//Build up message String
								msg = msg + args[i] + " ";
							}
							admin.send("@#05 " + player.getDisplayName());
							admin.send(player.getPlayerListName() + " has called you directly with the following message: " + msg);
							player.sendMessage("[CallAdmin] Called " + args[0] + " with the message: " + msg);
						} catch (IOException ex) {
							sender.sendMessage("[CallAdmin] Error! Something went wrong! Admin was not called. An Unknown error occured");
						}
						
					}
				}
				// Returned even when no admin was found, because the sender has already been told
				// why.
				return true;

			} else {
				sender.sendMessage("[CallAdmin] Sorry this command should only be run by a player");
				return true;
			}
		} else {
			sender.sendMessage("[CallAdmin] Sorry you have not entered enough details to use this command.\n "
					+ "Please use the command in the following format\n call [User] <message>\n"
					+ " User is required and message is optional\n If you dont know who to call please use \\calladmin");
			return true;
		}

	}

}
