/*
 * Base reader for dimension entities. Each subclass supplies a dimension type, and that type
 * yields both the subclass marker and the DXF name. readFields decodes the shared dimension fields
 * in stream order, with some parts present only in newer file versions. It then registers two
 * deferred lookups keyed by the dimension's handle: one for its style and one for its block.
 */
package unnamed;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.Dimension;
import de.torrino.ac.database.DimensionFlag;
import de.torrino.ac.database.DimensionType;
import de.torrino.ac.database.LineSpacingStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

abstract class DimensionCodec<T extends Dimension<T>>
    extends AbstractObjectCodec<T> {

    /**
    * Returns the dimension type.
    * @return The dimension type
    */
    protected abstract DimensionType getDimensionObject();

    /**
    * Returns the subclass marker for the object.
    * @return The subclass marker of the dimension type
    */
    @Override
    public String getSubclassMarker() {
        return getDimensionObject().getDxfName();
    }

    /**
    * Reads the dimension fields.
    * @param reader The object reader
    */
    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord record, T dim)
            throws IOException {

        // App flags are present only from R2010 on. Reading them from older files would shift
        // every later field.
        if (reader.isR2010OrLater()) {
            dim.setAppFlags((short)reader.readChar());
        }

        dim.setUpwardDir(reader.readCoordinate());
        dim.setTextMidPoint(reader.readRawPoint2d());
        dim.setElevation(reader.readDouble());

        EnumFlags flags = DimensionFlag.ALL_FLAGS;
        // Bit 0 clear adds UserDefinedTextPosition, and bit 1 set adds SingleReference, both on
        // top of ALL_FLAGS. For example, b = 2 adds both flags, while b = 1 adds neither.
        char b = reader.readChar();
        if ((b & 1) == 0)
            flags = flags.with(DimensionFlag.UserDefinedTextPosition);
        if ((b & 2) != 0)
            flags = flags.with(DimensionFlag.SingleReference);
        dim.setFlags(flags);

        dim.setText(reader.readStringValue());
        // Both angles are stored as radians.
        dim.setTextRotation(Angle.fromRadians(reader.readDouble()));
        dim.setHorizontalAlign(Angle.fromRadians(reader.readDouble()));

        dim.setTextFormat(new Vector3(reader.readCoordinate()));
        dim.setDimScale(Angle.fromRadians(reader.readDouble()));

        // These fields exist only from R2000 on. An unknown spacing code falls back to AtLeast.
        if (reader.isR2000OrLater()) {
            dim.setAttachment(AttachmentPoint.fromCode(reader.readShort(),
                AttachmentPoint.TopLeft));
            dim.setSpacing(LineSpacingStyle.fromCodeOrDefault(reader.readShort(),
                LineSpacingStyle.AtLeast));
            dim.setLineSpacingFactor(reader.readDouble());
            dim.setActualMeasure(reader.readDouble());
            // The three text placement bits follow only in R2007 and later.
            if (reader.isR2007OrLater()) {
                dim.setTextInside(reader.readBit());
                dim.setTextOutside(reader.readBit());
                dim.setTextForceLine(reader.readBit());
            }
        }

        // The insert point is stored as a raw 2D point and is mapped through the dimension's
        // transform before it is set.
        dim.setInsertPoint(dim.getTransformOrIdentity().transform(reader.readRawPoint2d()));

        // The style resolves through DimStyleHandler. The block reference goes to
        // DimensionConsumer, which stores the block with setBlock3.
        final long handle = dim.getHandle().getValue();
        reader.resolveReference(handle, new DimStyleHandler(this, reader, dim));

        DwgObjectDispatcher.readBlockReference(handle, reader,
                new DimensionConsumer(this, dim));
    }

    @Override
    public String getDxfName() {
        // The type is embedded in the name, for example "DIMENSION (" + type + ")".
        return "DIMENSION (" + getDimensionObject() + ")";
    }
}
