/*
 * Holds a layout's plot settings as typed fields and moves them between three forms. Reading is
 * push-based: onDouble, onShort and onString each switch on the group code, store the value and
 * return true, or return false for a code they don't handle. visitTable writes the fields back as
 * group-coded values, with enum fields as ordinals. collect turns the same fields into labeled
 * ValueEntry nodes keyed by those group codes. The shade plot handle may be referenced before its
 * object is known, and ShadePlotHandleResolver then fills it in later. The double-based margin and
 * paper setters and getters convert through the current plotPaperUnits.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.util.Collection;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupHandler;
import unnamed.ObjectVisitor;
import unnamed.ReadContext;

public class PlotSettingsData implements NodeCollector, Cloneable, GroupHandler, ObjectVisitor {
    private String printerName = "None";
    private String paperSize = "";
    private String plotViewName = "";
    /**
     * Margins and paper size are stored as Length, so changing plotPaperUnits does not alter them.
     * onDouble reads these values as millimetres and visitTable writes them as millimetres.
     */
    private Length leftMargin;
    private Length bottomMargin;
    private Length rightMargin;
    private Length topMargin;
    private Length paperWidth;
    private Length paperHeight;
    /* 46, 47 */
    private double plotOriginX;
    private double plotOriginY;
    /* 48 */
    private double windowLowerLeftX;
    /* 49 */
    private double windowUpperRightX;
    /* 140 */
    private double windowLowerLeftY;
    /* 141 */
    private double windowUpperRightY;
    /**
     * Both scales are stored and written as raw numbers, and the Length conversions below do not
     * consult them.
     */
    private double paperUnitScale = 1.0;
    private double drawingUnitScale = 1.0;

    private PaperUnits plotPaperUnits;
    private PlotRotation plotRotation = PlotRotation.None;
    private PlotType plotType = PlotType.Layout;
    private String styleSheet = "";
    private StandardScale standardScale = StandardScale.Scale1To1;
    private ShadePlotMode shadePlotMode = ShadePlotMode.AsDisplayed;
    private ShadePlotResolution shadePlotResolution = ShadePlotResolution.Normal;
    /**
     * The default of 300 is written only for targets that support shade plots and is shown by
     * collect only when the resolution is Custom.
     */
    private short shadePlotDpi = 300;
    private double scaleValue = 1.0;
    private double paperImageOriginX;
    private double paperImageOriginY;

    /**
     * Shade plot handle (group code 333), set later by {@link ShadePlotHandleResolver} if not yet known while reading.
     */
    Handle shadePlotHandle;

    /**
     * Picks the paper units from the document's settings view, Inches for Imperial and Millimeters
     * for Metric, then seeds margins and paper size in millimetres.
     */
    public PlotSettingsData(Document doc) {
        switch (doc.getSettingsView().getUnits()) {
            case Imperial:
                plotPaperUnits = PaperUnits.Inches;
                break;
            case Metric:
                plotPaperUnits = PaperUnits.Millimeters;
                break;
            default:
                // Any units value other than Imperial or Metric aborts construction with
                // InternalError.
                throw new InternalError("Can't reach here!");
        }
        // The chained assignment leaves all four margins holding the same 10 mm Length object.
        bottomMargin = topMargin = rightMargin = leftMargin = Length.fromMillimeters(10.0);
        // The paper starts at 210 mm wide and 297 mm high, whatever the chosen units.
        paperWidth = Length.fromMillimeters(210.0);
        paperHeight = Length.fromMillimeters(297.0);
    }

    /**
     * Handles the floating-point group codes. Codes 40 to 45 become Length values, and every other
     * handled code goes straight into its double field.
     */
    @Override
    public boolean onDouble(short groupCode, double value, ReadContext context) {
        switch (groupCode) {
            case 40:
                // The raw value is taken as millimetres whatever plotPaperUnits says, so 25.4 read
                // here becomes a 25.4 mm margin, matching what visitTable writes.
                leftMargin = Length.fromMillimeters(value);
                break;
            case 41:
                bottomMargin = Length.fromMillimeters(value);
                break;
            case 42:
                rightMargin = Length.fromMillimeters(value);
                break;
            case 43:
                topMargin = Length.fromMillimeters(value);
                break;
            case 44:
                paperWidth = Length.fromMillimeters(value);
                break;
            case 45:
                paperHeight = Length.fromMillimeters(value);
                break;
            case 46:
                plotOriginX = value;
                break;
            case 47:
                plotOriginY = value;
                break;
            case 48:
                windowLowerLeftX = value;
                break;
            case 49:
                windowUpperRightX = value;
                break;
            case 140:
                windowLowerLeftY = value;
                break;
            case 141:
                windowUpperRightY = value;
                break;
            // Codes 142 and 143 are stored without any unit conversion.
            case 142:
                paperUnitScale = value;
                break;
            case 143:
                drawingUnitScale = value;
                break;
            case 147:
                scaleValue = value;
                break;
            case 148:
                paperImageOriginX = value;
                break;
            case 149:
                paperImageOriginY = value;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Handles the short group codes, turning codes 72 to 77 into enum constants through ordinals
     * or fromCode.
     */
    @Override
    public boolean onShort(short groupCode, short value, ReadContext context) {
        switch (groupCode) {
            case 70:
                // The whole flag set is replaced by the decoded bits rather than merged with the
                // current flags.
                layoutFlags = PlotOption.fromBits(value);
                break;
            case 72:
                // A code with no matching unit falls back to Inches.
                plotPaperUnits = PaperUnits.fromCode(value, PaperUnits.Inches);
                break;
            case 73: {
                // With four rotations, a code of 4 or -1 logs a message and resets the rotation to
                // None.
                PlotRotation[] values = PlotRotation.values();
                if (value < 0 || value >= values.length) {
                    Debug.d("Unknown PlotSettings.plotRotation value: %0", value);
                    plotRotation = PlotRotation.None;
                } else {
                    plotRotation = values[value];
                }
            }
            break;
            case 74: {
                PlotType[] values = PlotType.values();
                if (value < 0 || value >= values.length) {
                    Debug.d("Unknown PlotSettings.plotExtent value: %0", value);
                    // An out-of-range plot type falls back to Extents, which differs from the
                    // field default Layout.
                    plotType = PlotType.Extents;
                } else {
                    plotType = values[value];
                }
            }
            break;
            case 75:
                // Codes 75 to 77 are mapped by each enum's own fromCode, whose fallbacks are
                // ScaleToFit, AsDisplayed and Normal.
                standardScale = StandardScale.fromCode(value);
                break;
            case 76:
                shadePlotMode = ShadePlotMode.fromCode(value);
                break;
            case 77:
                shadePlotResolution = ShadePlotResolution.fromCode(value);
                break;
            case 78:
                // The dpi is stored as read, with no range check.
                shadePlotDpi = value;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * onInt, onLong and onBytes handle no group codes, so values of those types are never stored
     * here.
     */
    @Override
    public boolean onInt(short groupCode, int value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onLong(short groupCode, long value, ReadContext context) {
        return false;
    }

    /**
     * Handles the string group codes: printer, paper size, view name, style sheet and the shade
     * plot handle.
     */
    @Override
    public boolean onString(short groupCode, String value, ReadContext context) {
        switch (groupCode) {
            // Group 1 is checked but never stored; a non-empty value only produces a log message.
            case 1:
                if (!value.isEmpty()) {
                    Debug.c("PlotSettings in LAYOUT have name '%s'!", value);
                }
                break;
            case 2:
                printerName = value;
                break;
            case 4:
                paperSize = value;
                break;
            case 6:
                plotViewName = value;
                break;
            case 7:
                styleSheet = value;
                break;
            case 333: {
                // A parsed id of 0 means no reference and leaves shadePlotHandle unchanged.
                Long objectId = Handle.parse(value);
                if (objectId != 0L) {
                    // If the object is already known the handle is set now. Otherwise awaitObject
                    // registers a resolver that sets it later, so the field can stay null until
                    // that object is read.
                    Handle handle = context.findObject(objectId);
                    if (handle != null) {
                        shadePlotHandle = handle;
                    } else {
                        context.awaitObject(objectId, new ShadePlotHandleResolver(this));
                    }
                }
            }
            break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onBytes(short groupCode, byte[] value, ReadContext context) {
        return false;
    }

    /**
     * No work is done after the last group code, and the method always reports success.
     */
    @Override
    public boolean onEnd(ReadContext context) {
        return true;
    }

    /**
     * There is nothing to report to the listener.
     */
    @Override
    public void visitEntity(ChangeListener listener) {
    }

    /**
     * Writes each field back under the same group code it is read from. Enum fields are written as
     * ordinals, so the declaration order of PlotRotation, PlotType, StandardScale and the other
     * enums must keep matching the codes read back through values() or fromCode.
     */
    @Override
    public void visitTable(CountingWriter out) {
        out.addString(2, printerName);
        out.addString(4, paperSize);
        out.addString(6, plotViewName);

        // Margins and paper size are written as millimetres, which is the inverse of onDouble.
        out.addDouble(40, leftMargin.getValue(LengthUnit.MILLIMETER));
        out.addDouble(41, bottomMargin.getValue(LengthUnit.MILLIMETER));
        out.addDouble(42, rightMargin.getValue(LengthUnit.MILLIMETER));
        out.addDouble(43, topMargin.getValue(LengthUnit.MILLIMETER));
        out.addDouble(44, paperWidth.getValue(LengthUnit.MILLIMETER));
        out.addDouble(45, paperHeight.getValue(LengthUnit.MILLIMETER));
        out.addDouble(46, plotOriginX);
        out.addDouble(47, plotOriginY);
        out.addDouble(48, windowLowerLeftX);
        out.addDouble(49, windowUpperRightX);
        out.addDouble(140, windowLowerLeftY);
        out.addDouble(141, windowUpperRightY);
        out.addDouble(142, paperUnitScale);
        out.addDouble(143, drawingUnitScale);
        out.writeEnumBitmask(70, layoutFlags);
        out.addShort(72, plotPaperUnits.ordinal());
        out.addShort(73, plotRotation.ordinal());
        out.addShort(74, plotType.ordinal());
        out.addString(7, styleSheet);
        out.addShort(75, standardScale.ordinal());
        out.addDouble(147, scaleValue);
        // Groups 76 to 78 are written only for targets at least at DrawingVersion.ShadePlot; for
        // older targets they are left out while the fields keep their values.
        if (out.getTarget().isAtLeast(DrawingVersion.ShadePlot)) {
            out.addShort(76, shadePlotMode.ordinal());
            out.addShort(77, shadePlotResolution.ordinal());
            out.addShort(78, shadePlotDpi);
        }
        out.addDouble(148, paperImageOriginX);
        out.addDouble(149, paperImageOriginY);

        // shadePlotHandle is still null here unless group 333 was resolved or the resolver has
        // run.
        out.writeReferenceIfChanged(333, shadePlotHandle, null);
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public String getPlotViewName() {
        return plotViewName;
    }

    public void setPlotViewName(String plotViewName) {
        this.plotViewName = plotViewName;
    }

    /**
     * Expresses a Length in the current units by passing the unit's one-unit factor to getValue.
     * Pixels has a null factor, so the result comes out in millimetres instead.
     */
    private double toDouble(Length measure) {
        Length factor = plotPaperUnits.getFactor();
        return factor != null ? measure.getValue(factor) : measure.getValue(LengthUnit.MILLIMETER);
    }

    /**
     * Turns a plain number in the current units into a Length. For example, 2.0 under Inches
     * becomes the one-inch factor times 2, and under Pixels 2.0 is taken as 2 mm.
     */
    private Length toMeasure(double value) {
        Length factor = plotPaperUnits.getFactor();
        return factor != null ? factor.times(value) : Length.fromMillimeters(value);
    }

    /**
     * The double setters convert with the plotPaperUnits in force when they are called, so set the
     * units first. Changing the units later does not reinterpret margins that are already stored.
     */
    public void setLeftMargin(double leftMargin) {
        this.leftMargin = toMeasure(leftMargin);
    }

    /**
     * The Length overloads store the value as given, independent of plotPaperUnits.
     */
    public void setLeftMargin(Length leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setBottomMargin(double bottomMargin) {
        this.bottomMargin = toMeasure(bottomMargin);
    }

    public void setBottomMargin(Length bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setRightMargin(double rightMargin) {
        this.rightMargin = toMeasure(rightMargin);
    }

    public void setRightMargin(Length rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(double topMargin) {
        this.topMargin = toMeasure(topMargin);
    }

    public void setTopMargin(Length topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * The result is in the current plotPaperUnits, so the same stored width reads back as a
     * different number after setPlotPaperUnits.
     */
    public double getPaperWidth() {
        return toDouble(paperWidth);
    }

    public void setPaperWidth(double paperWidth) {
        this.paperWidth = toMeasure(paperWidth);
    }

    public void setPaperWidth(Length paperWidth) {
        this.paperWidth = paperWidth;
    }

    public double getPaperHeight() {
        return toDouble(paperHeight);
    }

    public void setPaperHeight(double paperHeight) {
        this.paperHeight = toMeasure(paperHeight);
    }

    public void setPaperHeight(Length paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * The plot origin and window coordinates are plain doubles, with no unit conversion on set or
     * get.
     */
    public void setPlotOriginX(double plotOriginX) {
        this.plotOriginX = plotOriginX;
    }

    public void setPlotOriginY(double plotOriginY) {
        this.plotOriginY = plotOriginY;
    }

    public double getWindowLowerLeftX() {
        return windowLowerLeftX;
    }

    public void setWindowLowerLeftX(double windowLowerLeftX) {
        this.windowLowerLeftX = windowLowerLeftX;
    }

    public double getWindowLowerLeftY() {
        return windowLowerLeftY;
    }

    public void setWindowLowerLeftY(double windowLowerLeftY) {
        this.windowLowerLeftY = windowLowerLeftY;
    }

    public double getWindowUpperRightX() {
        return windowUpperRightX;
    }

    public void setWindowUpperRightX(double windowUpperRightX) {
        this.windowUpperRightX = windowUpperRightX;
    }

    public double getWindowUpperRightY() {
        return windowUpperRightY;
    }

    public void setWindowUpperRightY(double windowUpperRightY) {
        this.windowUpperRightY = windowUpperRightY;
    }

    public void setPaperUnitScale(double paperUnitScale) {
        this.paperUnitScale = paperUnitScale;
    }

    public void setDrawingUnitScale(double drawingUnitScale) {
        this.drawingUnitScale = drawingUnitScale;
    }

    /**
     * This initializer runs before the constructor body despite its position, so the flags are
     * DEFAULT until group 70 is read.
     */
    private EnumFlags<PlotOption> layoutFlags = PlotOption.DEFAULT; // 70 // bit-coded
    public EnumFlags<PlotOption> getLayoutFlags() { return layoutFlags; }
    public void setLayoutFlags(EnumFlags<PlotOption> layoutFlags) { this.layoutFlags = layoutFlags; }

    public PaperUnits getPlotPaperUnits() {
        return plotPaperUnits;
    }

    /**
     * Changing the units affects only how later double-based setters and getters convert numbers;
     * stored Lengths stay the same.
     */
    public void setPlotPaperUnits(PaperUnits plotPaperUnits) {
        this.plotPaperUnits = plotPaperUnits;
    }

    public PlotRotation getPlotRotation() {
        return plotRotation;
    }

    public void setPlotRotation(PlotRotation plotRotation) {
        this.plotRotation = plotRotation;
    }

    public PlotType getPlotType() {
        return plotType;
    }

    public void setPlotType(PlotType plotType) {
        this.plotType = plotType;
    }

    public void setStyleSheet(String styleSheet) {
        this.styleSheet = styleSheet;
    }

    public void setStandardScale(StandardScale standardScale) {
        this.standardScale = standardScale;
    }

    public void setShadePlotMode(ShadePlotMode shadePlotMode) {
        this.shadePlotMode = shadePlotMode;
    }

    public void setShadePlotResolution(ShadePlotResolution shadePlotResolution) {
        this.shadePlotResolution = shadePlotResolution;
    }

    public void setShadePlotDpi(short shadePlotDpi) {
        this.shadePlotDpi = shadePlotDpi;
    }

    public void setScaleValue(double scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setPaperImageOriginX(double paperImageOriginX) {
        this.paperImageOriginX = paperImageOriginX;
    }

    public void setPaperImageOriginY(double paperImageOriginY) {
        this.paperImageOriginY = paperImageOriginY;
    }

    /**
     * Object.clone copies field references, so the copy shares its Length, EnumFlags and Handle
     * objects with the original. Because the class implements Cloneable, the catch branch does not
     * run.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Adds one labeled entry per setting, tagged with its group code. The layout flags entry gets
     * a provider built over every PlotOption constant.
     */
    @Override
    public void collect(Collection<Node> target) {
        target.add(ValueEntry.create("infPlotSettingsPrinterOrPlotConfig", printerName, 2));
        target.add(ValueEntry.create("infPlotSettingsPaperSize", paperSize, 4));
        target.add(ValueEntry.create("infPlotSettingsPlotViewName", plotViewName, 6));
        target.add(ValueEntry.create("infPlotSettingsLeftPaperMargin", leftMargin, 40));
        target.add(ValueEntry.create("infPlotSettingsBottomPaperMargin", bottomMargin, 41));
        target.add(ValueEntry.create("infPlotSettingsRightPaperMargin", rightMargin, 42));
        target.add(ValueEntry.create("infPlotSettingsTopPaperMargin", topMargin, 43));
        target.add(ValueEntry.create("infPlotSettingsPaperWidth", paperWidth, 44));
        target.add(ValueEntry.create("infPlotSettingsPaperHeight", paperHeight, 45));
        target.add(ValueEntry.create("infPlotSettingsPlotOriginX", Double.valueOf(plotOriginX), 46));
        target.add(ValueEntry.create("infPlotSettingsPlotOriginY", Double.valueOf(plotOriginY), 47));
        target.add(ValueEntry.create("infPlotSettingsPlotWindowLowerLeftX", Double.valueOf(windowLowerLeftX), 48));
        target.add(ValueEntry.create("infPlotSettingsPlotWindowUpperRightX", Double.valueOf(windowUpperRightX), 49));
        target.add(ValueEntry.create("infPlotSettingsPlotWindowLowerLeftY", Double.valueOf(windowLowerLeftY), 140));
        target.add(ValueEntry.create("infPlotSettingsPlotWindowUpperRightY", Double.valueOf(windowUpperRightY), 141));
        target.add(ValueEntry.create("infPlotSettingsPaperUnits", Double.valueOf(paperUnitScale), 142));
        target.add(ValueEntry.create("infPlotSettingsDrawingUnits", Double.valueOf(drawingUnitScale), 143));
        target.add(ValueEntry.create("infPlotSettingsPlotLayoutFlags", layoutFlags, new EnumBitMaskPropertyInfoProvider<>(PlotOption.values(), layoutFlags), 70));
        target.add(ValueEntry.create("infPlotSettingsPlotPaperUnits", plotPaperUnits, 72));
        target.add(ValueEntry.create("infPlotSettingsPlotRotation", plotRotation, 73));
        target.add(ValueEntry.create("infPlotSettingsPlotType", plotType, 74));
        target.add(ValueEntry.create("infPlotSettingsStyleSheet", styleSheet, 7));
        target.add(ValueEntry.create("infPlotSettingsStandardScaleType", standardScale, 75));
        target.add(ValueEntry.create("infPlotSettingsScaleValue", Double.valueOf(scaleValue), 147));
        // Unlike visitTable, collect lists the shade plot mode regardless of target version.
        target.add(ValueEntry.create("infPlotSettingsShadePlotMode", shadePlotMode, 76));
        // Only one of groups 77 and 78 is listed: Normal shows the resolution level, while Custom
        // shows the dpi instead.
        if (shadePlotResolution != ShadePlotResolution.Custom) {
            target.add(ValueEntry.create("infPlotSettingsShadePlotResolutionLevel", shadePlotResolution, 77));
        } else {
            target.add(ValueEntry.create("infPlotSettingsShadePlotCustomDPI", Short.valueOf(shadePlotDpi), 78));
        }
        target.add(ValueEntry.create("infPlotSettingsPaperImageOriginX", Double.valueOf(paperImageOriginX), 148));
        target.add(ValueEntry.create("infPlotSettingsPaperImageOriginY", Double.valueOf(paperImageOriginY), 149));
        // The handle entry can carry null if no shade plot reference was read.
        target.add(ValueEntry.create("infPlotSettingsShadePlotHandle", shadePlotHandle, 333));
    }
}
