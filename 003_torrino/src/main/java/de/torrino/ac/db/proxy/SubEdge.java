/*
 * Base for shell edges that carry optional per-edge display overrides next to their endpoints. The
 * setters are package-private, so only code in this package fills the overrides. The public
 * getColor, getLayer, getLineType and getMarker methods resolve each trait by preferring the
 * override and otherwise returning the base value the caller passes in.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;

import java.io.PrintStream;

public abstract class SubEdge {
    /**
     * Trait kinds an edge can override; unlike SubFace, line types are included and normals are
     * not.
     */
    public static final EnumBitMask<TraitsFlags> TRAITS_FLAGS = EnumBitMask.combine(TraitsFlags.Colors, TraitsFlags.Layers, TraitsFlags.LineTypes, TraitsFlags.Markers, TraitsFlags.Visibilities);

    /**
     * Edges start visible and without overrides; null, or 0 for the marker, means not overridden.
     */
    private boolean visible = true;
    private AcColor overrideColor;
    private AcLayer overrideLayer;
    private AcLineType overrideLineType;
    private int overrideMarker;

    /**
     * Package-private constructor, so subclasses can only be declared within this package.
     */
    SubEdge() {
    }

    @NotNull
    public abstract IPoint3D getStart();

    @NotNull
    public abstract IPoint3D getEnd();

    public boolean isVisible() {
        return visible;
    }

    void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public AcColor getOverrideColor() {
        return overrideColor;
    }

    void setOverrideColor(final AcColor overrideColor) {
        this.overrideColor = overrideColor;
    }

    public AcLayer getOverrideLayer() {
        return overrideLayer;
    }

    void setOverrideLayer(final AcLayer overrideLayer) {
        this.overrideLayer = overrideLayer;
    }

    public AcLineType getOverrideLineType() {
        return overrideLineType;
    }

    void setOverrideLineType(final AcLineType overrideLineType) {
        this.overrideLineType = overrideLineType;
    }

    public int getOverrideMarker() {
        return overrideMarker;
    }

    void setOverrideMarker(final int overrideMarker) {
        this.overrideMarker = overrideMarker;
    }

    /**
     * Returns the override when it is set; for example, a null override with base red yields red.
     */
    public AcColor getColor(@NotNull final AcColor baseColor) {
        return overrideColor != null ? overrideColor : baseColor;
    }

    @NotNull
    public AcLayer getLayer(@NotNull final AcLayer baseLayer) {
        return overrideLayer != null ? overrideLayer : baseLayer;
    }

    @NotNull
    public AcLineType getLineType(@NotNull final AcLineType baseLineType) {
        return overrideLineType != null ? overrideLineType : baseLineType;
    }

    /**
     * Zero stands for no override: an override of 0 with base 5 returns 5, while an override of 7
     * returns 7.
     */
    public int getMarker(final int baseMarker) {
        return overrideMarker != 0 ? overrideMarker : baseMarker;
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    public void dump(@NotNull final PrintStream out, @NotNull final String indent) {
        // Prints the one-line summary, then visibility and only the overrides that are set, each
        // indented two more spaces.
        out.printf("%s%s\n", indent, getBasicInfo());
        String deeperIndent = indent + "  ";
        out.printf("%s%20s: %s\n", deeperIndent, "visible", visible);
        if (overrideColor != null) {
            out.printf("%s%20s: %s\n", deeperIndent, "color override", overrideColor);
        }
        if (overrideLayer != null) {
            out.printf("%s%20s: %s\n", deeperIndent, "layer override", overrideLayer);
        }
        if (overrideLineType != null) {
            out.printf("%s%20s: %s\n", deeperIndent, "line type override", overrideLineType);
        }
        if (overrideMarker != 0) {
            out.printf("%s%20s: %s\n", deeperIndent, "marker override", overrideMarker);
        }
    }

    /**
     * Returns this sub edge as string without any details.
     *
     * @return a one-liner for this edge
     */
    @NotNull
    protected abstract String getBasicInfo();

}
