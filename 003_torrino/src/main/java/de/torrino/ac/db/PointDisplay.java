/*
 * Describes how a point is drawn, packed into one short value: the low three bits hold a Type
 * ordinal and higher bits hold the Circle and Square modifier flags. Predefined instances cover
 * each type with each modifier combination and are indexed by value, so fromInternal returns a
 * shared instance when one matches and otherwise wraps the raw value. getType and getModifiers
 * decode the value, and getPointShape joins the type's shape with each set modifier's shape,
 * scaled to the requested size.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Winding;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.awt.Shape;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Autocad specific display of a point.
 */
public class PointDisplay {

    /**
     * The ordinal of each symbol is what gets stored in the low three bits, so reordering or
     * inserting constants changes the meaning of stored values.
     */
    public enum Type {
        Dot(AcPoint.DOT),
        Empty(GeometryTool.EMPTY_SHAPE_EVEN_ODD),
        Plus(AcPoint.PLUS),
        Cross(AcPoint.CROSS),
        Dash(AcPoint.DASH);

        @NotNull
        private final Shape shape;

        Type(@NotNull Shape shape) {
            this.shape = shape;
        }

        @NotNull
        public Shape getShape() {
            return shape;
        }
    }

    /**
     * These are extra outlines drawn around the base symbol. Each one delegates its bit operations
     * to a SimpleBitFlag built for bit 5 or 6.
     */
    public enum Modifiers implements BitFlag {
        Circle(5, AcPoint.CIRCLE),
        Square(6, AcPoint.SQUARE);

        @NotNull
        private final BitFlag flag;
        @NotNull
        private final Shape shape;

        Modifiers(int bit, @NotNull Shape shape) {
            this.flag = SimpleBitFlag.get(bit);
            this.shape = shape;
        }

        @NotNull
        public Shape getShape() {
            return shape;
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }
    }

    public static final EnumBitMask<Modifiers> MOD_NONE = EnumBitMask.NONE16.cast(Modifiers.class);
    public static final EnumBitMask<Modifiers> MOD_CIRCLE = EnumBitMask.get16(new Modifiers[]{Modifiers.Circle});
    public static final EnumBitMask<Modifiers> MOD_SQUARE = EnumBitMask.get16(new Modifiers[]{Modifiers.Square});
    public static final EnumBitMask<Modifiers> MOD_CIRCLE_AND_SQUARE = EnumBitMask.get16(new Modifiers[]{Modifiers.Circle, Modifiers.Square});

    public static final PointDisplay DOT = new PointDisplay(Type.Dot, MOD_NONE);
    public static final PointDisplay EMPTY = new PointDisplay(Type.Empty, MOD_NONE);
    public static final PointDisplay PLUS = new PointDisplay(Type.Plus, MOD_NONE);
    public static final PointDisplay CROSS = new PointDisplay(Type.Cross, MOD_NONE);
    public static final PointDisplay DASH = new PointDisplay(Type.Dash, MOD_NONE);

    public static final PointDisplay DOT_CIRCLE = new PointDisplay(Type.Dot, MOD_CIRCLE);
    public static final PointDisplay EMPTY_CIRCLE = new PointDisplay(Type.Empty, MOD_CIRCLE);
    public static final PointDisplay PLUS_CIRCLE = new PointDisplay(Type.Plus, MOD_CIRCLE);
    public static final PointDisplay CROSS_CIRCLE = new PointDisplay(Type.Cross, MOD_CIRCLE);
    public static final PointDisplay DASH_CIRCLE = new PointDisplay(Type.Dash, MOD_CIRCLE);

    public static final PointDisplay DOT_SQUARE = new PointDisplay(Type.Dot, MOD_SQUARE);
    public static final PointDisplay EMPTY_SQUARE = new PointDisplay(Type.Empty, MOD_SQUARE);
    public static final PointDisplay PLUS_SQUARE = new PointDisplay(Type.Plus, MOD_SQUARE);
    public static final PointDisplay CROSS_SQUARE = new PointDisplay(Type.Cross, MOD_SQUARE);
    public static final PointDisplay DASH_SQUARE = new PointDisplay(Type.Dash, MOD_SQUARE);

    public static final PointDisplay DOT_CIRCLE_SQUARE = new PointDisplay(Type.Dot, MOD_CIRCLE_AND_SQUARE);
    public static final PointDisplay EMPTY_CIRCLE_SQUARE = new PointDisplay(Type.Empty, MOD_CIRCLE_AND_SQUARE);
    public static final PointDisplay PLUS_CIRCLE_SQUARE = new PointDisplay(Type.Plus, MOD_CIRCLE_AND_SQUARE);
    public static final PointDisplay CROSS_CIRCLE_SQUARE = new PointDisplay(Type.Cross, MOD_CIRCLE_AND_SQUARE);
    public static final PointDisplay DASH_CIRCLE_SQUARE = new PointDisplay(Type.Dash, MOD_CIRCLE_AND_SQUARE);

    /**
     * Covers exactly the Circle and Square bits, so getModifiers drops the type bits and any other
     * bits.
     */
    private static final short MODIFIER_MASK = (short) MOD_CIRCLE_AND_SQUARE.getBitMask().low32();
    /**
     * Three bits allow 0 to 7, but Type has only five constants, so getType maps 5, 6 and 7 to
     * Dot.
     */
    private static final short TYPE_MASK = 0x7;

    public static final List<PointDisplay> VALUES = Types.asList(
            DOT, EMPTY, PLUS, CROSS, DASH,
            DOT_CIRCLE, EMPTY_CIRCLE, PLUS_CIRCLE, CROSS_CIRCLE, DASH_CIRCLE,
            DOT_SQUARE, EMPTY_SQUARE, PLUS_SQUARE, CROSS_SQUARE, DASH_SQUARE, DOT_SQUARE,
            DOT_CIRCLE_SQUARE, EMPTY_CIRCLE_SQUARE, PLUS_CIRCLE_SQUARE, CROSS_CIRCLE_SQUARE, DASH_CIRCLE_SQUARE
    );
    /**
     * Filled in the static block below from VALUES, keyed by getValue. Both fields must be
     * initialized before that block runs, which their textual order ensures.
     */
    private static final Map<Short, PointDisplay> VALUE_MAPPING = new HashMap<>();
    static {
        for (PointDisplay pd : VALUES) {
            VALUE_MAPPING.put(pd.getValue(), pd);
        }
    }

    private final short value;

    /**
     * Keeps any raw value as it is, including type bits above 4 and unknown higher bits; the
     * decoding methods tolerate both.
     */
    public PointDisplay(short value) {
        this.value = value;
    }

    public PointDisplay(@NotNull Type type, @NotNull EnumBitMask<Modifiers> modifiers) {
        // Adding the ordinal to the masked modifier bits acts as a bitwise or, as long as the
        // modifier bits lie above the three type bits. Modifier bits other than Circle and Square
        // are discarded.
        this((short) (type.ordinal() + (modifiers.getBitMask().low32() & MOD_CIRCLE_AND_SQUARE.getBitMask().low32())));
    }

    /**
     * This value is used internally for storage.
     * <br>Lowest 3 bits: The point type
     * <br>Higher bits: The modifiers
     * @return An internal value
     */
    public short getValue() {
        return value;
    }

    @NotNull
    public Type getType() {
        // Example: value 2 gives Plus. Value 6 masks to 6, which is past the last ordinal 4, so
        // the result falls back to Dot.
        int type = value & TYPE_MASK;
        Type[] values = Type.values();
        if (type < 0 || type >= values.length) type = 0;
        return values[type];
    }

    @NotNull
    public EnumBitMask<Modifiers> getModifiers() {
        return EnumBitMask.get16(value & MODIFIER_MASK, Modifiers.class);
    }

    public boolean isDrawnWithCircle() {
        return (this.value & MOD_CIRCLE.getBitMask().low32()) != 0;
    }

    public boolean isDrawnWithSquare() {
        return (this.value & MOD_SQUARE.getBitMask().low32()) != 0;
    }

    /**
     * For the two early cases the result is a shared, unscaled shape. Otherwise it is a new
     * even-odd shape scaled by size.
     */
    @Nullable
    public synchronized Shape getPointShape(double size) {
        Type type = getType();
        EnumBitMask<Modifiers> modifiers = getModifiers();
        if (type == Type.Empty && !modifiers.isSetAny(MOD_CIRCLE_AND_SQUARE)) {
            // Without modifiers the "empty" shape is just an empty area
            return Type.Empty.getShape();
        } else if (size == 0) {
            // The object should take no space - just fall back to a dot
            return Type.Dot.getShape();
        } else {
            // With even-odd winding, regions where the symbol and a modifier outline overlap count
            // as outside, so overlaps show as holes instead of merging.
            GeneralShape result = GeometryTool.createGeneralShape(Winding.EvenOdd);
            Transformation2D trafo = TrafoUtil.createScaling2D(size);
            result.append(GeometryTool.createGeneralShape(type.getShape(), trafo), false);
            // Modifiers are appended in enum order, Circle before Square, and each is scaled by
            // the same trafo. For Empty, only the modifier outlines add area.
            for (Modifiers modifier : Modifiers.values()) {
                if (modifiers.isSet(modifier)) {
                    result.append(GeometryTool.createGeneralShape(modifier.getShape(), trafo), false);
                }
            }
            return result;
        }
    }

    @NotNull
    public static PointDisplay fromInternal(short value) {
        // A predefined value returns its shared constant. Any other value, such as one with a type
        // of 5 or higher, gets a new instance on each call.
        PointDisplay result = VALUE_MAPPING.get(value);
        return (result != null) ? result : new PointDisplay(value);
    }

    @Override
    public String toString() {
        // Prints the type, followed by the names of the set modifiers joined with '|' inside
        // parentheses.
        return getType() + "(" + Types.join('|', Types.map(EnumBitMask.toFlags(getModifiers(), Modifiers.class), Types.TO_STRING)) + ")";
    }
}
