package de.torrino.app.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * What the viewer's window tests share: the viewer's window on preferences held in memory,
 * waiting for the event thread, and finding windows and buttons.
 */
final class Gui {
	/**
	 * Milliseconds a wait may last before it fails.
	 */
	static final long TIMEOUT = 30_000;

	private Gui() {
	}

	/**
	 * The main window as {@code CaffViewer.main} builds it, on preferences in memory: no remote
	 * font folders (nothing is read from outside), the shipped stroke font as default font and a
	 * window of 1000 x 750 pixels.
	 */
	static MainWindow start() throws Exception {
		// A new root node on each call, so no two windows share preferences.
		final Preferences prefs = new MemoryPreferences(null, "");
		prefs.putInt("DXF_SET_SLOW_FONT_DIRS_NR", 0);
		prefs.put("DXF_DEFAULT_FONT", "txt.shx");
		prefs.putInt("MAIN_FRAME_BOUNDS-X", 0);
		prefs.putInt("MAIN_FRAME_BOUNDS-Y", 0);
		prefs.putInt("MAIN_FRAME_BOUNDS-WIDTH", 1000);
		prefs.putInt("MAIN_FRAME_BOUNDS-HEIGHT", 750);
		final MainWindow w = new MainWindow(null, null, prefs);
		w.setVisible(true);
		return w;
	}

	/** Runs on the event thread and returns the result. */
	static <T> T onEdt(Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<>();
		final AtomicReference<Exception> error = new AtomicReference<>();
		// invokeAndWait throws when called on the event thread, so onEdt is only for test threads.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		// An exception from the callable is rethrown as it is; an Error, such as a failed
		// assertion, reaches the caller wrapped by invokeAndWait instead.
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Waits until the condition, checked on the event thread, holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + TIMEOUT;
		// The condition is checked at least once; a null result counts as not yet.
		while (!Boolean.TRUE.equals(onEdt(condition))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the main window shows a loaded drawing in its selected tab. */
	static void waitForDrawing(MainWindow w) throws Exception {
		waitFor("a drawing", () -> w.viewPanel.getSpatialDisplay() != null
				&& w.viewPanel.getSpatialDisplay().getRenderer().getModel() != null);
	}

	static String title(Window w) {
		// Windows that are neither frames nor dialogs have no title here and never match.
		return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
	}

	/** Waits for a shown window whose title contains the text. */
	static Window window(String title) throws Exception {
		final AtomicReference<Window> found = new AtomicReference<>();
		waitFor("window " + title, () -> {
			for (Window w : Window.getWindows()) {
				// When several windows match, the first in Window.getWindows() order is taken.
				if (w.isShowing() && title(w) != null && title(w).contains(title)) {
					found.set(w);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Waits for a shown component of the type in the container. */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) throws Exception {
		final AtomicReference<T> found = new AtomicReference<>();
		waitFor(type.getSimpleName(), () -> {
			found.set(search(c, type, test));
			return found.get() != null;
		});
		return found.get();
	}

	private static <T extends Component> T search(Container c, Class<T> type, Predicate<T> test) {
		for (Component k : c.getComponents()) {
			// A component is tested before its children, so the search returns the first match
			// depth first.
			if (type.isInstance(k) && k.isShowing() && test.test(type.cast(k))) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				final T r = search((Container) k, type, test);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Clicks the button with the text in the window later on the event thread (it may open a modal dialog). */
	static void click(Window w, String text) throws Exception {
		final AbstractButton b = find(w, AbstractButton.class, x -> text.equals(x.getText()));
		// The click is queued, not waited for, so a modal dialog it opens does not block the test
		// thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Closes every window this test opened. */
	static void disposeAll() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// a window closed before (by an earlier test) is left alone
				if (w.isDisplayable()) {
					w.dispose();
				}
			}
			return null;
		});
	}

	/** Preferences held in memory, so the tests touch no stored user preferences. */
	static final class MemoryPreferences extends AbstractPreferences {
		/**
		 * The sorted map makes keysSpi list the keys in order.
		 */
		private final Map<String, String> values = new TreeMap<>();
		private final Map<String, MemoryPreferences> children = new HashMap<>();

		MemoryPreferences(MemoryPreferences parent, String name) {
			super(parent, name);
		}

		@Override
		protected void putSpi(String key, String value) {
			values.put(key, value);
		}

		@Override
		protected String getSpi(String key) {
			return values.get(key);
		}

		@Override
		protected void removeSpi(String key) {
			values.remove(key);
		}

		@Override
		protected void removeNodeSpi() {
		}

		@Override
		protected String[] keysSpi() {
			return values.keySet().toArray(new String[0]);
		}

		@Override
		protected String[] childrenNamesSpi() {
			return children.keySet().toArray(new String[0]);
		}

		@Override
		protected AbstractPreferences childSpi(String name) {
			// Asking for the same name again gives the same child node.
			return children.computeIfAbsent(name, n -> new MemoryPreferences(this, n));
		}

		@Override
		protected void syncSpi() {
		}

		@Override
		protected void flushSpi() {
		}
	}
}
