/*
 * Base reader for all dimension kinds in DWG. readEntityData reads the common dimension fields in
 * stream order, with extra fields from R2000, R2007 and R2010 on. It then resolves the dimension
 * style and block handles later through resolvers. Subclasses supply only the dimension type, from
 * which the AC class and DXF type name are derived.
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
 * Reader base class for all types of dimension.
 *
 * @param <T> the actual dimension type
 */
abstract class DwgBasicDimensionReader<T extends AcDimension<T>> extends DwgEntityReader<T> {
  /**
   * Return the type or style of the dimension
   */
  protected abstract @NotNull AcDimension.Type getDimensionType();

  @Override
  public @NotNull String getAcClass() {
    // A subclass only has to implement getDimensionType; the AC class is taken from that type.
    return getDimensionType().getAcClass();
  }

  @Override
  public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final T dimension) throws IOException {
    if (reader.isR2010AndNewer()) {
      // From R2010 on, a format version byte comes before all other dimension fields.
      char u_bit = reader.readRawChar();
      dimension.setFormatVersion((short) u_bit);
    }
    dimension.setUpward(reader.readBitVector3D());
    dimension.setTextMiddle(reader.readRawPoint2D());
    dimension.setElevation(reader.readBitDouble());
    EnumBitMask<AcDimension.TypeFlags> dimension_type_details = AcDimension.TypeFlags.NONE;
    char type_flags = reader.readRawChar();
    // Bit 0 clear marks a user-defined text position and bit 1 set marks a single reference, e.g.
    // 2 gives both flags, 1 gives neither and 3 gives only SingleReference.
    if ((type_flags & 1) == 0) {
      dimension_type_details = dimension_type_details.set(AcDimension.TypeFlags.UserDefinedTextPosition);
    }
    if ((type_flags & 2) != 0) {
      dimension_type_details = dimension_type_details.set(AcDimension.TypeFlags.SingleReference);
    }
    dimension.setTypeFlags(dimension_type_details);
    dimension.setText(reader.readVariableText());
    dimension.setTextRotation(Angle.radians(reader.readBitDouble()));
    dimension.setHorizontal(Angle.radians(reader.readBitDouble()));
    dimension.setInsertionScale(reader.readBitVector3D());
    dimension.setInsertionRotation(Angle.radians(reader.readBitDouble()));
    if (reader.isR2000AndNewer()) {
      // Attachment point
      dimension.setAttachment(AcMText.Attachment.fromInternal(reader.readBitShort(), AcMText.Attachment.TopLeft));
      // Lines spacing style
      dimension.setLineSpacing(MultiLine.LineSpacing.fromInternal(reader.readBitShort(), MultiLine.LineSpacing.AtLeast));
      // Lines spacing factor
      dimension.setLineSpacingFactor(reader.readBitDouble());
      // Actual measurement
      dimension.setActualMeasurement(reader.readBitDouble());
      if (reader.isR2007AndNewer()) {
        // Unknown flags
        dimension.setGroup73(reader.readBool());
        dimension.setArrow1Flipped(reader.readBool());
        dimension.setArrow2Flipped(reader.readBool());
      }
    }
    // Insertion point
    dimension.setInsertionPoint(dimension.getArbitraryAxisTransformationOrUnity().mult(reader.readRawPoint2D()));
    // Dimension Style (Handle)
    AcHandle handle = dimension.getHandle();
    // h is the dimension's own handle value and is passed to both handle reads; if the target is
    // not a dimension style, the style resolver only warns and does not set a style.
    long h = handle.getValue();
    reader.readHandleAndAddResolver(h, h_ds -> {
      AcDimStyle ds = h_ds.getObjectAs(AcDimStyle.class);
      if (ds == null) {
        reader.showHandleReferenceWarning(h_ds, "DIMSTYLE");
      } else {
        dimension.setDimensionStyle(ds);
      }
    });
    // Block
    ReadHelper.readHandleAndSetBlock(h, reader, dimension::setBlock);
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "DIMENSION (" + getDimensionType() +")";
  }
}
