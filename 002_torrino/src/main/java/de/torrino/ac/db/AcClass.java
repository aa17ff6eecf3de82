package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.i18n.I18n;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Information about a "class"
 */
public class AcClass extends AcFileObject implements PropertyInfoProvider {

  /** Constant for DXF section name {@value}. */
  public static final String DXF_RECORD_NAME = "CLASS";

  /**
   * Group 91 (instance count) is written only for this version and newer. AcClasses also updates
   * counters only for these versions.
   */
  public static final AcVersion COUNTER_VERSION = AcVersion.VERSION_ACAD_2004;

  /** Item class constant for "entity" ({@value}). */
  public static final short ITEM_CLASS_ENTITY = 0x01f2;
  /** Item class constant for "object" ({@value}). */
  public static final short ITEM_CLASS_OBJECT = 0x01f3;

  @NotNull private String dxfRecordName;
  @NotNull private String cppClassName;
  @NotNull private String applicationName;
  @NotNull private EnumBitMask<CapabilityFlags> capabilityFlags;
  /**
   * The count is changed by advanceCounter/decreaseCounter from AcClasses, and it is overwritten
   * by group 91 when read.
   */
  private final Counter instanceCounter = new ThreadSafeCounter();
  private boolean wasAProxy;
  private boolean isAnEntity;

  /**
   * Creates a new instance of an "unknown" class.
   *
   * @param drawing the parent drawing
   */
  public AcClass(@NotNull final Drawing drawing) {
    super(drawing);
    // The "unknown" class starts with empty names, no capability flags, and both boolean flags
    // false until groups are read.
    this.dxfRecordName = "";
    this.cppClassName = "";
    this.applicationName = "";
    this.capabilityFlags = CapabilityFlags.NONE;
  }

  /**
   * Full-feature constructor.
   *
   * @param drawing         the parent drawing
   * @param dxfRecordName   record name in DXF
   * @param cppClassName    C++ class Name
   * @param applicationName application name
   * @param capabilityFlags capability flags
   * @param wasAProxy       "was a proxy" flag
   * @param isAnEntity      "is an entity" flag
   */
  public AcClass(@NotNull final Drawing drawing,
                 @NotNull final String dxfRecordName,
                 @NotNull final String cppClassName,
                 @NotNull final String applicationName,
                 @NotNull final EnumBitMask<CapabilityFlags> capabilityFlags,
                 final boolean wasAProxy,
                 final boolean isAnEntity) {
    super(drawing);
    this.dxfRecordName = dxfRecordName;
    this.cppClassName = cppClassName;
    this.applicationName = applicationName;
    this.capabilityFlags = capabilityFlags;
    this.wasAProxy = wasAProxy;
    this.isAnEntity = isAnEntity;
  }

  @Override
  @NotNull public String getDxfRecordName() {
    // This is the record name of the CLASS entry itself. The name of the described class is
    // returned by getClassDxfRecordName.
    return DXF_RECORD_NAME;
  }

  /**
   * @return the DXF record name.
   * @see #setClassDxfRecordName
   */
  @NotNull public String getClassDxfRecordName() {
    return dxfRecordName;
  }

  /**
   * Set the DXF record name.
   * <p/>
   * This is the DXF record name for this  class type.
   * The name must be unique within the database.
   * Use {@link AcObject#getDxfRecordName} to get the record name of the drawing object.
   * Do NOT change this unless you know what you are doing!
   *
   * @param dxfRecordName the DXF record name
   * @see #getClassDxfRecordName
   */
  public void setClassDxfRecordName(@NotNull final String dxfRecordName) {
    this.dxfRecordName = dxfRecordName;
  }

  /**
   * @return the DXF record name of the corresponding C++ class,
   *         e.g. AcDbPolyline for {@value Constants#LWPOLYLINE}
   * @see #setCppClassName
   */
  @NotNull public String getCppClassName() {
    return cppClassName;
  }

  /**
   * Sets the name of the corresponding C++ class.
   *
   * @param cppClassName the new name
   * @see #getCppClassName
   */
  public void setCppClassName(@NotNull final String cppClassName) {
    this.cppClassName = cppClassName;
  }

  /**
   * @return the application name ("ObjectDBX Classes" or similar)
   */
  @NotNull public String getClassApplicationName() {
    return applicationName;
  }

  /**
   * Sets the application name.
   *
   * @param applicationName the new application name
   * @see #getClassApplicationName
   */
  public void setClassApplicationName(@NotNull final String applicationName) {
    this.applicationName = applicationName;
  }

  /**
   * Returns the capability flags for this class.
   *
   * @return the capability flags for this class.
   * @see #setClassCapabilityFlags
   * @see CapabilityFlags
   */
  @NotNull public EnumBitMask<CapabilityFlags> getClassCapabilityFlags() {
    return capabilityFlags;
  }

  /**
   * Sets the capability flags for this class.
   *
   * @param capabilityFlags the capability flags for this class.
   * @see #getClassCapabilityFlags
   */
  public void setClassCapabilityFlags(@NotNull final EnumBitMask<CapabilityFlags> capabilityFlags) {
    this.capabilityFlags = capabilityFlags;
  }

  /**
   * @return Total number of instances of the class in the drawing.
   * @see #advanceCounter
   * @see #decreaseCounter
   */
  public int getInstanceCounter() {
    return instanceCounter.getValue();
  }

  /**
   * @return the "was a proxy" flag.
   * @see #setWasAProxy
   */
  public boolean getWasAProxy() {
    return wasAProxy;
  }

  /**
   * Sets the "was a proxy" flag.
   *
   * @param wasAProxy the new "was a proxy" flag.
   * @see #getWasAProxy
   */
  public void setWasAProxy(boolean wasAProxy) {
    this.wasAProxy = wasAProxy;
  }

  /**
   * Check if the class is for an entity or object.
   * Corresponds to group 281.
   *
   * @return {@code true} if this is an entity, {@code false} for an object.
   */
  @Override
  public boolean isAnEntity() {
    return isAnEntity;
  }

  /**
   * Set the object type.
   *
   * @param anEntity {@code true} if this is an entity, {@code false} for an object.
   */
  public void setAnEntity(final boolean anEntity) {
    isAnEntity = anEntity;
  }

  @Override
  public String getMainAutocadClassName() {
    // Returning null means registerClassOf would never create an entry for a CLASS record.
    return null;
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    super.prepareWrite(preparator);
    preparator.preparing(this);
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    writer.startWrite(this);
    writer.write(0, DXF_RECORD_NAME);
    writer.write(1, dxfRecordName);
    writer.write(2, cppClassName);
    writer.write(3, applicationName);
    writer.write(90, capabilityFlags);
    // Older versions omit the instance count even when it is nonzero.
    if (getVersion().isSameOrNewer(COUNTER_VERSION)) {
      writer.writeInt32(91, instanceCounter.getValue());
    }
    writer.write(280, wasAProxy);
    writer.write(281, isAnEntity);
  }

  /**
   * The same capability mask object is handed to the clone, not a copy. The instance counter is
   * not copied, so the clone starts from a new counter.
   */
  public AcClass getClone(@NotNull final Drawing drawing) {
    return new AcClass(drawing,
            dxfRecordName,
            cppClassName,
            applicationName,
            capabilityFlags,
            wasAProxy,
            isAnEntity);
  }

  @Override
  public boolean setGroup(final short groupCode, final short shortValue, @NotNull final DxfReadState state) {
    switch (groupCode) {
      case 280:
        // Any nonzero value counts as true.
        this.wasAProxy = shortValue != 0;
        return true;
      case 281:
        this.isAnEntity = shortValue != 0;
        return true;
      default:
        return super.setGroup(groupCode, shortValue, state);
    }
  }

  @Override
  public boolean setGroup(final short groupCode, final int intValue, @NotNull final DxfReadState state) {
    switch (groupCode) {
      case 90:
        // The raw group 90 integer is decoded into the flag mask.
        this.capabilityFlags = CapabilityFlags.fromInternal(intValue);
        return true;
      case 91:
        // This replaces whatever count had been accumulated before reading.
        this.instanceCounter.setValue(intValue);
        return true;
      default:
        return super.setGroup(groupCode, intValue, state);
    }
  }

  @Override
  public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
    switch (groupCode) {
      case 1:
        this.dxfRecordName = value;
        return true;
      case 2:
        this.cppClassName = value;
        return true;
      case 3:
        this.applicationName = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
    consumer.accept(ObjectPropertyInfo.get("infCLASSdxfRecordName", dxfRecordName, 1));
    consumer.accept(ObjectPropertyInfo.get("infCLASScppClassName", cppClassName, 2));
    consumer.accept(ObjectPropertyInfo.get("infCLASSappName", applicationName, 3));
    final String capability;
    if (capabilityFlags.isEmpty()) {
      capability = I18n.getString("valCLASScapNone");
    } else {
      final StringBuilder sb = new StringBuilder();
      for (CapabilityFlags f : CapabilityFlags.values()) {
        if (capabilityFlags.isSet(f)) {
          sb.append(f.getLocalizedDescription());
        }
      }
      // Descriptions are concatenated without separators. Where one ends in '>' and the next
      // starts with '<', a bar is inserted, turning "<A><B>" into "<A> | <B>".
      capability = sb.toString().replace("><", "> | <");
    }
    consumer.accept(ObjectPropertyInfo.get("infCLASScapabilityFlags", capability, EnumBitMaskPropertyInfoProvider.rawProvider(capabilityFlags, CapabilityFlags.class), 90));
    // The counter object itself is passed here, not a snapshot of its value.
    consumer.accept(ObjectPropertyInfo.get("infCLASSinstanceCount", instanceCounter, 91));
    consumer.accept(ObjectPropertyInfo.get("infCLASSwasAProxy", wasAProxy, 280));
    consumer.accept(ObjectPropertyInfo.get("infCLASSisAnEntity", isAnEntity, 281));
  }

  void advanceCounter() {
    instanceCounter.add1();
  }

  void decreaseCounter() {
    instanceCounter.subtract1();
  }

  @Override
  protected boolean needsClassRegister(@NotNull final AcVersion version) {
    // CLASS records are themselves never registered or counted in the classes section.
    return false;
  }

  @Override
  @NotNull public String getObjectType() {
    return DXF_RECORD_NAME;
  }

  @Override
  public String toString() {
    return super.toString() + " " + dxfRecordName;
  }

  @Override
  @NotNull public MissingSeverity getMissingSeverity() {
    switch (getDrawing().getReadFormat()) {
      // A missing CLASS entry is treated as fatal only for drawings read from DWG.
      case Dwg: return MissingSeverity.Fatal;
      default: return MissingSeverity.Venial;
    }
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlags();
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags();
  }
}
