package de.torrino.ac.view.standard.print;

import java.util.prefs.Preferences;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JCheckBox;

import unnamed.LocalizedLabel;

/**
 * Adds a "borderless printing" option to the preview. When checked, it replaces the printable area
 * with the full media size and keeps the previous area so it can be put back.
 */
public class ZeroMarginHelper implements PreviewSettingsListener {
    public ZeroMarginHelper(PrintPreview preview) {
        final LocalizedLabel label = new LocalizedLabel("ZeroMarginHelper#enforceZeroMargin");

        label.setLabelFor(zeroMarginBox);
        // May be null when the attributes hold no printable area. A null area is never restored.
        savedPrintArea = (MediaPrintableArea) preview.getPrintAttributes().get(MediaPrintableArea.class);
        zeroMarginBox.addItemListener(new ZeroMarginItemListener(this, preview));
        preview.addOptionComponents(label, zeroMarginBox);
        preview.addListener(this);
    }

    /**
     * Acts only while the box is checked. The Media attribute must be a MediaSizeName with a known
     * MediaSize, so the area can span the whole sheet in millimetres.
     */
    final void applyZeroMargin(PrintPreview pp) {
        if (zeroMarginBox.isSelected()) {
            final PrintRequestAttributeSet atts = pp.getPrintAttributes();
            final MediaSize size = MediaSize.getMediaSizeForName((MediaSizeName) atts.get(Media.class));
            atts.add(new MediaPrintableArea(0, 0, size.getX(MediaPrintableArea.MM), size.getY(MediaPrintableArea.MM), MediaPrintableArea.MM));
            pp.refreshPreview();
        }
    }

    /**
     * Acts only while the box is unchecked, so a stale event cannot drop an active zero margin.
     */
    final void removeZeroMargin(PrintPreview pp) {
        if (!zeroMarginBox.isSelected()) {
            restoreSavedArea(pp);
            pp.refreshPreview();
        }
    }

    /**
     * With nothing saved, the attributes stay unchanged.
     */
    private void restoreSavedArea(PrintPreview pp) {
        if (savedPrintArea != null)
            pp.getPrintAttributes().add(savedPrintArea);
    }

    /**
     * Evokes validation
     *
     * @param pp the owner
     */
    @Override
    public void update(PrintPreview pp) {
    }

    /**
     * Evokes initialization
     *
     * @param pp the owner
     */
    @Override
    public void init(PrintPreview pp) {
        restoreSavedArea(pp);
    }

    /**
     * Sets to "fit to page" mode
     *
     * @param pp          the owner
     * @param fitToPageIn whether to fit to page
     */
    @Override
    public void setFitToPage(PrintPreview pp, boolean fitToPageIn) {
        // Re-captures the current area before forcing a zero margin, so later restores return to
        // the area in effect at this point.
        savedPrintArea = (MediaPrintableArea) pp.getPrintAttributes().get(MediaPrintableArea.class);
        applyZeroMargin(pp);
    }

    /**
     * evokes reset of all print settings to defaults
     *
     * @param pp the owner
     */
    @Override
    public void reset(PrintPreview pp) {
    }

    /**
     * Evoked on close of a visible dialog
     *
     * @param pp the owner
     */
    @Override
    public void close(PrintPreview pp) {
        restoreSavedArea(pp);
    }

    /**
     * Restores all settings saved in a preferences object.
     *
     * @param pp       the owner
     * @param settings root preference object
     */
    @Override
    public void restoreSettings(PrintPreview pp, Preferences settings) {
        // Same key as storeSettings. The default is off when nothing is stored.
        zeroMarginBox.setSelected(settings.getBoolean("Print_ZHM_on", false));
    }

    /**
     * Stores all settings necessary to restore them later in a preferences
     * object
     *
     * @param pp       the owner
     * @param settings root preference object
     */
    @Override
    public void storeSettings(PrintPreview pp, Preferences settings) {
        settings.putBoolean("Print_ZHM_on", zeroMarginBox.isSelected());
    }


    private final JCheckBox zeroMarginBox = new JCheckBox("", false);
    private MediaPrintableArea savedPrintArea;
}
