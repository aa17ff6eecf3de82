/*
 * Holds the per-context placement of a simple text: horizontal adjustment, rotation, 2D position
 * and 2D adjustment point. The values come from defaults, from an existing text entity, from a
 * field copy, or from DXF groups fed one at a time to the setGroup overloads. Those overloads take
 * groups 10/20, 11/21, 50 and 70 and pass every other group on to the EntityRelatedData default.
 * write emits the same four groups again. collectProperties lists them for display, and lists the
 * adjustment point only for texts that are not left-adjusted. The type parameter T is the concrete
 * subclass, which supplies getDeepCopy.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcSimpleTextBase;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.SimpleText;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;

import java.util.function.Consumer;

public abstract class SimpleTextContextData<T extends SimpleTextContextData<T>>
        implements AnnotationScaleContextData.EntityRelatedData<T>
{
    /** DXF: 70 horizontal adjust */
    @NotNull private SimpleText.HorizontalAdjust horizontalAdjust;

    /** DXF: 50 rotation angle */
    @NotNull private Angle rotationAngle;

    /** DXF: 10/20 position */
    @NotNull private IPoint2D position;

    /** DXF: 11/21 adjustment point */
    @NotNull private IPoint2D adjustmentPoint;

    public SimpleTextContextData()
    {
        this.horizontalAdjust = SimpleText.HorizontalAdjust.Left;
        this.rotationAngle = Angle.ZERO_DEGREES;
        // Both points start as the same shared origin instance; reading replaces them through
        // CoordHelper.set instead of mutating them.
        this.position = this.adjustmentPoint = IPoint2D.ZERO;
    }

    public SimpleTextContextData(@NotNull final AcSimpleTextBase<?> text)
    {
        this.horizontalAdjust = text.getHAdjust();
        this.rotationAngle = text.getRotation();
        // The entity's insertion point is three-dimensional; only its X and Y are kept here.
        this.position = text.getInsertionPoint().as2D();
        // A text without an adjust point gets the origin here, so adjustmentPoint is never null.
        this.adjustmentPoint = Types.notNull(text.getAdjust(), IPoint3D.ZERO).as2D();
    }

    /**
     * Copy Constructor.
     * Just copies the fields.
     * @param other the object to clone
     */
    SimpleTextContextData(@NotNull final SimpleTextContextData<T> other)
    {
        this.horizontalAdjust = other.horizontalAdjust;
        this.rotationAngle = other.rotationAngle;
        // Only references are copied. Deep copies of subclasses built from this constructor
        // therefore share the point and angle objects with the source.
        this.position = other.position;
        this.adjustmentPoint = other.adjustmentPoint;
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
    {
        // Each call sets one coordinate chosen by group code. A group 10 with 5.0 followed by a
        // group 20 with 3.0 thus builds the position over two calls.
        switch (groupCode)
        {
            case 10: case 20:
                this.position = CoordHelper.set(this.position, groupCode, value);
                return true;

            case 11: case 21:
                this.adjustmentPoint = CoordHelper.set(this.adjustmentPoint, groupCode, value);
                return true;

            case 50:
                // The group value is taken as degrees.
                this.rotationAngle = Angle.degrees(value);
                return true;
        }
        // Groups not handled here go to the interface default, whose return value tells the reader
        // whether the group was consumed.
        return AnnotationScaleContextData.EntityRelatedData.super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
    {
        switch (groupCode)
        {
            case 70:
                // The stored short is turned into the enum by fromInternal.
                this.horizontalAdjust = SimpleText.HorizontalAdjust.fromInternal(value);
                return true;

            default:
                return AnnotationScaleContextData.EntityRelatedData.super.setGroup(groupCode, value, state);
        }
    }

    // use superclass impl setGroup int32
    // use superclass impl setGroup int64
    // use superclass impl setGroup string
    // use superclass impl setGroup binary

    @Override
    public boolean finishRead(@NotNull final DxfReadState state)
    {
        // nothing to do
        return true;
    }

    @Override
    public void prepareWrite(@NotNull final WritePreparator writePreparator)
    {
        // no children
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // Groups are written in the order 70, 50, 10, 11, and each of them is always written,
        // including the adjustment point for left-adjusted text.
        writer.writeInt16(70, this.horizontalAdjust.ordinal());
        writer.write(50, this.rotationAngle);
        writer.write(10, this.position);
        writer.write(11, this.adjustmentPoint);
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> propertyCollector)
    {
        propertyCollector.accept(
                ObjectPropertyInfo.get(
                        "infTEXThAdjust",
                        this.horizontalAdjust.getLocalizedDescription(),
                        new int[] { 70 }));
        propertyCollector.accept(
                ObjectPropertyInfo.get(
                        "infTEXTrotation",
                        this.rotationAngle,
                        new int[] { 50 }));
        propertyCollector.accept(
                ObjectPropertyInfo.get(
                        "infTEXTpos",
                        this.position,
                        10));
        // For left adjustment the adjustment point is left out of the displayed properties,
        // although it is still stored and written.
        if (this.horizontalAdjust != SimpleText.HorizontalAdjust.Left)
        {
            propertyCollector.accept(
                    ObjectPropertyInfo.get(
                            "infTEXTadjustPoint",
                            this.adjustmentPoint,
                            11));
        }
    }

    @NotNull
    public SimpleText.HorizontalAdjust getHorizontalAdjust()
    {
        return this.horizontalAdjust;
    }

    public void setHorizontalAdjust(@NotNull final SimpleText.HorizontalAdjust horizontalAdjust)
    {
        this.horizontalAdjust = horizontalAdjust;
    }

    @NotNull
    public Angle getRotationAngle()
    {
        return this.rotationAngle;
    }

    public void setRotationAngle(@NotNull final Angle rotationAngle)
    {
        this.rotationAngle = rotationAngle;
    }

    @NotNull
    public IPoint2D getPosition()
    {
        return this.position;
    }

    public void setPosition(@NotNull final IPoint2D position)
    {
        this.position = position.getCopy();
    }

    @NotNull
    public IPoint2D getAdjustmentPoint()
    {
        return this.adjustmentPoint;
    }

    public void setAdjustmentPoint(@NotNull final IPoint2D adjustmentPoint)
    {
        this.adjustmentPoint = adjustmentPoint;
    }
}
