/*
 * Drives the viewer's Help menu and debug actions on a shown main window with a loaded drawing.
 * About must show three tabs, and the web site item must show the address when no browser can be
 * started. The four debug actions are built directly: the debug window, a view saved, panned away
 * and loaded back until the drawn pixels match, and the resource dump read from captured standard
 * output.
 */
package de.torrino.app.swing;

import de.torrino.i18n.I18n;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import de.torrino.util.debug.Debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class HelpTest {

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	/** Picks the file in the file dialog with the title. */
	static void pick(String title, Path file) throws Exception {
		// Gui.find waits for the dialog and its chooser; selecting and approving the file then run
		// on the event thread.
		final JFileChooser chooser = Gui.find(Gui.window(title), JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
			return null;
		});
	}

	@Test
	void aboutLinksAndTheDebugMenu(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		w.loadFile(MainWindowTest.resource("lines.dxf").toString(), false);
		Gui.waitForDrawing(w);

		// Help > About: viewer, licences and Java
		SwingUtilities.invokeLater(MainWindowTest.menuItem(w, "mbHelp", MainWindowTest.text("miAbout"))::doClick);
		final JTabbedPane tabs = Gui.find(Gui.window(I18n.getString("diaAbout")), JTabbedPane.class, t -> true);
		// Tab titles are read on the event thread; the third expected title is the literal text
		// Java, not a resource string.
		assertEquals(List.of(I18n.getString("tabAboutViewer"), I18n.getString("tabAboutLicenses"), "Java"), Gui.onEdt(() -> {
			final List<String> titles = new ArrayList<>();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.add(tabs.getTitleAt(i));
			}
			return titles;
		}));
		Gui.onEdt(() -> {
			SwingUtilities.getWindowAncestor(tabs).dispose();
			return null;
		});

		// Help > web site: without a browser to start, the address is shown
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			SwingUtilities.invokeLater(MainWindowTest.menuItem(w, "mbHelp", MainWindowTest.text("miWeb"))::doClick);
			Gui.find(Gui.window(I18n.getString("diaError")), JOptionPane.class,
					p -> String.valueOf(p.getMessage()).contains(I18n.getString("websiteUrl")));
		}

		// Debug: the debug window, a view saved and loaded back, the i18n dump; built as with -Ddebug=true
		final Action[] debug = { new ShowDebugAction(w, "Show debug window"), new SaveViewAction(w, "Save view..."),
				new OpenViewAction(w, "Load view..."), new DumpEnglishResourcesAction(w, "Dump i18n resources to console [English]") };
		SwingUtilities.invokeAndWait(() -> debug[0].actionPerformed(null));
		assertTrue(Gui.window("Debug").isShowing());

		// Run later, because the save action shows a file dialog that pick then finds and
		// approves.
		SwingUtilities.invokeLater(() -> debug[1].actionPerformed(null));
		final Path view = dir.resolve("saved.view");
		pick("Select save file for view", view);
		// Saving may finish after the dialog closes, so the test waits for a non-empty file before
		// taking the reference pixels.
		Gui.waitFor("the saved view", () -> Files.isRegularFile(view) && Files.size(view) > 0);
		final int[] saved = Gui.onEdt(() -> pixels(w));
		// pan, then load the saved view back
		SwingUtilities.invokeAndWait(() -> w.viewPanel.getSpatialDisplay().getController().scrollTo(40, 30, true));
		assertFalse(Arrays.equals(saved, Gui.onEdt(() -> pixels(w))));
		SwingUtilities.invokeLater(() -> debug[2].actionPerformed(null));
		pick("Select file for view", view);
		// Waits until the drawn pixels equal those taken before the pan.
		Gui.waitFor("the loaded view", () -> Arrays.equals(saved, pixels(w)));

		final ByteArrayOutputStream dump = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		// Standard output is swapped for a buffer only around the dump and restored in finally.
		System.setOut(new PrintStream(dump, true, StandardCharsets.UTF_8));
		try {
			debug[3].actionPerformed(null);
		} finally {
			System.setOut(out);
		}
		assertTrue(dump.toString(StandardCharsets.UTF_8).contains(I18n.getString("websiteUrl")));
		Debug.getDebugWindow(false).dispose();
	}

	/** The view as drawn (on the event thread). */
	static int[] pixels(MainWindow w) {
		// With offset 0 and scan size equal to the width, getRGB returns width times height values
		// row by row, so two arrays compare pixel for pixel.
		final BufferedImage image = w.getViewImage();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}
}
