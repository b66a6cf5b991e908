package com.cytalor.calladmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

import org.bukkit.ChatColor;

//Listens on the control port for new connections
public class ConnectionListener extends Thread {

    private final CallAdmin plugin;
    private ServerSocket s;
    int sPort;

    //Constructor
    public ConnectionListener(CallAdmin plugin, int port) {
        this.plugin = plugin;
        sPort = port;
        try {
            //binds to the port
            s = new ServerSocket(port);
        } catch (IOException ex) {
            String error = "Failed to listen on port: " + port + " Prehaps the port is already in use?";
            plugin.getLogger().log(Level.SEVERE, error);
            throw new RuntimeException(error);
        }
    }

    @Override
    public void run() {
        while (s.isBound()) { //kill() leaves an unbound socket
            try {
                Socket sock = s.accept(); //listens for new connections to s
                try {
                    //initialise the new connection handler
                    ConnectionHandler handler = new ConnectionHandler(plugin, sock);
                    String user = null;
                    String pass = null;
                    boolean hashed = false;
                    //read credentials from the socket
                    try {
                        sock.setSoTimeout(10000); //a client that sends nothing must not hold up the others
                        BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
                        try {
                            //read the client version and check that it is compatible
                            int ver = Integer.parseInt(in.readLine());
                            int result = plugin.checkMinVersion(ver);
                            if (result != -1) {
                                handler.send("@#08 " + result);
                                handler.close();
                                continue;
                            }
                            //start reading in the credentials from the client
                            handler.send("@#07");
                            in.readLine(); //We ignore the method the client has sent
                            user = in.readLine();
                            String passType = in.readLine();
                            if (passType.equals("@#01")) {
                                hashed = true;
                            } else if (passType.equals("@#03")) {
                                handler.close();
                                continue;
                            }
                            //read the password for the user
                            pass = in.readLine();
                            sock.setSoTimeout(0);
                        } catch (NumberFormatException ex) {
                            handler.send("Incompatible Version. Minimum compatible version is " + String.valueOf(plugin.getMinVersion()).charAt(0) + "." + String.valueOf(plugin.getMinVersion()).charAt(1) + "." + String.valueOf(plugin.getMinVersion()).charAt(2));
                            handler.send("@#08");
                            handler.close();
                            continue;
                        } catch (NullPointerException ex) {
                            //Catch errors and disconnect the user
                            handler.close("Error! User, Password or version incorrectly sent. Please try again");
                            continue;
                        }

                    } catch (IOException ex) {
                        RuntimeException e = new RuntimeException("Could not read credentials from client, disconnecting!");
                        e.addSuppressed(ex);
                        //only this client is disconnected, the listener goes on
                        plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
                        handler.close();
                        continue;
                    }
			//hooray weve complete the connection now check the credentials to see if they are valid
                    //if a server admin has added this controller then they are authorised to act as an admin
                    if (plugin.checkCreds(user, pass, hashed)) {
                        handler.setUserName(user);
                        //accept the connection
                        plugin.acceptConnection(handler);
                        plugin.guiConnect(handler);
                        //log successful login
                        plugin.log(sock.getInetAddress().toString() + " Sucessfully logged in as " + user);
                        if (plugin.getConfig().getBoolean("onlinenotice")) {
                            plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[CallAdmin] An Admin is now monitoring the server. Use /calladmin <message> to contact them");
                        }
                    } else {
                        plugin.log(sock.getInetAddress().toString() + " Failed log in: Bad Credentials");
                        try {
                            handler.close("Incorrect Credentials.");
                        } catch (IOException ex) {
                        }
                    }
                } catch (IOException ex) {
                    RuntimeException e = new RuntimeException("Could not read credentials from client, killing!");
                    e.addSuppressed(ex);
                    throw e;
                }

            } catch (IOException ex) {
                if (s.isClosed() || !s.isBound()) {
                    break; //kill() has closed the socket
                }
                plugin.getLogger().log(Level.WARNING, "Could not accept a connection", ex);
            }

        }
    }

    //close the socket and replace it with a new unbound one
    public void kill() {
        try {
            s.close();
            s = new ServerSocket();
        } catch (IOException ex) {
        }
        //wait for run() to end, so that the port is free to be listened on again
        if (Thread.currentThread() != this) {
            try {
                join(1000);
            } catch (InterruptedException ex) {
            }
        }
    }
}
