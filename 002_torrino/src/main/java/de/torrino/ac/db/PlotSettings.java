package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;
import de.torrino.util.print.PaperFormat;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Plot settings for a layout.
 * <p>
 * Paper lengths are read and written in {@link #UNIT}.
 * </p>
 */
public class PlotSettings implements DxfReadInterface, DxfWriteInterface, PropertyInfoProvider, Cloneable {

    public static final String AUTOCAD_CLASS_NAME = "AcDbPlotSettings";

    /** A plot name without any printer configured for it. */
    public static final String NO_CONFIG = "None";

    /** The length unit for internal operation. */
    public static final LengthUnit UNIT = LengthUnit.MILLIMETER;

    /**
     * The printer or plot style name.
     * Defaults to {@link #NO_CONFIG}.
     */
    @NotNull
    private String printerOrPlotConfig = NO_CONFIG;

    /**
     * The paper size for this layout.
     */
    @NotNull
    private String paperSize = "";

    /**
     * The name of the paper-space view to plot.
     */
    @NotNull
    private String plotViewName = "";

    /**
     * The left plot margin.
     */
    @NotNull
    private PhysicalLength leftPaperMargin;
    /**
     * The bottom plot margin.
     */
    @NotNull
    private PhysicalLength bottomPaperMargin;
    /**
     * The right plot margin.
     */
    @NotNull
    private PhysicalLength rightPaperMargin;
    /**
     * The top plot margin.
     */
    @NotNull
    private PhysicalLength topPaperMargin;

    /**
     * The paper width.
     */
    @NotNull
    private PhysicalLength paperWidth;
    /**
     * The paper height.
     */
    @NotNull
    private PhysicalLength paperHeight;

    /**
     * The X coordinate of the plot origin.
     * <b>In paper coordinates!</b>
     */
    @NotNull
    private PhysicalLength plotOriginX;
    /**
     * The Y coordinate of the plot origin.
     * <b>In paper coordinates!</b>
     */
    @NotNull
    private PhysicalLength plotOriginY;

    /**
     * The X coordinate of the lower left corner of the plot window.
     */
    private double plotWindowLowerLeftX;
    /**
     * The Y coordinate of the lower left corner of the plot window.
     */
    private double plotWindowLowerLeftY;
    /**
     * The X coordinate of the upper right corner of the plot window.
     */
    private double plotWindowUpperRightX;
    /**
     * The Y coordinate of the upper right corner of the plot window.
     */
    private double plotWindowUpperRightY;

    /**
     * The paper units part of the print scale, see {@link #getPrintScale()}.
     */
    private double paperUnits = 1.0;
    /**
     * The drawing units part of the print scale, see {@link #getPrintScale()}.
     */
    private double drawingUnits = 1.0;

    /** A set of flags that configures how to print the paper space. */
    @NotNull
    private EnumBitMask<PlotLayoutFlags> plotLayoutFlags = PlotLayoutFlags.DEFAULT;

    /**
     * The unit in the paper.
     */
    @NotNull
    private PlotPaperUnits plotPaperUnits;

    /**
     * The rotation of the plot.
     * Defaults to {@link PlotRotation#None}.
     */
    @NotNull
    private PlotRotation plotRotation = PlotRotation.None;

    /**
     * What to print.
     * Defaults to {@link PlotType#Layout}.
     */
    @NotNull
    private PlotType plotType = PlotType.Layout;

    /**
     * The currently selected plot style sheet.
     */
    @NotNull
    private String styleSheet = "";

    /**
     * The scale type for this layout.
     * Defaults to {@link StandardScaleType#Scale1To1}.
     */
    @NotNull
    private StandardScaleType standardScaleType = StandardScaleType.Scale1To1;

    /**
     * How to print 3D viewports.
     * Defaults to {@link ShadePlotMode#AsDisplayed}.
     */
    @NotNull
    private ShadePlotMode shadePlotMode = ShadePlotMode.AsDisplayed;

    /**
     * What resolution to use when printing 3D viewports.
     * Defaults to {@link ShadePlotResolutionLevel#Normal}.
     */
    @NotNull
    private ShadePlotResolutionLevel shadePlotResolutionLevel = ShadePlotResolutionLevel.Normal;

    /**
     * When {@link #shadePlotResolutionLevel} is {@link ShadePlotResolutionLevel#Custom},
     * this value sets the resolution parameter.
     * Defaults to 300.
     */
    private short shadePlotCustomDPI = 300;

    /**
     * The scale value.
     * Defaults to 1.0.
     */
    private double scaleValue = 1.0;

    @NotNull
    private PhysicalLength paperImageOriginX;

    @NotNull
    private PhysicalLength paperImageOriginY;

    private AcHandle shadePlotHandle;

    //==============================================================================================================

    public PlotSettings(@NotNull Drawing drawing) {
        // The default paper unit follows the drawing's metric environment. Any further environment
        // value throws, so it has to be handled here.
        switch (drawing.getSettings().getMetricEnvironment()) {
            case Imperial:
                plotPaperUnits = PlotPaperUnits.Inches;
                break;

            case Metric:
                plotPaperUnits = PlotPaperUnits.Millimeters;
                break;

            default:
                throw new InternalError("Can't reach here!");
        }
        // A new layout defaults to A4 portrait (210 x 297 mm) with 10 mm margins on every side,
        // all in UNIT.
        bottomPaperMargin =
        topPaperMargin =
        rightPaperMargin =
        leftPaperMargin = UNIT.length(10.0);

        paperWidth = UNIT.length(210.0);
        paperHeight = UNIT.length(297.0);

        // All origins start at zero, so the drawing-to-paper transformation starts as a pure scale
        // and rotation.
        paperImageOriginX =
        paperImageOriginY =
        plotOriginX =
        plotOriginY = PhysicalLength.NULL;
    }

    /**
     * The copy constructor copies the lengths, strings, enums, flags and scale values. PhysicalLength
     * references are shared between the source and the copy.
     */
    public PlotSettings(@NotNull PlotSettings src, @NotNull CloneContext context) {
        super();
        leftPaperMargin = src.leftPaperMargin;
        rightPaperMargin = src.rightPaperMargin;
        topPaperMargin = src.topPaperMargin;
        bottomPaperMargin = src.bottomPaperMargin;

        paperWidth = src.paperWidth;
        paperHeight = src.paperHeight;

        plotOriginX = src.plotOriginX;
        plotOriginY = src.plotOriginY;

        paperImageOriginX = src.paperImageOriginX;
        paperImageOriginY = src.paperImageOriginY;

        printerOrPlotConfig = src.printerOrPlotConfig;
        paperSize = src.paperSize;
        plotViewName = src.plotViewName;
        plotWindowLowerLeftX = src.plotWindowLowerLeftX;
        plotWindowLowerLeftY = src.plotWindowLowerLeftY;
        plotWindowUpperRightX = src.plotWindowUpperRightX;
        plotWindowUpperRightY = src.plotWindowUpperRightY;
        paperUnits = src.paperUnits;
        drawingUnits = src.drawingUnits;
        plotLayoutFlags = src.plotLayoutFlags;
        plotPaperUnits = src.plotPaperUnits;
        plotRotation = src.plotRotation;
        plotType = src.plotType;
        styleSheet = src.styleSheet;
        standardScaleType = src.standardScaleType;
        shadePlotMode = src.shadePlotMode;
        shadePlotResolutionLevel = src.shadePlotResolutionLevel;
        shadePlotCustomDPI = src.shadePlotCustomDPI;
        scaleValue = src.scaleValue;

        // The handle is filled in only after the referenced object has been cloned, so
        // shadePlotHandle stays null until the clone listener fires.
        if (src.shadePlotHandle != null) {
            context.addCloneListener(src.shadePlotHandle, CloneContext.CloneCreation.SharedCreate,
                    (srcHandle, clonedHandle) -> shadePlotHandle = clonedHandle);
        }
    }

    /**
     * Passes shadePlotHandle to the collector even when it is null.
     */
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        collector.add(shadePlotHandle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState reader) {
        // The float group codes are read in UNIT (millimeters) for paper lengths. The plot window,
        // the scale parts and scaleValue are stored as raw numbers.
        switch (groupCode) {
            case 40:
                leftPaperMargin = UNIT.length(value);
                break;

            case 41:
                bottomPaperMargin = UNIT.length(value);
                break;

            case 42:
                rightPaperMargin = UNIT.length(value);
                break;

            case 43:
                topPaperMargin = UNIT.length(value);
                break;

            case 44:
                paperWidth = UNIT.length(value);
                break;

            case 45:
                paperHeight = UNIT.length(value);
                break;

            case 46:
                plotOriginX = UNIT.length(value);
                break;

            case 47:
                plotOriginY = UNIT.length(value);
                break;

            case 48:
                plotWindowLowerLeftX = value;
                break;

            case 49:
                plotWindowLowerLeftY = value;
                break;

            case 140:
                plotWindowUpperRightX = value;
                break;

            case 141:
                plotWindowUpperRightY = value;
                break;

            case 142:
                paperUnits = value;
                break;

            case 143:
                drawingUnits = value;
                break;

            case 147:
                scaleValue = value;
                break;

            case 148:
                paperImageOriginX = UNIT.length(value);
                break;

            case 149:
                paperImageOriginY = UNIT.length(value);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Short group codes. Enum codes are mapped by ordinal, so reordering any nested enum changes
     * the file format.
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState reader) {
        switch (groupCode) {
            case 70:
                plotLayoutFlags = PlotLayoutFlags.fromInternal(value);
                break;

            case 72:
                // An unknown unit code falls back to Inches, whatever the drawing's metric
                // environment is.
                plotPaperUnits = PlotPaperUnits.fromInternal(value, PlotPaperUnits.Inches);
                break;

            case 73: {
                final PlotRotation[] rotations = PlotRotation.values();
                // Out-of-range rotation codes are logged and replaced with None, so reading never
                // fails on them.
                if (value >= 0 && value < rotations.length) {
                    plotRotation = rotations[value];
                } else {
                    Debug.error("Unknown PlotSettings.plotRotation value: %0", value);
                    plotRotation = PlotRotation.None;
                }
            }
            break;

            case 74: {
                final PlotType[] types = PlotType.values();
                // Out-of-range plot type codes fall back to Extents, not to the field default
                // Layout.
                if (value >= 0 && value < types.length) {
                    plotType = types[value];
                } else {
                    Debug.error("Unknown PlotSettings.plotExtent value: %0", value);
                    plotType = PlotType.Extents;
                }
            }
            break;

            case 75:
                standardScaleType = StandardScaleType.fromInternal(value);
                break;

            case 76:
                shadePlotMode = ShadePlotMode.fromInternal(value);
                break;

            case 77:
                shadePlotResolutionLevel = ShadePlotResolutionLevel.fromInternal(value);
                break;

            case 78:
                // The DPI is stored exactly as read, with no range check.
                shadePlotCustomDPI = value;
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Int, long and binary group codes are not used by plot settings. Returning false passes them
     * on to the caller.
     */
    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState reader) {
        return false;
    }

    @Override
    public boolean setGroup(short groupCode, long value, @NotNull DxfReadState reader) {
        return false;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState reader) {
        switch (groupCode) {
            // A name is not expected for settings embedded in a layout. It is only logged and
            // never stored.
            case 1:
                if (!value.isEmpty()) {
                    Debug.warn("PlotSettings in LAYOUT have name '%s'!", value);
                }
                break;

            case 2:
                printerOrPlotConfig = value;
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

            // A handle value of zero means no shade plot object and is ignored. Handles that refer
            // forward are resolved later through the reader, once the target object has been read.
            case 333: {
                final Long handle = AcHandle.parseHandle(value);
                if (handle != 0L) {
                    final AcHandle acHandle = reader.getHandle(handle);
                    if (acHandle != null) {
                        shadePlotHandle = acHandle;
                    } else {
                        // handle not yet known, resolve it later
                        reader.addHandleResolver(handle, h -> shadePlotHandle = h);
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
    public boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState reader) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState reader) {
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
    }

    /**
     * Writes the groups in a fixed order. Codes 76 to 78 only exist from AutoCAD 2004 on, so older
     * targets leave them out.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.write(2, printerOrPlotConfig);
        writer.write(4, paperSize);
        writer.write(6, plotViewName);
        writer.writeFloat(40, leftPaperMargin.getLength(UNIT));
        writer.writeFloat(41, bottomPaperMargin.getLength(UNIT));
        writer.writeFloat(42, rightPaperMargin.getLength(UNIT));
        writer.writeFloat(43, topPaperMargin.getLength(UNIT));
        writer.writeFloat(44, paperWidth.getLength(UNIT));
        writer.writeFloat(45, paperHeight.getLength(UNIT));
        writer.writeFloat(46, plotOriginX.getLength(UNIT));
        writer.writeFloat(47, plotOriginY.getLength(UNIT));
        writer.writeFloat(48, plotWindowLowerLeftX);
        writer.writeFloat(49, plotWindowLowerLeftY);
        writer.writeFloat(140, plotWindowUpperRightX);
        writer.writeFloat(141, plotWindowUpperRightY);
        writer.writeFloat(142, paperUnits);
        writer.writeFloat(143, drawingUnits);
        // The flags are written as the raw bit mask, matching PlotLayoutFlags.fromInternal on
        // read.
        writer.write(70, plotLayoutFlags);
        writer.writeInt16(72, plotPaperUnits.ordinal());
        writer.writeInt16(73, plotRotation.ordinal());
        writer.writeInt16(74, plotType.ordinal());
        writer.write(7, styleSheet);
        writer.writeInt16(75, standardScaleType.ordinal());
        writer.writeFloat(147, scaleValue);
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
            writer.writeInt16(76, shadePlotMode.ordinal());
            writer.writeInt16(77, shadePlotResolutionLevel.ordinal());
            writer.writeInt16(78, shadePlotCustomDPI);
        }
        writer.writeFloat(148, paperImageOriginX.getLength(UNIT));
        writer.writeFloat(149, paperImageOriginY.getLength(UNIT));
        // Writes handle 333 using null as the fallback when shadePlotHandle is unset.
        writer.write(333, shadePlotHandle, null);
    }

    /**
     * Returns the printer or plot style name.
     * Defaults to {@link #NO_CONFIG}.
     *
     * @return the config
     */
    @NotNull
    public String getPrinterOrPlotConfig() {
        return printerOrPlotConfig;
    }

    /**
     * Sets the printer or plot style name.
     * Defaults to {@link #NO_CONFIG}.
     *
     * @param value the config to set
     */
    public void setPrinterOrPlotConfig(@NotNull String value) {
        this.printerOrPlotConfig = value;
    }

    /**
     * Returns the paper size for this layout.
     *
     * @return the paper size
     */
    @NotNull
    public String getPaperSize() {
        return paperSize;
    }

    /**
     * Sets the paper size for this layout.
     *
     * @param value the size to set
     */
    public void setPaperSize(@NotNull String value) {
        this.paperSize = value;
    }

    /**
     * Returns the name of the paper-space view to plot.
     *
     * @return the plot view name
     */
    @NotNull
    public String getPlotViewName() {
        return plotViewName;
    }

    /**
     * Sets the name of the paper-space view to plot.
     *
     * @param value the plot view name to set
     */
    public void setPlotViewName(@NotNull String value) {
        this.plotViewName = value;
    }

    //==============================================================================================================

    public double mmToUnits(final double mm) {
        return lengthToUnits(UNIT.length(mm));
    }

    /**
     * Round trip through unitsToLength, with the result given in millimeters.
     */
    public double unitsToMM(final double units) {
        return unitsToLength(units).getLength(UNIT);
    }

    /**
     * Converts a physical length into plot units scaled by drawingUnits / paperUnits. For example,
     * 25.4 mm with paper units in inches and a 1:2 scale (paperUnits 1, drawingUnits 2) gives 1 *
     * 2 / 1 = 2. With Pixels there is no unit size, so the length in millimeters is used instead.
     * A paperUnits of zero gives an infinite or NaN result.
     */
    public double lengthToUnits(@NotNull final PhysicalLength length) {
        final PhysicalLength unitSize = plotPaperUnits.getUnitSize();
        return ((unitSize != null
                ? length.dividedBy(unitSize)
                : length.getLength(UNIT))
                * drawingUnits) / paperUnits;
    }

    @NotNull
    public PhysicalLength unitsToLength(final double units) {
        // This is the inverse of lengthToUnits. The units are multiplied by paperUnits /
        // drawingUnits before being turned back into a length, so a drawingUnits of zero breaks
        // the conversion.
        final double divUnits = (units * paperUnits) / drawingUnits;
        final PhysicalLength unitSize = plotPaperUnits.getUnitSize();
        return unitSize != null ? unitSize.times(divUnits) : UNIT.length(divUnits);
    }

    /**
     * Evaluates the supplier on every call, so the current value of a getter is always converted.
     */
    public double units(@NotNull final Supplier<PhysicalLength> length) {
        return lengthToUnits(length.get());
    }

    /**
     * Evaluates the supplier on every call. Unboxing a null supplier result throws.
     */
    @NotNull
    public PhysicalLength length(@NotNull final Supplier<Double> units) {
        return unitsToLength(units.get());
    }

    //==============================================================================================================

    /**
     * Returns the left plot margin.
     *
     * @return the leftPaperMargin
     */
    @NotNull
    public PhysicalLength getLeftPaperMargin() {
        return leftPaperMargin;
    }

    /**
     * Sets the left plot margin.
     *
     * @param leftPaperMargin the leftPaperMargin to set
     */
    public void setLeftPaperMargin(@NotNull final PhysicalLength leftPaperMargin) {
        this.leftPaperMargin = leftPaperMargin;
    }

    /**
     * Returns the bottom plot margin.
     *
     * @return the bottomPaperMargin
     */
    @NotNull
    public PhysicalLength getBottomPaperMargin() {
        return bottomPaperMargin;
    }

    /**
     * Sets the bottom plot margin.
     *
     * @param bottomPaperMargin the bottomPaperMargin to set
     */
    public void setBottomPaperMargin(@NotNull final PhysicalLength bottomPaperMargin) {
        this.bottomPaperMargin = bottomPaperMargin;
    }

    /**
     * Returns the right plot margin.
     *
     * @return the rightPaperMargin
     */
    @NotNull
    public PhysicalLength getRightPaperMargin() {
        return rightPaperMargin;
    }

    /**
     * Sets the right plot margin.
     *
     * @param rightPaperMargin the rightPaperMargin to set
     */
    public void setRightPaperMargin(@NotNull final PhysicalLength rightPaperMargin) {
        this.rightPaperMargin = rightPaperMargin;
    }

    /**
     * Returns the top plot margin.
     *
     * @return the topPaperMargin
     */
    @NotNull
    public PhysicalLength getTopPaperMargin() {
        return topPaperMargin;
    }

    /**
     * Sets the top plot margin.
     *
     * @param topPaperMargin the topPaperMargin to set
     */
    public void setTopPaperMargin(@NotNull final PhysicalLength topPaperMargin) {
        this.topPaperMargin = topPaperMargin;
    }

    /**
     * Returns the paper width.
     *
     * @return the paperWidth
     */
    @NotNull
    public PhysicalLength getPaperWidth() {
        return paperWidth;
    }

    /**
     * Sets the paper width.
     *
     * @param paperWidth the paperWidth to set
     */
    public void setPaperWidth(@NotNull final PhysicalLength paperWidth) {
        this.paperWidth = paperWidth;
    }

    /**
     * Returns the paper height.
     *
     * @return the paperHeight
     */
    @NotNull
    public PhysicalLength getPaperHeight() {
        return paperHeight;
    }

    /**
     * Sets the paper height.
     *
     * @param paperHeight the paperHeight to set
     */
    public void setPaperHeight(@NotNull final PhysicalLength paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * Returns the X coordinate of the plot origin (in paper coordinates!).
     *
     * @return the plotOriginX
     */
    @NotNull
    public PhysicalLength getPlotOriginX() {
        return plotOriginX;
    }

    /**
     * Sets the X coordinate of the plot origin (in paper coordinates!).
     *
     * @param plotOriginX the plotOriginX to set
     */
    public void setPlotOriginX(@NotNull final PhysicalLength plotOriginX) {
        this.plotOriginX = plotOriginX;
    }

    /**
     * Returns the Y coordinate of the plot origin (in paper coordinates!).
     *
     * @return the plotOriginY
     */
    @NotNull
    public PhysicalLength getPlotOriginY() {
        return plotOriginY;
    }

    /**
     * Sets the Y coordinate of the plot origin (in paper coordinates!).
     *
     * @param plotOriginY the plotOriginY to set
     */
    public void setPlotOriginY(@NotNull final PhysicalLength plotOriginY) {
        this.plotOriginY = plotOriginY;
    }

    /**
     * Returns the X coordinate of the lower left corner of the plot window.
     *
     * @return the plotWindowLowerLeftX
     */
    public double getPlotWindowLowerLeftX() {
        return plotWindowLowerLeftX;
    }

    /**
     * Sets the X coordinate of the lower left corner of the plot window.
     *
     * @param plotWindowLowerLeftX the plotWindowLowerLeftX to set
     */
    public void setPlotWindowLowerLeftX(final double plotWindowLowerLeftX) {
        this.plotWindowLowerLeftX = plotWindowLowerLeftX;
    }

    /**
     * Returns the X coordinate of the upper right corner of the plot window.
     *
     * @return the plotWindowUpperRightX
     */
    public double getPlotWindowUpperRightX() {
        return plotWindowUpperRightX;
    }

    /**
     * Sets the X coordinate of the upper right corner of the plot window.
     *
     * @param plotWindowUpperRightX the plotWindowUpperRightX to set
     */
    public void setPlotWindowUpperRightX(final double plotWindowUpperRightX) {
        this.plotWindowUpperRightX = plotWindowUpperRightX;
    }

    /**
     * Returns the Y coordinate of the lower left corner of the plot window.
     *
     * @return the plotWindowLowerLeftY
     */
    public double getPlotWindowLowerLeftY() {
        return plotWindowLowerLeftY;
    }

    /**
     * Sets the Y coordinate of the lower left corner of the plot window.
     *
     * @param plotWindowLowerLeftY the plotWindowLowerLeftY to set
     */
    public void setPlotWindowLowerLeftY(final double plotWindowLowerLeftY) {
        this.plotWindowLowerLeftY = plotWindowLowerLeftY;
    }

    /**
     * Returns the Y coordinate of the upper right corner of the plot window.
     *
     * @return the plotWindowUpperRightY
     */
    public double getPlotWindowUpperRightY() {
        return plotWindowUpperRightY;
    }

    /**
     * Sets the Y coordinate of the upper right corner of the plot window.
     *
     * @param plotWindowUpperRightY the plotWindowUpperRightY to set
     */
    public void setPlotWindowUpperRightY(final double plotWindowUpperRightY) {
        this.plotWindowUpperRightY = plotWindowUpperRightY;
    }

    /**
     * Returns the paper units part of the print scale.
     *
     * @return the paper units
     */
    public double getPaperUnits() {
        return paperUnits;
    }

    /**
     * Sets the paper units part of the print scale.
     *
     * @param paperUnits the paper unit to set
     */
    public void setPaperUnits(final double paperUnits) {
        this.paperUnits = paperUnits;
    }

    /**
     * Returns the drawing units part of the print scale.
     *
     * @return the drawing unit
     */
    public double getDrawingUnits() {
        return drawingUnits;
    }

    /**
     * Sets the drawing units part of the print scale.
     *
     * @param drawingUnits the drawing unit to set
     */
    public void setDrawingUnits(final double drawingUnits) {
        this.drawingUnits = drawingUnits;
    }

    /**
     * A drawingUnits of zero gives infinity or NaN, and that value then flows into
     * getDrawingToPaperTransformation.
     */
    public double getPrintScale() {
        return getPaperUnits() / getDrawingUnits();
    }

    /**
     * Returns the set of flags that configures how to print the paper space.
     *
     * @return the plotLayoutFlags
     */
    @NotNull
    public EnumBitMask<PlotLayoutFlags> getPlotLayoutFlags() {
        return plotLayoutFlags;
    }

    /**
     * Sets the set of flags that configures how to print the paper space.
     *
     * @param plotLayoutFlags the plotLayoutFlags to set
     */
    public void setPlotLayoutFlags(@NotNull final EnumBitMask<PlotLayoutFlags> plotLayoutFlags) {
        this.plotLayoutFlags = plotLayoutFlags;
    }

    /**
     * Returns the unit in the paper.
     *
     * @return the plotPaperUnits
     */
    @NotNull
    public PlotPaperUnits getPlotPaperUnits() {
        return plotPaperUnits;
    }

    /**
     * Sets the unit in the paper.
     *
     * @param plotPaperUnits the plotPaperUnits to set
     */
    public void setPlotPaperUnits(@NotNull final PlotPaperUnits plotPaperUnits) {
        this.plotPaperUnits = plotPaperUnits;
    }

    /**
     * Returns the rotation of the plot.
     * Defaults to {@link PlotRotation#None}.
     *
     * @return the plotRotation
     */
    @NotNull
    public PlotRotation getPlotRotation() {
        return plotRotation;
    }

    /**
     * Sets the rotation of the plot.
     * Defaults to {@link PlotRotation#None}.
     *
     * @param plotRotation the plotRotation to set
     */
    public void setPlotRotation(@NotNull final PlotRotation plotRotation) {
        this.plotRotation = plotRotation;
    }

    /**
     * Returns what to print.
     * Defaults to {@link PlotType#Layout}.
     *
     * @return the plotType
     */
    @NotNull
    public PlotType getPlotType() {
        return plotType;
    }

    /**
     * Sets what to print.
     * Defaults to {@link PlotType#Layout}.
     *
     * @param plotType the plotType to set
     */
    public void setPlotType(@NotNull final PlotType plotType) {
        this.plotType = plotType;
    }

    /**
     * Returns the currently selected plot style sheet.
     *
     * @return the styleSheet
     */
    @NotNull
    public String getStyleSheet() {
        return styleSheet;
    }

    /**
     * Sets the currently selected plot style sheet.
     *
     * @param styleSheet the styleSheet to set
     */
    public void setStyleSheet(@NotNull final String styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Returns the scale type for this layout.
     * Defaults to {@link StandardScaleType#Scale1To1}.
     *
     * @return the scale type
     */
    @NotNull
    public StandardScaleType getStandardScaleType() {
        return standardScaleType;
    }

    /**
     * Sets the scale type for this layout.
     * Defaults to {@link StandardScaleType#Scale1To1}.
     *
     * @param standardScaleType the scale type to set
     */
    public void setStandardScaleType(@NotNull final StandardScaleType standardScaleType) {
        this.standardScaleType = standardScaleType;
    }

    /**
     * Returns how to print 3D viewports.
     * Defaults to {@link ShadePlotMode#AsDisplayed}.
     *
     * @return the shadePlotMode
     */
    @NotNull
    public ShadePlotMode getShadePlotMode() {
        return shadePlotMode;
    }

    /**
     * Sets how to print 3D viewports.
     * Defaults to {@link ShadePlotMode#AsDisplayed}.
     *
     * @param shadePlotMode the shadePlotMode to set
     */
    public void setShadePlotMode(@NotNull final ShadePlotMode shadePlotMode) {
        this.shadePlotMode = shadePlotMode;
    }

    /**
     * Returns what resolution to use when printing 3D viewports.
     * Defaults to {@link ShadePlotResolutionLevel#Normal}.
     *
     * @return the shadePlotResolutionLevel
     */
    @NotNull
    public ShadePlotResolutionLevel getShadePlotResolutionLevel() {
        return shadePlotResolutionLevel;
    }

    /**
     * Sets what resolution to use when printing 3D viewports.
     * Defaults to {@link ShadePlotResolutionLevel#Normal}.
     *
     * @param shadePlotResolutionLevel the shadePlotResolutionLevel to set
     */
    public void setShadePlotResolutionLevel(@NotNull final ShadePlotResolutionLevel shadePlotResolutionLevel) {
        this.shadePlotResolutionLevel = shadePlotResolutionLevel;
    }

    /**
     * Returns the resolution parameter when {@link #shadePlotResolutionLevel} is {@link ShadePlotResolutionLevel#Custom}.
     * Defaults to 300.
     *
     * @return the shadePlotCustomDPI
     */
    public short getShadePlotCustomDPI() {
        return shadePlotCustomDPI;
    }

    /**
     * Sets the resolution parameter when {@link #shadePlotResolutionLevel} is {@link ShadePlotResolutionLevel#Custom}.
     * Defaults to 300.
     *
     * @param shadePlotCustomDPI the shadePlotCustomDPI to set
     */
    public void setShadePlotCustomDPI(final short shadePlotCustomDPI) {
        this.shadePlotCustomDPI = shadePlotCustomDPI;
    }

    /**
     * Returns the scale value.
     * Defaults to 1.0.
     *
     * @return the scaleValue
     */
    public double getScaleValue() {
        return scaleValue;
    }

    /**
     * Sets the scale value.
     * Defaults to 1.0.
     *
     * @param scaleValue the scaleValue to set
     */
    public void setScaleValue(final double scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Returns the paper image origin X.
     *
     * @return the paperImageOriginX
     */
    @NotNull
    public PhysicalLength getPaperImageOriginX() {
        return paperImageOriginX;
    }

    /**
     * Sets the paper image origin X.
     *
     * @param paperImageOriginX the paperImageOriginX to set
     */
    public void setPaperImageOriginX(@NotNull final PhysicalLength paperImageOriginX) {
        this.paperImageOriginX = paperImageOriginX;
    }

    /**
     * Returns the paper image origin Y.
     *
     * @return the paperImageOriginY
     */
    @NotNull
    public PhysicalLength getPaperImageOriginY() {
        return paperImageOriginY;
    }

    /**
     * Sets the paper image origin Y.
     *
     * @param paperImageOriginY the paperImageOriginY to set
     */
    public void setPaperImageOriginY(@NotNull final PhysicalLength paperImageOriginY) {
        this.paperImageOriginY = paperImageOriginY;
    }

    /**
     * Returns the shade plot handle.
     *
     * @return the shadePlotHandle
     */
    @Nullable
    public AcHandle getShadePlotHandle() {
        return shadePlotHandle;
    }

    /**
     * Sets the shade plot handle.
     *
     * @param shadePlotHandle the shadePlotHandle to set
     */
    public void setShadePlotHandle(final AcHandle shadePlotHandle) {
        this.shadePlotHandle = shadePlotHandle;
    }

    //==============================================================================================================

    /**
     * Returns a paper format representing this plot settings.
     *
     * @return a paper format
     */
    public PaperFormat getPaperFormat() {
        // The returned view is live and reads the current fields on every call, so later setter
        // calls change it.
        return new PaperFormat() {
            @Override
            @NotNull
            public PhysicalLength getWidth() {
                return getPaperWidth();
            }

            @Override
            @NotNull
            public PhysicalLength getHeight() {
                return getPaperHeight();
            }

            @Override
            @NotNull
            public PhysicalLength getLeftMargin() {
                return getLeftPaperMargin();
            }

            @Override
            @NotNull
            public PhysicalLength getRightMargin() {
                return getRightPaperMargin();
            }

            @Override
            @NotNull
            public PhysicalLength getTopMargin() {
                return getTopPaperMargin();
            }

            @Override
            @NotNull
            public PhysicalLength getBottomMargin() {
                return getBottomPaperMargin();
            }

            @Override
            @NotNull
            public String getName() {
                return getPaperSize();
            }
        };
    }

    /**
     * Sets this plot settings based on a given paper format.
     *
     * @param paperFormat a paper format
     */
    public void setPaperFormat(@NotNull final PaperFormat paperFormat) {
        // Copies each size and margin in turn. A format without a name is stored as "User Size".
        setPaperWidth(paperFormat.getWidth());
        setPaperHeight(paperFormat.getHeight());
        setLeftPaperMargin(paperFormat.getLeftMargin());
        setRightPaperMargin(paperFormat.getRightMargin());
        setTopPaperMargin(paperFormat.getTopMargin());
        setBottomPaperMargin(paperFormat.getBottomMargin());
        final String paperFormatName = paperFormat.getName();
        setPaperSize(paperFormatName != null ? paperFormatName : "User Size");
    }

    //==============================================================================================================

    @NotNull
    public Transformation3D getDrawingToPaperTransformation() {
        // move the plot origin to the coordinate origin
        final Transformation3D t1 = TrafoUtil.createTranslation3D(
                -lengthToUnits(getPlotOriginX()),
                -lengthToUnits(getPlotOriginY()),
                0.0);

        // The print scale is paperUnits / drawingUnits, so 1 paper unit for 10 drawing units
        // shrinks by 0.1.
        final Transformation3D t2 = TrafoUtil.createScaling3D(getPrintScale());

        // The rotation is counter-clockwise in radians, so QuarterClockWise turns by 270 degrees,
        // which is the same as 90 degrees clockwise.
        final Transformation3D t3 = TrafoUtil.createZRotation3D(plotRotation.getRotationAngle().getAngle(AngleUnit.Radians));

        // paperImageOriginX/Y are in paper space units
        final Transformation3D t4 = TrafoUtil.createTranslation3D(new Vector3D(
                lengthToUnits(getPaperImageOriginX()),
                lengthToUnits(getPaperImageOriginY()),
                0.0)
        );
        // Applied right to left: shift the plot origin to zero, scale by the print scale, rotate
        // about Z, then shift to the paper image origin. Swapping the rotation and the final shift
        // would rotate the image origin as well.
        return t4.mult(t3).mult(t2).mult(t1);
    }


    /**
     * The result is null only for PlotPaperUnits.Pixels.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public PhysicalLength getPaperUnitLength() {
        return plotPaperUnits.getUnitSize();
    }

    /**
     * Gives the length of one paper unit scaled by paperUnits / drawingUnits. For example, 1 inch
     * at 1:48 becomes 1/48 inch. The result is null for Pixels, because that unit has no physical
     * size.
     */
    @Nullable
    public PhysicalLength getModelUnitLength() {
        final PhysicalLength paperUnitLength = getPaperUnitLength();
        if (paperUnitLength != null) {
            return paperUnitLength.times(paperUnits / drawingUnits);
        }
        return null;
    }

    //==============================================================================================================

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyCollector) {
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPrinterOrPlotConfig", printerOrPlotConfig, 2));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPaperSize", paperSize, 4));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotViewName", plotViewName, 6));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsLeftPaperMargin", leftPaperMargin.toString(UNIT), 40));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsBottomPaperMargin", bottomPaperMargin.toString(UNIT), 41));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsRightPaperMargin", rightPaperMargin.toString(UNIT), 42));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsTopPaperMargin", topPaperMargin.toString(UNIT), 43));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPaperWidth", paperWidth.toString(UNIT), 44));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPaperHeight", paperHeight.toString(UNIT), 45));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotOriginX", plotOriginX.toString(UNIT), 46));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotOriginY", plotOriginY.toString(UNIT), 47));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotWindowLowerLeftX", plotWindowLowerLeftX, 48));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotWindowLowerLeftY", plotWindowLowerLeftY, 49));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotWindowUpperRightX", plotWindowUpperRightX, 140));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotWindowUpperRightY", plotWindowUpperRightY, 141));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPaperUnits", paperUnits, 142));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsDrawingUnits", drawingUnits, 143));
        propertyCollector.accept(ObjectPropertyInfo.get(
                "infPlotSettingsPlotLayoutFlags",
                plotLayoutFlags,
                new EnumBitMaskPropertyInfoProvider<>(PlotLayoutFlags.values(), plotLayoutFlags),
                70));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotPaperUnits", plotPaperUnits, 72));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotRotation", plotRotation, 73));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPlotType", plotType, 74));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsStyleSheet", styleSheet, 7));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsStandardScaleType", standardScaleType, 75));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsScaleValue", scaleValue, 147));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsShadePlotMode", shadePlotMode, 76));
        // Only one of the resolution level and the custom DPI is listed. The DPI is shown only
        // when the level is Custom, because it is ignored otherwise.
        if (shadePlotResolutionLevel != ShadePlotResolutionLevel.Custom) {
            propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsShadePlotResolutionLevel", shadePlotResolutionLevel, 77));
        } else {
            propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsShadePlotCustomDPI", shadePlotCustomDPI, 78));
        }
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPaperImageOriginX", paperImageOriginX.toString(UNIT), 148));
        propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsPaperImageOriginY", paperImageOriginY.toString(UNIT), 149));
        // The handle is listed only when it is set.
        if (shadePlotHandle != null) {
            propertyCollector.accept(ObjectPropertyInfo.get("infPlotSettingsShadePlotHandle", shadePlotHandle, 333));
        }
    }

    //==============================================================================================================

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the PhysicalLength, EnumBitMask and handle references are
        // shared with the original.
        return super.clone();
    }

    //==============================================================================================================

    /**
     * <p>Prints one of the following:</p>
     * <ul>
     * <li><b>{@link #Screen}</b> prints the current
     * view in the current viewport of the specified layout or model space.</li>
     * <li><b>{@link #Extents}</b> prints that portion of the entire drawing defined as
     * the drawing extents for the specified layout or model space</li>
     * <li><b>{@link #Limits}</b> prints the drawing area as defined by
     * the limits of the specified layout or model space</li>
     * <li><b>{@link #View}</b> prints a named view</li>
     * <li><b>{@link #Window}</b> prints a portion of the specified layout or model space</li>
     * <li><b>{@link #Layout}</b> prints the entire layout</li>
     * </ul>
     */
    public enum PlotType {
        /**
         * The ordinal order is the DXF code for group 74. Do not reorder these constants.
         */
        Screen,
        Extents,
        Limits,
        View,
        Window,
        Layout
    }

    /**
     * How 3D viewports are plotted.
     */
    public enum ShadePlotMode {
        /**
         * The ordinal order is the DXF code for group 76. Unknown codes map to AsDisplayed.
         */
        AsDisplayed,
        Wireframe,
        HiddenLine,
        Rendered;

        private static final ShadePlotMode[] VALUES = values();

        @NotNull
        public static ShadePlotMode fromInternal(final int value) {
            return Enums.getEnumFromOrdinal(VALUES, value, AsDisplayed);
        }
    }

    public enum ShadePlotResolutionLevel {
        /**
         * The ordinal order is the DXF code for group 77. Unknown codes map to Normal.
         */
        Draft,
        Preview,
        Normal,
        Presentation,
        Maximum,
        Custom;

        private static final ShadePlotResolutionLevel[] VALUES = values();

        @NotNull
        public static ShadePlotResolutionLevel fromInternal(final int value) {
            return Enums.getEnumFromOrdinal(VALUES, value, Normal);
        }
    }

    /**
     * The scale type for a layout.
     * <p/>
     * {@link #ScaleToFit} has no fixed scale.
     */
    public enum StandardScaleType {
        /**
         * The ordinal order is the DXF code for group 75, so constants must not be reordered or
         * inserted. ScaleToFit is the only constant with sizes 0/0.
         */
        ScaleToFit,
        Scale1inTo128ft(1, 1536),
        Scale1inTo64ft(1, 768),
        Scale1inTo32ft(1, 384),
        Scale1inTo16ft(1, 192),
        Scale3inTo32ft(3, 384),
        Scale1inTo8ft(1, 96),
        Scale3inTo16ft(3, 192),
        Scale1inTo4ft(1, 48),
        Scale3inTo8ft(3, 96),
        Scale1inTo2ft(1, 24),
        Scale3inTo4ft(3, 48),
        Scale1inTo1ft(1, 12),
        Scale3inTo3ft(3, 24),
        Scale6inTo1ft(6, 12),
        Scale1ftTo1ft(12, 12),
        Scale1To1(1, 1),
        Scale1To2(1, 2),
        Scale1To4(1, 4),
        Scale1To8(1, 8),
        Scale1To10(1, 10),
        Scale1To16(1, 16),
        Scale1To20(1, 20),
        Scale1To30(1, 30),
        Scale1To40(1, 40),
        Scale1To50(1, 50),
        Scale1To100(1, 100),
        Scale2To1(2, 1),
        Scale4To1(4, 1),
        Scale8To1(8, 1),
        Scale10To1(10, 1),
        Scale100To1(100, 1),
        Scale1000To1(1000, 1);

        private static final StandardScaleType[] VALUES = values();

        private final int plotSize;
        private final int modelSize;

        StandardScaleType(final int plotSize, final int modelSize) {
            this.plotSize = plotSize;
            this.modelSize = modelSize;
        }

        StandardScaleType() {
            this(0, 0);
        }

        /**
         * Returns plotSize / modelSize, for example 1/48 for Scale1inTo4ft or 8.0 for Scale8To1.
         * The result is null only for ScaleToFit.
         */
        @Nullable
        public Double getPlotScale() {
            return plotSize == 0 ? null : (double) plotSize / modelSize;
        }

        public int getPlotSize() {
            return plotSize;
        }

        public int getModelSize() {
            return modelSize;
        }

        @NotNull
        public static StandardScaleType fromInternal(final int value) {
            // Unknown codes map to ScaleToFit.
            return Enums.getEnumFromOrdinal(VALUES, value, ScaleToFit);
        }
    }

    /**
     * Defines the paper units
     */
    public enum PlotPaperUnits {
        /**
         * The ordinal order is the DXF code for group 72. Pixels has no physical size, so
         * conversions fall back to millimeters for it.
         */
        Inches(new PhysicalLength(1.0, LengthUnit.INCH)),
        Millimeters(new PhysicalLength(1.0, LengthUnit.MILLIMETER)),
        Pixels(null);

        @Nullable
        private final PhysicalLength size;

        PlotPaperUnits(@Nullable final PhysicalLength size) {
            this.size = size;
        }

        @Nullable
        public PhysicalLength getUnitSize() {
            return size;
        }

        static final PlotPaperUnits VALUES[] = values();

        @Nullable
        public static PlotPaperUnits fromInternal(final int value) {
            // This overload can return null for an out-of-range value. The other overload falls
            // back to a given default.
            return Enums.getEnumFromOrdinal(VALUES, value);
        }

        @NotNull
        public static PlotPaperUnits fromInternal(final int value, @NotNull final PlotPaperUnits defaultValue) {
            return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
        }
    }

    /**
     * The values correspond to the bits in the {@code 70} group code.
     */
    public enum PlotLayoutFlags implements BitFlag, SimpleI18nTagProvider {
        /**
         * The numbers are bit positions, not ordinals. Bit 8 is not used, so the ordinal and the
         * bit differ from DrawViewportsFirst on.
         */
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

        @NotNull
        private final BitFlag flag;
        @NotNull
        private final String i18nTag;

        PlotLayoutFlags(final int bit, @NotNull String i18nTag) {
            this.flag = SimpleBitFlag.get(bit);
            this.i18nTag = i18nTag;
        }

        @Override
        public boolean isSetIn(@NotNull BitMask bitMask) {
            return flag.isSetIn(bitMask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask bitMask) {
            return flag.setIn(bitMask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask bitMask) {
            return flag.clearIn(bitMask);
        }

        @NotNull
        public static EnumBitMask<PlotLayoutFlags> fromInternal(int bitFlags) {
            // Only the low 16 bits are kept as the mask for group 70.
            return EnumBitMask.get16(bitFlags, PlotLayoutFlags.class);
        }

        @Override
        @NotNull
        public String getI18nTag() {
            return i18nTag;
        }

        /**
         * The empty mask, with no flag set.
         */
        @NotNull
        public static final EnumBitMask<PlotLayoutFlags> NONE = EnumBitMask.NONE16.cast(PlotLayoutFlags.class);

        /**
         * <pre>
         *  4 - UseStandardScale      0x010
         *  5 - PlotPlotStyles        0x020
         *  7 - PrintLineWeights      0x080
         *  9 - DrawViewportsFirst    0x200
         *
         * = 0x2B0
         * </pre>
         */
        @NotNull
        public static final EnumBitMask<PlotLayoutFlags> DEFAULT =
                EnumBitMask.get16(0x02B0, PlotLayoutFlags.class);

        /**
         * <pre>
         *  4 - UseStandardScale      0x0010
         *  5 - PlotPlotStyles        0x0020
         *  7 - PrintLineWeights      0x0080
         *  9 - DrawViewportsFirst    0x0200
         * 10 - ModelType             0x0400
         * 11 - UpdatePaper           0x0800
         * 13 - Initializing          0x2000
         *
         * = 0x2EB0
         * </pre>
         */
        @NotNull
        public static final EnumBitMask<PlotLayoutFlags> MODEL_DEFAULT =
                EnumBitMask.get16(0x2EB0, PlotLayoutFlags.class);
    }

    /**
     * <p>Rotation can be any of the following:</p>
     * <ul>
     * <li>{@link #None}</li>
     * <li>{@link #QuarterCounterClockWise} - 90&ordm; counter clockwise</li>
     * <li>{@link #Half} - 180&ordm; (upside down)</li>
     * <li>{@link #QuarterClockWise} - 270&ordm; counter clockwise</li>
     * </ul>
     */
    public enum PlotRotation {
        /** No rotation. */
        None(0),
        /** 90&ordm; counter clockwise. */
        QuarterCounterClockWise(90),
        /** 180&ordm;. */
        Half(180),
        /** 270&ordm; counter clockwise. */
        QuarterClockWise(270);

        @NotNull
        private final Angle rotationAngle;

        /**
         * The stored angle is counter-clockwise in degrees and is used as is by
         * getDrawingToPaperTransformation.
         */
        PlotRotation(int degrees) {
            this.rotationAngle = Angle.degrees(degrees);
        }

        @NotNull
        public Angle getRotationAngle() {
            return rotationAngle;
        }
    }
}
