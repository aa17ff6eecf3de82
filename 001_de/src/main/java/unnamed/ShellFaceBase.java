package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

import java.io.PrintStream;

/**
 * Basis definition for faces of a shell type object. This includes some information override concerning
 * color and layer.
 *
 * @see ShellObject
 */
public abstract class ShellFaceBase {
    /**
     * These are the view filters a face can override. LineTypes is excluded, unlike for edges.
     */
    public static final EnumFlags<ViewFilterType> supportedTypes = EnumFlags.ofElements(
            ViewFilterType.Colors,
            ViewFilterType.Layers,
            ViewFilterType.Markers,
            ViewFilterType.Visibilities,
            ViewFilterType.Normals
    );
    private boolean visible = true;
    private Colour colorOverride;
    private LayerRecord layerOverride;
    /**
     * A marker of 0 means no override and is not printed.
     */
    private int markerOverride;
    private Vec3 normalOverride;

    void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /** Set the override color for this face only. */
    void setColorOverride(final Colour colorOverride) {
        this.colorOverride = colorOverride;
    }

    /** Set the override layer for this face only. */
    void setLayerOverride(final LayerRecord layerOverride) {
        this.layerOverride = layerOverride;
    }

    /** Set the override marker for this face only. */
    void setMarkerOverride(final int markerOverride) {
        this.markerOverride = markerOverride;
    }

    void setNormalOverride(final Vec3 normalOverride) {
        this.normalOverride = normalOverride;
    }

    protected abstract Vec3 computeNormal();

    /**
     * A set override wins. Otherwise the normal is recomputed on every call, since nothing is
     * cached.
     */
    public Vec3 getNormal() {
        return normalOverride != null ? normalOverride : computeNormal();
    }

    public void print(final PrintStream out, final String indent) {
        out.printf("%s%s\n", indent, label());
        final String nextIndent = indent + "  ";

        out.printf("%s%20s: %s\n", nextIndent, "visible", visible);
        if (colorOverride != null) {
            out.printf("%s%20s: %s\n", nextIndent, "color override", colorOverride);
        }
        if (layerOverride != null) {
            out.printf("%s%20s: %s\n", nextIndent, "layer override", layerOverride);
        }
        if (markerOverride != 0) {
            out.printf("%s%20s: %s\n", nextIndent, "marker override", markerOverride);
        }

        // The label shows whether the printed normal is an override or a computed value.
        out.printf("%s%20s: %s\n", nextIndent, normalOverride != null ? "normal override" : "normal", getNormal());
    }

    protected abstract String label();
}
