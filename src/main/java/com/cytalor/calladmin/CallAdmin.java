package com.cytalor.calladmin;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

/**
 * The Main class for the CallAdmin Plugin
 */
public class CallAdmin extends JavaPlugin {

	private final int minVersion = 180;//Min CallAdmin version allowed to connect
	private final ArrayList<ConnectionHandler> connections = new ArrayList<ConnectionHandler>();
	private ConnectionListener listener;
	private List<String> user;
	private List<String> pass;
	private List<Boolean> remoteCommand;


	@Override
	public void onEnable() {
		saveDefaultConfig();
		getConfig().options().copyDefaults(true);
		saveConfig();

		getLogger().info(getDescription().getFullName().concat(" is enabled! By Talmoren"));

		user = new ArrayList<String>();
		pass = new ArrayList<String>();
		remoteCommand = new ArrayList<Boolean>();

		if (getConfig().getString("user") != null) {
			//Upgrade config section
			getLogger().info("CallAdmin is upgrading it's configuration file. Please wait while importing settings.");
			user.add(getConfig().getString("user"));
			pass.add(toSHA1(getConfig().getString("pass")));
			remoteCommand.add(true);
			getConfig().set("credentials", buildCredentials());
			getConfig().set("user", null);
			getConfig().set("pass", null);
			saveConfig();
		} else {
			loadCredentials();
		}
		
		//Register Command Processor
		getCommand("calladmin").setExecutor(new CommandProcessorMain(this));
		getCommand("call").setExecutor(new CommandProcessorAdminName(this));


		//Laod port and open
		int port = getConfig().getInt("port");
		if (port <= 1000) {
			getLogger().warning("Illegal or no port specified! Using deafult port: 25560");
			port = 25560;
		}
		this.listener = new ConnectionListener(this, port);
		listener.start();
		
		//Register Player Join monitor
		getServer().getPluginManager().registerEvents(new Listener(){
			@EventHandler public void playerJoin(PlayerJoinEvent event){
				if (getConfig().getBoolean("onlinenotice") && !connections.isEmpty()){
					event.getPlayer().sendMessage(ChatColor.DARK_RED + "[CallAdmin] An Admin is currently monitoring the server. Use /calladmin <message> to contact them");
				}
				joinUpdate(event.getPlayer().getDisplayName());
			}
		}, this);
		
		getServer().getPluginManager().registerEvents(new Listener(){
			@EventHandler public void playerQuit(PlayerQuitEvent event){
				quitUpdate(event.getPlayer().getDisplayName());
			}
		}, this);
		
		//Register Metrics to the plugin
		try {
			Metrics metrics = new Metrics(this);
			Metrics.Graph customGraph = metrics.createGraph("Total Remote Monitors Connected");
			customGraph.addPlotter(new Metrics.Plotter("Monitor Tools Connected") {
				@Override
				public int getValue() {
					return connections.size();
				}
			});
			metrics.start();
		} catch (IOException exc){
			//Do Not log just break
		}

		if (getConfig().getBoolean("updatenotice")){
			//Check for an update
			Updater updater = new Updater(this, getConfig().getString("updateAPIKey"));
			updater.start();
		}
	}

	@Override
	public void onDisable() {
		//Disable callAdmin and clean up
		if (listener != null){
			listener.kill();
		} else {
			getLogger().warning("Warning no port was opened. Please check your configured port is not in use.");
		}
		//Close connections
		for (ConnectionHandler con : new ArrayList<ConnectionHandler>(connections)) {
			try {
				con.close("Plugin is being disabled!");
			} catch (IOException ex) {}
		}
	}



	/**
	 * Called to reload CallAdmin
	 */
	public void reload(){
		getLogger().info("Starting Reload");
		//Kill Socket Listener
		if (listener != null){
			listener.kill();
		}
		
		//Kill all active connections
		for (ConnectionHandler con : new ArrayList<ConnectionHandler>(connections)) {
			try {
				con.close("Plugin is being reloaded! Warning Settings may now be different");
			} catch (IOException ex) {}
		}

		//Reload Config File
		reloadConfig();

		//Reload credentials
		user.clear();
		pass.clear();
		remoteCommand.clear();
		loadCredentials();

		//Reopen port
		int port = getConfig().getInt("port");
		if (port <= 1000) {
			getLogger().warning("Illegal or no port specified! Using deafult port: 25560");
			port = 25560;
		}
		this.listener = new ConnectionListener(this, port);
		listener.start();

		//Complete
		log("has Successfully Reloaded");
	}



	//Admin Connection Managers
	public void acceptConnection(ConnectionHandler connection) {
		connection.start();
		connections.add(connection);
		try {
			connection.send("@#01");//Connection Accepted Message
			connection.startKeepAlive();
		} catch (IOException e) {
			//No action needed but it must be here or it errors
		}
	}

	public void removeConnection(ConnectionHandler connection) {
		connections.remove(connection);
	}



	/**
	 * Sends a message to all connected Admins
	 * @param message
	 */
	public void call(String message) {
		for (ConnectionHandler con : new ArrayList<ConnectionHandler>(connections)) {
			try {
				con.send(message);
			} catch (IOException e) {
				removeConnection(con);
			}
		}
	}
	
	/**
	 * Used only for a remote broadcast message from a CallAdmin User
	 * @param message : The message to be broadcasted
	 * @param userName : The username of the person sending the broadcast
	 */
	public void remoteMessage(String message, String userName){
		if (getConfig().getBoolean("broadcastfrom")){
			getServer().broadcastMessage(ChatColor.DARK_RED + "[CallAdmin] Broadcast from " + userName + ": " + ChatColor.WHITE + message);
		} else {
			getServer().broadcastMessage(ChatColor.DARK_RED + "[CallAdmin] " + ChatColor.WHITE + message);
		}
	}


	/**
	 * Logs a string to the console prefixed with the word CallAdmin
	 * 
	 * @param message : The string to be written to the console
	 */
	public void log(String message){
		getLogger().info(message);
	}

	/**
	 * Checks credentials supplied
	 * 
	 * @param iUser : The root username
	 * @param iPass : The secondary password
	 * @param hashed : True if the password has already been encrypted
	 * @return True if the credentials supplied are valid
	 */
	public boolean checkCreds(String iUser, String iPass, boolean hashed){
		boolean valid = false;
		int count = 0;

		for (String s : user){
			if (s.equalsIgnoreCase(iUser)){
				if (!hashed){
					if (pass.get(count).equals(toSHA1(iPass))){
						valid = true;
					}
				} else {
					if (pass.get(count).equals(iPass)){
						valid = true;
					}
				}
				break;
			}
			count++;
		}

		return valid;
	}

	/**
	 * Loads all configured credentials into a set of Arrays
	 */
	public void loadCredentials(){
		List<String> creds = getConfig().getStringList("credentials");
		boolean upgrade = false;
		if (!creds.isEmpty() && creds.get(0).split(",").length != 3){//Check For new credentials style
			getLogger().info("CallAdmin is upgrading it's user configuration. Please wait while importing users.");
			upgrade = true;
		}
		for (String s : creds){
			String[] cred = s.split(",");
			user.add(cred[0]);//Get root user
			if (upgrade){//Old style: hash the plain password and allow remote command
				pass.add(toSHA1(cred[1]));
				remoteCommand.add(true);
			} else {//New style: password already hashed, remote command flag stored
				pass.add(cred[1]);
				remoteCommand.add(Boolean.parseBoolean(cred[2]));
			}
		}
		//Upgrade yml
		if (upgrade){
			getConfig().set("credentials", buildCredentials());
			saveConfig();
		}
	}

	public List<String> buildCredentials(){
		List<String> creds = new ArrayList<String>();
		int count = 0;
		for (String s : user){
			creds.add(s + "," + pass.get(count) + "," + remoteCommand.get(count));
			count++;
		}
		return creds;
	}

	/**
	 * Adds a user to the saved credentials
	 * 
	 * @param nUser : The new user to add
	 * @param nPass : The new users password
	 * @param nCommand : Boolean value showing if the new user can remotely run commands
	 * @return True if the Add was sucessful. False if the user already exsist
	 */
	public boolean addCreds(String nUser, String nPass, boolean nCommand){
		boolean sucess = false;
		boolean found = false;
		for (String s : user){
			if (s.equalsIgnoreCase(nUser)){
				found = true;
			}
		}
		if (!found){
			user.add(nUser);
			pass.add(toSHA1(nPass));
			remoteCommand.add(nCommand);
			getConfig().set("credentials", buildCredentials());
			saveConfig();
			sucess = true;
		}

		return sucess;
	}

	/**
	 * Modifies the credentials of a user
	 * 
	 * @param cUser : The user to modify
	 * @param nPass : The new password
	 * @param nCommand : If remote command is aloud to be used
	 * @return True if the username was modified
	 */
	public boolean modifyCreds(String cUser, String nPass, boolean nCommand){
		int count = 0;
		for (String s : user){
			if (s.equalsIgnoreCase(cUser)){
				pass.set(count, toSHA1(nPass));
				remoteCommand.set(count, nCommand);
				getConfig().set("credentials", buildCredentials());
				saveConfig();
				return true;
			}
			count++;
		}
		return false;
	}

	/**
	 * Modifies the password of a user
	 * @param cuser : The user to modify
	 * @param npass : The new password
	 * @return True if a account was modified
	 */
	public boolean modifyCredsPass(String cuser, String npass){
		boolean sucess = false;
		int count = 0;
		for (String s : user){
			if (s.equalsIgnoreCase(cuser)){
				pass.set(count, toSHA1(npass));
				getConfig().set("credentials", buildCredentials());
				saveConfig();
				sucess = true;
				break;
			}
			count++;
		}
		return sucess;
	}

	/**
	 * Modifies the permissions for using remote commands of a user
	 * @param cuser : The user to modify
	 * @param ncommand : The new permission
	 * @return True if a account was modified
	 */
	public boolean modifyCredsCommand(String cuser, boolean ncommand){
		boolean sucess = false;
		int count = 0;
		for (String s : user){
			if (s.equalsIgnoreCase(cuser)){
				remoteCommand.set(count, ncommand);
				getConfig().set("credentials", buildCredentials());
				saveConfig();
				sucess = true;
				break;
			}
			count++;
		}
		return sucess;
	}

	/**
	 * Removes a user from the configured credentials
	 * 
	 * @param rUser : The user to remove
	 * @return True when users is removed, False when user does not exsist
	 */
	public boolean removeCreds(String rUser){
		boolean sucess = false;
		int count = 0;
		for (String s : user){
			if (s.equalsIgnoreCase(rUser)){
				pass.remove(count);
				remoteCommand.remove(count);
				sucess = true;
				break;
			}
			count++;
		}
		if (sucess){
			user.remove(count);
			getConfig().set("credentials", buildCredentials());
			saveConfig();
		}
		return sucess;
	}

	/**
	 * Getter method to find a connected user
	 * 
	 * @param user : The username of the user to be found
	 * @return The ConnectionHandler of the user, null if the user is not connected
	 */
	public ConnectionHandler getAdmin(String user){
		for (ConnectionHandler c : connections){
			if (c.getUserName().equalsIgnoreCase(user)){
				return c;
			}
		}
		return null;
	}

	public int checkMinVersion(int cVersion){
		if (cVersion >= minVersion){
			return -1;
		}
		return minVersion;
	}

	public int getMinVersion(){
		return minVersion;
	}

	/**
	 * Gets a list of usernames of connected clients
	 * @return A string with the formatted list
	 */
	public String listAdminsOnline(){
		StringBuilder list = new StringBuilder("[CallAdmin] Admins Currently Monitoring: ");

		if (getConfig().getBoolean("listonline")){
			if (connections.isEmpty()){
				list.append("No Admins Monitoring");
			} else {
				for (ConnectionHandler c : connections){
					list.append(c.getUserName()).append(", ");
				}
				list.deleteCharAt(list.length() - 2);
			}
		} else {
			list.append("Admin Listing is currently disabled in the configuration");
		}

		return list.toString();
	}

	public String userList(){
		StringBuilder list = new StringBuilder("[CallAdmin] User List: ");
		for (String s : user){
			list.append(s).append(", ");
		}
		if (!user.isEmpty()){
			list.deleteCharAt(list.length() - 2);
		}
		return list.toString();
	}

	/**
	 * Remotely runs a command from console
	 * @param command : The command to run
	 * @param user : The user running the command
	 * @param ip : The IP address of the user running the command
	 */
	public void remoteCommand(String command, String user, String ip){
		log("Remote Command '" + command + "' called by " + user + " from IP " + ip.substring(1));
		getServer().dispatchCommand(getServer().getConsoleSender(), command);
	}

	public void joinUpdate(String name){
		for (ConnectionHandler c : connections){
			try {
				c.send("@#09 " + name);
			} catch (IOException ex) {}
		}
	}
	public void quitUpdate(String name){
		for (ConnectionHandler c : connections){
			try {
				c.send("@#10 " + name);
			} catch (IOException ex) {}
		}
	}

	public void guiConnect(ConnectionHandler handler){
		for (Player p : getServer().getOnlinePlayers()){
			try {
				handler.send("@#09 " + p.getDisplayName());
			} catch (IOException ex) {}
		}
	}

	public boolean checkCommand(String name){
		boolean result = false;
		int count = 0;
		for (String s : user){
			if (s.equalsIgnoreCase(name)){
				result = remoteCommand.get(count);
				break;
			}
			count++;
		}
		return result;
	}
	
	/**
	 * Hashes a string with SHA-1
	 * @param passString : A string to hash
	 * @return The hex encoded hash, or the input if SHA-1 is unavailable
	 */
	public String toSHA1(String passString){
		byte[] prePass = passString.getBytes();
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			this.getLogger().warning("Unable to encrypt passwords! Passwords are stored in non encrypted format");
			return passString;
		}
		byte[] postpass = md.digest(prePass);
		String result = "";
		for (int i=0; i < postpass.length; i++) {
			result +=	Integer.toString( ( postpass[i] & 0xff ) + 0x100, 16).substring(1);
		}
		return result;
	}
}
