/*
 * Holds the settings of one visual style: display and shadow flag masks, brightness, drawing
 * order, lighting, image effects such as blur, pencil, bloom, tint and posterize with their
 * parameters, plus color, transparency and depth of field. Every field gets its default in its
 * declaration and the package-only constructor adds nothing. copyFrom overwrites all fields from
 * another instance, and each remaining method reads or replaces one field without any check.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.visual.GeneralDisplayFlags;
import de.torrino.ac.db.visual.ShadowDisplayFlags;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

/**
 * Container class for the visual style properties.
 */
public class DisplayRenderStyle {

    /**
     * Starts as the shared GeneralDisplayFlags.DEFAULT mask; this class only swaps the reference
     * and never edits a mask, so that shared default is not changed from here.
     */
    @NotNull
    private EnumBitMask<GeneralDisplayFlags> displayFlags = GeneralDisplayFlags.DEFAULT;
    private double brightness = 0.0;
    /**
     * Starts as ShadowDisplayFlags.NONE and, like displayFlags, is only replaced here, never
     * edited.
     */
    @NotNull
    private EnumBitMask<ShadowDisplayFlags> shadowFlags = ShadowDisplayFlags.NONE;

    /**
     * These two switches start on, while every effect switch in this class starts off.
     */
    private boolean usingDrawingOrder = true;
    private boolean viewportTransparencyEnabled = true;
    private boolean lightingEnabled = false;
    private boolean posterizeEffectEnabled = false;
    private boolean monochromeEffectEnabled = false;
    private boolean blurEffectEnabled = false;
    private boolean pencilEffectEnabled = false;
    private boolean bloomEffectEnabled = false;
    private boolean pastelEffectEnabled = false;
    /**
     * Integer effect parameters start at 50, except bloomRadius at 3; no clamping is done anywhere
     * in this class.
     */
    private int blurAmount = 50;
    @NotNull
    private Angle pencilAngle = Angle.ZERO_RADIANS;
    private double pencilScale = 1.0;
    @NotNull
    private LinePattern pencilPattern = LinePattern.Solid;
    @NotNull
    private AcColor pencilColor = AcColor.fromRgbColor(0);
    private int bloomThreshold = 50;
    private int bloomRadius = 3;
    @NotNull
    private AcColor tintColor = AcColor.fromRgbColor(255);
    private int postContrast = 50;
    private int postBrightness = 50;
    private int postPower = 50;
    private boolean tintEffectEnabled = false;
    private int bloomIntensity = 50;
    /**
     * Starts as BYLAYER_COLOR rather than a color built from an RGB integer, unlike pencilColor
     * and tintColor.
     */
    @NotNull
    private AcColor color = AcColor.BYLAYER_COLOR;
    private double transparency = 1.0;
    private boolean depthOfFieldEnabled = false;
    private double focusDistance = 1.0;
    private double focusWidth = 1.0;

    /**
     * Package-private, so only code in de.torrino.ac.db can create a style; every default comes
     * from the field initializers above.
     */
    DisplayRenderStyle() {
    }

    /**
     * Overwrites each of the 30 fields with the source's value; a field added to the class but not
     * copied here would keep its old value after a copy. Masks, angle, pattern and colors are
     * copied by reference, so both styles then hold the same instances. Passing this style itself
     * does no harm, since each field is just assigned to itself.
     */
    public void copyFrom(@NotNull DisplayRenderStyle sourceStyle) {
        this.displayFlags = sourceStyle.displayFlags;
        this.brightness = sourceStyle.brightness;
        this.shadowFlags = sourceStyle.shadowFlags;
        this.usingDrawingOrder = sourceStyle.usingDrawingOrder;
        this.viewportTransparencyEnabled = sourceStyle.viewportTransparencyEnabled;
        this.lightingEnabled = sourceStyle.lightingEnabled;
        this.posterizeEffectEnabled = sourceStyle.posterizeEffectEnabled;
        this.monochromeEffectEnabled = sourceStyle.monochromeEffectEnabled;
        this.blurEffectEnabled = sourceStyle.blurEffectEnabled;
        this.pencilEffectEnabled = sourceStyle.pencilEffectEnabled;
        this.bloomEffectEnabled = sourceStyle.bloomEffectEnabled;
        this.pastelEffectEnabled = sourceStyle.pastelEffectEnabled;
        this.blurAmount = sourceStyle.blurAmount;
        this.pencilAngle = sourceStyle.pencilAngle;
        this.pencilScale = sourceStyle.pencilScale;
        this.pencilPattern = sourceStyle.pencilPattern;
        this.pencilColor = sourceStyle.pencilColor;
        this.bloomThreshold = sourceStyle.bloomThreshold;
        this.bloomRadius = sourceStyle.bloomRadius;
        this.tintColor = sourceStyle.tintColor;
        this.postContrast = sourceStyle.postContrast;
        this.postBrightness = sourceStyle.postBrightness;
        this.postPower = sourceStyle.postPower;
        this.tintEffectEnabled = sourceStyle.tintEffectEnabled;
        this.bloomIntensity = sourceStyle.bloomIntensity;
        this.color = sourceStyle.color;
        this.transparency = sourceStyle.transparency;
        this.depthOfFieldEnabled = sourceStyle.depthOfFieldEnabled;
        this.focusDistance = sourceStyle.focusDistance;
        this.focusWidth = sourceStyle.focusWidth;
    }

    // ===========================
    // = Get and set methods     =
    // ===========================

    @NotNull
    public EnumBitMask<GeneralDisplayFlags> getDisplayFlags() {
        // Returns the stored mask itself; no copy is made here, so any change made through the
        // returned object, if its type allows one, is seen by this style too.
        return displayFlags;
    }

    public void setDisplayFlags(@NotNull EnumBitMask<GeneralDisplayFlags> displayFlags) {
        this.displayFlags = displayFlags;
    }

    public double getBrightness() {
        return brightness;
    }

    /**
     * Any double is accepted, including negative values and NaN.
     */
    public void setBrightness(double brightness) {
        this.brightness = brightness;
    }

    @NotNull
    public EnumBitMask<ShadowDisplayFlags> getShadowFlags() {
        return shadowFlags;
    }

    public void setShadowFlags(@NotNull EnumBitMask<ShadowDisplayFlags> shadowFlags) {
        this.shadowFlags = shadowFlags;
    }

    public boolean isUsingDrawingOrder() {
        return usingDrawingOrder;
    }

    public void setUsingDrawingOrder(boolean usingDrawingOrder) {
        this.usingDrawingOrder = usingDrawingOrder;
    }

    public boolean isViewportTransparencyEnabled() {
        return viewportTransparencyEnabled;
    }

    public void setViewportTransparencyEnabled(boolean viewportTransparencyEnabled) {
        this.viewportTransparencyEnabled = viewportTransparencyEnabled;
    }

    public boolean isLightingEnabled() {
        return lightingEnabled;
    }

    public void setLightingEnabled(boolean lightingEnabled) {
        this.lightingEnabled = lightingEnabled;
    }

    public boolean isPosterizeEffectEnabled() {
        return posterizeEffectEnabled;
    }

    public void setPosterizeEffectEnabled(boolean posterizeEffectEnabled) {
        this.posterizeEffectEnabled = posterizeEffectEnabled;
    }

    public boolean isMonochromeEffectEnabled() {
        return monochromeEffectEnabled;
    }

    public void setMonochromeEffectEnabled(boolean monochromeEffectEnabled) {
        this.monochromeEffectEnabled = monochromeEffectEnabled;
    }

    public boolean isBlurEffectEnabled() {
        return blurEffectEnabled;
    }

    public void setBlurEffectEnabled(boolean blurEffectEnabled) {
        this.blurEffectEnabled = blurEffectEnabled;
    }

    public boolean isPencilEffectEnabled() {
        return pencilEffectEnabled;
    }

    public void setPencilEffectEnabled(boolean pencilEffectEnabled) {
        this.pencilEffectEnabled = pencilEffectEnabled;
    }

    public boolean isBloomEffectEnabled() {
        return bloomEffectEnabled;
    }

    public void setBloomEffectEnabled(boolean bloomEffectEnabled) {
        this.bloomEffectEnabled = bloomEffectEnabled;
    }

    public boolean isPastelEffectEnabled() {
        return pastelEffectEnabled;
    }

    public void setPastelEffectEnabled(boolean pastelEffectEnabled) {
        this.pastelEffectEnabled = pastelEffectEnabled;
    }

    public int getBlurAmount() {
        return blurAmount;
    }

    public void setBlurAmount(int blurAmount) {
        this.blurAmount = blurAmount;
    }

    @NotNull
    public Angle getPencilAngle() {
        return pencilAngle;
    }

    /**
     * The Angle is kept by reference, as with every object-typed setter in this class.
     */
    public void setPencilAngle(@NotNull Angle pencilAngle) {
        this.pencilAngle = pencilAngle;
    }

    public double getPencilScale() {
        return pencilScale;
    }

    /**
     * No check keeps the scale positive; zero or a negative value is stored as given.
     */
    public void setPencilScale(double pencilScale) {
        this.pencilScale = pencilScale;
    }

    @NotNull
    public LinePattern getPencilPattern() {
        return pencilPattern;
    }

    public void setPencilPattern(@NotNull LinePattern pencilPattern) {
        this.pencilPattern = pencilPattern;
    }

    @NotNull
    public AcColor getPencilColor() {
        return pencilColor;
    }

    public void setPencilColor(@NotNull AcColor pencilColor) {
        this.pencilColor = pencilColor;
    }

    public int getBloomThreshold() {
        return bloomThreshold;
    }

    /**
     * The bloom, blur and post-effect integers are stored as given, with no range check.
     */
    public void setBloomThreshold(int bloomThreshold) {
        this.bloomThreshold = bloomThreshold;
    }

    public int getBloomRadius() {
        return bloomRadius;
    }

    public void setBloomRadius(int bloomRadius) {
        this.bloomRadius = bloomRadius;
    }

    @NotNull
    public AcColor getTintColor() {
        return tintColor;
    }

    public void setTintColor(@NotNull AcColor tintColor) {
        this.tintColor = tintColor;
    }

    public int getPostContrast() {
        return postContrast;
    }

    public void setPostContrast(int postContrast) {
        this.postContrast = postContrast;
    }

    public int getPostBrightness() {
        return postBrightness;
    }

    public void setPostBrightness(int postBrightness) {
        this.postBrightness = postBrightness;
    }

    public int getPostPower() {
        return postPower;
    }

    public void setPostPower(int postPower) {
        this.postPower = postPower;
    }

    public boolean isTintEffectEnabled() {
        return tintEffectEnabled;
    }

    public void setTintEffectEnabled(boolean tintEffectEnabled) {
        this.tintEffectEnabled = tintEffectEnabled;
    }

    public int getBloomIntensity() {
        return bloomIntensity;
    }

    public void setBloomIntensity(int bloomIntensity) {
        this.bloomIntensity = bloomIntensity;
    }

    @NotNull
    public AcColor getColor() {
        return color;
    }

    /**
     * Replacing the color does not touch tintColor or pencilColor; each color field is set only by
     * its own setter or by copyFrom.
     */
    public void setColor(@NotNull AcColor color) {
        this.color = color;
    }

    public double getTransparency() {
        return transparency;
    }

    /**
     * Starts at 1.0; any double is stored, so callers must keep whatever range the style's readers
     * expect.
     */
    public void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    public boolean isDepthOfFieldEnabled() {
        return depthOfFieldEnabled;
    }

    /**
     * Only flips the switch; focusDistance and focusWidth keep their own values whether this is on
     * or off.
     */
    public void setDepthOfFieldEnabled(boolean depthOfFieldEnabled) {
        this.depthOfFieldEnabled = depthOfFieldEnabled;
    }

    public double getFocusDistance() {
        return focusDistance;
    }

    public void setFocusDistance(double focusDistance) {
        this.focusDistance = focusDistance;
    }

    public double getFocusWidth() {
        return focusWidth;
    }

    /**
     * Like focusDistance, starts at 1.0 and is stored with no check against the distance or
     * against zero.
     */
    public void setFocusWidth(double focusWidth) {
        this.focusWidth = focusWidth;
    }
}
