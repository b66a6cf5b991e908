/*
 * Handles the /calladmin command for players and the console, choosing a branch from the first
 * argument. With no arguments, or with text that matches none of the keywords (!help, !list,
 * !reload, !modify, !auth, compared ignoring case), it sends an admin call through the plugin and
 * logs it. The keywords either show information, save a setting to the plugin config, or manage
 * the stored remote credentials through the plugin. Permission checks run only when the sender is
 * a player, so a console sender skips them in every keyword branch. Every path returns true except
 * a !modify with exactly two, or more than three, arguments.
 */
package com.cytalor.calladmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandProcessorMain implements CommandExecutor {
	/**
	 * The owning plugin, used for calls, logging, config access and credential storage.
	 */
	private CallAdmin plugin;

	public CommandProcessorMain(CallAdmin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// A bare command is a call with no message; it needs a player sender holding
		// calladmin.call.
		if (args.length == 0) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("[Call Admin] This command should only be run by a player.");
				return true;
			}
			Player player = (Player) sender;
			if (player.hasPermission("calladmin.call")) {
				// The plugin's call and its log get the same text, while the player only gets a
				// short confirmation.
				plugin.call(player.getDisplayName() + " Called Admin with no message");
				plugin.log(player.getDisplayName() + " Called Admin with no message");

				player.sendMessage("[CallAdmin] Called Admin");
				return true;
			}
			sender.sendMessage("[CallAdmin] Sorry you do not have permission to call an admin");
			return true;
		} else if (args[0].equalsIgnoreCase("!help")) {
			// Help is sent to any sender, with no permission check.
			sender.sendMessage("[Call Admin] The following commands are avaliable for use:\n"
					+ "/calladmin [message]\n"
					+ "/calladmin !modify <setting> <value>...\n"
					+ "/calladmin !auth\n"
					+ "/calladmin !list\n"
					+ "/call [user] [message]");
			return true;
		} else if (args[0].equalsIgnoreCase("!list")) {
			// Only players are checked for permission here; a console sender falls straight
			// through to the list.
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (!player.hasPermission("calladmin.onlinelist")) {
					player.sendMessage("[CallAdmin] Sorry you do not have permission to list the online admins");
					return true;
				}
			}
			sender.sendMessage(plugin.listAdminsOnline());
			return true;
		} else if (args[0].equalsIgnoreCase("!reload")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (!player.hasPermission("calladmin.reload")) {
					player.sendMessage("[CallAdmin] Sorry you do not have permission to use the reload command");
					return true;
				}
			}
			// A port saved by !modify port takes effect only after this runs, as the sender is
			// told in that branch.
			plugin.reload();
			return true;
		} else if (args[0].equalsIgnoreCase("!modify")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (!player.hasPermission("calladmin.modify")) {
					player.sendMessage("[CallAdmin] Sorry you do not have permission to use the modify command");
					return true;
				}
			}
			// One argument lists the options and three set a value. Any other count falls to
			// return false, which makes Bukkit show the command's usage text.
			if (args.length == 1) {
				sender.sendMessage("[CallAdmin] The modify command has the following options "
						+ "Port, OnlineNotice, UpdateNotice, BroadcastFrom, ListOnline and RemoteCommand");
				return true;
			} else if (args.length == 3) {
				if (args[1].equalsIgnoreCase("port")) {
					// Each character must be an ASCII digit, so signs, spaces and decimal points
					// are rejected before any parsing.
					for (char c : args[2].toCharArray()) {
						if (c != '1' && c != '2' && c != '3' && c != '4'
								&& c != '5' && c != '6' && c != '7' && c != '8'
								&& c != '9' && c != '0') {
							sender.sendMessage("[Call Admin] Error! Please only enter a number for a port");
							return true;
						}
					}
					// The length test runs first and short-circuits, so a long digit string such
					// as 9999999999 is refused without being parsed, since parsing it would
					// overflow int and throw. For example, 70000 has five digits, parses to 70000
					// and is refused, while 25565 passes; 0 is also accepted.
					if (args[2].length() > 5 || Integer.parseInt(args[2]) > 65535) {
						sender.sendMessage("[Call Admin] Error! A port can be no higher than 65535");
						return true;
					}
					int port = Integer.parseInt(args[2]);
					// Only the config is written; the running listener keeps its old port until a
					// reload.
					plugin.getConfig().set("port", port);
					plugin.saveConfig();
					sender.sendMessage("[CallAdmin] Port Updated");
					sender.sendMessage("[CallAdmin] Please run the /calladmin !reload command to allow CallAdmin to use the new port");
					return true;
				} else if (args[1].equalsIgnoreCase("onlinenotice")) {
					// Boolean.parseBoolean returns true only for "true" in any letter case, so a
					// value such as "yes" or "1" stores false. The same holds for each boolean
					// setting below.
					boolean message = Boolean.parseBoolean(args[2]);
					plugin.getConfig().set("onlinenotice", message);
					plugin.saveConfig();
					sender.sendMessage("[CallAdmin] Online Notice Updated");
					return true;
				} else if (args[1].equalsIgnoreCase("updatenotice")) {
					boolean update = Boolean.parseBoolean(args[2]);
					plugin.getConfig().set("updatenotice", update);
					plugin.saveConfig();
					sender.sendMessage("[CallAdmin] Update Notice Configuration Updated");
					return true;
				} else if (args[1].equalsIgnoreCase("broadcastfrom")) {
					boolean fromSetting = Boolean.parseBoolean(args[2]);
					plugin.getConfig().set("broadcastfrom", fromSetting);
					plugin.saveConfig();
					sender.sendMessage("[CallAdmin] Broadcast From Configuration Updated");
					return true;
				} else if (args[1].equalsIgnoreCase("listonline")) {
					boolean listSetting = Boolean.parseBoolean(args[2]);
					plugin.getConfig().set("listonline", listSetting);
					plugin.saveConfig();
					sender.sendMessage("[CallAdmin] Listing Online Admins Configuration Updated");
					return true;
				} else if (args[1].equalsIgnoreCase("remotecommand")){
					boolean commandSetting = Boolean.parseBoolean(args[2]);
					plugin.getConfig().set("remotecommand", commandSetting);
					plugin.saveConfig();
					sender.sendMessage("[CallAdmin] Remote Command Configuration Updated");
					return true;
				} else {
					sender.sendMessage("[CallAdmin] Error! Your !modify command did not match any valid settings. Valid modify parameters are port, onlinenotice, updatenotice, broadcastfrom, listonline and remotecommand followed by the new setting");
					return true;
				}
			}
			return false;
		} else if (args[0].equalsIgnoreCase("!auth")) {
			// Only the total count is checked here, not the count each subcommand reads: add and
			// modify read through args[4], remotecommand through args[3], and delete and mypass
			// read args[2].
			if (args.length != 2 && args.length != 3 && args.length != 4 && args.length != 5) {
				sender.sendMessage("[Call Admin] Sorry you have not entered the correct number of values to complete "
						+ "this command. An example follows:\n"
						+ "[Call Admin] \\calladmin !auth add <user> <pass> <remotecommand>\n"
						+ "[Call Admin] Where remotecommand is true or false");
				return true;
			}
			// A player sender needs a separate calladmin.auth permission for each subcommand. A
			// console sender runs the same actions in the else branch with no permission check.
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (args[1].equalsIgnoreCase("add")) {
					if (p.hasPermission("calladmin.auth.add")) {
						// The fourth value after !auth is the remote command flag, parsed like the
						// !modify booleans. When addCreds returns false, the player is told the
						// name may already exist.
						if (plugin.addCreds(args[2], args[3], Boolean.parseBoolean(args[4]))) {
							p.sendMessage("[CallAdmin] Credentials added Successfully");
						} else {
							p.sendMessage("[CallAdmin] Credentials were not added maybe a user already exists with that name");
						}
					} else {
						p.sendMessage("[CallAdmin] Sorry you do not have permission to use the auth add command");
					}
					return true;
				} else if (args[1].equalsIgnoreCase("modify")) {
					if (p.hasPermission("calladmin.auth.modify")) {
						if (plugin.modifyCreds(args[2], args[3], Boolean.parseBoolean(args[4]))) {
							p.sendMessage("[CallAdmin] Credentials modified successfully");
						} else {
							p.sendMessage("[CallAdmin] Credentials were not modified due to an error maybe the user does not exist");
						}
					} else {
						p.sendMessage("[CallAdmin] Sorry you do not have permission to use the auth modify command");
					}
					return true;
				} else if (args[1].equalsIgnoreCase("delete") || args[1].equalsIgnoreCase("remove")) {
					if (p.hasPermission("calladmin.auth.remove")) {
						if (plugin.removeCreds(args[2])) {
							p.sendMessage("[CallAdmin] Credentials removed successfully");
						} else {
							p.sendMessage("[CallAdmin] Credentials were not removed due to an error "
									+ " maybe the user does not exist");
						}
					} else {
						p.sendMessage("[CallAdmin] Sorry you do not have permission to use the auth remove command");
					}
					return true;
				} else if (args[1].equalsIgnoreCase("list")) {
					if (p.hasPermission("calladmin.auth.list")) {
						p.sendMessage(plugin.userList());
					} else {
						p.sendMessage("[CallAdmin] Sorry you do not have permission to use the auth list command");
					}
				} else if (args[1].equalsIgnoreCase("mypass")) {
					if (p.hasPermission("calladmin.auth.mypass")) {
						// The player's display name is used as the credential user name, so only
						// the sender's own entry changes, with args[2] as the new password.
						if (plugin.modifyCredsPass(p.getDisplayName(), args[2])) {
							p.sendMessage("[CallAdmin] Your password was updated sucessfully");
						} else {
							p.sendMessage("[CallAdmin] Your password was not updated. The user could not be found!");
						}
					} else {
						p.sendMessage("[CallAdmin] Sorry you do not have permission to change the password for this account");
					}
				} else if (args[1].equalsIgnoreCase("remotecommand")) {
					// Changing one user's remote command flag reuses the calladmin.auth.modify
					// permission.
					if (p.hasPermission("calladmin.auth.modify")) {
						if (plugin.modifyCredsCommand(args[2], Boolean.parseBoolean(args[3]))) {
							p.sendMessage("[CallAdmin] Updated remote command setting for " + args[2]);
						} else {
							p.sendMessage("[CallAdmin] Could not update remote command setting for '" + args[2] + "'. Does the user Exist?");
						}
					}
				} else {
					sender.sendMessage("[CallAdmin] Sorry your command was not recognised please enter add, modify or remove after the !auth");
				}
			} else {
				// The console branch offers the same subcommands as the player branch, except
				// mypass.
				if (args[1].equalsIgnoreCase("add")) {
					if (plugin.addCreds(args[2], args[3], Boolean.parseBoolean(args[4]))) {
						sender.sendMessage("[CallAdmin] Credentials added Successfully");
					} else {
						sender.sendMessage("[CallAdmin] Credentials were not added maybe a user already exists with that name");
					}
					return true;
				} else if (args[1].equalsIgnoreCase("modify")) {
					if (plugin.modifyCreds(args[2], args[3], Boolean.parseBoolean(args[4]))) {
						sender.sendMessage("[CallAdmin] Credentials modified successfully");
					} else {
						sender.sendMessage("[CallAdmin] Credentials were not modified due to an error "
								+ " maybe the user does not exist");
					}
					return true;
				} else if (args[1].equalsIgnoreCase("delete") || args[1].equalsIgnoreCase("remove")) {
					if (plugin.removeCreds(args[2])) {
						sender.sendMessage("[CallAdmin] Credentials removed successfully");
					} else {
						sender.sendMessage("[CallAdmin] Credentials were not removed due to an error "
								+ "maybe the user does not exist");
					}
					return true;
				} else if (args[1].equalsIgnoreCase("list")) {
					sender.sendMessage(plugin.userList());
				} else if (args[1].equalsIgnoreCase("remotecommand")) {
					if (plugin.modifyCredsCommand(args[2], Boolean.parseBoolean(args[3]))) {
						sender.sendMessage("[CallAdmin] Updated remote command setting for " + args[2]);
					} else {
						sender.sendMessage("[CallAdmin] Could not update remote command setting for '" + args[2] + "'. Does the user Exist?");
					}
				} else {
					sender.sendMessage("[CallAdmin] Sorry your command was not recognised please enter add, modify or remove after the !auth");
				}
			}
			return true;
		}
		// Any other first argument is taken as the first word of a call message, so only a player
		// can send it.
		if (!(sender instanceof Player)) {
			sender.sendMessage("[Call Admin] This command should only be run by a player.");
			return true;
		}
		Player player = (Player) sender;
		if (player.hasPermission("calladmin.call")) {
			String msg = "";
			// Each argument is appended followed by one space, so the args need and help give
			// "need help " with a trailing space; the first word is kept.
			for (String s : args) {
				msg = msg + s + " ";
			}
			plugin.call(player.getDisplayName() + " Called Admin with the message: " + msg);
			plugin.log(player.getDisplayName() + " Called Admin with the message: " + msg);
			player.sendMessage("[CallAdmin] Called Admin with the message: " + msg);
			return true;
		}
		sender.sendMessage("[CallAdmin] Sorry you do not have permission to call an admin");
		return true;
	}
}
