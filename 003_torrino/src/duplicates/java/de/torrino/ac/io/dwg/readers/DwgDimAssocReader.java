package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * Reader implementation for {@link AcDimAssoc}
 */
class DwgDimAssocReader extends DwgObjectReader<AcDimAssoc>
{
    static final String AC_CLASS = "AcDbDimAssoc";

    @Override
    @NotNull
    protected AcDimAssoc create(@NotNull DwgReader reader)
    {
        return reader.createDimAssoc();
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcDimAssoc dimAssoc) throws IOException
    {
        // This object's own handle value is passed along with every handle read for this record,
        // including those in readObjectReference.
        long dimensionContextHandle = dimAssoc.getHandle().getValue();

        reader.log("// Start of DIMASSOC data: " + reader.getPosition());
        // handle of the associated dimension
        reader.readHandleAndAddResolver(dimensionContextHandle,
                (AcHandle dimHandle) -> reader.setDimAssocDimension(dimAssoc, dimHandle));

        // heaps of properties
        final EnumBitMask assocFlags = AcDimAssoc.AssociativityFlags.fromInternal(reader.readBitLong());
        dimAssoc.setTransSpace(reader.readBool());
        // An unknown raw value falls back to the snap direction the object already has.
        dimAssoc.setSnapDirection(AcDimAssoc.SnapDirection.fromInternal(reader.readRawChar(), dimAssoc.getSnapDirection()));

        // Each set flag gets its own chain of snap point references, in the declaration order of
        // the enum constants. Reordering those constants changes how the stream is parsed.
        for (AcDimAssoc.AssociativityFlags associativityFlag : AcDimAssoc.AssociativityFlags.values())
        {
            if (assocFlags.isSet(associativityFlag))
            {
                AcDimAssoc.SnapPointRef locationRef;
                // The do-while reads at least one reference for every set flag. The chain ends
                // when the trailing bit read below is clear.
                do
                {
                    locationRef = dimAssoc.createSnapPointRef(associativityFlag);
                    // This is supposed to be "AcDbOsnapPointRef"
                    final String acOsnapPointRef = reader.readVariableText();
                    // This is checked only when assertions are enabled. Otherwise an unexpected
                    // class name is skipped and parsing simply continues.
                    assert "AcDbOsnapPointRef".equals(acOsnapPointRef);
                    // restore the location
                    locationRef.setObjectSnapType(AcDimAssoc.ObjectSnapType.fromInternal(reader.readRawChar(),
                            AcDimAssoc.ObjectSnapType.None));
                    // The main reference is always present. A second, intersection reference
                    // follows only for snap types that need one.
                    readObjectReference(reader, dimAssoc, locationRef.getObjectSnapType(),
                            locationRef.getMainReference());
                    locationRef.setNearOsnapParam(reader.readBitDouble());
                    locationRef.setOsnapPoint(reader.readBitPoint3D());
                    if (locationRef.getObjectSnapType().isNeedingIntersection())
                    {
                        readObjectReference(reader, dimAssoc, locationRef.getObjectSnapType(),
                                locationRef.getIntersectionObjectReference());
                    }

                    // a set bit means that another reference follows
                    locationRef.setLastPoint(!reader.readBool());
                } while (!locationRef.isLastPoint());
            }
        }
    }

    /**
     * Reads an object reference
     *
     * @param reader    the reader to operate on
     * @param dimAssoc  the dimension association to put the references into
     * @param type      the object snap type
     * @param reference the reference to add the information to,
     *                  may be {@code null}
     * @throws IOException in case of an I/O error
     */
    private static void readObjectReference(@NotNull final DwgReader reader,
                                            @NotNull AcDimAssoc dimAssoc,
                                            @NotNull AcDimAssoc.ObjectSnapType type,
                                            @Nullable final AcDimAssoc.SnapPointRef.ObjectReference reference)
            throws IOException
    {
        final long dimensionContextHandle = dimAssoc.getHandle().getValue();
        // check the number of object handles follow
        final short handleCount = reader.readBitShort();

        // Read these handles and add them to the given ObjectReference
        for (int n = 0; n < handleCount; n++)
        {
            // Handles are read even when reference is null. This keeps the stream position right,
            // and the values are then dropped in the resolver.
            reader.readHandleAndAddResolver(dimensionContextHandle, handle ->
            {
                if (reference != null)
                    reference.getHandles().add(handle);
            });
        }
        // The sub-entity block follows whenever handles were present. Without handles, it is still
        // present in R2004 up to but excluding R2018 files if the snap type is not None. Getting
        // this condition wrong shifts every later field.
        if (handleCount != 0 ||
                (!reader.isR2018AndNewer() && reader.isR2004AndNewer() && type != AcDimAssoc.ObjectSnapType.None))
        {
            // read sub entity type info
            final short typeCode = reader.readBitShort();
            // An unknown type code keeps the sub-entity type the reference already has.
            if (reference != null)
                reference.setSubEntType(AcDimAssoc.SubEntType.fromInternal(typeCode, reference.getSubEntType()));
            // read sub entity index
            final int index = reader.readBitLong();
            if (reference != null)
                reference.setSubEntIndex(index);
            // read the reference to some xref object
            final short xrefCount = reader.readBitShort();
            for (int n = 0; n < xrefCount; n++)
            {
                // Every xref string is consumed even without a reference, so that the next field
                // starts at the right bit.
                final String s = reader.readVariableText();
                if (reference != null)
                    reference.requireXrefHandles().add(s);
            }
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType()
    {
        return "DIMASSOC";
    }

    @Override
    @NotNull
    public String getAcClass()
    {
        return AC_CLASS;
    }
}
