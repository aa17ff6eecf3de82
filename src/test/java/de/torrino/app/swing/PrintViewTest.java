package de.torrino.app.swing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import de.torrino.ac.view.standard.print.PrintPreview;
import de.torrino.i18n.I18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * GUI tests of the print preview. The static block below routes every print service lookup to the
 * PostScript stream service, so printed pages land in memory.
 */
class PrintViewTest {

	/** What the stand-in printer received. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** The printer: the JDK's PostScript stream service, the only one the print service lookup knows. */
	static final StreamPrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType())[0].getPrintService(printed);

	static {
		// This runs once when the class loads and stays registered for the rest of the JVM. It
		// makes the stream service both the default printer and the only one listed.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			@Override
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				// A null flavor asks for any flavor. For other flavors the printer is offered only
				// if it supports them; otherwise the array is empty.
				return flavor == null || printer.isDocFlavorSupported(flavor) ? new PrintService[]{printer} : new PrintService[0];
			}

			@Override
			public PrintService[] getPrintServices() {
				return new PrintService[]{printer};
			}

			@Override
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				// There are no multi-document services, so callers fall back to the
				// single-document printer.
				return new MultiDocPrintService[0];
			}

			@Override
			public PrintService getDefaultPrintService() {
				return printer;
			}
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	/**
	 * Waits until a PrintPreview window is showing and returns the first one found.
	 */
	static PrintPreview preview() throws Exception {
		final AtomicReference<PrintPreview> found = new AtomicReference<>();
		Gui.waitFor("the print preview", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof PrintPreview) {
					found.set((PrintPreview) w);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/**
	 * The label comes from the bundle, so the test follows whatever language the bundle provides.
	 */
	static String button(String action) {
		return I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#action." + action + "-NAME[ACTION]");
	}

	/** The points of the paths drawn in black (moveto and lineto): the drawing without the paper. */
	static List<double[]> drawing(String text, String black, String moveTo, String lineTo) {
		final List<double[]> points = new ArrayList<>();
		// The search starts at the first black colour setting, so paths drawn before it, such as
		// the paper, are skipped. Only whole lines of the form "x y op" count, and numbers with an
		// exponent are not matched. If the colour text is absent, indexOf gives -1 and substring
		// throws.
		final Matcher m = Pattern.compile("(?m)^(-?[0-9.]+) (-?[0-9.]+) (" + moveTo + "|" + lineTo + ")$").matcher(text.substring(text.indexOf(black)));
		while (m.find()) {
			points.add(new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
		}
		return points;
	}

	/** The bounds of the points, rounded to points; y is flipped when the page height is given. */
	static Rectangle bounds(List<double[]> points, double height) {
		// The rectangle starts at the first point with zero size and grows with each point. An
		// empty list throws. A height of 0 means no flip; with 792, a y of 300 becomes 492.
		final Rectangle2D r = new Rectangle2D.Double(points.get(0)[0], height == 0 ? points.get(0)[1] : height - points.get(0)[1], 0, 0);
		for (double[] p : points) {
			r.add(p[0], height == 0 ? p[1] : height - p[1]);
		}
		// Each field is rounded on its own, so x + width can differ by 1 from the rounded right
		// edge.
		return new Rectangle((int) Math.round(r.getX()), (int) Math.round(r.getY()), (int) Math.round(r.getWidth()), (int) Math.round(r.getHeight()));
	}

	/** Opens the print preview through File > Print. */
	static PrintPreview openPreview(MainWindow w) throws Exception {
		final JMenuItem print = MainWindowTest.menuItem(w, "mbFile", MainWindowTest.text("miPrint"));
		// invokeLater keeps the test thread free to look for the preview while the click's handler
		// may still be running.
		SwingUtilities.invokeLater(print::doClick);
		return preview();
	}

	/** Prints from the preview and returns what the printer received. */
	static String print(PrintPreview p) throws Exception {
		// The buffer is static and shared by every print, so it is cleared first; the %%EOF check
		// then sees only this job.
		printed.reset();
		Gui.click(p, button("print"));
		// ISO-8859-1 maps each byte to one char, so binary bytes never fail to decode. %%EOF ends
		// the PostScript job.
		Gui.waitFor("the printer", () -> printed.toString("ISO-8859-1").contains("%%EOF"));
		return printed.toString("ISO-8859-1");
	}

	static MainWindow viewer() throws Exception {
		final MainWindow w = Gui.start();
		// The printer is chosen by name before the drawing loads, so the preview prints to the
		// registered service.
		w.getPreferences().put("printer.name", printer.getName());
		w.loadFile(MainWindowTest.resource("lines.dxf").toString(), false);
		Gui.waitForDrawing(w);
		return w;
	}

	@Test
	void thePreviewPrintsTheViewAndItsPdfButtonWritesTheSamePage(@TempDir Path dir) throws Exception {
		// The test is skipped, not failed, where no display exists.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = viewer();
		final String ps = print(openPreview(w));
		// the line and the circle in black on a letter page, in points from the top left corner
		assertTrue(ps.contains("/PageSize [612.0 792.0]") && ps.contains("0.0 SG"), ps);
		// counted from the bottom, as in PDF: the view (the line of 100 x 50 units and a margin)
		// fits the width of the printable area (72 to 540 pt)
		final Rectangle printedDrawing = bounds(drawing(ps, "0.0 SG", "M", "L"), 792);
		// The drawing spans x 113 to 500, inside 72 to 540. Its 387 x 194 box keeps the 2:1 shape
		// of the 100 x 50 line.
		assertEquals(new Rectangle(113, 299, 387, 194), printedDrawing);

		// opened again, printed at the fixed scale the preview shows for the fitted view
		final PrintPreview p = openPreview(w);
		// This is the label of the fixed-scale choice, looked up the same way as the buttons.
		final String fixScale = I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fix.scale-NAME[ACTION]");
		final JRadioButton fixed = Gui.find(p, JRadioButton.class, b -> fixScale.equals(b.getText()));
		// The radio button is touched on the event thread, as Swing requires.
		Gui.onEdt(() -> {
			fixed.doClick();
			return null;
		});
		// The name is chosen without an extension; the file below is expected with .pdf added.
		Gui.click(p, button("pdfout"));
		SaveViewTest.choose(dir.resolve("print").toFile());
		final Path pdf = dir.resolve("print.pdf");
		// The file is polled until it ends with %%EOF, so it is read only once completely written.
		Gui.waitFor("the PDF", () -> Files.isRegularFile(pdf) && new String(Files.readAllBytes(pdf), "ISO-8859-1").endsWith("%%EOF\n"));
		final String text = new String(Files.readAllBytes(pdf), "ISO-8859-1");
		assertTrue(text.startsWith("%PDF-") && text.contains("/MediaBox [0 0 612 792]"), text);
		// the same drawing at the same place on the page (PDF counts y from the bottom)
		assertEquals(printedDrawing, bounds(drawing(text, "0 0 0 rg", "m", "l"), 0));
	}

	@Test
	void theSettingsOfferTheUnitsOfTheResourcesAndTheNorthWestAlignmentPutsTheExtentsIntoTheCorner(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final PrintPreview p = openPreview(viewer());
		// The unit box is told apart only by having more than two items, and the fit area box by
		// having exactly two.
		final JComboBox<?> units = Gui.find(p, JComboBox.class, c -> c.getItemCount() > 2);
		final List<String> offered = new ArrayList<>();
		for (int i = 0; i < units.getItemCount(); i++) {
			offered.add(units.getItemAt(i).toString());
		}
		// The items joined with "|" must match the bundle string exactly, order included.
		assertEquals(I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#provided.length.units"), String.join("|", offered));

		final JRadioButton fitToPage = Gui.find(p, JRadioButton.class, b -> b.getText().equals(
				I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fit.page-NAME[ACTION]")));
		final JComboBox<?> fitArea = Gui.find(p, JComboBox.class, c -> c.getItemCount() == 2);
		final String northWest = I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-TTT[ACTION]");
		final JToggleButton align = Gui.find(p, JToggleButton.class, b -> northWest.equals(b.getToolTipText()));
		// All three changes run in one event-thread task, before the PDF is written.
		Gui.onEdt(() -> {
			fitToPage.setSelected(true);
			// This selects the second of the two fit areas. The expected bounds below are those of
			// the extents.
			fitArea.setSelectedIndex(1);
			align.doClick();
			return null;
		});
		Gui.click(p, button("pdfout"));
		SaveViewTest.choose(dir.resolve("aligned").toFile());
		final Path pdf = dir.resolve("aligned.pdf");
		// 468 = 540 - 72, and 234 = 468 x 50 / 100. y is flipped with 792, so the top lies at 72
		// pt from the page top.
		Gui.waitFor("the PDF", () -> Files.isRegularFile(pdf) && new String(Files.readAllBytes(pdf), "ISO-8859-1").endsWith("%%EOF\n"));
		// the drawing's extents, 100 x 50 units, fill the width of the area (72 to 540 pt) from its top (72 pt)
		assertEquals(new Rectangle(72, 72, 468, 234), bounds(drawing(new String(Files.readAllBytes(pdf), "ISO-8859-1"), "0 0 0 rg", "m", "l"), 792));
	}
}
