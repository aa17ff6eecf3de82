/*
 * Exercises the File menu's exports and the tab drag-out against a loaded lines.dxf. choose and
 * output fill in the file dialog or the export dialog that a menu action opened, and other tests
 * use choose too. click only queues the menu action, so the helpers then poll for the dialog and
 * the written file. Files are read through text, which returns an empty string until they exist,
 * so the waitFor conditions never throw. The drag test uses a Robot and a second frame whose drop
 * target records what each drop delivered.
 */
package de.torrino.app.swing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import de.torrino.ac.swing.dialogs.OutputTargetDialog;
import de.torrino.i18n.I18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class SaveViewTest {

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	/** Chooses the file in the file dialog an action opened. */
	static void choose(File file) throws Exception {
		final AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		// Polls all showing dialogs, looking only at the direct children of each content pane,
		// until one of them is a JFileChooser.
		Gui.waitFor("a file dialog", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					for (Component c : ((JDialog) w).getContentPane().getComponents()) {
						if (c instanceof JFileChooser) {
							chooser.set((JFileChooser) c);
							return true;
						}
					}
				}
			}
			return false;
		});
		// The file is set and approved on the EDT; approveSelection closes the dialog and lets the
		// export go on.
		Gui.onEdt(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
			return null;
		});
	}

	/** Fills the export dialog with a file name or a command and presses Ok. */
	static void output(boolean pipe, String target) throws Exception {
		final AtomicReference<OutputTargetDialog> dialog = new AtomicReference<>();
		Gui.waitFor("the export dialog", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof OutputTargetDialog) {
					dialog.set((OutputTargetDialog) w);
					return true;
				}
			}
			return false;
		});
		Gui.onEdt(() -> {
			// the rows: file (radio, field), then command (radio, field)
			final List<Component> row = new ArrayList<>();
			// Depth-first, so the components come in layout order: index 0 is the file radio, 1
			// its field, 2 the command radio, 3 its field; pipe picks 2 and 3.
			collect(dialog.get().getContentPane(), row);
			((JRadioButton) row.get(pipe ? 2 : 0)).setSelected(true);
			((JTextField) row.get(pipe ? 3 : 1)).setText(target);
			return null;
		});
		final String ok = I18n.getString("Ok-NAME[ACTION]");
		final JButton button = Gui.find(dialog.get(), JButton.class, b -> b.isEnabled() && ok.equals(b.getText()));
		// invokeLater returns at once, so the test thread goes on to wait for the output while the
		// EDT runs the action.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void collect(Container c, List<Component> row) {
		for (Component k : c.getComponents()) {
			// The exact class check skips JTextField subclasses, and collection stops at four
			// components, so later fields are not gathered.
			if (row.size() < 4 && (k instanceof JRadioButton || k.getClass() == JTextField.class)) {
				row.add(k);
			} else if (k instanceof Container) {
				collect((Container) k, row);
			}
		}
	}

	static String text(Path file) throws IOException {
		// Returning an empty string for a missing file lets polling conditions call endsWith
		// before the export has created the file.
		return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1) : "";
	}

	static void click(MainWindow w, String item) throws Exception {
		final JMenuItem i = MainWindowTest.menuItem(w, "mbFile", item);
		// Queued on the EDT rather than clicked here, because the action opens a dialog and the
		// caller must be free to find it.
		SwingUtilities.invokeLater(i::doClick);
	}

	@Test
	void theViewIsSavedAsImagePdfPostscriptAndSvgAndCopiedToTheClipboard(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		final String drawing = MainWindowTest.resource("lines.dxf").toString();
		w.loadFile(drawing, false);
		Gui.waitForDrawing(w);
		// The view as rendered now, the reference for the PNG and clipboard widths below.
		final BufferedImage view = Gui.onEdt(w::getViewImage);

		click(w, "PNG ...");
		choose(dir.resolve("view").toFile());
		final File png = dir.resolve("view.png").toFile();
		final AtomicReference<BufferedImage> image = new AtomicReference<>();
		Gui.waitFor("the PNG file", () -> {
			try {
				image.set(ImageIO.read(png));
			} catch (IOException e) {
				// not yet written
			}
			return image.get() != null;
		});
		assertEquals(view.getWidth(), image.get().getWidth());
		final Set<Integer> colours = new HashSet<>();
		// One row across the middle of the image; more than one colour there means the drawing
		// shows against the background.
		for (int x = 0; x < image.get().getWidth(); x++) {
			colours.add(image.get().getRGB(x, image.get().getHeight() / 2));
		}
		// the background and the drawing
		assertTrue(colours.size() > 1, colours.toString());

		click(w, "PDF ...");
		output(false, dir.resolve("view.pdf").toString());
		Gui.waitFor("the PDF file", () -> text(dir.resolve("view.pdf")).endsWith("%%EOF\n"));
		final String pdf = text(dir.resolve("view.pdf"));
		// the line and the circle, stroked in black
		assertTrue(pdf.startsWith("%PDF-") && pdf.contains("0 0 0 RG") && pdf.contains(" l\nS\n"), pdf);

		// a command given by path: a script that writes what it reads to a file
		final Path script = dir.resolve("spool.sh");
		// The script copies its standard input to piped.ps, so the PostScript piped to the command
		// lands in a file the test can read.
		Files.writeString(script, "#!/bin/sh\ncat > " + dir.resolve("piped.ps") + "\n");
		assertTrue(script.toFile().setExecutable(true));
		click(w, "Postscript ...");
		output(true, script.toString());
		// trim drops the trailing line break so the check matches the final showpage.
		Gui.waitFor("the piped PostScript", () -> text(dir.resolve("piped.ps")).trim().endsWith("showpage"));
		final String ps = text(dir.resolve("piped.ps"));
		assertTrue(ps.startsWith("%!PS-Adobe") && ps.contains("lineto\nstroke\n"), ps);
		// the PDF export offers files only, also when the stored settings pipe to the command above
		click(w, "PDF ...");
		output(false, dir.resolve("again.pdf").toString());
		Gui.waitFor("the second PDF file", () -> text(dir.resolve("again.pdf")).endsWith("%%EOF\n"));

		click(w, "SVG ...");
		choose(dir.resolve("view.svg").toFile());
		Gui.waitFor("the SVG file", () -> text(dir.resolve("view.svg")).trim().endsWith("</svg>"));
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Stops the parser from loading the DTD that the SVG's DOCTYPE may name.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		final Document svg = factory.newDocumentBuilder().parse(dir.resolve("view.svg").toFile());
		assertEquals("svg", svg.getDocumentElement().getTagName());
		// the clip, the background, the line and the circle
		assertEquals(4, svg.getElementsByTagName("path").getLength());
		// the page shows what the canvas shows
		final Component canvas = Gui.onEdt(() -> w.viewPanel.getSpatialDisplay().getRenderer().getCanvas());
		// Compares aspect ratios with a tolerance of 0.005; an 800 x 600 canvas gives 1.333, and
		// the SVG's width over height must match that.
		assertEquals((double) canvas.getWidth() / canvas.getHeight(), Double.parseDouble(svg.getDocumentElement().getAttribute("width"))
				/ Double.parseDouble(svg.getDocumentElement().getAttribute("height")), 0.005);

		// Runs on the EDT, and each clipboard read follows its copy action in turn, so every read
		// sees what the action before it put there.
		Gui.onEdt(() -> {
			w.copyViewAction.actionPerformed(null);
			final Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
			assertEquals(view.getWidth(), copied.getWidth(null));
			w.copyFilnameAction.actionPerformed(null);
			assertEquals(drawing, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			// the debug menu's screenshot: the whole window
			assertTrue(w.copyScreenshot());
			final Image screenshot = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
			assertEquals(w.getWidth(), screenshot.getWidth(null));
			return null;
		});
	}

	@Test
	void aTabDraggedOutOfTheViewerHandsOnACopyOfItsFileOrWithShiftItsImage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		final String drawing = MainWindowTest.resource("lines.dxf").toString();
		w.loadFile(drawing, false);
		Gui.waitForDrawing(w);
		final List<Object> dropped = new CopyOnWriteArrayList<>();
		final JFrame other = Gui.onEdt(() -> {
			final JFrame f = new JFrame("drop target");
			f.setBounds(1010, 100, 200, 200);
			new DropTarget(f.getContentPane(), new DropTargetAdapter() {
				@Override
				public void drop(DropTargetDropEvent e) {
					e.acceptDrop(e.getDropAction());
					// what the drag offers, and the file or the image
					dropped.add(e.getSourceActions());
					try {
						// Asks for the image when the drag offers one, otherwise for the file
						// list.
						dropped.add(e.getTransferable().getTransferData(e.isDataFlavorSupported(DataFlavor.imageFlavor)
								? DataFlavor.imageFlavor : DataFlavor.javaFileListFlavor));
					} catch (Exception x) {
						// A failure is stored as the entry, so the drop still counts towards the
						// expected size and the assertion shows the exception.
						dropped.add(x);
					}
					e.dropComplete(true);
				}
			});
			f.setVisible(true);
			return f;
		});
		final Point tab = Gui.onEdt(() -> {
			final Rectangle r = w.viewPanel.getBoundsAt(0);
			final Point p = new Point((int) r.getCenterX(), (int) r.getCenterY());
			SwingUtilities.convertPointToScreen(p, w.viewPanel);
			return p;
		});
		final Point to = Gui.onEdt(() -> {
			final Point p = new Point(100, 100);
			SwingUtilities.convertPointToScreen(p, other.getContentPane());
			return p;
		});
		final Robot robot = new Robot();
		robot.setAutoDelay(20);
		// each step only once the one before has been handled, also on a slow machine
		Gui.waitFor("the drop target", other::isShowing);
		robot.waitForIdle();
		// Two drags from the first tab's centre: first a plain one, then one with Shift held.
		for (boolean shift : new boolean[] { false, true }) {
			robot.mouseMove(tab.x, tab.y);
			robot.waitForIdle();
			if (shift) {
				robot.keyPress(KeyEvent.VK_SHIFT);
			}
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// Twenty steps with waitForIdle between them, so the drag gesture sees motion; at i =
			// 10 the mouse is halfway to the target.
			for (int i = 1; i <= 20; i++) {
				robot.waitForIdle();
				robot.mouseMove(tab.x + i * (to.x - tab.x) / 20, tab.y + i * (to.y - tab.y) / 20);
			}
			robot.waitForIdle();
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.keyRelease(KeyEvent.VK_SHIFT);
			// Each drop adds two entries, the source actions and the data, so 2 after the plain
			// drag and 4 after the shifted one.
			Gui.waitFor("the drop", () -> dropped.size() == (shift ? 4 : 2));
		}
		// The plain drag offers COPY and hands on the drawing's file; the shifted one offers
		// COPY_OR_MOVE and hands on an Image, checked below.
		assertEquals(List.of(DnDConstants.ACTION_COPY, List.of(new File(drawing)), DnDConstants.ACTION_COPY_OR_MOVE), dropped.subList(0, 3));
		assertTrue(dropped.get(3) instanceof Image, String.valueOf(dropped.get(3)));
	}
}
