/*
 * Plot layout flags, each tied to one bit number and a display label. Each constant builds its own
 * single-bit operations object from CodecRegistry.of and forwards isSubsetOf, and and or to it, so
 * a constant can be combined directly with a BitField. fromBits and the NONE, DEFAULT and EXTENDED
 * presets turn a raw short into an EnumFlags set of these constants. PlotSettingsData reads group
 * 70 through fromBits and starts its flags as DEFAULT.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum PlotOption implements Labeled, BitSetOperations {

    PlotViewBorders(0, "PlotLayoutFlags:PlotViewBorders"),
    ShowPlotStyles(1, "PlotLayoutFlags:ShowPlotStyles"),
    PlotCentered(2, "PlotLayoutFlags:PlotCentered"),
    PlotHidden(3, "PlotLayoutFlags:PlotHidden"),
    UseStandardScale(4, "PlotLayoutFlags:UseStandardScale"),
    PlotPlotStyles(5, "PlotLayoutFlags:PlotPlotStyles"),
    ScaleLineWeights(6, "PlotLayoutFlags:ScaleLineWeights"),
    PrintLineWeights(7, "PlotLayoutFlags:PrintLineWeights"),
    DrawViewportsFirst(9, "PlotLayoutFlags:DrawViewportsFirst"),
    ModelType(10, "PlotLayoutFlags:ModelType"),
    UpdatePaper(11, "PlotLayoutFlags:UpdatePaper"),
    ZoomToPaperOnUpdate(12, "PlotLayoutFlags:ZoomToPaperOnUpdate"),
    Initializing(13, "PlotLayoutFlags:Initializing"),
    BeforeInitialization(14, "PlotLayoutFlags:BeforeInitialization");

    private final BitSetOperations bits;
    private final String label;

    /**
     * Bit numbers run 0 to 7 and 9 to 14, and no constant uses bit 8.
     */
    PlotOption(int bitNo, String label) {
        this.bits = CodecRegistry.of(bitNo);
        this.label = label;
    }

    @Override
    public boolean isSubsetOf(BitField other) {
        return this.bits.isSubsetOf(other);
    }

    @Override
    public BitField and(BitField other) {
        return this.bits.and(other);
    }

    @Override
    public BitField or(BitField other) {
        return this.bits.or(other);
    }

    /**
     * The int from the reader is handed on to EnumFlags.fromShort unchanged.
     */
    public static EnumFlags<PlotOption> fromBits(int bitCode) {
        return EnumFlags.fromShort(bitCode, PlotOption.class);
    }

    /**
     * These presets are built from raw short values once all constants exist, because enum
     * constants are constructed before the other static fields.
     */
    public static final EnumFlags<PlotOption> NONE = EnumFlags.fromShort(0, PlotOption.class);
    public static final EnumFlags<PlotOption> DEFAULT = EnumFlags.fromShort(688, PlotOption.class);
    public static final EnumFlags<PlotOption> EXTENDED = EnumFlags.fromShort(11952, PlotOption.class);

    @Override
    public String getLabel() {
        return label;
    }
}
