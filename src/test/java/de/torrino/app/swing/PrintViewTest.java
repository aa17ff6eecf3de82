package de.torrino.app.swing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import de.torrino.ac.view.standard.print.PrintPreview;
import de.torrino.i18n.I18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class PrintViewTest {

	/** What the stand-in printer received. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** The printer: the JDK's PostScript stream service, the only one the print service lookup knows. */
	static final StreamPrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType())[0].getPrintService(printed);

	static {
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			@Override
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return flavor == null || printer.isDocFlavorSupported(flavor) ? new PrintService[]{printer} : new PrintService[0];
			}

			@Override
			public PrintService[] getPrintServices() {
				return new PrintService[]{printer};
			}

			@Override
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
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

	static PrintPreview preview() throws Exception {
		final java.util.concurrent.atomic.AtomicReference<PrintPreview> found = new java.util.concurrent.atomic.AtomicReference<>();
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

	static String button(String action) {
		return I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#action." + action + "-NAME[ACTION]");
	}

	/** The coordinates of the points of the page's paths (moveto and lineto) in a PDF or PostScript text. */
	static List<double[]> points(String text, String moveTo, String lineTo) {
		final List<double[]> points = new ArrayList<>();
		final Matcher m = Pattern.compile("(?m)^(-?[0-9.]+) (-?[0-9.]+) (" + moveTo + "|" + lineTo + ")$").matcher(text);
		while (m.find()) {
			points.add(new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
		}
		return points;
	}

	@Test
	void thePreviewPrintsTheViewAndItsPdfButtonWritesTheSamePage(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final MainWindow w = Gui.start();
		w.getPreferences().put("printer.name", printer.getName());
		w.loadFile(MainWindowTest.resource("lines.dxf").toString(), false);
		Gui.waitForDrawing(w);

		final JMenuItem print = MainWindowTest.menuItem(w, "mbFile", MainWindowTest.text("miPrint"));
		SwingUtilities.invokeLater(print::doClick);
		Gui.click(preview(), button("print"));
		Gui.waitFor("the printer", () -> printed.toString("ISO-8859-1").contains("%%EOF"));
		final String ps = printed.toString("ISO-8859-1");
		// the clip and the paper, then the line and the circle in black, in points from the top left corner
		assertTrue(ps.contains("%%Page: 1 1") && ps.contains("0.0 SG"), ps);
		final List<double[]> printedPoints = points(ps, "M", "L");

		// opened again, the preview keeps the scale it printed with
		SwingUtilities.invokeLater(print::doClick);
		Gui.click(preview(), button("pdfout"));
		SaveViewTest.choose(dir.resolve("print").toFile());
		final Path pdf = dir.resolve("print.pdf");
		Gui.waitFor("the PDF", () -> Files.isRegularFile(pdf) && new String(Files.readAllBytes(pdf), "ISO-8859-1").endsWith("%%EOF\n"));
		final String text = new String(Files.readAllBytes(pdf), "ISO-8859-1");
		assertTrue(text.startsWith("%PDF-") && text.contains("/MediaBox [0 0 612 792]") && text.contains("0 0 0 rg"), text);
		// after the paper: the same drawing at the same place on the page (PDF counts y from the bottom)
		final List<double[]> pdfPoints = points(text, "m", "l");
		assertEquals(bounds(printedPoints.subList(10, printedPoints.size()), 792), bounds(pdfPoints.subList(5, pdfPoints.size()), 0));
	}

	/** The bounds of the points, rounded to points; y is flipped when a height is given. */
	static java.awt.Rectangle bounds(List<double[]> points, double height) {
		final java.awt.geom.Rectangle2D r = new java.awt.geom.Rectangle2D.Double(points.get(0)[0], height == 0 ? points.get(0)[1] : height - points.get(0)[1], 0, 0);
		for (double[] p : points) {
			r.add(p[0], height == 0 ? p[1] : height - p[1]);
		}
		return new java.awt.Rectangle((int) Math.round(r.getX()), (int) Math.round(r.getY()), (int) Math.round(r.getWidth()), (int) Math.round(r.getHeight()));
	}
}
