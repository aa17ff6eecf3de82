package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Transformation2D;

import java.util.List;

/**
 * A {@link DxfGroup} with a {@link IPoint2D} inside, more or less consisting of two consecutive
 * {@link DxfFloatGroup}s. Group code must be of type XVAL.
 * Only create instances if you don't care about the exact layout of the {@link DxfFloatGroup}s of a point
 * (e.g. on output); otherwise use separate {@link DxfFloatGroup}s for building the point.
 */
public final class DxfPoint2DGroup extends DxfGroup
{
    @NotNull
    private final IPoint2D value;

    public DxfPoint2DGroup(final short code, final double x, final double y)
    {
        this(code, new ImmutablePoint2D(x, y));
    }

    /**
     * Private, so callers go through the coordinate constructors, which always build an immutable
     * point.
     */
    private DxfPoint2DGroup(final short code, @NotNull final IPoint2D value)
    {
        super(code);
        // Only an X value code is accepted; the Y code is derived from it by adding 10.
        if (getType() != XVAL)
        {
            throw new AcRuntimeException("err!GroupCode", code, XVAL);
        }
        this.value = value;
    }

    public DxfPoint2DGroup(final short code, @NotNull final Coordinates2D coordinates)
    {
        this(code, new ImmutablePoint2D(coordinates));
    }

    @NotNull
    public Object getContent()
    {
        return getValue();
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        final short code = getCode();
        dxfWriter.writeFloat(code, value.getX());
        // The Y code is the X code plus 10, for example 10 gives 20. Write, readTo and flatten
        // must all use the same offset.
        dxfWriter.writeFloat(code + 10, value.getY());
    }

    @NotNull
    public IPoint2D getValue()
    {
        return this.value;
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        return newCode == getCode() ? this : new DxfPoint2DGroup(newCode, value);
    }

    @NotNull
    public DxfPoint2DGroup getTransformed(@NotNull final Transformation2D trafo)
    {
        // Keeps the code and stores the transformed point in a new group, so this one stays
        // unchanged.
        return new DxfPoint2DGroup(getCode(), trafo.mult(value));
    }

    @Override
    public boolean readTo(@NotNull final DxfReadState dxfReadState, @NotNull final DxfReadInterface reader) throws AcException
    {
        final short code = getCode();
        // Stops at the first setGroup call that returns false, so Y is only set if X was accepted.
        return reader.setGroup(code, value.getX(), dxfReadState)
                && reader.setGroup((short) (code + 10), value.getY(), dxfReadState);
    }

    @NotNull
    @Override
    public List<DxfGroup> flatten()
    {
        final short code = getCode();
        // Splits the point into separate float groups in X, Y order. The casts wrap if the code
        // plus 10 overflows a short.
        return Types.asList(new DxfFloatGroup(code, value.getX()),
                            new DxfFloatGroup((short) (code + 10), value.getY()));
    }
}
