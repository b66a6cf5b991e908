/*
 * Stand-in for the metrics library: it sends nothing anywhere; start() logs each plotter's current
 * value once, as what would be reported.
 */
package org.mcstats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;
	private final List<Graph> graphs = new ArrayList<>();

	/**
	 * Unlike the library, which loads or creates its own config file here, this constructor only
	 * stores the plugin and throws nothing.
	 */
	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public Graph createGraph(String name) {
		Graph graph = new Graph(name);
		graphs.add(graph);
		return graph;
	}

	public void start() {
		for (Graph graph : graphs) {
			for (Plotter plotter : graph.plotters) {
				plugin.getLogger().info("Metrics: " + graph.name + ", " + plotter.name + ": " + plotter.getValue());
			}
		}
	}

	public static class Graph {
		private final String name;
		private final List<Plotter> plotters = new ArrayList<>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}
	}

	public abstract static class Plotter {
		private final String name;

		public Plotter(String name) {
			this.name = name;
		}

		public abstract int getValue();
	}
}
