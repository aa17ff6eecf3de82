/*
 * Represents a 3D point as one group whose code must be of type XVAL. It expands into three float
 * groups at code, code + 10 and code + 20 when written, handed to a reader or flattened. The point
 * is held as an IPoint3D, and transforming or recoding creates a new group instead of changing
 * this one. write, readTo and flatten each compute the same code offsets, so they must change
 * together.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.List;

/**
 * A {@link DxfGroup} with a {@link IPoint3D} inside, more or less consisting of three consecutive
 * {@link DxfFloatGroup}s. Group code must be of type XVAL.
 * Only create instances if you don't care about the exact layout of the {@link DxfFloatGroup}s of a point
 * (e.g. on output); otherwise use separate {@link DxfFloatGroup}s for building the point.
 */
public final class DxfPoint3DGroup extends DxfGroup
{
    /**
     * The x/y/z and Coordinates3D constructors build an ImmutablePoint3D, while the IPoint3D
     * constructor stores whatever point it is given.
     */
    @NotNull
    private final IPoint3D value;

    public DxfPoint3DGroup(final short code, final double x, final double y, final double z)
    {
        this(code, new ImmutablePoint3D(x, y, z));
    }

    public DxfPoint3DGroup(final short code, @NotNull final IPoint3D value)
    {
        super(code);
        // Only the base X code is checked; the Y and Z codes are derived from it by adding 10 and
        // 20.
        if (getType() != XVAL)
        {
            throw new AcRuntimeException("err!GroupCode", code, XVAL);
        }
        this.value = value;
    }

    public DxfPoint3DGroup(final short code, @NotNull final Coordinates3D coordinates)
    {
        this(code, new ImmutablePoint3D(coordinates));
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
        // For a base code of 10 this writes codes 10, 20 and 30, in that order.
        dxfWriter.writeFloat(code, value.getX());
        dxfWriter.writeFloat(code + 10, value.getY());
        dxfWriter.writeFloat(code + 20, value.getZ());
    }

    @NotNull
    public IPoint3D getValue()
    {
        return this.value;
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        // The new code must again be of type XVAL, or the constructor throws.
        return newCode == getCode() ? this : new DxfPoint3DGroup(newCode, value);
    }

    @NotNull
    public DxfPoint3DGroup getTransformed(@NotNull final Transformation3D trafo)
    {
        // The code is kept and only the point is replaced, by the result of trafo.mult(value).
        return new DxfPoint3DGroup(getCode(), trafo.mult(value));
    }

    @Override
    public boolean readTo(@NotNull final DxfReadState dxfReadState, @NotNull final DxfReadInterface reader) throws AcException
    {
        final short code = getCode();
        // The && chain stops at the first setGroup that returns false: if X is rejected, Y and Z
        // are never passed on and the method returns false.
        return reader.setGroup(code, value.getX(), dxfReadState)
                && reader.setGroup((short) (code + 10), value.getY(), dxfReadState)
                && reader.setGroup((short) (code + 20), value.getZ(), dxfReadState);
    }

    @NotNull
    @Override
    public List<DxfGroup> flatten()
    {
        final short code = getCode();
        // The sums are cast back to short because code + 10 and code + 20 are computed as int.
        return Types.asList(new DxfFloatGroup(code, value.getX()),
                            new DxfFloatGroup((short) (code + 10), value.getY()),
                            new DxfFloatGroup((short) (code + 20), value.getZ()));
    }
}
