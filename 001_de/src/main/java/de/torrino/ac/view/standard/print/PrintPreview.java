/*
 * Shows a dialog with a print preview of a model beside a panel of print options, and prints it
 * or, when a PDF title is given, exports it to PDF. Static preference objects hold the stored
 * options. The constructor loads them from the given Preferences, measures the model through
 * settingsMap, selects the stored printer and builds the view with computeView. updatePreview and
 * refreshPreview rebuild previewView, while setAlignment only repaints. On dispose, unless an
 * action set closed first, listeners get close and store callbacks and all options are written
 * back.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.i18n.I18n;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.DoubleSetting;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

import unnamed.BackgroundTask;
import unnamed.BooleanPreference;
import unnamed.BooleanSetting;
import unnamed.CachedCollection;
import unnamed.Clip;
import unnamed.CollectionUtil;
import unnamed.ConfigInt;
import unnamed.Converter;
import unnamed.DocumentView;
import unnamed.EnumUtils;
import unnamed.ErrorCallback;
import unnamed.GridPosition;
import unnamed.MeasurePreference;
import unnamed.MeasureSetting;
import unnamed.ObservableSetting;
import unnamed.PrintSettings;
import unnamed.ProgressListener;
import unnamed.Settings;
import unnamed.StoredPreference;
import unnamed.StringPreference;
import unnamed.StringSetting;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.WindowBoundsPreference;

/**
 * <p/>
 * The "Print sheet". It displays a preview with paper and print area and
 * allows the user to set print options.
 * </p>
 */
public class PrintPreview extends JDialog
{
	/**
	 * Registers the bundle base name before any lookup in this class, so the dialog keys resolve;
	 * for a German locale, for example, they come from PrintResourceBundle_de.
	 */
	static
	{
		I18n.addResourceBase("de.torrino.ac.view.standard.print.PrintResourceBundle");
	}

	/**
	 * Read once at class load. When true and a progress listener is given, progress is routed
	 * through PrintProgressWrapper.
	 */
	static final boolean twiceWorkaround = Settings.getBoolean("print.twice.workaround", true);
	private static final boolean debug = Settings.getBoolean("print.debug", false);

	/**
	 * The unit of output lengths. computeView divides a fixed model-unit length by it to get the
	 * factor passed to createScaledPrinter.
	 */
	static final de.torrino.util.measure.Length pointSize = Settings.getLength("printer.point.size", new de.torrino.util.measure.Length(1., de.torrino.util.measure.LengthUnit.PT));

	/**
	 * Same order as the provided.length.units resource text, mm|cm|in|ft|pt|pp.
	 */
	static final de.torrino.util.measure.LengthUnit[] lengthUnits = new de.torrino.util.measure.LengthUnit[] { 
			de.torrino.util.measure.LengthUnit.MM, de.torrino.util.measure.LengthUnit.CM,
			de.torrino.util.measure.LengthUnit.IN, de.torrino.util.measure.LengthUnit.FT, de.torrino.util.measure.LengthUnit.PT,
			de.torrino.util.measure.LengthUnit.PP };


	private static final WindowBoundsPreference previewBounds = new WindowBoundsPreference("print.preview.bounds");
	private static final StringPreference printerName = new StringSetting("printer.name");
	/**
	 * This setting's default is taken from the Settings value print.stroke.width, 0.4 if unset.
	 * The setting is handed to the private constructor as strokeOption.
	 */
	private static final DoubleSetting strokeWidth = new DoubleSetting("print.stoke.width",
			"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width",
			Settings.getDouble("print.stroke.width", 0.4), 0., 100., 0.1, true);
	static final BooleanPreference fitToPreview = new BooleanSetting("print.preview.fit", true);
	/**
	 * fitArea and align keep enum ordinals as ints. align defaults to the ordinal of
	 * GridPosition.Center.
	 */
	static final ObservableSetting fitArea = new ConfigInt("print.fitArea", 0);
	static final MeasurePreference paperScale = new MeasureSetting("print.paperScale");
	static final ObservableSetting align = new ConfigInt("print.align", GridPosition.Center.ordinal());
	static final BooleanPreference monochrome = new BooleanSetting("print.monochrome", false);
	
	static final StringPreference previewUnit = new StringSetting("print.preview.unit");

	/**
	 * Every entry is loaded in loadSettings and written at the end of saveSettings; a preference
	 * missing from this list is never persisted.
	 */
	private static final List<StoredPreference> settings= CollectionUtil.asList(new StoredPreference[] {
		previewBounds, printerName, strokeWidth, fitToPreview, fitArea, paperScale, align, monochrome, previewUnit
	});
	
	/**
	 * May be null. loadSettings and saveSettings then do nothing, and addListener skips restoring.
	 */
	final Preferences preferences;
	/**
	 * Also handed to PdfOutAction, which reports export IOExceptions to it.
	 */
	final ErrorCallback settingsStore;

	// A factory to create the print preview views
	private final DocumentView viewFactory;

	// provides the clipping of the model
	final Converter<Clip, Transform3D> settingsMap;

	// The extent of the model
	final Vec3 modelScale;

	// listeners informed about settings, printing and closing
	private final Collection<PreviewSettingsListener> listeners =
			new CachedCollection<PreviewSettingsListener>(new LinkedList<PreviewSettingsListener>());

	/**
	 * Read from the align ordinal in the constructor, with Center given as the fallback, changed
	 * by setAlignment and saved back as an ordinal.
	 */
	GridPosition alignment;
	final PrintSettingsPanel optionsPanel;
	final ProgressListener progressListener;
	/**
	 * Equals progressListener unless twiceWorkaround is on and a listener was given.
	 */
	final ProgressListener wrappedProgress;
	final DoubleSetting strokeOption;
	/**
	 * Replaced on each computeView by a printer view from viewFactory.
	 */
	PrintPage previewView;
	final PrinterJob printerJob;
	final PrintRequestAttributeSet printAttributes;
	final PrintPreviewComponent previewCanvas;

	private final PrintAttributesDialog debugFrame;
	/**
	 * Set by the print and PDF actions before dispose; when true, dispose skips commitSettings.
	 */
	boolean closed;

	public PrintPreview(
			Preferences preferences,
			ErrorCallback printStoreError,
			DocumentView viewFactory,
			Converter<Clip, Transform3D> settingsMap,
			ProgressListener progressListener, String pdfTitle)
	{
		// These arguments are evaluated before the private constructor runs loadSettings, so
		// printerName here is the value before loading; the private constructor re-reads it after
		// loading.
		this(preferences, printStoreError, viewFactory, settingsMap,
			printerName.getValue(), paperScale.getValue(),
			new PrintSettings(preferences),
			progressListener, strokeWidth, pdfTitle);
	}

	private PrintPreview(Preferences preferences,
						 ErrorCallback printStoreError,
						 DocumentView viewFactory,
						 Converter<Clip, Transform3D> settingsMap,
						 String printerName,
						 de.torrino.util.measure.Length paperScale,
						 PrintRequestAttributeSet printAttributes,
						 ProgressListener progressListener,
						 DoubleSetting strokeOption, String pdfTitle)
	{
		// preferences must be set before loadSettings. At that point listeners is still empty, so
		// only the stored preferences are loaded, and later listeners are restored in addListener.
		this.preferences = preferences;
		loadSettings();
		settingsStore = printStoreError;

		this.viewFactory = viewFactory;
		this.settingsMap = settingsMap;
		// The model extent is the clip under the identity transform. A clip whose X and Y sizes
		// are both 0 gets ONE, so the Extents fit does not divide by zero; if only one is 0, that
		// ratio becomes infinite and min picks the other. An invalid clip gives ZERO.
		final Clip clipping = settingsMap.apply(Transform3D.IDENTITY);
		if (clipping.isValid())
		{
			final Vec3 diagonal = clipping.getSize();
			if (diagonal.getX() == 0.0 &&
					diagonal.getY() == 0.0)
				modelScale = Vec3.ONE;
			else
				modelScale = diagonal;
		}
		else
			modelScale = Vec3.ZERO;

		this.progressListener = progressListener;
		this.wrappedProgress = (twiceWorkaround && (progressListener != null))
				? new PrintProgressWrapper(this, progressListener)
				: progressListener;
		this.strokeOption = strokeOption;

		// The public constructor always passes a PrintSettings, but a null set is replaced by an
		// empty one.
		this.printAttributes = printAttributes == null ? new HashPrintRequestAttributeSet() : printAttributes;

		if (debug)
		{
			// Shows the print attributes. computeView refreshes it on each rebuild.
			debugFrame = new PrintAttributesDialog(this, null);
			debugFrame.setVisible(true);
		}
		else
			debugFrame = null;

		// The canvas and the options panel both receive this before optionsPanel is assigned,
		// which is why computeView returns early while optionsPanel is null.
		this.previewCanvas = new PrintPreviewComponent(this);
		this.printerJob = PrinterJob.getPrinterJob();

		// Re-reads the stored name now that loadSettings has run.
		if (preferences!=null && printerName == null)
			printerName = PrintPreview.printerName.getValue();
		alignment = EnumUtils.getByOrdinalOr(GridPosition.values(), align.getValue(), GridPosition.Center);

		// The first service whose name equals the stored name exactly is selected. A
		// PrinterException is ignored, and if nothing matches, the job keeps its default service.
		if (printerName != null)
		{
			final PrintService[] services = PrinterJob.lookupPrintServices();
			if (services != null)
			{
				for (PrintService ps : services)
				{
					if (ps != null && printerJob != null)
					{
						if (printerName.equals(ps.getName()))
						{
							try { printerJob.setPrintService(ps); }
							catch (PrinterException ignore) { /**/ }
							break;
						}
					}
				}
			}
		}

		Container div = getContentPane();
		div.add(previewCanvas, BorderLayout.CENTER);
		optionsPanel = new PrintSettingsPanel(this, paperScale);
		div.add(optionsPanel, BorderLayout.EAST);

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalGlue());
		Action printAction = new PrintAction(this, "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print");
		Action cancelAction = new CancelAction(this, "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel");
		// The PDF button is only added when a PDF title was given; it sits before Print and Cancel
		// with an 8 pixel gap.
		if (pdfTitle != null)
		{
			Action pdfOutAction = new PdfOutAction(this, "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout", pdfTitle, settingsStore);
			buttonBox.add(new JButton(pdfOutAction));
			buttonBox.add(Box.createHorizontalStrut(8));
		}

		buttonBox.add(new JButton(printAction));
		buttonBox.add(new JButton(cancelAction));

		div.add(buttonBox, BorderLayout.SOUTH);

		// pack is called only when stored window bounds were not applied. The initial view is then
		// built without fixing the scale.
		if (!previewBounds.applyBounds(this)) pack();
		computeView(false);
		previewCanvas.repaint();
	}

	private void loadSettings()
	{
		if (preferences == null) return;

		// Loads every stored preference first, then lets each registered listener restore its own
		// values.
		for (StoredPreference setting : settings)
			setting.load(preferences);

		for (PreviewSettingsListener l : listeners)
			l.restoreSettings(this, preferences);
	}

	private void saveSettings()
	{
		// Listeners store first, then the window bounds and the print attributes if they are a
		// PrintSettings. The UI values are copied into the static preferences, and only then does
		// the final loop write them, so that order must stay.
		if (preferences == null) return;

		for (PreviewSettingsListener l : listeners)
			l.storeSettings(this, preferences);
		previewBounds.saveWindowBounds(preferences, this);
		if (printAttributes instanceof PrintSettings)
			((PrintSettings) printAttributes).save(preferences);

		final PrintService currentService = getPrintService();
		if (currentService != null)
			printerName.setValue(currentService.getName());
		fitToPreview.setValue(optionsPanel.isFitPage());
		fitArea.setIntValue(optionsPanel.getFitArea().ordinal());
		// The preference keeps a Measure; the field's length is stored in millimetres.
		final de.torrino.util.measure.Length previewScale = getPreviewScale();
		paperScale.setValue(previewScale == null ? null
				: de.torrino.util.measure.Measure.of(previewScale.valueIn(de.torrino.util.measure.LengthUnit.MM)));
		align.setIntValue(alignment.ordinal());
		monochrome.setValue(optionsPanel.isMonochrome());

		previewUnit.setValue(optionsPanel.getUnit().toString());
		
		for (StoredPreference setting : settings)
		{
			setting.save(preferences);
		}
	}

	final void commitSettings()
	{
		// Listeners get close before their storeSettings call inside saveSettings.
		fireClosing();
		saveSettings();
	}

	public PrintRequestAttributeSet getPrintAttributes()
	{
		return printAttributes;
	}

	public PrintService getPrintService()
	{
		return printerJob.getPrintService();
	}

	public void refreshPreview()
	{
		updatePreview(true);
	}

	public void addListener(PreviewSettingsListener l)
	{
		listeners.add(l);
		// Restores at once, because loadSettings already ran in the constructor, before any
		// listener could be added.
		if (preferences != null)
			l.restoreSettings(this, preferences);
	}

	final void fireOpened()
	{
		for (PreviewSettingsListener l : listeners) l.init(this);
	}

	final void fireSettingsChanged(boolean fitToPage)
	{
		for (PreviewSettingsListener l : listeners) l.setFitToPage(this, fitToPage);
	}

	private void fireBeforePrint()
	{
		// Called by startPrint before the job is handed the canvas; fireAfterPrint is its
		// counterpart.
		for (PreviewSettingsListener l : listeners) l.reset(this);
	}

	final void fireAfterPrint()
	{
		for (PreviewSettingsListener l : listeners) l.update(this);
	}

	private void fireClosing()
	{
		for (PreviewSettingsListener l : listeners) l.close(this);
	}

	public de.torrino.util.measure.Length getPreviewScale()
	{
		// May be null; saveSettings then stores a null scale.
		return (de.torrino.util.measure.Length) optionsPanel.unitField.getValue();
	}

	final void startPrint()
	{
		// Print actions set closed before dispose, so if there is no job the settings are
		// committed here instead.
		if (printerJob != null)
		{
			fireBeforePrint();
			// The canvas is the Printable. Printing runs on a minimum-priority thread so the
			// caller does not block, and PrintDoneListener is attached before the thread starts so
			// it receives completion.
			printerJob.setPrintable(previewCanvas);

			BackgroundTask task = new PrintTask(this);
			task.addListener(new PrintDoneListener(this));

			Thread thread = new Thread(task);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else
			commitSettings();
	}

	final void updatePreview(boolean fixScale)
	{
		computeView(fixScale);
	}

	final void computeView(boolean fixScale)
	{
		if (optionsPanel == null) return;
		if (debugFrame != null)
			debugFrame.setAttributes(getPrintAttributes());

		// A null length means fit mode; otherwise the fixed model-unit length is turned into a
		// factor relative to pointSize.
		de.torrino.util.measure.Length scale = optionsPanel.getLength();
		final Rectangle2D paperBounds = optionsPanel.getPrintableArea();

		if (scale == null)
		{
			FitArea area = optionsPanel.getFitArea();
			// View prints the current view into the paper bounds. Extents scales the whole model
			// to the tighter side, e.g. model 200x100 on paper 500x400 gives min(2.5, 4) = 2.5.
			// Other FitArea values leave previewView unchanged.
			switch (area)
			{
				case View:
					previewView = viewFactory.createPrinter(paperBounds, optionsPanel.isMonochrome());
					break;
				case Extents:
					final double s = Math.min (
							paperBounds.getWidth() / modelScale.getX(),
							paperBounds.getHeight() / modelScale.getY());
					previewView = viewFactory.createScaledPrinter(paperBounds, s, optionsPanel.isMonochrome());
			}
		}
		else
			previewView = viewFactory.createScaledPrinter(
					paperBounds, scale.divideBy(pointSize), optionsPanel.isMonochrome());

		// Lets the panel refresh its size information for the new view.
		optionsPanel.updateInfo(fixScale);

		previewCanvas.repaint();
	}

	public void addOptionComponents(JComponent label, JComponent c)
	{
		// Adds a caller's label and component as an extra row of the options panel.
		optionsPanel.addRow(label, c);
	}

	void setAlignment(GridPosition alignment)
	{
		// Only repaints; previewView is not rebuilt.
		this.alignment = alignment;
		previewCanvas.repaint();
	}

	@Override
	public void dispose()
	{
		// Settings are committed here unless an action already set closed; the debug frame is
		// closed along with the dialog.
		if (!closed)
			commitSettings();
		if (debugFrame != null)
			debugFrame.dispose();
		super.dispose();
	}
}
