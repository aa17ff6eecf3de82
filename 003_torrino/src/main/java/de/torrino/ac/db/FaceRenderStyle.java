/*
 * Holds the settings for how faces are rendered: lighting model and quality, color mode, shading
 * modifiers, opacity, specular level, two colors and an adjustment switch. It starts with fixed
 * defaults, is built only inside this package, and can take over all values from another instance
 * through copyFrom. Setters store values without range checks.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.visual.FaceColorMode;
import de.torrino.ac.db.visual.FaceLightingModel;
import de.torrino.ac.db.visual.LightingQuality;
import de.torrino.ac.db.visual.ShadingModifiers;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

/**
 * A face style modifier
 */
public class FaceRenderStyle
{
    @NotNull
    private FaceLightingModel lightingModel = FaceLightingModel.Invisible;
    @NotNull
    private LightingQuality lightingQuality = LightingQuality.PerVertex;
    @NotNull
    private FaceColorMode colorMode = FaceColorMode.ObjectColor;
    @NotNull
    private EnumBitMask<ShadingModifiers> shadingModifiers = ShadingModifiers.NONE;
    private double opacityLevel = 0.6;
    private double specularLevel = 30.0;
    @NotNull
    private AcColor color = AcColor.fromIndex((short) 5);
    @NotNull
    private AcColor monoColor = AcColor.fromArgbColor(0xffffffff);
    private boolean adjustmentEnabled = false;

    /*friend*/ FaceRenderStyle()
    {
    }

    /**
     * Assigns every field; the mask and both colors are copied as references, so afterwards the
     * two styles share those objects.
     */
    public void copyFrom(@NotNull FaceRenderStyle other)
    {
        lightingModel = other.lightingModel;
        lightingQuality = other.lightingQuality;
        colorMode = other.colorMode;
        shadingModifiers = other.shadingModifiers;
        opacityLevel = other.opacityLevel;
        specularLevel = other.specularLevel;
        color = other.color;
        monoColor = other.monoColor;
        adjustmentEnabled = other.adjustmentEnabled;
    }

    @NotNull
    public FaceLightingModel getLightingModel()
    {
        return lightingModel;
    }

    public void setLightingModel(@NotNull FaceLightingModel lightingModel)
    {
        this.lightingModel = lightingModel;
    }

    @NotNull
    public LightingQuality getLightingQuality()
    {
        return lightingQuality;
    }

    public void setLightingQuality(@NotNull LightingQuality lightingQuality)
    {
        this.lightingQuality = lightingQuality;
    }

    @NotNull
    public FaceColorMode getColorMode()
    {
        return colorMode;
    }

    public void setColorMode(@NotNull FaceColorMode colorMode)
    {
        this.colorMode = colorMode;
    }

    @NotNull
    public EnumBitMask<ShadingModifiers> getShadingModifiers()
    {
        return shadingModifiers;
    }

    public void setShadingModifiers(@NotNull EnumBitMask<ShadingModifiers> shadingModifiers)
    {
        this.shadingModifiers = shadingModifiers;
    }

    public double getOpacityLevel()
    {
        return opacityLevel;
    }

    public void setOpacityLevel(double opacityLevel)
    {
        this.opacityLevel = opacityLevel;
    }

    public double getSpecularLevel()
    {
        return specularLevel;
    }

    public void setSpecularLevel(double specularLevel)
    {
        this.specularLevel = specularLevel;
    }

    @NotNull
    public AcColor getColor()
    {
        return color;
    }

    public void setColor(@NotNull AcColor color)
    {
        this.color = color;
    }

    @NotNull
    public AcColor getMonoColor()
    {
        return monoColor;
    }

    public void setMonoColor(@NotNull AcColor monoColor)
    {
        this.monoColor = monoColor;
    }

    public boolean isAdjustmentEnabled()
    {
        return adjustmentEnabled;
    }

    public void setAdjustmentEnabled(boolean adjustmentEnabled)
    {
        this.adjustmentEnabled = adjustmentEnabled;
    }
}
