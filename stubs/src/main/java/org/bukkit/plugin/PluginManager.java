// Stand-in for the game server's plugin API: passes each event to the listener methods that take it.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Handlers run in the order they were registered, with no priority sorting or cancellation checks,
 * unlike Bukkit, which orders them by EventPriority.
 */
public class PluginManager {
	private final List<Consumer<Object>> handlers = new CopyOnWriteArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				handlers.add(event -> {
					if (method.getParameterTypes()[0].isInstance(event)) {
						try {
							method.invoke(listener, event);
						} catch (ReflectiveOperationException ex) {
							plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), ex);
						}
					}
				});
			}
		}
	}

	public void callEvent(Object event) {
		for (Consumer<Object> handler : handlers) {
			handler.accept(event);
		}
	}
}
