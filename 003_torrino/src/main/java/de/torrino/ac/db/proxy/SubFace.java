/*
 * Base for shell faces that carry optional per-face overrides for visibility, color, layer, marker
 * and normal, next to their corner list. Each getter taking a base value returns the override when
 * present and the base otherwise. The normal instead falls back to calculateNormal, which
 * subclasses compute from the corners.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;

import java.io.PrintStream;
import java.util.List;

public abstract class SubFace {
    /**
     * Trait kinds a face can override; compared with SubEdge, normals replace line types.
     */
    public static final EnumBitMask<TraitsFlags> TRAITS_FLAGS = EnumBitMask.combine(TraitsFlags.Colors, TraitsFlags.Layers, TraitsFlags.Markers, TraitsFlags.Visibilities, TraitsFlags.Normals);

    private boolean visible = true;
    private AcColor overrideColor;
    private AcLayer overrideLayer;
    private int overrideMarker;
    /**
     * Null unless set through setOverrideNormal, in which case getNormal returns it instead of
     * computing one.
     */
    private IVector3D overrideNormal;

    @NotNull
    public abstract List<IPoint3D> getCorners();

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

    public int getOverrideMarker() {
        return overrideMarker;
    }

    void setOverrideMarker(final int overrideMarker) {
        this.overrideMarker = overrideMarker;
    }

    public IVector3D getOverrideNormal() {
        return overrideNormal;
    }

    void setOverrideNormal(final IVector3D overrideNormal) {
        this.overrideNormal = overrideNormal;
    }

    /**
     * Used by getNormal only when no override normal is set; it must not return null.
     */
    @NotNull
    protected abstract IVector3D calculateNormal();

    public AcColor getColor(@NotNull final AcColor baseColor) {
        return overrideColor != null ? overrideColor : baseColor;
    }

    @NotNull
    public AcLayer getLayer(@NotNull final AcLayer baseLayer) {
        return overrideLayer != null ? overrideLayer : baseLayer;
    }

    public int getMarker(final int baseMarker) {
        // 0 means no marker override, matching SubEdge.
        return overrideMarker != 0 ? overrideMarker : baseMarker;
    }

    @NotNull
    public IVector3D getNormal() {
        // There is no cached value: without an override the normal is recomputed on every call, so
        // it follows the current corner positions.
        return overrideNormal != null ? overrideNormal : calculateNormal();
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    public void dump(@NotNull final PrintStream out, @NotNull final String indent) {
        out.printf("%s%s\n", indent, getBasicInfo());
        String deeperIndent = indent + "  ";
        out.printf("%s%20s: %s\n", deeperIndent, "visible", visible);
        if (overrideColor != null) {
            out.printf("%s%20s: %s\n", deeperIndent, "color override", overrideColor);
        }
        if (overrideLayer != null) {
            out.printf("%s%20s: %s\n", deeperIndent, "layer override", overrideLayer);
        }
        if (overrideMarker != 0) {
            out.printf("%s%20s: %s\n", deeperIndent, "marker override", overrideMarker);
        }
        // The label shows whether the printed normal came from the override or from
        // calculateNormal.
        out.printf("%s%20s: %s\n", deeperIndent, overrideNormal != null ? "normal override" : "normal", getNormal());
    }

    /**
     * Returns this sub face as string without any details.
     *
     * @return a one-liner for this face
     */
    @NotNull
    protected abstract String getBasicInfo();

}
