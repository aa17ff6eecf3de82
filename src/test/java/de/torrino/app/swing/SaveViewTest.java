package de.torrino.app.swing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import de.torrino.ac.swing.dialogs.OutputTargetDialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class SaveViewTest {

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	/** Chooses the file in the file dialog the action opened. */
	static void choose(File file) throws Exception {
		final AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		Gui.waitFor("a file dialog", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof javax.swing.JDialog) {
					for (java.awt.Component c : ((javax.swing.JDialog) w).getContentPane().getComponents()) {
						if (c instanceof JFileChooser) {
							chooser.set((JFileChooser) c);
							return true;
						}
					}
				}
			}
			return false;
		});
		Gui.onEdt(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
			return null;
		});
	}

	/** Fills the output dialog (the file or the command) and presses Ok. */
	static void output(boolean pipe, String target) throws Exception {
		final Window d = Gui.window("");
		final OutputTargetDialog dialog = (OutputTargetDialog) Gui.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof OutputTargetDialog) {
					return w;
				}
			}
			return null;
		});
		final JRadioButton radio = Gui.find(dialog, JRadioButton.class, r -> true);
		Gui.onEdt(() -> {
			final java.util.List<JTextField> fields = new java.util.ArrayList<>();
			final java.util.List<JRadioButton> radios = new java.util.ArrayList<>();
			collect(dialog, fields, radios);
			radios.get(pipe ? 1 : 0).setSelected(true);
			fields.get(pipe ? 1 : 0).setText(target);
			return null;
		});
		final JButton ok = Gui.find(dialog, JButton.class, b -> b.isEnabled() && "Ok".equals(b.getText()));
		SwingUtilities.invokeLater(ok::doClick);
	}

	static void collect(java.awt.Container c, java.util.List<JTextField> fields, java.util.List<JRadioButton> radios) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JTextField && !(k instanceof javax.swing.JFormattedTextField)) fields.add((JTextField) k);
			if (k instanceof JRadioButton) radios.add((JRadioButton) k);
			if (k instanceof java.awt.Container) collect((java.awt.Container) k, fields, radios);
		}
	}

	static void waitForFile(Path file, String start) throws Exception {
		Gui.waitFor(file.toString(), () -> Files.isRegularFile(file) && Files.size(file) > 100
				&& new String(Files.readAllBytes(file), "ISO-8859-1").trim().endsWith(start));
	}

	static void dump(Path dir) throws Exception {
		try (var l = Files.list(dir)) { l.forEach(System.out::println); }
		for (Window x : Window.getWindows()) System.out.println("WIN " + x.isShowing() + " " + Gui.title(x) + " " + x);
		Thread.getAllStackTraces().forEach((t, st) -> { if (t.getName().contains("AWT-EventQueue")) { for (var e : st) System.out.println("  at " + e); } });
	}

	@Test
	void theViewIsSavedAsImagePdfPostscriptAndSvgAndCopiedToTheClipboard(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		w.loadFile(MainWindowTest.resource("lines.dxf").toString(), false);
		Gui.waitForDrawing(w);

		final JMenuItem png = MainWindowTest.menuItem(w, "mbFile", "PNG ...");
		SwingUtilities.invokeLater(png::doClick);
		choose(dir.resolve("view").toFile());
		final Path pngFile = dir.resolve("view.png");
		try { Gui.waitFor("png", () -> Files.isRegularFile(pngFile) && Files.size(pngFile) > 0); } catch (AssertionError e) { dump(dir); throw e; }
		Thread.sleep(500);
		final BufferedImage image = ImageIO.read(pngFile.toFile());
		System.out.println("PNG " + image.getWidth() + "x" + image.getHeight());

		final JMenuItem pdf = MainWindowTest.menuItem(w, "mbFile", "PDF ...");
		SwingUtilities.invokeLater(pdf::doClick);
		output(false, dir.resolve("view.pdf").toString());
		try { Gui.waitFor("pdf", () -> Files.isRegularFile(dir.resolve("view.pdf")) && Files.size(dir.resolve("view.pdf")) > 100); } catch (AssertionError e) { dump(dir); throw e; }
		Thread.sleep(1000);
		System.out.println(new String(Files.readAllBytes(dir.resolve("view.pdf")), "ISO-8859-1"));

		final Path script = dir.resolve("spool.sh");
		Files.writeString(script, "#!/bin/sh\ncat > " + dir.resolve("piped.ps") + "\n");
		script.toFile().setExecutable(true);
		final JMenuItem ps = MainWindowTest.menuItem(w, "mbFile", "Postscript ...");
		SwingUtilities.invokeLater(ps::doClick);
		output(true, script.toString());
		try { Gui.waitFor("ps", () -> Files.isRegularFile(dir.resolve("piped.ps")) && Files.size(dir.resolve("piped.ps")) > 100); } catch (AssertionError e) { dump(dir); throw e; }
		Thread.sleep(1000);
		System.out.println(new String(Files.readAllBytes(dir.resolve("piped.ps")), "ISO-8859-1"));

		final JMenuItem svg = MainWindowTest.menuItem(w, "mbFile", "SVG ...");
		SwingUtilities.invokeLater(svg::doClick);
		choose(dir.resolve("view.svg").toFile());
		try { Gui.waitFor("svg", () -> Files.isRegularFile(dir.resolve("view.svg")) && Files.size(dir.resolve("view.svg")) > 100); } catch (AssertionError e) { dump(dir); throw e; }
		Thread.sleep(1000);
		System.out.println(new String(Files.readAllBytes(dir.resolve("view.svg")), "ISO-8859-1"));

		Gui.onEdt(() -> { w.copyViewAction.actionPerformed(null); return null; });
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		System.out.println("clip image " + t.getTransferData(DataFlavor.imageFlavor));
		Gui.onEdt(() -> { w.copyFilnameAction.actionPerformed(null); return null; });
		t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		System.out.println("clip text " + t.getTransferData(DataFlavor.stringFlavor));
	}
}
