/*
 * Four integer insets read from DXF codes 91 to 94 and written back under the same codes in the
 * same order. copy gives a field-by-field duplicate through Object.clone.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;

public final class Insets2 implements Cloneable, DxfHandler {
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Package-private constructor. All four insets start at zero and are filled in by onInt.
     */
    Insets2() {
        super();
    }

    public Insets2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onDouble(short code, double value, ReadContext ctx) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onShort(short code, short value, ReadContext ctx) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onInt(short code, int value, ReadContext ctx) {
        // Each code sets one side: 91 left, 92 top, 93 right and 94 bottom. Other codes return
        // false so the caller can route them elsewhere.
        switch (code) {
            case 91:
                left = value;
                return true;
            case 92:
                top = value;
                return true;
            case 93:
                right = value;
                return true;
            case 94:
                bottom = value;
                return true;
            default:
                return false;
        }
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onLong(short code, long value, ReadContext ctx) {
        return false;
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onString(short code, String value, ReadContext ctx) {
        return false;
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public boolean onBytes(short code, byte[] value, ReadContext ctx) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext ctx) {
        // Always true, so the end of an inset block needs no further work.
        return true;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Written in the same order in which onInt assigns them.
        writer.addInt(91, left);
        writer.addInt(92, top);
        writer.addInt(93, right);
        writer.addInt(94, bottom);
    }

    public Insets2 copy() {
        // Object.clone copies every field, and all four are ints, so the copy shares no state with
        // this one.
        try {
            return (Insets2) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            throw new CadRuntimeException("Can't happen!");
        }
    }

    @Override
    public Object clone() {
        // Delegates to copy so both routes give the same result.
        return copy();
    }

}
