/*
 * A mutable holder for dimension display settings. Each field starts at a fixed default and has
 * its own getter and setter. copyFrom overwrites all nine fields from another instance, so one
 * configuration can be applied onto an existing object. The constructor is package-private, so
 * only code in this package can create instances.
 */
package de.torrino.ac.database;

import unnamed.ColorMode;
import unnamed.EnumFlags;
import unnamed.MaterialProperty;
import unnamed.RenderStyle;
import unnamed.ShadingMode;

/**
 * DimensionDisplayOptions class - a set of display options with their defaults
 */
public class DimensionDisplayOptions
{
    /**
     * The defaults start the options hidden: visibility is Invisible and visible is false.
     */
    private RenderStyle    visibility    = RenderStyle.Invisible;
    private ShadingMode    renderMode    = ShadingMode.PerVertex;
    private ColorMode      colorMode     = ColorMode.ObjectColor;
    /**
     * The default is the shared MaterialProperty.flagType reference. setColorSet and copyFrom also
     * store references, so several instances can hold the same EnumFlags object.
     */
    private EnumFlags<MaterialProperty> colorSet = MaterialProperty.flagType;
    /**
     * Default 0.6. setTransparency does no range check, so any double is kept as given.
     */
    private double               transparency  = 0.6;
    private double               displayAngle  = 30.0;
    private Colour          fillColor     = Colour.indexedAlt((short)5);
    private Colour          colorOverride = Colour.trueColorRaw(-1);
    private boolean              visible       = false;

    /**
     * Package-private, so instances are made only within this package.
     */
    DimensionDisplayOptions()
    {
    }

    /**
     * other must not be null. The Colour and flag fields are assigned by reference, so both
     * instances then share those objects.
     */
    public void copyFrom(DimensionDisplayOptions other)
    {
        this.visibility = other.visibility;
        this.renderMode = other.renderMode;
        this.colorMode = other.colorMode;
        this.colorSet = other.colorSet;
        this.transparency = other.transparency;
        this.displayAngle = other.displayAngle;
        this.fillColor = other.fillColor;
        this.colorOverride = other.colorOverride;
        this.visible = other.visible;
    }

    public RenderStyle getVisibility()
    {
        return visibility;
    }

    public void setVisibility(RenderStyle visibility)
    {
        this.visibility = visibility;
    }

    public ShadingMode getRenderMode()
    {
        return renderMode;
    }

    public void setRenderMode(ShadingMode renderMode)
    {
        this.renderMode = renderMode;
    }

    public ColorMode getColorMode()
    {
        return colorMode;
    }

    public void setColorMode(ColorMode colorMode)
    {
        this.colorMode = colorMode;
    }

    public EnumFlags<MaterialProperty> getColorSet()
    {
        return colorSet;
    }

    public void setColorSet(EnumFlags<MaterialProperty> colorSet)
    {
        this.colorSet = colorSet;
    }

    public double getTransparency()
    {
        return transparency;
    }

    /**
     * Stored as given; nothing clamps or validates the value.
     */
    public void setTransparency(double transparency)
    {
        this.transparency = transparency;
    }

    public double getDisplayAngle()
    {
        return displayAngle;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setDisplayAngle(double displayAngle)
    {
        this.displayAngle = displayAngle;
    }

    public Colour getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Colour fillColor)
    {
        this.fillColor = fillColor;
    }

    public Colour getColorOverride()
    {
        return colorOverride;
    }

    public void setColorOverride(Colour colorOverride)
    {
        this.colorOverride = colorOverride;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
