/*
 * Base reader for the dimension-specific part of annotation-scale context data, with subclasses
 * fixing the concrete types through T and E. It fills the entity data in a fixed stream order:
 * text middle point, default-location flag and rotation, then the dimension block handle. A run of
 * bools with one raw-char override mask follows.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAnnotationScaleContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.DimensionOverflowHandling;
import de.torrino.ac.db.DimensionTextMovement;
import de.torrino.ac.db.context.DimensionContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

abstract class DwgDimensionContextDataReader<T extends AcAnnotationScaleContextData<T, E>, E extends DimensionContextData<E>>
        extends DwgAnnotationScaleContextDataReader<T, E>
{
    @Override
    protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo readInfo, @NotNull AcHandledObject<?> parent, @NotNull E entityRelatedData) throws IOException
    {
        entityRelatedData.setTextMiddle(reader.readRawPoint2D());
        entityRelatedData.setDefaultTextLocation(reader.readBool());
        // The stored double is taken as radians.
        entityRelatedData.setTextRotation(Angle.radians(reader.readBitDouble()));

        // The block handle is read relative to the parent object's handle and handed to
        // setDimBlock through the shared block helper.
        ReadHelper.readHandleAndSetBlock(parent.getHandle().getValue(), reader, entityRelatedData::setDimBlock);

        entityRelatedData.setFlag(reader.readBool());

        entityRelatedData.setTextOutsideExtensions(reader.readBool());
        entityRelatedData.setSuppressOutsideExtensions(reader.readBool());

        // Two of these bools are mapped to two-valued choices: here true gives ArrowsFirst and
        // false Outside; below, true gives AddLeader and false MoveLineWithText.
        entityRelatedData.setOverflowHandling(reader.readBool() ? DimensionOverflowHandling.ArrowsFirst : DimensionOverflowHandling.Outside);
        entityRelatedData.setTextInsideExtensions(reader.readBool());

        entityRelatedData.setTextMovement(reader.readBool() ? DimensionTextMovement.AddLeader : DimensionTextMovement.MoveLineWithText);
        entityRelatedData.setOverrideFlags(DimensionContextData.OverrideFlags.fromInternal(reader.readRawChar()));

        // The second arrow's two flags come before the first arrow's flag in the stream.
        entityRelatedData.setInvertFlippingSecondArrow(reader.readBool());
        entityRelatedData.setFlippingSecondArrow(reader.readBool());
        entityRelatedData.setFlippingFirstArrow(reader.readBool());
    }
}
