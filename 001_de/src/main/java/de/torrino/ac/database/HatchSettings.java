/*
 * Holds a mutable set of hatch, fill, grid and border display options, each with a fixed starting
 * value, exposed through plain getters and setters. None of the setters validates or converts its
 * argument, so whatever a caller stores is exactly what the matching getter returns. copyFrom
 * overwrites every field from another instance, which lets a caller take or restore a whole
 * configuration in one call; object-typed fields are shared between the two instances afterwards
 * rather than duplicated.
 */
package de.torrino.ac.database;

import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.ShadowMode;
import unnamed.ViewComponent;

public class HatchSettings {
    /**
     * Starts from the shared ViewComponent default flag set; the setter replaces the reference
     * rather than changing the set.
     */
    private EnumFlags<ViewComponent> fillPattern = ViewComponent.defaultValue;
    /**
     * Starts at zero, unlike patternScale, borderScale and the stretch factors, which all start at
     * 1.
     */
    private double fillScale = 0.;
    /**
     * Starts as ShadowMode.flagType, the same reference for every new instance until a setter
     * replaces it.
     */
    private EnumFlags<ShadowMode> fillColorModel = ShadowMode.flagType;
    /**
     * Both visibility flags start true, while every other boolean option below starts false and
     * must be switched on explicitly.
     */
    private boolean visibleOnDisplay = true;
    private boolean visibleOnPrint = true;
    private boolean showHatchBoundary = false;
    private boolean showSolidFill = false;
    private boolean clipToBoundary = false;
    private boolean useGradient = false;
    private boolean keepAspect = false;
    private boolean scaleToFit = false;
    private boolean associative = false;
    /**
     * Default 50, stored as a plain int; no range is applied anywhere in this class.
     */
    private int transparency = 50;
    private Angle angle = Angle.ZERO_DEGREES;
    private double patternScale = 1.0;
    /**
     * A new instance uses a solid hatch style, with indexed colour 0 in front and indexed colour
     * 255 behind.
     */
    private LinePattern hatchStyle = LinePattern.Solid;
    private Colour foregroundColor = Colour.indexed((short) 0);
    /**
     * Spacing 50 and density 3 are separate ints; this class does not derive either one from the
     * other.
     */
    private int hatchSpacing = 50;
    private int hatchDensity = 3;
    private Colour backgroundColor = Colour.indexed((short) 255);
    
    // Hatch grid
    private int offsetX = 50;
    /**
     * Both grid offsets and the grid spacing start at the same value of 50.
     */
    private int offsetY = 50;
    private int gridSpacing = 50;

    // Borders
    private boolean drawBorder = false;
    /**
     * Border weight, colour and scale are kept even while drawBorder is false, and copyFrom
     * carries them across either way.
     */
    private int borderWeight = 50;
    private Colour borderColor = Colour.byLayer;
    private double borderScale = 1.0;

    private boolean interactive = false;
    /**
     * Both stretch factors start at 1.0.
     */
    private double stretchX = 1.;
    private double stretchY = 1.;

    /**
     * Package-private, so instances are only created from within this package; every field takes
     * the initialiser shown above.
     */
    HatchSettings() {
    }

    /**
     * Assigns all 30 fields one by one; a field added to the class must also be added here, or
     * copies keep its old value. A null source throws NullPointerException before any field has
     * changed.
     */
    public void copyFrom(HatchSettings source) {
        this.fillPattern = source.fillPattern;
        this.fillScale = source.fillScale;
        this.fillColorModel = source.fillColorModel;
        this.visibleOnDisplay = source.visibleOnDisplay;
        this.visibleOnPrint = source.visibleOnPrint;
        this.showHatchBoundary = source.showHatchBoundary;
        this.showSolidFill = source.showSolidFill;
        this.clipToBoundary = source.clipToBoundary;
        this.useGradient = source.useGradient;
        this.keepAspect = source.keepAspect;
        this.scaleToFit = source.scaleToFit;
        this.associative = source.associative;
        this.transparency = source.transparency;
        // Angle, colours, flag sets and the hatch style are copied as references, so both
        // instances then point at the same objects.
        this.angle = source.angle;
        this.patternScale = source.patternScale;
        this.hatchStyle = source.hatchStyle;
        this.foregroundColor = source.foregroundColor;
        this.hatchSpacing = source.hatchSpacing;
        this.hatchDensity = source.hatchDensity;
        this.backgroundColor = source.backgroundColor;
        this.offsetX = source.offsetX;
        this.offsetY = source.offsetY;
        this.gridSpacing = source.gridSpacing;
        this.drawBorder = source.drawBorder;
        this.borderWeight = source.borderWeight;
        this.borderColor = source.borderColor;
        this.borderScale = source.borderScale;
        this.interactive = source.interactive;
        this.stretchX = source.stretchX;
        this.stretchY = source.stretchY;
    }

    // Getter und Setter
    public EnumFlags<ViewComponent> getFillPattern() {
        // Returns the stored reference itself, not a copy.
        return fillPattern;
    }

    public void setFillPattern(EnumFlags<ViewComponent> fillPattern) {
        // Stores the reference as passed, null included.
        this.fillPattern = fillPattern;
    }

    public double getFillScale() {
        return fillScale;
    }

    public void setFillScale(double fillScale) {
        this.fillScale = fillScale;
    }

    public EnumFlags<ShadowMode> getFillColorModel() {
        return fillColorModel;
    }

    public void setFillColorModel(EnumFlags<ShadowMode> fillColorModel) {
        this.fillColorModel = fillColorModel;
    }

    public boolean isVisibleOnDisplay() {
        return visibleOnDisplay;
    }

    public void setVisibleOnDisplay(boolean visibleOnDisplay) {
        this.visibleOnDisplay = visibleOnDisplay;
    }

    public boolean isVisibleOnPrint() {
        return visibleOnPrint;
    }

    public void setVisibleOnPrint(boolean visibleOnPrint) {
        this.visibleOnPrint = visibleOnPrint;
    }

    public boolean isShowHatchBoundary() {
        return showHatchBoundary;
    }

    public void setShowHatchBoundary(boolean showHatchBoundary) {
        this.showHatchBoundary = showHatchBoundary;
    }

    public boolean isShowSolidFill() {
        return showSolidFill;
    }

    public void setShowSolidFill(boolean showSolidFill) {
        this.showSolidFill = showSolidFill;
    }

    public boolean isClipToBoundary() {
        return clipToBoundary;
    }

    public void setClipToBoundary(boolean clipToBoundary) {
        this.clipToBoundary = clipToBoundary;
    }

    public boolean isUseGradient() {
        return useGradient;
    }

    public void setUseGradient(boolean useGradient) {
        this.useGradient = useGradient;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public boolean isAssociative() {
        return associative;
    }

    public void setAssociative(boolean associative) {
        this.associative = associative;
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        // Stores any int as given; no range is enforced here.
        this.transparency = transparency;
    }

    public Angle getAngle() {
        return angle;
    }

    public void setAngle(Angle angle) {
        // Stores the angle object as given; nothing normalises it into a range of degrees.
        this.angle = angle;
    }

    public double getPatternScale() {
        return patternScale;
    }

    public void setPatternScale(double patternScale) {
        this.patternScale = patternScale;
    }

    public LinePattern getHatchStyle() {
        return hatchStyle;
    }

    public void setHatchStyle(LinePattern hatchStyle) {
        this.hatchStyle = hatchStyle;
    }

    public Colour getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Colour foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getHatchSpacing() {
        return hatchSpacing;
    }

    public void setHatchSpacing(int hatchSpacing) {
        this.hatchSpacing = hatchSpacing;
    }

    public int getHatchDensity() {
        return hatchDensity;
    }

    public void setHatchDensity(int hatchDensity) {
        this.hatchDensity = hatchDensity;
    }

    public Colour getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Colour backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(int gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public int getBorderWeight() {
        return borderWeight;
    }

    public void setBorderWeight(int borderWeight) {
        this.borderWeight = borderWeight;
    }

    public Colour getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Colour borderColor) {
        this.borderColor = borderColor;
    }

    public double getBorderScale() {
        return borderScale;
    }

    public void setBorderScale(double borderScale) {
        this.borderScale = borderScale;
    }

    public double getStretchX() {
        return stretchX;
    }

    public void setStretchX(double stretchX) {
        // Stretch values are stored as given, zero and negatives included.
        this.stretchX = stretchX;
    }

    public double getStretchY() {
        return stretchY;
    }

    public void setStretchY(double stretchY) {
        this.stretchY = stretchY;
    }
}
