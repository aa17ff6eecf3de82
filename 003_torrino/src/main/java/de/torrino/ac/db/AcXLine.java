package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * An "extra long, bi-directional" line.<p>
 *
 * This is a line that's thought to be "infinite".
 * Start point and direction vector are stored.
 *
 * @see AcInfiniteLineBase
 */
public class AcXLine extends AcInfiniteLineBase<AcXLine> {
    /**
     * The name of the Entity type used by the dxf-Format.
     */
    public final static String ENTITY_TYPE = "XLINE";
    /**
     * Class record name
     */
    public final static String AUTOCAD_CLASS_NAME = "AcDbXline";


    /**
     * Minimal constructor.
     */
    public AcXLine(@NotNull Drawing parent) {
        super(parent);
    }

    /**
     * Constructor that sets start point and direction vector.
     */
    public AcXLine(@NotNull Drawing parent, @NotNull IPoint3D startPoint, @NotNull IVector3D directionVector) {
        // The start point and direction vector are handed unchanged to the base class, which
        // defines how they are stored.
        super(parent, startPoint, directionVector);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcInfiniteLineBase#create(de.torrino.ac.Drawing)
     */
    @Override
    @NotNull
    protected AcXLine create(@NotNull Drawing parent) {
        return new AcXLine(parent);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcInfiniteLineBase#isExtendingInBothDirections()
     */
    @Override
    public boolean isExtendingInBothDirections() {
        // Unlike a ray, this line extends in both directions from its start point.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledObject#needsClassRegister(de.torrino.ac.AcVersion)
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion autocadVersion) {
        // This entity is never class registered, for any version.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcObject#getMainAutocadClassName()
     */
    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcEntity#convert(de.torrino.ac.db.AcConverter, java.lang.Object)
     */
    @Override
    public <S> void convert(@NotNull AcConverter<S> con, S settings) {
        con.convert(this, settings);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcEntity#accept(de.torrino.ac.db.AcEntityVisitor)
     */
    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcEntity#getEntityType()
     */
    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /*
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcEntity#getEntityTypeEnum()
     */
    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_XLINE;
    }

    /**
     * (non-Javadoc)
     * @see de.torrino.ac.db.AcHandledDxfObject#getMissingSeverity()
     */
    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }
}
