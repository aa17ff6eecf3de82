/*
 * Reads a DIMASSOC object, linking a dimension through its handle to chains of object-snap point
 * references. readObjectData reads, in order, the dimension handle, an associativity bit mask, the
 * trans-space flag and the snap direction. It then reads one chain of point references for each
 * flag set in the mask, and readObjectReference decodes the handle list and optional sub-entity
 * data of each reference. Handles are not applied at once but passed to resolvers registered on
 * the reader, keyed to the DIMASSOC's own handle value.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

class DwgDimAssocReader extends DwgObjectReader<AcDimAssoc>
{
    @Override
    @NotNull
    protected AcDimAssoc create(@NotNull DwgReader reader)
    {
        return reader.createDimAssoc();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo readInfo, @NotNull AcDimAssoc dimAssoc) throws IOException
    {
        // The object's own handle value is the base that every handle read in this method is
        // resolved against.
        final long parentHandle = dimAssoc.getHandle().getValue();

        reader.log("// Start of DIMASSOC data: " + reader.getPosition());

        // The dimension is attached only when the resolver is called with the handle, not at this
        // point in the stream.
        reader.readHandleAndAddResolver(parentHandle, (dimHandle) ->
        {
            reader.setDimAssocDimension(dimAssoc, dimHandle);
        });

        final EnumBitMask<AcDimAssoc.AssociativityFlags> associativityFlags =
                AcDimAssoc.AssociativityFlags.fromInternal(reader.readBitLong());

        dimAssoc.setTransSpace(reader.readBool());

        dimAssoc.setSnapDirection(
                AcDimAssoc.SnapDirection.fromInternal(reader.readRawChar(),
                                                      dimAssoc.getSnapDirection())
        );

        // Chains are read in the enum's declaration order, skipping flags not in the mask; a mask
        // with no set flags reads no point references at all.
        for (AcDimAssoc.AssociativityFlags flag : AcDimAssoc.AssociativityFlags.values())
        {
            if (associativityFlags.isSet(flag))
            {
                AcDimAssoc.SnapPointRef current;
                // Each pass reads one point reference, and the bit at its end is stored negated as
                // lastPoint, so a true bit means another follows; e.g. bits true, true, false give
                // three references for that flag.
                do
                {
                    current = dimAssoc.createSnapPointRef(flag);

                    final String acClass = reader.readVariableText();
                    // Checked only when assertions are enabled with -ea; otherwise the text is
                    // read and dropped.
                    assert "AcDbOsnapPointRef".equals(acClass);

                    current.setObjectSnapType(
                            AcDimAssoc.ObjectSnapType.fromInternal(reader.readRawChar(), AcDimAssoc.ObjectSnapType.None)
                    );

                    readObjectReference(reader, dimAssoc, current.getObjectSnapType(), current.getMainReference());

                    current.setNearOsnapParam(reader.readBitDouble());

                    current.setOsnapPoint(reader.readBitPoint3D());

                    // The intersection reference is in the stream only for snap types that need an
                    // intersection, so reading it for others would shift every later field.
                    if (current.getObjectSnapType().isNeedingIntersection())
                    {
                        readObjectReference(reader, dimAssoc, current.getObjectSnapType(), current.getIntersectionObjectReference());
                    }
                    current.setLastPoint(! reader.readBool());

                } while (! current.isLastPoint());
            }
        }

    }

    /**
     * Every value is read from the stream even when objectReference is null, so the position stays
     * right for later fields; only the storing is skipped.
     */
    private static void readObjectReference(@NotNull DwgReader reader, @NotNull AcDimAssoc dimAssoc,
                                            @NotNull AcDimAssoc.ObjectSnapType objectSnapType,
                                            @Nullable AcDimAssoc.SnapPointRef.ObjectReference objectReference
                                            ) throws IOException
    {
        final long parentHandle = dimAssoc.getHandle().getValue();
        final short handleCount = reader.readBitShort();
        for (int i = 0; i < handleCount; i++)
        {
            reader.readHandleAndAddResolver(parentHandle, (geomassocHandle) ->
            {
                if (objectReference != null)
                {
                    objectReference.getHandles().add(geomassocHandle);
                }
            });
        }

        // Since && binds tighter than ||, the sub-entity block is read whenever there are handles,
        // or with no handles only for R2004 up to before R2018 with a snap type other than None;
        // e.g. zero handles in an R2018 file reads nothing more here.
        if (handleCount != 0 || !reader.isR2018AndNewer() && reader.isR2004AndNewer()
                && objectSnapType != AcDimAssoc.ObjectSnapType.None)
        {
            final short subEntTypeValue = reader.readBitShort();

            if (objectReference != null)
            {
                objectReference.setSubEntType(AcDimAssoc.SubEntType.fromInternal(subEntTypeValue,
                                                                       objectReference.getSubEntType()));
            }

            final int subEntIndex = reader.readBitLong();

            if (objectReference != null)
            {
                objectReference.setSubEntIndex(subEntIndex);
            }

            // xrefLength counts strings, each read as variable text and appended to the list that
            // requireXrefHandles returns.
            final short xrefLength = reader.readBitShort();

            for (int i = 0; i < xrefLength; i++)
            {
                final String xrefHandle = reader.readVariableText();

                if (objectReference != null)
                {
                    objectReference.requireXrefHandles().add(xrefHandle);
                }
            }
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "DIMASSOC";
    }

    /**
     * Returns null instead of a numeric type code, unlike the dimension style readers, which
     * return a fixed constant.
     */
    @Override
    @Nullable
    public Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbDimAssoc";
    }

    @Override
    public @NotNull Class<AcDimAssoc> getDecaffClass()
    {
        return AcDimAssoc.class;
    }
}
