/*
 * The four page orientations, each carrying its rotation in degrees and a lowercase label.
 */
package unnamed;

public enum Orientation {
    Portrait(0, "portrait"), Landscape(90, "landscape"), UpsideDown(180, "upside-down"), Seascape(270, "seascape");
    private final int degrees;
    private final String label;

    Orientation(int degrees, String label) {
        this.degrees = degrees;
        this.label = label;
    }

    /**
     * Paper.toLandscape embeds this label in names, as in "A4 (landscape)".
     */
    @Override
    public String toString() {
        return label;
    }
}
