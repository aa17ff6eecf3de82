/*
 * Decodes a 3D polyline header. Two flag bytes set the spline smoothing type and whether the
 * polyline is closed. The vertex sequence is then registered through ReadHelper, and a handle
 * resolver is added for the closing SEQEND object. That resolver runs later, once the referenced
 * object is known, and attaches the SEQEND to the polyline. The vertices themselves are not read
 * here.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.db.SmoothingType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reader for a 3D-polyline.
 *
 * @see AcPolyline3D
 */
class DwgPolyline3DReader extends DwgEntityReader<AcPolyline3D>
{
    /** The DWG object type.  */
    public static final int DWG_OBJECT_TYPE = 16;
    /** The DXF object type.  */
    private static final @NotNull String DXF_OBJECT_TYPE = "POLYLINE";

    /** Bit 0 of the spline flags is quadratic.  */
    private static final int FLAG_QUADRATIC = 1;
    /** Bit 1 of the spline flags is cubic.  */
    private static final int FLAG_CUBIC = 2;
    /** Bits 0 and 1 are bezier.  */
    private static final int FLAG_BEZIER = FLAG_QUADRATIC | FLAG_CUBIC;


    @Override
    public @NotNull AcPolyline3D create(final @NotNull DwgReader reader)
    {
        return new AcPolyline3D(reader.getDrawing());
    }

    @Override
    public void readEntityData(final @NotNull DwgReader reader,
                               final @NotNull ObjectReadInfo info,
                               final @NotNull AcPolyline3D polyline) throws IOException
    {
        // Only the two low bits of the spline flags are examined; all higher bits are ignored.
        final char splineFlags = reader.readRawChar();
        final char closedFlags = reader.readRawChar();  // bit 0 set: closed
        // Either low bit marks a spline. The masked value then picks the type, e.g. 0x01 gives
        // BSpline2, 0x02 gives BSpline3 and 0x03 gives Bezier.
        if ((splineFlags & FLAG_BEZIER) != 0)
        {
            polyline.setSpline(true);
            // Inside this branch the masked value can only be 1, 2 or 3, so the three cases cover
            // it and no default is needed.
            switch (splineFlags & FLAG_BEZIER)
            {
                case FLAG_QUADRATIC:
                    polyline.setSmoothingType(SmoothingType.BSpline2);
                    break;
                case FLAG_CUBIC:
                    polyline.setSmoothingType(SmoothingType.BSpline3);
                    break;
                case FLAG_BEZIER:
                    polyline.setSmoothingType(SmoothingType.Bezier);
                    break;
            }
        }
        // Only bit 0 of the closed flags is used; when it is clear, setClosed is not called at
        // all.
        if ((closedFlags & 1) != 0)
        {
            polyline.setClosed(true);
        }

        // The polyline's own handle value is passed to each sequence and handle read below.
        final long handleValue = polyline.getHandle().getValue();
        // From R2004 on, the stream holds a count as a bit long, which is read here and handed to
        // the helper. Older files go through the start/end variant, which takes no count.
        if (reader.isR2004AndNewer())
        {
            ReadHelper.readAndRegisterSequence(handleValue, reader, reader.readBitLong());
        }
        else
        {
            ReadHelper.readAndRegisterSequenceStartEnd(handleValue, reader);
        }

        // The resolver runs only once the handle's object is available. If that object is not a
        // SEQEND, an error is logged and the polyline gets no end marker.
        reader.readHandleAndAddResolver(handleValue, handle -> {
            final AcSeqEnd object = handle.getObjectAs(AcSeqEnd.class);
            if (object == null)
            {
                Debug.error("Not a SEQEND: %0", handle.getObject());
            }
            else
            {
                polyline.addEntity(object);
            }
        });
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return DXF_OBJECT_TYPE;
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDb3dPolyline";
    }

    @Override
    public @NotNull Class<AcPolyline3D> getDecaffClass()
    {
        return AcPolyline3D.class;
    }
}
