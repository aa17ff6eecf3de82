package de.torrino.ac.view.standard.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.OutputStream;

import javax.swing.JComponent;

import de.torrino.util.measure.Length;

import unnamed.AbstractGraphics;
import unnamed.AwtGraphics;
import unnamed.ClippedRenderer;
import unnamed.FlattenedRenderTarget;
import unnamed.Paper;
import unnamed.PdfExporter;
import unnamed.ProgressListener;
import unnamed.RenderHintsState;
import unnamed.GeometryRenderer;

/**
 * Component to show the preview (the page).
 */
class PrintPreviewComponent extends JComponent implements Printable {
	// ------------------------------------------------------------
	/**
	 * Back reference to controller.
	 */
	final PrintPreview controller;

// ------------------------------------------------------------
	/**
	 * c'tor.
	 *
	 * @param controller back ref.
	 */
	PrintPreviewComponent(final PrintPreview controller) {
		this.controller = controller;
		setMinimumSize(new Dimension(300, 300));
		setPreferredSize(new Dimension(600, 600));
	}

	@Override
	protected void paintComponent(final Graphics g) {
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Output AWT units, but make room if it doesn't fit.
		PageFormat f;
		// Without a printer job a default page format is used, as in the export.
		if (controller.printerJob != null)
			f = controller.printerJob.getPageFormat(controller.printAttributes);
		else
			f = new PageFormat();
		// Largest scale that fits the whole page, reduced by 4 percent for a margin. A 600x600
		// component and a 612x792 page give min(0.98, 0.758) * 0.96 ≈ 0.727.
		double scale = Math.min(getWidth() / f.getWidth(), getHeight() / f.getHeight()) * 0.96;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(0.5 * getWidth(), 0.5 * getHeight());
		g2.scale(scale, scale);
		g2.translate(-0.5 * f.getWidth(), -0.5 * f.getHeight());
		Rectangle2D.Double page = new Rectangle2D.Double(0, 0, f.getWidth(), f.getHeight());
		g2.setColor(new Color(232, 224, 224));
		g2.fill(page);
		g2.setColor(Color.black);
		g2.draw(page);
		//
		Rectangle2D printable = controller.optionsPanel.getPrintableArea();
		g2.setColor(Color.white);
		g2.fill(printable);

		if (controller.previewView != null) {
			FitArea whatToFit = controller.optionsPanel.isFitPage() ? controller.optionsPanel.getFitArea() : null;
			// work with clip
			g2.setClip(printable);
			double horizontalFactor = controller.alignment.getHorizontal().factor();
			double verticalFactor = controller.alignment.getVertical().factor();
			Rectangle2D r = controller.previewView.getBounds();
			// Aligns the view inside the printable area. With width 500 and view width 300, 200 is
			// free, so factor 0 shifts by -100, 0.5 by 0 and 1 by +100. The vertical term is
			// reversed.
			g2.translate((horizontalFactor - 0.5) * (printable.getWidth() - Math.abs(r.getWidth())),
					(0.5 - verticalFactor) * (printable.getHeight() - Math.abs(r.getHeight())));
			// Copied before the view clip below, so the dotted frame around the view bounds is
			// clipped only to the printable area and stays whole.
			Graphics2D clipGraphics = (Graphics2D) g2.create();
			// clipping -- only for view fitting!
			if (whatToFit == FitArea.View) {
				g2.setClip(r);
			}
			final AwtGraphics graphics = new AwtGraphics(g2, AwtGraphics.DEFAULT_FLAGS);
			controller.previewView.setMinLineWidth(0.0);
			controller.previewView.draw(new ClippedRenderer(graphics, printable), null);
			// mark the fitted view area
			if (whatToFit == FitArea.View) {
				RenderHintsState.applyDefaults(clipGraphics);
				clipGraphics.setColor(Color.black);
				clipGraphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f, new float[]{1.0f, 3.0f}, 0.0f));
				clipGraphics.draw(r);
			}
		}
	}

	/**
	 * Print the content.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// if other than first page: no more pages
		if (pageIndex != 0) return Printable.NO_SUCH_PAGE;
		// if no view: no pages at all
		if (controller.previewView == null)
			return Printable.NO_SUCH_PAGE;
		// same page: paint the view
		Graphics2D g2 = (Graphics2D) graphics;
		RenderHintsState.applyDefaults(g2);
		// The preview paints with stroke width 0, so the configured width must be set again before
		// each print.
		controller.previewView.setMinLineWidth(controller.strokeOption.getValue().doubleValue());
		printPage(g2, pageFormat, controller.wrappedProgress, false);
		if (PrintPreview.twiceWorkaround) {
			// make an additional progress step
			assert controller.wrappedProgress != null;
			controller.wrappedProgress.done();
		}
		return Printable.PAGE_EXISTS;
	}

	/**
	 * prints the page.
	 *
	 * @param g2 graphics to print to
	 * @param format format
	 * @param progressListener listener
	 * @param onSeparateDevice render via a flattened render target?
	 */
	private void printPage(Graphics2D g2, PageFormat format, ProgressListener progressListener, final boolean onSeparateDevice) {
		// The clip is set before the alignment translation below, so it stays on the page while
		// the view moves.
		Rectangle2D imageable = new Rectangle2D.Double(format.getImageableX(), format.getImageableY(),
				format.getImageableWidth(), format.getImageableHeight());
		// setup graphics for page usage
		g2.clip(imageable);
		// get the bounds of the view
		double horizontalFactor = controller.alignment.getHorizontal().factor();
		double verticalFactor = controller.alignment.getVertical().factor();
		Rectangle2D r = controller.previewView.getBounds();
		g2.translate(
				(horizontalFactor - 0.5) * (imageable.getWidth() - Math.abs(r.getWidth())),
				(0.5 - verticalFactor) * (imageable.getHeight() - Math.abs(r.getHeight())));
		// clip if fitting to view
		if (controller.optionsPanel.isFitPage() && controller.optionsPanel.getFitArea() == FitArea.View)
			g2.clip(r);
		// draw the preview view
		final AwtGraphics graphics = new AwtGraphics(g2, AwtGraphics.DEFAULT_FLAGS);
		// print() passes false, so printing draws straight onto the AWT graphics.
		GeometryRenderer target = onSeparateDevice ? new FlattenedRenderTarget(graphics) : graphics;
		controller.previewView.draw(new ClippedRenderer(target, imageable), progressListener);
	}

	/**
	 * Generates a PDF file from the current print settings.
	 *
	 * @param output    target stream
	 * @param programName name of program
	 */
	public void exportTo(OutputStream output, String programName) {
		// Without a view nothing is written to the output.
		if (controller.previewView == null) return;
		PageFormat f;
		if (controller.printerJob != null)
			f = controller.printerJob.getPageFormat(controller.printAttributes);
		else
			f = new PageFormat();
		Paper pdfPaper = Paper.fromPageFormat(f);
		Rectangle2D imageable = controller.optionsPanel.getPrintableArea();
		// Margins come from the page area in page units. With paper width 612 and the area running
		// from x 72 to 540, left is 72 and right is 612 - 540 = 72.
		pdfPaper = new Paper(pdfPaper,
				PrintPreview.pointSize.convert(imageable.getMinX()), pdfPaper.getWidth().minus(PrintPreview.pointSize.convert(imageable.getMaxX())),
				PrintPreview.pointSize.convert(imageable.getMinY()), pdfPaper.getHeight().minus(PrintPreview.pointSize.convert(imageable.getMaxY()))
				);
		double horizontalFactor = controller.alignment.getHorizontal().factor();
		double verticalFactor = controller.alignment.getVertical().factor();
		Rectangle2D r = controller.previewView.getBounds();
		double xShift = (horizontalFactor - 0.5) * (imageable.getWidth() - Math.abs(r.getWidth()));
		double yShift = (0.5 - verticalFactor) * (imageable.getHeight() - Math.abs(r.getHeight()));
		// adjust paper margins if fitting to view
		if (controller.optionsPanel.isFitPage() && controller.optionsPanel.getFitArea() == FitArea.View) {
			// The view bounds moved by the alignment shift, so the PDF margins
			// frame the aligned view.
			Rectangle2D viewArea = new Rectangle2D.Double(r.getX() + xShift, r.getY() + yShift, r.getWidth(), r.getHeight());
			pdfPaper = new Paper(pdfPaper.getWidth(), pdfPaper.getHeight(),
					PrintPreview.pointSize.convert(viewArea.getMinX()), pdfPaper.getWidth().minus(PrintPreview.pointSize.convert(viewArea.getMaxX())),
					PrintPreview.pointSize.convert(viewArea.getMinY()), pdfPaper.getHeight().minus(PrintPreview.pointSize.convert(viewArea.getMaxY()))
			);
		}
		PdfExporter pdfExport = new PdfExporter(programName, output, pdfPaper,
				/* kein Drehen */ false,
				1.0,
				/* default pens */ -1, -1,
				PrintPreview.pointSize.convert(controller.strokeOption.getValue().doubleValue()),
				/* ignore invalid hatches */ true,
				/* without outer rect */ true
				);
		controller.previewView.setMinLineWidth(controller.strokeOption.getValue().doubleValue());
		try {
			// go to real size
			final double o = pdfPaper.getLeft().valueIn(AbstractGraphics.INTERNAL_DPI);
			final double f2 = pdfPaper.getTop().valueIn(AbstractGraphics.INTERNAL_DPI);
			double scale = PrintPreview.pointSize.convert(new Length(1.0, AbstractGraphics.INTERNAL_DPI));
			pdfExport.getGraphics().translate(-o, -f2);
			pdfExport.getGraphics().scale(scale, scale);
			// Applied after the scale, so the shift is in the same page units as computed above,
			// matching the shift used for the preview and for printing.
			pdfExport.getGraphics().translate(xShift, yShift);
			controller.previewView.draw(new ClippedRenderer(pdfExport, r, pdfExport), controller.progressListener);
		} finally {
			// Closed even when rendering throws.
			pdfExport.close();
		}
	}
}
