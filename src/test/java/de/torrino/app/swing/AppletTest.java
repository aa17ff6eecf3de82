/*
 * Runs the viewer applet through AppletExample on a real display. First it runs as a program on
 * its own thread, and the test checks that main blocks until its frame is disposed. Then it is
 * started directly with a document base, and the test checks where the drawing panel sits and that
 * a missing or wrong file brings up the error dialog. After each test, all windows are disposed
 * and Settings are loaded again.
 */
package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.SpatialContainerPanel;
import de.torrino.i18n.Bundle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.Settings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class AppletTest {

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
		// the other tests run the viewer as a program
		Settings.load(null);
	}

	@Test
	@SuppressWarnings("removal")
	void theAppletShowsTheDrawingNamedByItsFileParameterOrAnError() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// as a program (the README's start) the example stays until its frame is closed
		final Thread program = new Thread(() -> {
			try {
				AppletExample.main(new String[] { "file=" + new File(AppletTest.class.getResource("lines.dxf").toURI()) });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		program.start();
		final Window shown = Gui.window("Applet");
		// The join waits only one second, so a thread still alive shows that main keeps polling
		// while its frame stays displayable.
		program.join(1000);
		assertTrue(program.isAlive());
		Gui.onEdt(() -> { shown.dispose(); return null; });
		// Disposing the frame makes isDisplayable false, which ends main's polling loop, so the
		// thread finishes within the timeout.
		program.join(Gui.TIMEOUT);
		assertFalse(program.isAlive());

		// the page's folder: the file parameter is read relative to it
		final URL page = AppletTest.class.getResource("lines.dxf");
		final JFrame frame = AppletExample.start(Map.of("file", "lines.dxf", "swapBW", "true"), page);
		// Waits for a showing SpatialContainerPanel whose parent is the applet's content pane;
		// component 0 of the frame's content pane is the applet that start added.
		Gui.find(frame, SpatialContainerPanel.class, p -> p.getParent() == ((JApplet) frame.getContentPane().getComponent(0)).getContentPane());

		// Run later on the event thread, so this thread is free to wait for the error dialog's
		// title.
		SwingUtilities.invokeLater(() -> AppletExample.start(Map.of("file", "missing.dxf"), page));
		assertTrue(Gui.title(Gui.window(Bundle.getString("diaError"))) != null);
	}

	@Test
	void theFramedAppletShowsTheErrorOfAWrongFile() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// a browser calls init off the event thread
		AppletExample.start(Map.of("framed", "true", "file", "nosuch.dxf"), AppletTest.class.getResource("lines.dxf"));
		final Window error = Gui.window(Bundle.getString("diaError"));
		Gui.click(error, UIManager.getString("OptionPane.okButtonText"));
		Gui.waitFor("the error dialog to close", () -> !error.isShowing());
	}
}
