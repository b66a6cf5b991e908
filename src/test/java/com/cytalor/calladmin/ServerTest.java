package com.cytalor.calladmin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CallAdmin in the stand-in server on a temporary folder, and talks to it as players, the console
 * and monitors do
 */
abstract class ServerTest {
	@TempDir
	File dir;
	Server server;
	int port;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final List<Socket> sockets = new ArrayList<>();

	/** Enables the plug-in on a free port, with these lines in its config.yml too */
	void start(String... config) throws Exception {
		if (server != null) {
			server.disable();
		}
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File file = configFile();
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "port: " + port + "\n" + String.join("\n", config) + "\n");
		server = new Server(dir, new PrintStream(output, true, UTF_8));
		server.load(CallAdmin.class.getClassLoader());
		server.enable();
	}

	@AfterEach
	void stop() throws IOException {
		server.disable();
		for (Socket socket : sockets) {
			socket.close();
		}
	}

	File configFile() {
		return new File(dir, "plugins/CallAdmin/config.yml");
	}

	String config() throws IOException {
		return Files.readString(configFile().toPath());
	}

	/** Takes a console line and gives what the server printed meanwhile */
	String run(String line) {
		int before = output.toString(UTF_8).length();
		server.line(line);
		return output.toString(UTF_8).substring(before);
	}

	/** Waits for the server to print the text */
	void await(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !output.toString(UTF_8).contains(text); i++) {
			Thread.sleep(50);
		}
		assertTrue(output.toString(UTF_8).contains(text), text);
	}

	static String sha1(String text) throws Exception {
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF_8))));
	}

	/** Logs in, and waits for the server to log it, once it has sent the players online */
	Monitor login(String user, String pass) throws Exception {
		int logins = logins();
		Monitor monitor = new Monitor("180", "plain", user, "plain", pass);
		monitor.expect("@#01");
		for (int i = 0; i < 100 && logins() == logins; i++) {
			Thread.sleep(50);
		}
		return monitor;
	}

	private int logins() {
		return output.toString(UTF_8).split("Sucessfully logged in", -1).length;
	}

	/** A monitor connected over loopback, which sends these lines first */
	class Monitor {
		final BufferedReader in;
		final PrintStream out;
		final Socket socket;

		Monitor(String... lines) throws IOException {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			sockets.add(socket);
			socket.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
			out = new PrintStream(socket.getOutputStream(), true, UTF_8);
			send(lines);
		}

		void send(String... lines) {
			for (String line : lines) {
				out.println(line);
			}
		}

		/** The next line that is not a keepalive */
		String next() throws IOException {
			String line = in.readLine();
			return "@#04".equals(line) ? next() : line;
		}

		/** Reads up to the line that starts with the text, and gives all that it read */
		String expect(String start) throws IOException {
			StringBuilder read = new StringBuilder();
			for (String line = ""; !line.startsWith(start); read.append(line).append('\n')) {
				line = in.readLine();
				assertNotNull(line, "closed before " + start + " in " + read);
			}
			return read.toString();
		}
	}
}
