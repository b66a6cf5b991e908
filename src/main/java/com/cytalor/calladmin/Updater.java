/*
 * Runs on its own thread to fetch a JSON array of released files from the configured updateurl,
 * adding the given key as an X-API-Key header only when it is non-empty. The array is oldest
 * first, so only its last entry's name is compared with the plug-in version and the result is
 * logged. A failed connection, an empty list, a top-level value that is not an array, or a last
 * entry that is not an object each ends in a warning rather than an exception.
 */
package com.cytalor.calladmin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Checks the list of released files at the configured updateurl for a newer version of CallAdmin
 */
public class Updater extends Thread {

	private final CallAdmin plugin;
	private final String apiKey;

	public Updater(CallAdmin plugin, String apiKey) {
		this.plugin = plugin;
		this.apiKey = apiKey;
	}

	@Override
	public void run() {
		try {
			URLConnection connection = new URL(plugin.getConfig().getString("updateurl")).openConnection();
			if (apiKey != null && !apiKey.isEmpty()) {
				connection.addRequestProperty("X-API-Key", apiKey);
			}
			//The list holds the released files, oldest first
			JSONArray files = (JSONArray) JSONValue.parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			if (files == null || files.isEmpty()) {
				plugin.getLogger().warning("Could not check for updates: the list of released files is empty");
				return;
			}
			String newest = (String) ((JSONObject) files.get(files.size() - 1)).get("name");
			// A suffix test: with version 1.8, a newest name of "CallAdmin v1.9" does not match,
			// so the update warning is logged.
			if (newest.endsWith(plugin.getDescription().getVersion())) {
				plugin.log("CallAdmin is up to date");
			} else {
				plugin.getLogger().warning("An update is available: " + newest);
			}
		} catch (IOException | ClassCastException ex) {
			plugin.getLogger().warning("Could not check for updates: " + ex);
		}
	}
}
