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
 * <p>An object that is stored to prevent the purge of DynamicBlocks.</p>
 *
 * @see AcBlockRepresentationData
 */
public class AcDynamicBlockPurgePreventer extends AcObject<AcDynamicBlockPurgePreventer> {
  /**
   * The DXF record name
   */
  public static final String DXF_RECORD_NAME = "ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION";

  /**
   * The AutoCAD class name
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbDynamicBlockPurgePreventer";

  /**
   * The key into the block's extension dictionary
   */
  public static final String XDICT_KEY = "AcDbDynamicBlockRoundTripPurgePreventer";

  /**
   * Preventer version
   */
  private int preventerVersion;

  /**
   * Creates a new {@link AcDynamicBlockPurgePreventer} purge preventer for the specified drawing.
   *
   * @param drawing the owner drawing
   */
  public AcDynamicBlockPurgePreventer(@NotNull Drawing drawing) {
    // The default preventer version is 1.
    this(drawing, 1);
  }

  /**
   * Creates a new {@link AcDynamicBlockPurgePreventer} purge preventer for the specified drawing.
   *
   * @param drawing the owner drawing
   * @param preventorVersion the preventer version
   */
  public AcDynamicBlockPurgePreventer(@NotNull Drawing drawing, int preventorVersion) {
    super(drawing);
    // Unlike setPreventerVersion, this constructor stores the value without masking. A value
    // outside 0..65535 stays in the field until write() emits it as a 16-bit group.
    preventerVersion = preventorVersion;
  }

  /**
   * Creates a new {@link AcDynamicBlockPurgePreventer} purge preventer for the specified block record
   * and registers it in the block record's extension dictionary.
   *
   * @param blockRecord the block record
   */
  public AcDynamicBlockPurgePreventer(@NotNull AcBlockRecord blockRecord) {
    this(blockRecord.getDrawing());

    // The new object is registered in the block record's extension dictionary under XDICT_KEY,
    // which is the key this preventer is filed under for the block.
    blockRecord.requireExtensionDictionary().addEntry(XDICT_KEY, this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(source, cloneContext);

    final AcDynamicBlockPurgePreventer sourcePurgePreventer = (AcDynamicBlockPurgePreventer) source;
    // The version is copied after the base class has copied its own state. Without this line a
    // clone keeps the default version 1 set by create().
    preventerVersion = sourcePurgePreventer.preventerVersion;
  }

  /**
   * Gets the preventer version.
   *
   * @return the preventer version
   */
  public int getPreventerVersion() {
    return preventerVersion;
  }

  /**
   * Sets the preventer version.
   *
   * @param preventerVersion the preventer version, only the lower 16 bits are used
   */
  public void setPreventerVersion(int preventerVersion) {
    // Only the lower 16 bits are kept, so the value always fits the unsigned 16-bit group written
    // in write(). For example 0x12345 becomes 0x2345, and -1 becomes 65535.
    this.preventerVersion = preventerVersion & 0xFFFF;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean setGroup(short code, short groupCode, @NotNull DxfReadState readState) {
    switch (code) {
      case 70:
        // Group 70 is read as an unsigned 16-bit value, matching the writeUInt16 in write() and
        // the mask in the setter, so a read/write round trip keeps the same number.
        preventerVersion = Primitives.unsigned(groupCode);
        return true;
    }

    // Every other group code is handled by the base class.
    return super.setGroup(code, groupCode, readState);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter wr) throws AcException {
    writePreamble(wr);

    // This is the same group code 70 that setGroup reads.
    wr.writeUInt16(70, preventerVersion);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
    return CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return PrivacyLeakFlags.NONE;
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return PrivacyLeakFlags.NONE;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public AcDynamicBlockPurgePreventer getSameObject(@NotNull Drawing targetDrawing) {
    // No matching object is ever looked up in the target drawing.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  protected AcDynamicBlockPurgePreventer create(@NotNull Drawing drawing) {
    // The result always has version 1; when cloning, deepCopyFrom then overwrites it with the
    // source's version.
    return new AcDynamicBlockPurgePreventer(drawing);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * {@inheritDoc}
   */
  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
