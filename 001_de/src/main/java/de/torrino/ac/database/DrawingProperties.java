/*
 * Holds twenty-one drawing settings, such as colours, line patterns, flag sets, numeric precision
 * values and a pattern file name, each with a fixed default and a plain getter and setter.
 * copyFrom takes over all of them from another instance at once. Values change only through the
 * setters or copyFrom, and nothing here validates them or ties one value to another.
 */
package de.torrino.ac.database;

import unnamed.Angle;
import unnamed.EdgeProperty;
import unnamed.EdgeStyle;
import unnamed.EnumFlags;
import unnamed.Quality;
import unnamed.Selection;
import unnamed.ShadowQuality;
import unnamed.Visibility;

/**
 * Modifiable set of drawing properties which can be copied from another instance.
 */
public class DrawingProperties {

    /**
     * These are the defaults every new instance starts with. copyFrom replaces all of them, so a
     * field added here must also be copied there, or it keeps its default after copying.
     */
    private EdgeStyle measureUnit = EdgeStyle.IsoLines;
    private EnumFlags<Visibility> plotFlags = Visibility.defaultValue;
    private Colour fillColor = Colour.white;
    private Colour lineColor = Colour.byEntity;
    private LinePattern hatchPattern = LinePattern.Solid;
    private LinePattern outlinePattern = LinePattern.Solid;
    private Angle scale = Angle.fromRadians(1.0);
    private EnumFlags<EdgeProperty> lineJoins = EdgeProperty.registry;
    private Colour textColor = Colour.byEntity;
    /**
     * Stored as given: no range is enforced for this value or for the short fields below.
     */
    private double transparency = 1.0d;
    private short lineWeight = 1;
    private short precision = 6;
    private Quality priority = Quality.Medium;
    private Colour backgroundColor = Colour.white;
    private short decimalPlaces = 5;
    private short angleType = 0;
    private short attachment = 0;
    private boolean visible = false;
    private EnumFlags<Selection> arrowHeads = Selection.registry;
    private ShadowQuality linkage = ShadowQuality.None;
    /**
     * Default file name; setPatternFile can replace it with any string, including null.
     */
    private String patternFile = "strokes_ogs.tif";


    /**
     * Package-private, so only code in this package creates instances, and each one begins with
     * the field defaults above.
     */
    DrawingProperties() {}

    /**
     * Copies by plain assignment, so afterwards both instances share the same colour, pattern and
     * flag-set objects, while a later setter call rebinds only its own field. A null argument
     * throws NullPointerException on the first field read.
     */
    public void copyFrom(DrawingProperties otherProperties) {
        this.measureUnit = otherProperties.measureUnit;
        this.plotFlags = otherProperties.plotFlags;
        this.fillColor = otherProperties.fillColor;
        this.lineColor = otherProperties.lineColor;
        this.hatchPattern = otherProperties.hatchPattern;
        this.outlinePattern = otherProperties.outlinePattern;
        this.scale = otherProperties.scale;
        this.lineJoins = otherProperties.lineJoins;
        this.textColor = otherProperties.textColor;
        this.transparency = otherProperties.transparency;
        this.lineWeight = otherProperties.lineWeight;
        this.precision = otherProperties.precision;
        this.priority = otherProperties.priority;
        this.backgroundColor = otherProperties.backgroundColor;
        this.decimalPlaces = otherProperties.decimalPlaces;
        this.angleType = otherProperties.angleType;
        this.attachment = otherProperties.attachment;
        this.visible = otherProperties.visible;
        this.arrowHeads = otherProperties.arrowHeads;
        this.linkage = otherProperties.linkage;
        this.patternFile = otherProperties.patternFile;
    }

    public EdgeStyle getMeasureUnit() {
        return measureUnit;
    }

    public void setMeasureUnit(EdgeStyle measureUnit) {
        this.measureUnit = measureUnit;
    }

    public EnumFlags<Visibility> getPlotFlags() {
        return plotFlags;
    }

    /**
     * Stores the given flag set itself, not a copy, so the caller and this instance refer to the
     * same object.
     */
    public void setPlotFlags(EnumFlags<Visibility> plotFlags) {
        this.plotFlags = plotFlags;
    }

    public Colour getFillColor() {
        return fillColor;
    }

    public void setFillColor(Colour fillColor) {
        this.fillColor = fillColor;
    }

    public Colour getLineColor() {
        return lineColor;
    }

    public void setLineColor(Colour lineColor) {
        this.lineColor = lineColor;
    }

    public LinePattern getHatchPattern() {
        return hatchPattern;
    }

    public void setHatchPattern(LinePattern hatchPattern) {
        this.hatchPattern = hatchPattern;
    }

    public LinePattern getOutlinePattern() {
        return outlinePattern;
    }

    public void setOutlinePattern(LinePattern outlinePattern) {
        this.outlinePattern = outlinePattern;
    }

    public Angle getScale() {
        return scale;
    }

    public void setScale(Angle scale) {
        this.scale = scale;
    }

    public EnumFlags<EdgeProperty> getLineJoins() {
        return lineJoins;
    }

    public void setLineJoins(EnumFlags<EdgeProperty> lineJoins) {
        this.lineJoins = lineJoins;
    }

    public Colour getTextColor() {
        return textColor;
    }

    public void setTextColor(Colour textColor) {
        this.textColor = textColor;
    }

    public double getTransparency() {
        return transparency;
    }

    /**
     * No range check is made: any double, including a negative value or NaN, is kept as is.
     */
    public void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    public short getLineWeight() {
        return lineWeight;
    }

    /**
     * Kept as a raw short, with no conversion or clamping here.
     */
    public void setLineWeight(short lineWeight) {
        this.lineWeight = lineWeight;
    }

    public short getPrecision() {
        return precision;
    }

    public void setPrecision(short precision) {
        this.precision = precision;
    }

    public Quality getPriority() {
        return priority;
    }

    public void setPriority(Quality priority) {
        this.priority = priority;
    }

    public Colour getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Colour backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public short getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(short decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public short getAngleType() {
        return angleType;
    }

    public void setAngleType(short angleType) {
        this.angleType = angleType;
    }

    public short getAttachment() {
        return attachment;
    }

    public void setAttachment(short attachment) {
        this.attachment = attachment;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Instances start invisible, because the default is false.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public EnumFlags<Selection> getArrowHeads() {
        return arrowHeads;
    }

    public void setArrowHeads(EnumFlags<Selection> arrowHeads) {
        this.arrowHeads = arrowHeads;
    }

    public ShadowQuality getLinkage() {
        return linkage;
    }

    public void setLinkage(ShadowQuality linkage) {
        this.linkage = linkage;
    }

    public String getPatternFile() {
        return patternFile;
    }

    public void setPatternFile(String patternFile) {
        this.patternFile = patternFile;
    }
}
