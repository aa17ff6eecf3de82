package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LayerRecord;

import java.io.PrintStream;

/**
 * Models a renderable edge, e.g. an edge between vertices of a shell object.
 *
 * @see ShellObject
 */
public abstract class ShellEdgeBase {
    /**
     * These are the view filters an edge can override. Normals are excluded, unlike for faces.
     */
    public static final EnumFlags<ViewFilterType> supportedTypes = EnumFlags.ofElements(
            ViewFilterType.Colors,
            ViewFilterType.Layers,
            ViewFilterType.LineTypes,
            ViewFilterType.Markers,
            ViewFilterType.Visibilities
    );
    /**
     * Edges start visible. A null override, or a marker of 0, means no override.
     */
    private boolean visible = true;
    private Colour colorOverride;
    private LayerRecord layerOverride;
    private LinetypeTableRecord lineTypeOverride;
    private int markerOverride;

    ShellEdgeBase() {
    }

    /**
     * Get the vertex position of the start of this edge. This is the same as the end vertex of the
     * previous edge in the face.
     * @return start of the edge
     */
    public abstract Point2 getStartVertex();

    /**
     * Get the vertex position of the end of this edge. This is the same as the start vertex of the
     * next edge in the face.
     * @return end of the edge
     */
    public abstract Point2 getEndVertex();

    /** @return true if this edge is visible */
    public boolean isVisible() {
        return visible;
    }

    /**
     * The setters are package-private, so overrides can only be set within this package.
     */
    void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /** Set the override color for this edge only. */
    void setColorOverride(final Colour colorOverride) {
        this.colorOverride = colorOverride;
    }

    /** Set the override layer for this edge only. */
    void setLayerOverride(final LayerRecord layerOverride) {
        this.layerOverride = layerOverride;
    }

    /** Set the override line type for this edge only. */
    void setLineTypeOverride(final LinetypeTableRecord lineTypeOverride) {
        this.lineTypeOverride = lineTypeOverride;
    }

    /** Set the override marker for this edge only. */
    void setMarkerOverride(final int markerOverride) {
        this.markerOverride = markerOverride;
    }

    /**
     * The caller's default is used when no override is set.
     */
    public Colour colorOrDefault(final Colour defaultColor) {
        return colorOverride != null ? colorOverride : defaultColor;
    }

    public LayerRecord layerOrDefault(final LayerRecord layer) {
        return this.layerOverride != null ? this.layerOverride : layer;
    }

    /**
     * Only overrides that are actually set are printed. A marker of 0 counts as unset.
     */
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
        if (lineTypeOverride != null) {
            out.printf("%s%20s: %s\n", nextIndent, "line type override", lineTypeOverride);
        }
        if (markerOverride != 0) {
            out.printf("%s%20s: %s\n", nextIndent, "marker override", markerOverride);
        }
    }

    protected abstract String label();
}
