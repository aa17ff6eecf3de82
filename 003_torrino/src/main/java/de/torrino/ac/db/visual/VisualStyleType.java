package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Enumeration for predefinde visual styles
 */
public enum VisualStyleType {
    /** Shades objects with line art edges */
    Flat,
    /** Shades objects, then draws black edges around them */
    FlatWithEdges,
    /** Shades objects */
    Gouraud,
    /** Shades objects, applying gray edges around them */
    GouraudWithEdges,
    /** Builds a complex physical model of a drawing from 2D geometry of wireframes */
    Wireframe2D,
    /** Builds a complex physical model of a drawing from a 2D geometry, and then applies quality lighting and materials to the model */
    Wireframe3D,
    /** Builds a complex physical model of a drawing, applies quality lighting and materials, and then draws the model with hidden lines masked from view */
    Hidden,
    /** Builds a simple physical model of a drawing, and then draws the 'flat shaded' model with two colors (black and white) */
    Basic,
    /** Builds a physical model of a drawing. Then applies quality lighting, materials, and textures to the model; */
    Realistic,
    /** Uses the Gooch silhouette model for edge lines; model edges are applied with uniform color and no texture mapping as they are drawn as facets */
    Conceptual,
    /** - NAME UNKNOWN OR N/A - This represents user defined visual styles, ie. ones that are not part of the standard 10, or have dialog settings not exactly like those in the default set. */
    Custom,
    /** Lowers the intensity of lights and makes shadows lighter */
    Dim,
    /** Opposite of dim. */
    Brighten,
    /** Uses thicker, Halo gapped lines */
    Thicken,
    /** If AsciiText is disabled in HOST application, this will enable it. In visual styles palette, it shows shaded model lines with line pattern textures. */
    LinePattern,
    /** Checkable. If MED is enabled, this will disable it. In visual styles palette, it shows shaded model with checkerboard texture. */
    FacePattern,
    /** If AsciiText is disabled in HOST application, this will enable it and disable MED. In visual styles palette, it shows shaded model with a 'painting' texture. */
    ColorChange,
    /** Shows shaded model with no edge lines; overrides most edge styles. */
    FaceOnly,
    /** Opposite of FaceOnly. */
    EdgeOnly,
    /** Shows shaded model with lines drawn without edges in background wallpaper color. */
    DisplayOnly,
    /** Same as default TrueLines styles, but doesn't use TrueLines jittering effect. */
    JitterOff,
    /** Same as default TrueLines styles, but doesn't use TrueLines overhanging effect. */
    OverhangOff,
    /** Same as default TrueLines styles, but uses the 'object color' setting of the object being shaded. If none exists, it will use the TrueLines default. */
    EdgeColorOff,
    /** Shows objects as shadeds of gray/white; doesn't render with real assigned colors. */
    ShadesOfGray,
    /** Similar to conceptual, but uses a TrueLines Jitter setting. */
    Sketchy,
    /** Similar to the realistic style, but uses the X-Ray slider to fade out the realistic appearance of the model to just lines. */
    XRay,
    /** Similar to realistic but doesn't apply materials/textures to the object; shades objects then draws edges around them with thick halo gaps. Has lighting on. */
    ShadedWithEdges,
    /** Similar to shadedWithEdges, but with edge lines turned off. */
    Shaded,
    /** Uses the properties assigned to the current viewport to show a shaded model on background wallpaper. */
    ByViewport,
    /** Uses the properties assigned to the current layer this visual style applies to, to show viewport objects. Has no affect (draws nothing) when applied to a drawing-wide or 'all layout viewports' object properties. */
    ByLayer,
    /** Uses the properties assigned to the current block this visual style applies to, to show viewport objects. Has no affect (draws nothing) when applied to a drawing-wide or 'all layout viewports' object properties. */
    ByBlock,
    /** - NAME UNKNOWN OR N/A - */
    Empty,
    /**
     * Declaration order is the stored encoding: Flat is 0, Custom is 10 and Empty is 31. Constants
     * may only be added after Empty. Removing or reordering any constant makes existing data
     * decode to the wrong style.
     */
    ;

    /**
     * Cached once, because values() returns a new copy on every call. Its indexes are the
     * ordinals.
     */
    private static final VisualStyleType[] VALUES = values();

    /**
     * Maps a stored ordinal to its style. The result is nullable, so callers must handle values
     * without a constant, such as 32 or a negative number.
     */
    @Nullable
    public static VisualStyleType fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Same lookup, but never null: defaultValue stands in where the ordinal has no matching
     * constant.
     */
    @NotNull
    public static VisualStyleType fromInternal(int value, @NotNull VisualStyleType defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
