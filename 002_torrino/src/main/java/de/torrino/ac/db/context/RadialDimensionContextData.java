package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcRadialDimension;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * Context data for a {@link de.torrino.ac.db.AcRadialDimension}.
 */
public class RadialDimensionContextData extends DimensionContextData<RadialDimensionContextData>
{
    public static final String AUTOCAD_CLASS_NAME = "AcDbRadialDimensionObjectContextData";

    /** definition point <br> DXF: 11/21/31 */
    @NotNull private IPoint3D definitionPoint;

    public RadialDimensionContextData()
    {
        // Starts at the origin so the non-null contract holds until groups 11/21/31 set the
        // coordinates one at a time.
        this.definitionPoint = IPoint3D.ZERO;
    }

    public RadialDimensionContextData(@NotNull final AcRadialDimension rd)
    {
        super(rd);
        this.definitionPoint = rd.getDefinitionPoint();
    }

    /**
     * Copy Constructor. Creates a deep copy of the given object.
     * Handles like c'tor with parameters.
     *
     * @param other the object to clone
     * @param cloneContext the clone context to register the clone
     * @see #getDeepCopy(CloneContext)
     */
    public RadialDimensionContextData(@NotNull final RadialDimensionContextData other, @NotNull final CloneContext cloneContext)
    {
        super(other, cloneContext);
        // The point is shared, not copied, unlike setDefinitionPoint, which stores a copy.
        this.definitionPoint = other.definitionPoint;
    }

    @NotNull
    @Override
    public RadialDimensionContextData getDeepCopy(@NotNull final CloneContext cloneContext)
    {
        return new RadialDimensionContextData(this, cloneContext);
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
    {
        // Group 11/21/31 is claimed only inside this subclass section; outside it the same codes
        // go to the superclass.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME))
        {
            switch (groupCode)
            {
                // subclass AcDbRadialDimensionObjectContextData
                case 11: case 21: case 31:
                    this.definitionPoint = CoordHelper.set(this.definitionPoint, groupCode, value);
                    return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }
    // setGroup int16 use superclass impl
    // setGroup int32 use superclass impl
    // setGroup int64 use superclass impl
    // setGroup string use superclass impl
    // setGroup binary use superclass impl
    // finishRead use superclass impl
    // prepareWrite use superclass impl

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        super.write(writer);
        // The marker has to precede group 11 so that on reading, the point falls inside this class
        // section.
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        writer.write(11, this.definitionPoint);
    }

    @Override
    public boolean isInValidClass(@NotNull final DxfReadState state)
    {
        return state.isInAutocadClass(AUTOCAD_CLASS_NAME) || super.isInValidClass(state);
    }

    @NotNull
    public IPoint3D getDefinitionPoint()
    {
        return this.definitionPoint;
    }

    public void setDefinitionPoint(@NotNull final IPoint3D definitionPoint)
    {
        // A copy is stored so that later changes to the caller's point cannot alter this object.
        this.definitionPoint = definitionPoint.getCopy();
    }
}
