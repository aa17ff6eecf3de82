package de.torrino.ac.database;

import java.awt.Shape;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ClipUtils;
import unnamed.CollectionUtil;
import unnamed.EnumFlags;
import unnamed.Path2D;
import unnamed.Transform2D;
import unnamed.Transforms;
import unnamed.WindingRule;

/**
 * Point display style, combining a point shape with optional enclosures
 * into a single short code.
 *
 * @see PointShape
 * @see PointEnclosure
 */
public class PointDisplayStyle {
    /**
     * No enclosure: the "All" keys below are the bare shapes.
     */
    public static final EnumFlags<PointEnclosure> ALL_ENCLOSURES = EnumFlags.EMPTY_16.cast(PointEnclosure.class);
    public static final EnumFlags<PointEnclosure> CIRCLE_ENCLOSURE = EnumFlags.ofElements16(PointEnclosure.Circle);
    public static final EnumFlags<PointEnclosure> SQUARE_ENCLOSURE = EnumFlags.ofElements16(PointEnclosure.Square);
    public static final EnumFlags<PointEnclosure> BOTH_ENCLOSURES = EnumFlags.ofElements16(PointEnclosure.Circle, PointEnclosure.Square);

    /**
     * Enclosure bits that may take part in a code; any other flag bits are dropped when a key is
     * built or read.
     */
    private static final short ENCLOSURE_MASK = (short) BOTH_ENCLOSURES.getBits().toInt();

    /**
     * Predefined keys for each shape and enclosure combination; they seed the code lookup in
     * fromCode.
     */
    public static final PointDisplayStyle dotAll = new PointDisplayStyle(PointShape.Dot, ALL_ENCLOSURES);
    public static final PointDisplayStyle emptyAll = new PointDisplayStyle(PointShape.Empty, ALL_ENCLOSURES);
    public static final PointDisplayStyle plusAll = new PointDisplayStyle(PointShape.Plus, ALL_ENCLOSURES);
    public static final PointDisplayStyle crossAll = new PointDisplayStyle(PointShape.Cross, ALL_ENCLOSURES);
    public static final PointDisplayStyle dashAll = new PointDisplayStyle(PointShape.Dash, ALL_ENCLOSURES);

    public static final PointDisplayStyle dotCircle = new PointDisplayStyle(PointShape.Dot, CIRCLE_ENCLOSURE);
    public static final PointDisplayStyle emptyCircle = new PointDisplayStyle(PointShape.Empty, CIRCLE_ENCLOSURE);
    public static final PointDisplayStyle plusCircle = new PointDisplayStyle(PointShape.Plus, CIRCLE_ENCLOSURE);
    public static final PointDisplayStyle crossCircle = new PointDisplayStyle(PointShape.Cross, CIRCLE_ENCLOSURE);
    public static final PointDisplayStyle dashCircle = new PointDisplayStyle(PointShape.Dash, CIRCLE_ENCLOSURE);

    public static final PointDisplayStyle dotSquare = new PointDisplayStyle(PointShape.Dot, SQUARE_ENCLOSURE);
    public static final PointDisplayStyle emptySquare = new PointDisplayStyle(PointShape.Empty, SQUARE_ENCLOSURE);
    public static final PointDisplayStyle plusSquare = new PointDisplayStyle(PointShape.Plus, SQUARE_ENCLOSURE);
    public static final PointDisplayStyle crossSquare = new PointDisplayStyle(PointShape.Cross, SQUARE_ENCLOSURE);
    public static final PointDisplayStyle dashSquare = new PointDisplayStyle(PointShape.Dash, SQUARE_ENCLOSURE);

    public static final PointDisplayStyle dotBoth = new PointDisplayStyle(PointShape.Dot, BOTH_ENCLOSURES);
    public static final PointDisplayStyle emptyBoth = new PointDisplayStyle(PointShape.Empty, BOTH_ENCLOSURES);
    public static final PointDisplayStyle plusBoth = new PointDisplayStyle(PointShape.Plus, BOTH_ENCLOSURES);
    public static final PointDisplayStyle crossBoth = new PointDisplayStyle(PointShape.Cross, BOTH_ENCLOSURES);
    public static final PointDisplayStyle dashBoth = new PointDisplayStyle(PointShape.Dash, BOTH_ENCLOSURES);

    /**
     * Order is irrelevant for lookup; a key whose code is already listed simply replaces the
     * earlier map entry.
     */
    public static final List<PointDisplayStyle> ALL_STYLES = CollectionUtil.immutableList(
            dotAll, emptyAll, plusAll, crossAll, dashAll,
            dotCircle, emptyCircle, plusCircle, crossCircle, dashCircle,
            dotSquare, emptySquare, plusSquare, crossSquare, dashSquare,
            dotSquare, dotBoth, emptyBoth, plusBoth, crossBoth, dashBoth);

    /**
     * Filled once in the static block below, which must run after ALL_STYLES has been built.
     */
    private static final Map<Short, PointDisplayStyle> BY_CODE;

    static {
        BY_CODE = new HashMap<>();
        for(PointDisplayStyle style: ALL_STYLES) {
            BY_CODE.put(style.getCode(), style);
        }
    }

    private final short code;

    /**
     * Constructor. Initializes things from a code value.
     * @param code the combined shape and enclosure code
     */
    public PointDisplayStyle(short code) {
        // Stored as given, without validation; getShape and getEnclosures decide how odd codes are
        // read.
        this.code = code;
    }

    /**
     * Alternate constructor. Builds a cache key from a set of components.
     * @param shape The point shape
     * @param enclosures The enclosures around the shape
     */
    public PointDisplayStyle(PointShape shape, EnumFlags<PointEnclosure> enclosures) {
        // The shape ordinal fills the low bits and the enclosure bits are added on top, so shapes
        // must stay below 8 to fit the mask used by getShape.
        this((short)(shape.ordinal() + (enclosures.getBits().toInt() & ENCLOSURE_MASK)));
    }

    /**
     * Return the numeric code that produced this cache key.
     */
    public short getCode() { return code; }

    /**
     * Return the point shape.
     */
    public PointShape getShape() {
        // Only the low three bits carry the shape; an index past the last PointShape falls back to
        // Dot.
        int index = code & 7;
        PointShape[] values = PointShape.values();
        if(index < 0 || index >= values.length)
            return PointShape.Dot;
        else
            return values[index];
    }

    /**
     * Creates a set of flags for the enclosures that are enabled.
     */
    public EnumFlags<PointEnclosure> getEnclosures() {
        // Bits outside the enclosure mask are ignored.
        return EnumFlags.fromShort(code & ENCLOSURE_MASK, PointEnclosure.class);
    }

    /**
     * Generate the outline shape for this cache key
     * scaled to the given size.
     */
    public synchronized Shape toShape(double pdsize) {
        PointShape shape = getShape();
        EnumFlags<PointEnclosure> enclosures = getEnclosures();
        // An empty shape with a circle or square still draws the enclosure; only the bare empty
        // shape returns the empty outline.
        if(shape == PointShape.Empty && !enclosures.intersects(BOTH_ENCLOSURES))
            return PointShape.Empty.getOutline();  // without enclosures, this is the empty shape

        // A size of exactly zero yields the plain dot outline, with no enclosures.
        if(pdsize == 0)
            return PointShape.Dot.getOutline();

        // shape and enclosure outlines are scaled to the size and combined
        Path2D path = ClipUtils.newPath(WindingRule.EvenOdd);
        Transform2D transform = Transforms.uniformScale2D(pdsize);
        path.append(ClipUtils.transformedShape(shape.getOutline(), transform), false);
        // Enclosures are appended in declaration order, circle before square.
        for(PointEnclosure enclosure: PointEnclosure.values()) {
            if(enclosures.contains(enclosure))
                path.append(ClipUtils.transformedShape(enclosure.getOutline(), transform), false);
        }
        return path;
    }

    /**
     * Return the known {@code PointDisplayStyle} that corresponds to a given
     * code value.
     * @return the known cache key, or a new one if not known.
     */
    public static PointDisplayStyle fromCode(short code) {
        // Known codes return the shared instance; unknown codes get a fresh key each call, so
        // compare keys by code, not identity.
        PointDisplayStyle key = BY_CODE.get(code);
        return (key != null) ? key : new PointDisplayStyle(code);
    }

    @Override
    public String toString() {
        // Prints the shape followed by the enclosure names joined with '|', for example
        // "Plus(Circle|Square)".
        return getShape() + "("
                + CollectionUtil.join('|', CollectionUtil.map(EnumFlags.toEnumSet(getEnclosures(), PointEnclosure.class), CollectionUtil.TO_STRING))
                + ")";
    }
}
