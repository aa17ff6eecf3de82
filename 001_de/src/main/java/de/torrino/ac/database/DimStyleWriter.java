package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;
import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.util.debug.Debug;
import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int16Value;
import unnamed.StringGroupValue;

/**
 * Writes dimension style variables into a style store, choosing the group code and value form by
 * legacy mode and document version.
 */
public class DimStyleWriter {
    private final StyleOverrides styleStore;
    private final Document document;
    private final DrawingVersion version;
    private final boolean imperialUnits;
    private final boolean legacyMode;

    public DimStyleWriter(StyleOverrides style_store, Document document, boolean legacyMode) {
        this.styleStore = style_store;
        this.document = document;
        this.version = document.getVersion();
        // Unit system is read once here; later header changes do not alter the arrow size default.
        this.imperialUnits = document.getSettingsView().getUnits() == MetricEnvironment.Imperial;
        this.legacyMode = legacyMode;
    }

    private void putValue(String style, GroupValue value) {
        // Unsupported variables are only warned about and are still stored.
        if (!HeaderSection.isDefined(style, version)) {
            Debug.warn("Setting %0 for version not supporting it!", style);
        }

        styleStore.setStyle(style, value);
    }

    private void putFlag(String style, boolean flag) {
        this.putValue(style, flag ? HeaderSection.TRUE_FLAG : HeaderSection.FALSE_FLAG);
    }

    private void putInt(String style, int value) {
        // Every integer variable is stored under group code 70, and the value is truncated to 16
        // bits.
        this.putValue(style, new Int16Value((short)70, (short)value));
    }

    private double getDouble(String style, double default_value) {
        try {
            // A stored value of another type is logged and the default is returned instead of
            // failing.
            FloatElement element = (FloatElement)styleStore.getStyleByName(style);
            return element == null ? default_value : element.getDouble();
        } catch (ClassCastException cc) {
            Debug.error(cc);
            return default_value;
        }
    }

    private void putDouble(String style, double value) {
        // Every floating point variable is stored under group code 40.
        this.putValue(style, new FloatElement((short)40, value));
    }

    private String getString(String style, String default_value) {
        GroupValue value = styleStore.getStyleByName(style);
        return value != null ? value.valueString() : default_value;
    }

    private void putText(String style, short code, String value) {
        this.putValue(style, new StringGroupValue(code, value));
    }

    /**
     * Sets degree precision for angular dimensions and
     * additional precision for alternate tolerance dimensions.
     */
    public void setAngularDecimals(short precision) {
        this.putInt("DIMADEC", precision);
    }

    /**
     * Sets whether alternate units are used.
     */
    public void setAltUnits(boolean on) {
        this.putFlag("DIMALT", on);
    }

    /**
     * Sets units precision for alternate units.
     */
    public void setAltDecimals(short precision) {
        this.putInt("DIMALTD", precision);
    }

    /**
     * Sets scale for alternate units.
     */
    public void setAltScale(double scale) {
        this.putDouble("DIMALTF", scale);
    }

    /**
     * Sets rounding value for alternate units.
     */
    public void setAltRounding(double rounding) {
        this.putDouble("DIMALTRND", rounding);
    }

    /**
     * Sets number of decimal places in alternate tolerance values.
     */
    public void setAltToleranceDecimals(short decimals) {
        this.putInt("DIMALTTD", decimals);
    }

    /**
     * Set suppression of zeroes in alternate tolerance values.
     */
    public void setAltToleranceZeroSuppression(LinearZeroHandling suppr) {
        this.putInt("DIMALTTZ", suppr.encode());
    }

    /**
     * Set format for alternate units.
     */
    public void setAltUnitFormat(LinearUnitType format) {
        this.putInt("DIMALTU", format.getCode());
    }

    /**
     * Set suppression of zeroes in alternate units.
     */
    public void setAltZeroSuppression(LinearZeroHandling suppr) {
        this.putInt("DIMALTZ", suppr.encode());
    }

    /**
     * Set prefix and suffix for alternate text.
     */
    public void setAltPostfix(String postfix) {
        this.putText("DIMAPOST", (short)1, postfix);
    }

    /**
     * Get size of arrow.
     */
    public double getArrowSize() {
        // Default depends on the unit system: 0.18 for imperial drawings, 2.5 otherwise.
        return this.getDouble("DIMASZ", imperialUnits ? .18 : 2.5);
    }

    /**
     * Sets size of arrow.
     */
    public void setArrowSize(double size) {
        this.putDouble("DIMASZ", size);
    }

    /**
     * Sets the angle format.
     */
    public void setAngularUnit(AngleUnit unit) {
        // Stores the enum ordinal, so reordering AngularUnit constants changes the written values.
        this.putInt("DIMAUNIT", unit.ordinal());
    }

    /**
     * Sets fixed extension line length.
     */
    public void setFixedExtLineLength(double ext_length) {
        this.putDouble("DIMFXL", ext_length);
    }

    /**
     * Enables a fixed length of extension lines.
     */
    public void setFixedExtLineEnabled(boolean fixed_ext_length) {
        this.putFlag("DIMFXLON", fixed_ext_length);
    }

    /**
     * Sets the jogged radius transverse angle, clamped to the range from 5 to 90 degrees.
     */
    public void setJoggedRadiusAngle(Angle transverse_angle) {
        // Out of range angles are logged, then clamped: 3 degrees is stored as 5 and 120 degrees
        // as 90.
        if (transverse_angle.getDegrees() < 5.0 || transverse_angle.getDegrees() > 90.0) {
            Debug.error("Invalid value for jogged radius transverse angle: %0", transverse_angle);
            if (transverse_angle.getDegrees() < 5.0) transverse_angle = Angle.fromDegrees(5.0);
            else transverse_angle = Angle.fromDegrees(90.0);
        }
        this.putDouble("DIMJOGANG", transverse_angle.getDegrees());
    }

    /**
     * Sets the dimension text background fill mode.
     */
    public void setTextFillType(TextBackgroundFillMode fill_type) {
        // Ordinal based, so TextBackgroundFillMode constant order is part of the stored format.
        this.putInt("DIMTFILL", fill_type.ordinal());
    }

    /**
     * Sets text background fill colour.
     */
    public void setTextFillColor(Colour color) {
        this.putInt("DIMTFILLCLR", color.getColorIndex());
    }

    /**
     * Sets arc length symbol setting.
     */
    public void setArcSymbol(DimTextPosition sym) {
        this.putInt("DIMARCSYM", sym.ordinal());
    }

    /**
     * Sets the dimension line type.
     */
    public void setLineType(LinetypeTableRecord line_type) {
        // Legacy mode stores the line type name under code 6; otherwise the handle is stored under
        // code 345, and null gives an empty string.
        if (legacyMode) {
            this.putText("DIMLTYPE", (short) 6, line_type == null ? "" : line_type.getEntryName());
        } else {
            this.putText("DIMLTYPE", (short) 345, line_type == null ? "" : line_type.getHandle().toString());
        }
    }

    /**
     * Extension line 1 type.
     */
    public void setLineTypeExt1(LinetypeTableRecord line_type) {
        if (legacyMode) {
            this.putText("DIMLTEX1", (short) 6, line_type == null ? "" : line_type.getEntryName());
        } else {
            this.putText("DIMLTEX1", (short) 346, line_type == null ? "" : line_type.getHandle().toString());
        }
    }

    /**
     * Extension line 2 type.
     */
    public void setLineTypeExt2(LinetypeTableRecord line_type) {
        if (legacyMode) {
            this.putText("DIMLTEX2", (short) 6, line_type == null ? "" : line_type.getEntryName());
        } else {
            this.putText("DIMLTEX2", (short) 347, line_type == null ? "" : line_type.getHandle().toString());
        }
    }

    /**
     * Specifies the direction of dimension text.
     */
    public void setTextDirection(TextDirection txtdir) {
        // Only RightToLeft sets the flag; every other direction is stored as false.
        this.putFlag("DIMTXTDIRECTION", txtdir == TextDirection.RightToLeft);
    }

    /**
     * Sets the zero suppression for angular dimensions.
     */
    public void setAngularZeroSuppression(EnumFlags<ZeroHandlingFlags> zero_suppression_mode) {
        this.putInt("DIMAZIN", (short)zero_suppression_mode.getBits().toInt());
    }

    /**
     * Sets block used in place of arrowheads
     */
    public void setArrowBlock(Block block) {
        DbObjectBase.checkSameDocument(document, block);
        // Older versions or legacy mode store the block name, where null becomes an empty string;
        // newer versions store the handle under a "!" prefixed name, where null becomes "0".
        if (legacyMode || !version.isAtLeast(DrawingVersion.HANDLE_ARROW_BLOCKS)) {
            this.putText("DIMBLK", (short) 1, block != null ? block.getEntryName() : "");
        } else {
            this.putText("!DIMBLK", (short) 342, block != null ? block.getHandle().toString() : "0");
        }
    }

    /**
     * Sets block used in place of first arrowhead.
     */
    public void setArrowBlock1(Block block) {
        DbObjectBase.checkSameDocument(document, block);
        if (legacyMode || !version.isAtLeast(DrawingVersion.HANDLE_ARROW_BLOCKS)) {
            this.putText("DIMBLK1", (short) 1, block != null ? block.getEntryName() : "");
        } else {
            this.putText("!DIMBLK1", (short) 343, block != null ? block.getHandle().toString() : "0");
        }
    }

    /**
     * Sets block used in place of second arrowhead.
     */
    public void setArrowBlock2(Block block) {
        DbObjectBase.checkSameDocument(document, block);
        if (legacyMode || !version.isAtLeast(DrawingVersion.HANDLE_ARROW_BLOCKS)) {
            this.putText("DIMBLK2", (short) 1, block != null ? block.getEntryName() : "");
        } else {
            this.putText("!DIMBLK2", (short) 344, block != null ? block.getHandle().toString() : "0");
        }
    }

    /**
     * Sets length of leg for centre mark.
     */
    public void setCenterMarkSize(double size) {
        this.putDouble("DIMCEN", size);
    }

    /**
     * Sets colour index for dimension lines
     */
    public void setDimLineColor(short color) {
        this.putInt("DIMCLRD", color);
    }

    /**
     * Sets colour index for extension lines
     */
    public void setExtLineColor(short color) {
        this.putInt("DIMCLRE", color);
    }

    /**
     * Sets colour to draw text.
     */
    public void setTextColor(short color) {
        this.putInt("DIMCLRT", color);
    }

    /**
     * Number of decimal places to the right of the decimal point.
     */
    public void setDecimals(short decimals) {
        this.putInt("DIMDEC", decimals);
    }

    /**
     * Defines length of dimension line past extension line.
     */
    public void setDimLineExtension(double extension) {
        this.putDouble("DIMDLE", extension);
    }

    /**
     * Defines base dimension line spacing for continued dimensions.
     */
    public void setDimLineIncrement(double increment) {
        this.putDouble("DIMDLI", increment);
    }

    /**
     * Defines decimal separator for dimensions.
     */
    public void setDecimalSeparator(char dec_sep) {
        // The character code is stored, for example '.' becomes 46 and ',' becomes 44.
        this.putInt("DIMDSEP", (short)dec_sep);
    }

    /**
     * Defines length of extension line past dimension line.
     */
    public void setExtLineExtension(double extension) {
        this.putDouble("DIMEXE", extension);
    }

    /**
     * Defines offset of extension lines from the origin points.
     */
    public void setExtLineOffset(double offset) {
        this.putDouble("DIMEXO", offset);
    }

    /**
     * Defines the minimum gap to leave between the dimension text and the lines.
     */
    public void setTextGap(double gap) {
        this.putDouble("DIMGAP", gap);
    }

    /**
     * Defines horizontal justification mode for text in dimensions.
     */
    public void setTextHorizontalAlignment(HorizontalTextPosition alignment) {
        this.putInt("DIMJUST", (short)alignment.ordinal());
    }

    /**
     * Gets block to draw as leader arrowhead.
     */
    public Block getLeaderBlock() {
        // Reading mirrors setLeaderBlock: handle mode parses a handle, otherwise the name is
        // looked up under DIMBLK, not DIMLDRBLK.
        if (!legacyMode && version.isAtLeast(DrawingVersion.HANDLE_ARROW_BLOCKS)) {
            String name = getString("DIMLDRBLK", "");
            // An empty value means no block is set, so null is returned.
            if (!name.isEmpty()) {
                long block_handle = Handle.parse(name);
                Handle h = document.getObject(block_handle);
                // A handle not found in the document also yields null.
                return h == null ? null : Block.findBlock(h);
            }
        } else {
            String name = getString("DIMBLK", "");
            if (!name.isEmpty()) {
                return document.getBlock(name);
            }
        }
        return null;
    }

    /**
     * Defines block to draw as leader arrowhead.
     */
    public void setLeaderBlock(Block block) {
        DbObjectBase.checkSameDocument(document, block);

        // In both modes the variable name stays DIMLDRBLK; only the code and value form change,
        // with code 341 used for handles.
        if (legacyMode || !version.isAtLeast(DrawingVersion.HANDLE_ARROW_BLOCKS)) {
            this.putText("DIMLDRBLK", (short)1, block != null ? block.getEntryName() : "");
        } else {
            this.putText("DIMLDRBLK", (short)341, block != null ? block.getHandle().toString() : "0");
        }
    }

    /**
     * Defines linear scale for linear dimensions.
     */
    public void setLinearScale(double scale) {
        this.putDouble("DIMLFAC", scale);
    }

    /**
     * Sets the limits flag for dimension text.
     */
    public void setLimits(boolean suppress) {
        this.putFlag("DIMLIM", suppress);
    }

    /**
     * Defines the linear unit.
     */
    public void setLinearUnit(LinearUnitType unit) {
        this.putInt("DIMLUNIT", unit.getCode());
    }

    /**
     * Defines dimension line weight.
     */
    public void setDimLineWeight(short weight) {
        // Invalid weights are logged and still stored.
        if (!LineWeights.isStandardWeight(weight)) {
            Debug.error("Not allowed line weight enum value: %0", weight);
        }
        this.putInt("DIMLWD", weight);
    }

    /**
     * Defines extension line weight.
     */
    public void setExtLineWeight(short weight) {
        if (!LineWeights.isStandardWeight(weight)) {
            Debug.warn("Not allowed line weight enum value: %0", weight);
        }
        this.putInt("DIMLWE", weight);
    }

    /**
     * Prefix and suffix strings.
     */
    public void setPostfix(String postfix) {
        this.putText("DIMPOST", (short)1, postfix);
    }

    /**
     * Defines rounding value for distances.
     */
    public void setRounding(double rounding) {
        this.putDouble("DIMRND", rounding);
    }

    /**
     * Sets whether separate arrow blocks are used.
     */
    public void setSeparateArrowBlocks(boolean separate) {
        this.putFlag("DIMSAH", separate);
    }

    /**
     * Gets overall scale factor applied to all style settings.
     */
    public double getScale() {
        return this.getDouble("DIMSCALE", 1.);
    }
    /**
     * Sets overall scale factor applied to all style settings.
     */
    public void setScale(double scale) {
        this.putDouble("DIMSCALE", scale);
    }

    /**
     * Suppresses first dimension line.
     */
    public void setSuppressDimLine1(boolean suppress) {
        this.putFlag("DIMSD1", suppress);
    }

    /**
     * Suppresses second dimension line.
     */
    public void setSuppressDimLine2(boolean suppress) {
        this.putFlag("DIMSD2", suppress);
    }

    /**
     * Suppresses first extension line.
     */
    public void setSuppressExtLine1(boolean suppress) {
        this.putFlag("DIMSE1", suppress);
    }

    /**
     * Suppresses second extension line.
     */
    public void setSuppressExtLine2(boolean suppress) {
        this.putFlag("DIMSE2", suppress);
    }

    /**
     * Suppresses arrows if they don't fit inside.
     */
    public void setSuppressOutsideExt(boolean suppress) {
        this.putFlag("DIMSOXD", suppress);
    }

    /**
     * Sets text above dimension line in vertical direction.
     */
    public void setTextAbove(DimTextVerticalPlacement pos) {
        this.putInt("DIMTAD", pos.ordinal());
    }

    /**
     * Sets number of decimal places for tolerance values.
     */
    public void setToleranceDecimals(short decs) {
        this.putInt("DIMTDEC", decs);
    }

    /**
     * Sets number by which the text height of tolerances is scaled
     * relative to the dimension text height.
     */
    public void setToleranceScale(double scale) {
        this.putDouble("DIMTFAC", scale);
    }

    /**
     * Sets horizontal position between extension lines.
     */
    public void setTextInsideHorizontal(boolean horiz) {
        this.putFlag("DIMTIH", horiz);
    }

    /**
     * Sets text drawn between extension lines even if it would normally be placed outside those lines.
     */
    public void setTextInside(boolean inside) {
        this.putFlag("DIMTIX", inside);
    }

    /**
     * Sets lower tolerance value.
     */
    public void setToleranceMinus(double minus) {
        this.putDouble("DIMTM", minus);
    }

    /**
     * Sets how to place the text when moved.
     */
    public void setTextMove(DimTextMove move) {
        this.putInt("DIMTMOVE", move.ordinal());
    }

    /**
     * Sets whether a dimension line is drawn between the extension lines when the text is outside.
     */
    public void setTextOutsideLine(boolean outside) {
        this.putFlag("DIMTOFL", outside);
    }

    /**
     *  Sets horizontal position of text outside when dimension line is vertical.
     */
    public void setTextOutsideHorizontal(boolean outside) {
        this.putFlag("DIMTOH", outside);
    }

    /**
     * Generates dimension tolerances.
     */
    public void setTolerance(boolean generate) {
        this.putFlag("DIMTOL", generate);
    }

    /**
     * Sets vertical justification of tolerance values relative to the nominal dimension text.
     */
    public void setToleranceJustify(VerticalToleranceJustification just) {
        this.putInt("DIMTOLJ", just.ordinal());
    }

    /**
     * Sets upper tolerance value.
     */
    public void setTolerancePlus(double tol_plus) {
        this.putDouble("DIMTP", tol_plus);
    }

    /**
     *  Specifies size of tick marks to use instead of arrows
     */
    public void setTickSize(double size) {
        this.putDouble("DIMTSZ", size);
    }

    /**
     *  Specifies vertical position of text relative to its default position
     */
    public void setTextVerticalPos(double position) {
        this.putDouble("DIMTVP", position);
    }

    /**
     * Sets the text height.
     */
    public void setTextHeight(double height) {
        this.putDouble("DIMTXT", height);
    }

    /**
     * Suppresses zeros in tolerance values.
     */
    public void setToleranceZeroSuppression(LinearZeroHandling suppr) {
        this.putInt("DIMTZIN", suppr.encode());
    }

    /**
     * Sets whether text is positioned by the user.
     */
    public void setUserPositionedText(boolean enable) {
        this.putFlag("DIMUPT", enable);
    }

    /**
     * Suppresses zeros in values.
     */
    public void setZeroSuppression(LinearZeroHandling suppr) {
        this.putInt("DIMZIN", suppr.encode());
    }

    /**
     * Specifies text style to draw the dimension value.
     */
    public void setTextStyle(TextStyle style) {
        DbObjectBase.checkSameDocument(document, style);
        // Unlike the block setters, a null style is not accepted here.
        this.putText("DIMTXSTY", (short)7, style.getEntryName());
    }

    /**
     * Rules for how to handle small extension lines.
     */
    public void setTextFit(DimTextPlacement placement) {
        // Ordinal based, so DimTextPlacement constant order is part of the stored format.
        this.putInt("DIMATFIT", placement.ordinal());
    }

    /**
     * Sets the fraction format.
     */
    public void setFractionFormat(StackOrientation format) {
        // Checks against the arrow block handle version; an older version only gets a warning and
        // the value is still written.
        if (!version.isAtLeast(DrawingVersion.HANDLE_ARROW_BLOCKS)) {
            Debug.warn("Setting fraction format for a version not supporting it!");
        }
        this.putInt("DIMFRAC", format.ordinal());
    }

    /**
     * Gets scaled arrow size.
     */
    public double getScaledArrowSize() {
        double arrow_size = getArrowSize();
        double scale = getScale();
        // A zero scale counts as 1, so for example an arrow of 2.5 with scale 0 gives 2.5 and with
        // scale 4 gives 10.
        return arrow_size * (scale == 0. ? 1 : scale);
    }
}
