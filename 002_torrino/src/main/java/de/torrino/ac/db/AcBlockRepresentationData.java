/*
 * Holds a format version and a link to a block record, and reads and writes them as DXF groups 70
 * and 340. While reading, group 340 only queues a handle resolver, so the record field stays unset
 * until the read state resolves that handle. Deep copies likewise fill the link later, through a
 * clone listener keyed on the source record's handle. The version is masked to 16 bits by the
 * setter and passed through Primitives.unsigned when read, matching the unsigned 16-bit value that
 * write emits.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.util.EnumBitMask;

/**
 * Block representation data, referencing the representation
 * block record (group code 340).
 */
public class AcBlockRepresentationData extends AcObject<AcBlockRepresentationData> {
  public final static String DXF_RECORD_NAME = "ACDB_BLOCKREPRESENTATION_DATA";
  public final static String AUTOCAD_CLASS_NAME = "AcDbBlockRepresentationData";
  public final static String XDICT_KEY = "AcDbDynamicBlockRoundTripPurgePreventer";
  /**
   * Starts as 1 in both constructors and is written as unsigned 16-bit group 70.
   */
  private int formatVersion;
  /**
   * Stays null until the constructor, the setter, a resolved handle or a clone listener assigns
   * it; write hands it to group 340 as it is.
   */
  private AcBlockRecord representationBlockRecord;

  public AcBlockRepresentationData(@NotNull Drawing drawing) {
    super(drawing);
    this.formatVersion = 1;
  }

  public AcBlockRepresentationData(@NotNull AcBlockRecord representationBlockRecord) {
    this(representationBlockRecord.getDrawing());
    this.formatVersion = 1;
    this.representationBlockRecord = representationBlockRecord;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcBlockRepresentationData brSource = (AcBlockRepresentationData) source;
    this.formatVersion = brSource.formatVersion;
    // A null source link is not copied, so the copy's link also stays null. Otherwise the listener
    // receives the new handle and stores the block record behind it, so the copy is linked to that
    // new object rather than to the source's record.
    if (brSource.representationBlockRecord != null) {
      context.addCloneListener(brSource.representationBlockRecord.getHandle(), CloneContext.CloneCreation.SharedCreate,
          (oldHandle, newHandle) -> this.representationBlockRecord = newHandle.getObjectAs(AcBlockRecord.class));
    }
  }

  public int getFormatVersion() {
    return this.formatVersion;
  }

  public void setFormatVersion(int formatVersion) {
    // Keeps only the low 16 bits, e.g. 0x10001 becomes 1, so the value fits the unsigned 16-bit
    // group 70 that write emits.
    this.formatVersion = formatVersion & 0xFFFF;
  }

  public AcBlockRecord getRepresentationBlockRecord() {
    return this.representationBlockRecord;
  }

  public void setRepresentationBlockRecord(@NotNull AcBlockRecord representationBlockRecord) {
    checkSameDrawing(representationBlockRecord);
    this.representationBlockRecord = representationBlockRecord;
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    switch (groupCode) {
      case 70:
        // Stored through Primitives.unsigned, matching the unsigned 16-bit form that write uses
        // for group 70.
        this.formatVersion = Primitives.unsigned(value);
        return true;
      default:
        return super.setGroup(groupCode, value, readState);
    }
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String handleValue, @NotNull DxfReadState readState) {
    switch (groupCode) {
      case 340:
        // The handle is only queued here; the field is set later, when the read state resolves the
        // queued handle.
        readState.addHandleResolver(AcHandle.parseHandle(handleValue),
            handle -> this.representationBlockRecord = handle.getObjectAs(AcBlockRecord.class));
        break;
      default:
    }
    // Unlike the 70 case, group 340 breaks instead of returning true, so every string group, 340
    // included, also reaches the superclass.
    return super.setGroup(groupCode, handleValue, readState);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writePreamble(writer);
    // After the common preamble, writes the version and then the record handle, the same two
    // groups that setGroup reads.
    writer.writeUInt16(70, this.formatVersion);
    writer.writeHandle(340, this.representationBlockRecord);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return true;
  }

  @Override
  public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
    return CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;
  }

  @Override
  public @NotNull MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @Override
  public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return PrivacyLeakFlags.NONE;
  }

  @Override
  public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return PrivacyLeakFlags.NONE;
  }

  @Override
  public @Nullable
  AcBlockRepresentationData getSameObject(@NotNull Drawing t) {
    // Returns null for any drawing, so no counterpart object is looked up.
    return null;
  }

  @Override
  protected @NotNull
  AcBlockRepresentationData create(@NotNull Drawing drawing) {
    return new AcBlockRepresentationData(drawing);
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public @NotNull String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  public @Nullable
  String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
