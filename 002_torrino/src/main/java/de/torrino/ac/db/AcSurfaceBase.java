/*
 * Abstract base for ACIS-backed surface entities: it holds the U and V isoline counts, reads them
 * from DXF groups 71 and 72, and writes them after the superclass data and before the subclass's
 * own surface data. Nested helpers serve DXF reading. MatrixInputHelper fills a 4x4 matrix from
 * sixteen values in a row. AcisEntityReference pairs a class ID with ClassData chosen while
 * reading: BinaryClassData collects raw bits from groups 90 and 310, and AcisFileClassData gathers
 * SAT text lines from group 1 and parses them into an AcisFile at finish. DraftInfo holds a draft
 * angle, two distances and a twist angle, written to four consecutive group codes.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Empty;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.trafo.Matrix4X4;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

public abstract class AcSurfaceBase<T extends AcSurfaceBase<T>> extends AcAcisBasedEntity<T> {

  /**
   * Written as the group 100 subclass marker in write and returned by getAutocadClassName.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbSurface";

  /**
   * Isoline counts in U and V, read from groups 71 and 72; both stay 0 until set.
   */
  private short nrIsoLinesU;
  private short nrIsoLinesV;

  protected AcSurfaceBase(@NotNull Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> o, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(o, cloneContext);
    // Raw cast: o must be an AcSurfaceBase, otherwise a ClassCastException follows; only the
    // isoline counts are copied here, the rest comes from super.deepCopyFrom.
    AcSurfaceBase other = (AcSurfaceBase)o;
    nrIsoLinesU = other.nrIsoLinesU;
    nrIsoLinesV = other.nrIsoLinesV;
  }

  public short getNrIsoLinesU() {
    return nrIsoLinesU;
  }

  public void setNrIsoLinesU(short nrIsoLinesU) {
    this.nrIsoLinesU = nrIsoLinesU;
  }

  public short getNrIsoLinesV() {
    return nrIsoLinesV;
  }

  public void setNrIsoLinesV(short nrIsoLinesV) {
    this.nrIsoLinesV = nrIsoLinesV;
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    // Returning true marks the group as consumed; all other codes go to the superclass so
    // inherited groups are still handled.
    switch (groupCode) {
      case 71:
        nrIsoLinesU = value;
        return true;
      case 72:
        nrIsoLinesV = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Order matters: inherited groups first, then the class marker, the isoline counts, the
    // subclass surface data and finally the extended entity data.
    super.write(writer);
    writer.write(100, AUTOCAD_CLASS_NAME);
    writer.writeInt16(71, nrIsoLinesU);
    writer.writeInt16(72, nrIsoLinesV);
    writeSurfaceData(writer);
    writeEED(writer);
  }

  /**
   * Write surface data.
   */
  protected abstract void writeSurfaceData(@NotNull ExtendedDxfWriter writer) throws AcException;

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    // Class registration is requested for every version.
    return true;
  }

  @NotNull
  @Override
  public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
    return CapabilityFlags.FLAGS_4095;
  }

  /* DXF read helper stuff */

  protected static class MatrixInputHelper implements Runnable {
    @NotNull
    private final Matrix4X4 matrix;
    private int coord;

    protected MatrixInputHelper(@NotNull Matrix4X4 matrix) {
      this.matrix = matrix;
    }

    public void update(double value) {
      // Post-increment: the value goes to the current slot and coord advances; a 17th call reaches
      // the default branch (coord 16) and throws.
      switch (coord++) {
        case 0:
          matrix.setXX(value);
          break;
        case 1:
          matrix.setXY(value);
          break;
        case 2:
          matrix.setXZ(value);
          break;
        case 3:
          matrix.setXW(value);
          break;
        case 4:
          matrix.setYX(value);
          break;
        case 5:
          matrix.setYY(value);
          break;
        case 6:
          matrix.setYZ(value);
          break;
        case 7:
          matrix.setYW(value);
          break;
        case 8:
          matrix.setZX(value);
          break;
        case 9:
          matrix.setZY(value);
          break;
        case 10:
          matrix.setZZ(value);
          break;
        case 11:
          matrix.setZW(value);
          break;
        case 12:
          matrix.setWX(value);
          break;
        case 13:
          matrix.setWY(value);
          break;
        case 14:
          matrix.setWZ(value);
          break;
        case 15:
          matrix.setWW(value);
          break;
        default:
          throw new AcRuntimeException("err!TooManyMatrixCoordinates");
      }
    }

    @Override
    public void run() {
      // Zero values leave the matrix untouched and are accepted, as are all sixteen; a partial
      // count such as 5 throws with that count.
      if (coord != 16 && coord != 0) {
        throw new AcRuntimeException("err!NotEnoughMatrixCoordinates", coord);
      }
    }
  }

  /**
   * The helper is keyed by this entity and key, so each matrix of an entity needs its own key; the
   * first value creates it bound to target, and later calls reuse it, ignoring their target
   * argument.
   */
  protected void updateMatrix(@NotNull DxfReadState state, @NotNull String key, @NotNull Matrix4X4 target, double value) {
    MatrixInputHelper inputHelper = (MatrixInputHelper)state.getFinishReadResolver(this, key);
    if (inputHelper == null) {
      inputHelper = new MatrixInputHelper(target);
      state.addFinishReadResolver(this, key, inputHelper);
    }
    inputHelper.update(value);
  }

  /**
   * Every component is written under the same baseKey in the order getComponents yields;
   * updateMatrix assigns values back in row-major order.
   */
  protected void writeMatrix(@NotNull ExtendedDxfWriter writer, int baseKey, @NotNull Matrix4X4 matrix) throws AcException {
    for (double d : matrix.getComponents()) {
      writer.writeFloat(baseKey, d);
    }
  }

  @Nullable
  public String getAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public boolean isUnknownEntity() {
    // EARLY_SUPPORT decides both this and the severity below: with it set, the entity is not
    // unknown and a missing one is Substantial, otherwise unknown and Venial.
    return !EARLY_SUPPORT;
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return EARLY_SUPPORT ? MissingSeverity.Substantial : MissingSeverity.Venial;
  }

  /**
   * Pairs an ACIS class ID with its data; -1 means unset, and hasReadClassID treats any negative
   * ID as not yet read.
   */
  public static class AcisEntityReference {
    private int classID = -1;
    private ClassData data;

    public AcisEntityReference() {
    }

    public AcisEntityReference(int classID, @Nullable ClassData data) {
      this.classID = classID;
      this.data = data;
    }

    public AcisEntityReference(int classID, int dataBitLength, byte[] binaryData) {
      this(classID, new BinaryClassData(dataBitLength, binaryData));
    }

    public void setFrom(@NotNull AcisEntityReference other) {
      // The data is duplicated through Copyable.copy so the two references do not share a
      // ClassData instance.
      classID = other.classID;
      //noinspection ConstantConditions
      data = Copyable.copy(other.data);
    }

    public int getClassID() {
      return classID;
    }

    public void setClassID(int classID) {
      this.classID = classID;
    }

    @Nullable
    public ClassData getData() {
      return data;
    }

    public void setData(@Nullable ClassData data) {
      this.data = data;
    }

    /**
     * Class ID 16 selects SAT text data, any other ID binary data; the fresh data object is
     * returned so the caller can feed it the following groups.
     */
    ClassData setClassIDDxfRead(int dxfClassID) {
      setClassID(dxfClassID);
      switch (dxfClassID) {
        case 16:
          data = new AcisFileClassData();
          break;
        default:
          data = new BinaryClassData();
          break;
      }
      return data;
    }

    boolean acceptsGroup(int code) {
      // While no data exists, only group 90 is accepted; afterwards the data object decides.
      return data == null ? code == 90 : data.acceptsGroup(code);
    }

    boolean setGroup(short code, double value, @NotNull DxfReadState state) {
      // Each setGroup overload returns false when no data has been created yet.
      return data != null && data.setGroup(code, value, state);
    }

    boolean setGroup(short code, short value, @NotNull DxfReadState state) {
      return data != null && data.setGroup(code, value, state);
    }

    boolean setGroup(short code, int value, @NotNull DxfReadState state) {
      return data != null && data.setGroup(code, value, state);
    }

    boolean setGroup(short code, long value, @NotNull DxfReadState state) {
      return data != null && data.setGroup(code, value, state);
    }

    boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
      return data != null && data.setGroup(code, value, state);
    }

    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
      return data != null && data.setGroup(code, value, state);
    }

    public boolean finishRead(@NotNull DxfReadState state) {
      // Without data there is nothing to complete, so reading counts as finished.
      return data == null || data.finishRead(state);
    }

    public void prepareWrite(@NotNull WritePreparator target) {
      if (data != null) {
        data.prepareWrite(target);
      }
    }

    public void write(@NotNull ExtendedDxfWriter writer, int groupCodeBase) throws AcException {
      // The class ID is written under groupCodeBase before the data's own groups.
      writer.writeInt32(groupCodeBase, classID);
      if (data != null) {
        data.write(writer);
      }
    }

    void prepareDxfRead() {
      // Integer.MIN_VALUE marks "not yet read" so hasReadClassID stays false until
      // setClassIDDxfRead supplies a non-negative ID.
      classID = Integer.MIN_VALUE;
      data = null;
    }

    boolean hasReadClassID() {
      return classID >= 0;
    }
  }

  public interface ClassData extends DxfIOInterface, Copyable<ClassData> {
    boolean acceptsGroup(int code);

    boolean isFinished();
  }

  /**
   * A class to hold information for binary ACIS embedded data.
   */
  public static class BinaryClassData implements ClassData {
    /**
     * -1 means no bit length has been read; acceptsGroup switches between groups 90 and 310 on
     * this value.
     */
    private int binaryDataBitLength = -1;
    private byte[] binaryData;

    public BinaryClassData(int binaryDataBitLength, @NotNull byte[] binaryData) {
      this.binaryDataBitLength = binaryDataBitLength;
      // A non-empty array is cloned; an empty one is stored as given.
      this.binaryData = binaryData.length > 0 ? binaryData.clone() : binaryData;
    }

    public BinaryClassData(@NotNull BinaryClassData other) {
      binaryDataBitLength = other.binaryDataBitLength;
      // The copy gets its own byte array, so changes to one instance do not reach the other.
      binaryData = other.binaryData != null ? other.binaryData.clone() : null;
    }

    BinaryClassData() {
    }


    public int getBinaryDataBitLength() {
      return binaryDataBitLength;
    }

    @NotNull
    public byte[] getBinaryData() {
      // A null array is reported as an empty array.
      return Types.notNull(binaryData, Empty.BYTE_ARRAY);
    }

    public void setBinaryData(int bitLength, @NotNull byte[] binaryData) {
      // paranoia check :-)
      int byteLength = (bitLength + 7) / 8;
      if (byteLength > binaryData.length) {
        throw new IllegalArgumentException(String.format("Not enough bytes (%d) to hold %d bits!", binaryData.length, bitLength));
      }

      this.binaryDataBitLength = bitLength;
      this.binaryData = binaryData.clone();
    }

    @Override
    public boolean acceptsGroup(int code) {
      switch (code) {
        case 90:
          // Group 90 is accepted only while no bit length has been set, and group 310 only once
          // a bit length has been read.
          return binaryDataBitLength < 0;
        case 310:
          return binaryDataBitLength >= 0;
        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
      //noinspection SwitchStatementWithTooFewBranches
      switch (code) {
        case 90:
          // Group 90 sets the bit length and registers a reader expecting (value+7)/8 bytes, e.g.
          // 20 bits need 3 bytes; the reader's setData stores the collected bytes straight into
          // this object.
          binaryDataBitLength = value;
          state.addFinishReadResolver(this, "BIN_CLASS_DATA", new AcFileObject.BinaryDataReader<BinaryClassData>(this, (value + 7) / 8) {
            @Override
            protected void setData(@NotNull BinaryClassData owner, byte[] data) {
              owner.binaryData = data;
            }
          });
          return true;
      }
      return false;
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
      switch (code) {
        case 310:
          // Group 310 chunks are appended to the collector registered by group 90; if none exists,
          // an error is logged and the chunk is dropped.
          AcFileObject.BinaryDataCollector collector = (AcFileObject.BinaryDataCollector)state.getFinishReadResolver(this, "BIN_CLASS_DATA");
          if (collector == null) {
            Debug.error("Getting binary data but have no collector installed!");
          } else {
            collector.addBytes(value);
          }
          break;
      }
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
      // Running the resolvers lets the registered reader deliver its bytes; if none arrived, an
      // empty array is set so isFinished reports true and write has data.
      state.runFinishReadResolvers(this);
      if (binaryData == null) {
        binaryData = Empty.BYTE_ARRAY;
      }
      return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator target) {
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
      // Bit length first under 90, then the bytes under 310.
      writer.writeInt32(90, binaryDataBitLength);
      writer.write(310, binaryData);
    }

    @Override
    public boolean isFinished() {
      return binaryData != null;
    }

    @NotNull
    @Override
    public ClassData getCopy() {
      return new BinaryClassData(this);
    }

  }

  /**
   * A class to hold embedded ACIS file (SAT) data.
   */
  public static class AcisFileClassData implements ClassData {
    /**
     * Key of the StringBuilder kept in the read state's temporary data while group 1 lines arrive.
     */
    private static final String TAG_FILE_LINES = "ACIS_FILE_LINE_COLLECTOR";

    private boolean flag;
    private AcisFile acisFile;

    public AcisFileClassData(AcisFile acisFile, boolean flag) {
      this.acisFile = acisFile;
      this.flag = flag;
    }

    private AcisFileClassData() {
    }

    AcisFileClassData(@NotNull AcisFileClassData other) {
      // The copy shares the same AcisFile instance with the original.
      acisFile = other.acisFile;
      flag = other.flag;
    }

    public boolean getFlag() {
      return flag;
    }

    public void setFlag(boolean flag) {
      this.flag = flag;
    }

    public AcisFile getAcisFile() {
      return acisFile;
    }

    public void setAcisFile(AcisFile acisFile) {
      this.acisFile = acisFile;
    }

    @Override
    public boolean acceptsGroup(int code) {
      switch (code) {
        case 1:
        case 70:
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
      switch (code) {
        case 70:
          // Any nonzero value sets the flag.
          flag = value != 0;
          break;
      }
      return false;
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
      switch (code) {
        case 1:
          // The builder is created with the first line; each line is decoded and appended with a
          // newline, so the joined text is the SAT content.
          StringBuilder sb = state.getTemporaryData(TAG_FILE_LINES, StringBuilder.class);
          if (sb == null) {
            sb = new StringBuilder();
            state.setTemporaryData(TAG_FILE_LINES, sb);
          }
          sb.append(AcAcisBasedEntity.decode(value)).append("\n");
          return true;
      }
      return false;
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
      // Removing the builder clears it from the read state; with no lines read the result is false
      // and acisFile keeps its value, and a parse failure is logged and also yields false.
      StringBuilder sb = state.removeTemporaryData(TAG_FILE_LINES, StringBuilder.class);
      if (sb == null) {
        return false;
      }
      try {
        acisFile = AcisFile.createFromSAT(sb.toString());
        return true;
      } catch (AcisException ex) {
        Debug.error(ex);
        return false;
      }
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator target) {
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
      // Flag first, then one group 1 per SAT line, each encoded; if there is no file or SAT
      // generation fails, a single empty group 1 is written instead.
      writer.write(70, flag);
      if (acisFile != null) {
        try {
          String[] sat = acisFile.getSatContent(false).split("\n");
          for (String cmd : sat) {
            writer.write(1, AcAcisBasedEntity.encode(cmd));
          }
          return;
        } catch (AcisException ex) {
          Debug.error(ex);
        }
      }

      // Fallback
      writer.write(1, "");
    }

    @Override
    public boolean isFinished() {
      return acisFile != null;
    }

    @NotNull
    @Override
    public ClassData getCopy() {
      return new AcisFileClassData(this);
    }
  }

  /**
   * Angles start at zero radians and distances at 0.
   */
  public static class DraftInfo {
    @NotNull
    private Angle angle = Angle.ZERO_RADIANS;
    private double startDistance;
    private double endDistance;
    @NotNull
    private Angle twistAngle = Angle.ZERO_RADIANS;

    public void setFrom(@NotNull DraftInfo other) {
      angle = other.angle;
      startDistance = other.startDistance;
      endDistance = other.endDistance;
      twistAngle = other.twistAngle;
    }

    @NotNull
    public Angle getAngle() {
      return angle;
    }

    public void setAngle(@NotNull Angle angle) {
      this.angle = angle;
    }

    public double getStartDistance() {
      return startDistance;
    }

    public void setStartDistance(double startDistance) {
      this.startDistance = startDistance;
    }

    public double getEndDistance() {
      return endDistance;
    }

    public void setEndDistance(double endDistance) {
      this.endDistance = endDistance;
    }

    @NotNull
    public Angle getTwistAngle() {
      return twistAngle;
    }

    public void setTwistAngle(@NotNull Angle twistAngle) {
      this.twistAngle = twistAngle;
    }

    /**
     * Four consecutive codes: with base 42, the angle goes to 42, start distance to 43, end
     * distance to 44 and twist angle to 45, both angles in radians.
     */
    public void write(@NotNull ExtendedDxfWriter writer, int groupCodeBase) throws AcException {
      writer.writeFloat(groupCodeBase, angle.radians());
      writer.writeFloat(groupCodeBase+1, startDistance);
      writer.writeFloat(groupCodeBase+2, endDistance);
      writer.writeFloat(groupCodeBase+3, twistAngle.radians());
    }
  }
}
