package de.torrino.ac.measure;

/**
 * Flags defining the different properties of measurable points and curves.
 */
public interface MeasurementFlags
{
    // Point flags
    /**
     * Measurement-Punkte
     */
    public final int POINT_POINT = 1;
    /**
     * Kurven-Endpunkte
     */
    public final int POINT_CURVE_END = 2;
    /**
     * Linien-Mittelpunkt
     */
    public final int POINT_LINE_CENTER = 4;
    /**
     * Transformationen nach 3D und Rückgang nach 2D fügen Extrusions-Versatz hinzu
     */
    public final int POINT_ON_EXTRUSION = POINT_LINE_CENTER * 2;
    /**
     * Approximierter Punkt. Bei einer Approximation kam dieser Punkt heraus, er
     * ist nicht Bestandteil der Ursprungs-Kurve sondern resultiert lediglich aus der
     * Nachverarbeitung. Für Messen spielt keine Rolle, nun sind aber nicht mehr alle
     * Punkte direkte Kurven-Punkte.
     */
    public final int POINT_APPROXIMATION = POINT_ON_EXTRUSION * 2;

    /**
     * Bit layout: point flags use bits below 65536 (1 to 32, 256 to 2048, 32768), and curve flags
     * use 65536 and up. MEASURE_POINT is CURVE_CURVE - 1 = 65535, so it covers every point bit.
     * MEASURE_CURVE is MEASURE_ALL - 65535, which keeps every bit from 65536 upward. Any new point
     * flag must therefore stay below 65536, and any new curve flag must stay at or above it.
     * CURVE_EXTRUSION_LINE is the same bit as CURVE_EXTRUDED (131072), so a flag test cannot
     * distinguish them. MEASURE_EXTRUSION combines that bit with POINT_ON_EXTRUSION (8).
     */
    public final static int POINT_WIDE_BORDER = POINT_APPROXIMATION * 2;

    /**
     * Point is internally mapped to a measured item
     */
    public final static int POINT_MAPPED_TO_CURVE = 32768;

    // following point flags are used in special situations
    /**
     * Punkt steht für eine Kurve
     */
    public final static int POINT_ON_CURVE = 256;
    /**
     * Punkt stellt einen Mittelpunkt dar, wird z.B. bei Kreismittelpunkten benötigt
     */
    public final static int POINT_CENTER = 2 * POINT_ON_CURVE;
    /**
     * Punkt stellt einen Kontrollpunkt dar
     */
    public final static int POINT_CONTROL = 2 * POINT_CENTER;
    /**
     * Text-Basispunkt. Laut Doku wird der Basispunkt verwendet, wenn nicht gleichzeitig
     * ein Ausrichtungspunkt definiert wird, andernfalls weiterhin der Alignment-Punkt.
     * Wir verwenden uns dem Alignment-Punkt, wenn er denn vorhanden ist, ansonsten
     * den Basispunkt.
     */
    public final static int POINT_TEXT_BASE_START = 2 * POINT_CONTROL;


    // Line flags
    /**
     * Kurven-Items, also Linien etc. Es sind eigentlich nur die Punkte
     * messbar, jedoch um z.B. einen Kurvenanfang zu erkennen sind die
     * Kurven als solche messbar.
     */
    public final static int CURVE_CURVE = 2 * POINT_MAPPED_TO_CURVE;
    /**
     * Transformationen nach 3D und Rückgang nach 2D bringen oft auch Objekte hervor, die sich in der
     * Tiefe erstrecken. In solchen Fällen existiert immer jeweils ein Extrusions-Vektor. Dieser ist als solcher
     * vermessbar.
     */
    public final static int CURVE_EXTRUDED = 2 * CURVE_CURVE;
    /**
     * Linie zwischen Push/Pop-Punkten, die von der Ebene weg oder zur Ebene hin verläuft. Diese Linie ihrerseits
     * ist senkrecht zur Ebene. Räumlich betrachtet wird die Linie brauchbar, um in Messmodus "Senkrecht" zu verwenden.
     * Allerdings ist streng gesehen jede der beiden Push/Pop-Kurven senkrecht zur Ebene.
     */
    public final static int CURVE_EXTRUSION_LINE = CURVE_EXTRUDED;
    /**
     * Randkurven breiter Elemente.
     */
    public final static int CURVE_WIDE_BORDER = 2 * CURVE_EXTRUSION_LINE;

    // general flags
    /**
     * Messung sinnvoll für Extrusionen (Linien...)
     */
    public final static int MEASURE_EXTRUSION = CURVE_EXTRUSION_LINE | POINT_ON_EXTRUSION;
    /**
     * Messung von allem.
     */
    public final static int MEASURE_ALL = 0xFFFFFFFF;
    /**
     * Messung von Punkten.
     */
    public final static int MEASURE_POINT = CURVE_CURVE - 1;
    /**
     * Messung von allem außer Punkten.
     */
    public final static int MEASURE_CURVE = MEASURE_ALL - MEASURE_POINT;


}
