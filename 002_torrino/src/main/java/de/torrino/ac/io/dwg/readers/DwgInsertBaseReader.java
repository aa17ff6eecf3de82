package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockReference;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * dwg reader for insert related entities
 *
 * @param <T> block reference type
 */
abstract class DwgInsertBaseReader<T extends AcBlockReference<T>> extends DwgEntityReader<T>
{
  /**
   * Scale encoding depends on the version: R13/R14 stores three bit doubles, while later versions
   * start with a 2-bit control code.
   */
  @SuppressWarnings("OverlyNestedMethod")
  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T theInsert) throws IOException
  {
  // 10       3BD     Insertion point; 3D point
    theInsert.setInsertPoint(reader.readBitPoint3D());
  // R13-R14 Only:
  //  41      BD      Scale (x) factor
  //  42      BD      Scale (y) factor
  //  43      BD      Scale (z) factor
  // R2000+:
  //  No data if bits 00 or 01 are set.
  //  41      DD      Scale (x) factor
  //  42      DD      If bits 00 AND 01 are both set: Scale (y) factor equal to scale (x) factor.
  //                  If bits 00 are set and bit 01 is not: no data is present.
  //                  If bit 00 is not set, then scale (y) factor follows as a DD, using the default value
  //                          See "Default (x) scale" below.
  //  43      DD      If bits 00 AND 01 are both set: Scale (z) factor equal to scale (x) factor.
  //                  If bit 00 is set and bit 01 is not: no data is present.
  //                  If bit 00 is not set, then scale (z) factor follows as a DD, using the default value
  //                          See "Default (x) scale" below.
    if (reader.isR13R14()) {
      // we need three BDs
      theInsert.setScaleX(reader.readBitDouble());
      theInsert.setScaleY(reader.readBitDouble());
      theInsert.setScaleZ(reader.readBitDouble());
    } else {
      // Scale 1.0 is the default whenever the control bits leave a factor out.
      double scaleX = 1.0;
      double scaleY = 1.0;
      double scaleZ = 1.0;
      final int controlBits = reader.readBits(2);
      switch (controlBits) {
        // Code 0 reads a raw X; Y and Z are stored as differences from X, so X = 2.0 with no
        // stored change gives 2.0 for all three.
        case 0:
          scaleX = reader.readRawDouble();
          scaleY = reader.readBitDoubleWithDefault(scaleX);
          scaleZ = reader.readBitDoubleWithDefault(scaleX);
          break;
        // Code 1 means X is 1.0 and not stored; Y and Z use 1.0 as their default.
        case 1:
          scaleY = reader.readBitDoubleWithDefault(1.0);
          scaleZ = reader.readBitDoubleWithDefault(1.0);
          break;
        // Code 2 reads one raw value that is used for all three factors.
        case 2:
          scaleX = scaleY = scaleZ = reader.readRawDouble();
          break;
        // Code 3 stores nothing, so all factors stay 1.0.
        default:
          // fine, default values
      }
      theInsert.setScaleX(scaleX);
      theInsert.setScaleY(scaleY);
      theInsert.setScaleZ(scaleZ);
    }
  // 50       BD      Rotation angle
    theInsert.setRotation(Angle.radians(reader.readBitDouble()));
  // 210      3BD     Extrusion direction (normal vector)
    theInsert.setUpward(reader.readBitVector3D());
  // bit      B       Has ATTRIBs. If this is 1 then it will be followed by a SEQEND and the ATTRIBs.
    final boolean hasSeqEnd = reader.readBool();
    final long handle = theInsert.getHandle().getValue();
    // 2        H       Block header (hard pointer)
    ReadHelper.readHandleAndSetBlock(handle, reader, theInsert::setBlock);
    // Attribute handles and the SEQEND handle are only present when the has-attribs bit is set;
    // reading them otherwise would misalign the stream.
    if (hasSeqEnd) {
      // R2004+ gives a counted list of attribute handles, while older files give only the first
      // and last.
      if (reader.isR2004AndNewer()) {
      // 2004+:
      //  91       BL      Number of owned objects(ATTRIBs).
        final int ownedObjectNumber = reader.readBitLong();
      //  H*       H*      "Owned" handles for ATTRIB objects(soft pointers)
        ReadHelper.readAndRegisterSequence(handle, reader, ownedObjectNumber);
      } else {
        // 331      H       first  attribute  (soft pointer) if any
        // 330      H       last attribute (soft pointer) if any
        ReadHelper.readAndRegisterSequenceStartEnd(handle, reader);
      }
      // The SEQEND handle comes after the attribute handles and is added to the insert as an
      // entity.
      reader.readHandleAndAddResolver(handle, (handle1 -> {
        final AcSeqEnd seqEnd = handle1.getObjectAs(AcSeqEnd.class);
        if (seqEnd == null) reader.showHandleReferenceWarning(handle1, "SEQEND");
        else theInsert.addEntity(seqEnd);
      }));
    }
  }
}
