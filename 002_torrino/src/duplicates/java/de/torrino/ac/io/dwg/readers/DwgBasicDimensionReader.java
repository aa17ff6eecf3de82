/*
 * Reads the fields that the dimension readers extending this class share from the DWG stream into
 * an AcDimension. Fields are read in a fixed order that depends on the file version. Subclasses
 * supply the dimension type, from which getAcClass takes its class name, and they extend
 * readEntityData to read their own geometry after this common part. The dimension style and the
 * block are read as handles and resolved later through callbacks, so those properties are set only
 * once the referenced objects are known.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.MultiLine;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * The abstract base class for reading dimensions.
 */

abstract class DwgBasicDimensionReader<T extends AcDimension<T>> extends DwgEntityReader<T> {

    /**
     * Each subclass names its kind of dimension here, and getAcClass derives the class name from
     * it.
     */
    @NotNull
    protected abstract AcDimension.Type getDimensionType();

    //
    // Implementation of the abstract methods in DwgEntityReader
    //

    @Override
    @NotNull
    public String getAcClass() {
        return getDimensionType().getAcClass();
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T dimension) throws IOException {
        // Every read consumes the stream in order, and the version checks gate extra fields, so
        // removing or reordering a call shifts all later values.
        if (reader.isR2010AndNewer()) {
            dimension.setFormatVersion((short) reader.readRawChar());
        }
        dimension.setUpward(reader.readBitVector3D());
        dimension.setTextMiddle(reader.readRawPoint2D());
        dimension.setElevation(reader.readBitDouble());
        EnumBitMask<AcDimension.TypeFlags> flags = AcDimension.TypeFlags.NONE;
        // The low bit is inverted: a clear bit 1 marks a user-defined text position, and a set bit
        // 2 marks single reference. For example, b4 = 2 yields both flags, while b4 = 1 yields
        // neither.
        char b4 = reader.readRawChar();
        if ((b4 & 1) == 0) flags = flags.set(AcDimension.TypeFlags.UserDefinedTextPosition);
        if ((b4 & 2) != 0) flags = flags.set(AcDimension.TypeFlags.SingleReference);
        dimension.setTypeFlags(flags);
        dimension.setText(reader.readVariableText());
        dimension.setTextRotation(Angle.radians(reader.readBitDouble()));
        dimension.setHorizontal(Angle.radians(reader.readBitDouble()));
        dimension.setInsertionScale(reader.readBitVector3D());
        dimension.setInsertionRotation(Angle.radians(reader.readBitDouble()));
        if (reader.isR2000AndNewer()) {
            // The second argument to fromInternal is the value used for codes it does not
            // recognise, here TopLeft and AtLeast.
            dimension.setAttachment(AcMText.Attachment.fromInternal(reader.readBitShort(), AcMText.Attachment.TopLeft));
            dimension.setLineSpacing(MultiLine.LineSpacing.fromInternal(reader.readBitShort(), MultiLine.LineSpacing.AtLeast));
            dimension.setLineSpacingFactor(reader.readBitDouble());
            dimension.setActualMeasurement(reader.readBitDouble());
            // The three booleans exist only from R2007 on and are nested inside the R2000 block,
            // so older files skip them entirely.
            if (reader.isR2007AndNewer()) {
                dimension.setGroup73(reader.readBool());
                dimension.setArrow1Flipped(reader.readBool());
                dimension.setArrow2Flipped(reader.readBool());
            }
        }
        // The stored point is 2D and is multiplied by the dimension's arbitrary axis
        // transformation, or by the unity transformation when the method returns that instead.
        dimension.setInsertionPoint(dimension.getArbitraryAxisTransformationOrUnity().mult(reader.readRawPoint2D()));
        final long handle = dimension.getHandle().getValue();
        // The resolver runs after the referenced object is available; a handle that does not lead
        // to an AcDimStyle shows a warning and leaves the style unset.
        reader.readHandleAndAddResolver(handle, (AcHandle h) -> {
            final AcDimStyle dimStyle = h.getObjectAs(AcDimStyle.class);
            if (dimStyle == null) {
                reader.showHandleReferenceWarning(h, "DIMSTYLE");
            }
            else {
                dimension.setDimensionStyle(dimStyle);
            }
        });
        // The block handle follows the style handle in the stream and is resolved through the
        // shared helper.
        ReadHelper.readHandleAndSetBlock(handle, reader, dimension::setBlock);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "DIMENSION";
    }
}
