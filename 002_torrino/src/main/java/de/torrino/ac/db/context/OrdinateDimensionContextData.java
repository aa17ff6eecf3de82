package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcOrdinateDimension;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * The context data belonging to a {@link AcOrdinateDimension}.
 */
public class OrdinateDimensionContextData extends DimensionContextData<OrdinateDimensionContextData>
{
    public static final String AUTOCAD_CLASS_NAME = "AcDbOrdinateDimensionObjectContextData";

    /** DXF: 11/21/31 definition point*/
    @NotNull private IPoint3D definitionPoint;

    /** DXF: 12/22/32 leader end point */
    @NotNull private IPoint3D leaderEndPoint;

    public OrdinateDimensionContextData()
    {
        // Both points start at the origin so the non-null contract holds before any DXF groups are
        // read; coordinates then arrive one at a time through setGroup.
        this.definitionPoint = this.leaderEndPoint = IPoint3D.ZERO;
    }

    public OrdinateDimensionContextData(@NotNull final AcOrdinateDimension dimension)
    {
        // The base class takes the shared dimension context state from the entity; only the two
        // ordinate-specific points are picked up here.
        super(dimension);
        this.definitionPoint = dimension.getDefinitionPoint();
        this.leaderEndPoint = dimension.getLeaderEndPoint();
    }

    /**
     * Copy Constructor. Creates a deep copy of the given object.
     * Handles like c'tor with parameters.
     *
     * @param other the object to clone
     * @param cloneContext the clone context to register the clone
     * @see #getDeepCopy(CloneContext)
     */
    public OrdinateDimensionContextData(@NotNull final OrdinateDimensionContextData other, @NotNull final CloneContext cloneContext)
    {
        super(other, cloneContext);
        // Points are shared rather than copied, which assumes IPoint3D instances are not mutated
        // in place.
        this.definitionPoint = other.definitionPoint;
        this.leaderEndPoint = other.leaderEndPoint;
    }

    @NotNull
    @Override
    public OrdinateDimensionContextData getDeepCopy(@NotNull final CloneContext cloneContext)
    {
        return new OrdinateDimensionContextData(this, cloneContext);
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
    {
        // Groups 11/21/31 and 12/22/32 are claimed only inside this subclass section, so the same
        // codes in other subclass sections still reach the superclass.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME))
        {
            switch (groupCode)
            {
                // subclass AcDbOrdinateDimensionObjectContextData
                case 11: case 21: case 31:
                    // Each group code fills one coordinate: 11 sets x, 21 sets y, 31 sets z, and
                    // the others are kept from the previous point.
                    this.definitionPoint = CoordHelper.set(this.definitionPoint, groupCode, value);
                    return true;

                case 12: case 22: case 32:
                    this.leaderEndPoint = CoordHelper.set(this.leaderEndPoint, groupCode, value);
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
        // The subclass marker must come after the base data and before groups 11 and 12, so that a
        // reader sees them inside this class section and setGroup above accepts them.
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        writer.write(11, this.definitionPoint);
        writer.write(12, this.leaderEndPoint);
    }

    @Override
    public boolean isInValidClass(@NotNull final DxfReadState state)
    {
        // A reader state counts as valid for this object when it is in this subclass or in any
        // section the base class accepts.
        return state.isInAutocadClass(AUTOCAD_CLASS_NAME) || super.isInValidClass(state);
    }

    @NotNull
    public IPoint3D getDefinitionPoint()
    {
        return this.definitionPoint;
    }

    public void setDefinitionPoint(@NotNull final IPoint3D definitionPoint)
    {
        this.definitionPoint = definitionPoint;
    }

    @NotNull
    public IPoint3D getLeaderEndPoint()
    {
        return this.leaderEndPoint;
    }

    public void setLeaderEndPoint(@NotNull final IPoint3D leaderEndPoint)
    {
        this.leaderEndPoint = leaderEndPoint;
    }
}
