package com.cytalor.calladmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ConnectionHandler extends Thread {
	private final Socket sock;
	private final CallAdmin plugin;
	private final PrintStream out;
	private final BufferedReader in;
	private final KeepAlive monitor;
	private volatile boolean running;
	private String userName;
	private String pmTo;

	public ConnectionHandler(CallAdmin plugin, Socket sock) throws IOException {
		this.plugin = plugin;
		this.sock = sock;
		this.out = new PrintStream(sock.getOutputStream());
		this.in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		this.running = true;
		this.monitor = new KeepAlive(plugin, sock, this);
	}

	//Sends a string to the client
	//IOExceptions are thrown up to be handled by the thread calling this method
	public void send(String msg) throws IOException {
		out.println(msg);
	}

	//start the keepalive monitor
	public void startKeepAlive() {
		monitor.start();
	}

	@Override
	public void run() {
		while (running) {
			try {
				String input = in.readLine();
				if (input == null || input.equals("")) {
					break;
				}
				//Check to see if input is a status code or a message

				if (input.startsWith("@#") && input.length() > 3) {
					try {
						dispatchStatus(Integer.parseInt(input.substring(2, 4)), input);
					} catch (NumberFormatException ex) {
						plugin.remoteMessage(input, userName);
					}
				} else {
plugin.remoteMessage(input, userName);
				}
			} catch (IOException ex) {
				break;
			}
		}
	}

	//Closes a socket for a specified reason
	public void close(String message) throws IOException {
		running = false;
		send("Connection was closed because: " + message);
		send("@#03");
		monitor.kill();
		sock.close();
		plugin.removeConnection(this);
	}
        //Closes the socket and terminates the thread without a message to the client
	public void close() throws IOException {
		running = false;
		send("@#03");
		monitor.kill();
		sock.close();
		plugin.removeConnection(this);
	}

	public Socket getSocket() {
		return sock;
	}
	public void kill(){
		running = false;
	}

	//Dispatches commands from the client based on their status code
	public void dispatchStatus(int code, String full){
		if(code == 6){
			//We are recieving a player username to send a pm to
			pmTo = full.substring(5);
		} else if(code == 7){
			//Now we have the text send the message
			pmPlayer(full.substring(5));
		} else if(code == 5){
			running = false;
			monitor.kill();
			try {
				sock.close();
				plugin.log(sock.getInetAddress().toString() + " has disconnected from the server");
			} catch(IOException ex){

			}
			plugin.removeConnection(this);

		}else if(code == 8){
			//User wants to send a remote command
			String result = "";
			if(plugin.getConfig().getBoolean("remotecommand")){
				if(plugin.checkCommand(userName)){
			plugin.remoteCommand(full.substring(5), userName, sock.getInetAddress().toString());
result = "Command was successfully sent to server";
			} else {
				result = "Command was blocked by servers user config";
			}
			} else {
				result = "Command was blocked by servers global config";
			}
			try {
				send(result);
			} catch (IOException ex){}

		}
	}
	public void pmPlayer(String message) {
		Player player = plugin.getServer().getPlayerExact(pmTo);
		if(player != null){
			player.sendMessage(ChatColor.DARK_RED + "PM from " + userName + " via CallAdmin: " + ChatColor.WHITE + message);
		} else {
			try {send("@#06");} catch(IOException ex){}
		}
	}

	public void setUserName(String nName) {
		this.userName = nName;
	}

	public String getUserName() {
		return this.userName;
	}

}
