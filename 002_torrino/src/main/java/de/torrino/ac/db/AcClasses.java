package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Object representing $CLASSES section.
 */
public class AcClasses extends AcSection implements Countable<AcClass> {

  /** Constant: section name. */
  public static final String SECTION_NAME = "CLASSES";

  /** The ID number of the first free (= available for user-extended objectes) */
  public static final short FREE_CLASS_ID_OFFSET = 0x01f4;

  /** Proxy flag: none. */
  public static final short PROXY_FLAG_NONE = 0;
  /** Proxy flag: "allow the proxy objects to be erased". */
  public static final short PROXY_FLAG_ERASE = 1;
  /** Proxy flag: "allow objects to be transformed". */
  public static final short PROXY_FLAG_TRANSFORM = 2;
  /** Proxy flag: "allow the proxy objects' color to be changed". */
  public static final short PROXY_FLAG_COLOR_CHANGE = 4;
  /** Proxy flag: "allow the proxy objects' layer to be changed". */
  public static final short PROXY_FLAG_LAYER_CHANGE = 8;
  /** Proxy flag: "allow the proxy objects' linetype to be changed". */
  public static final short PROXY_FLAG_LTYPE_CHANGE = 0x0010;
  /** Proxy flag: "allow the proxy object's linetype scaling to be changed". */
  public static final short PROXY_FLAG_LTYPE_SCALE_CHANGE = 0x0020;
  /** Proxy flag: "allow the proxy objects' visibility to be changed". */
  public static final short PROXY_FLAG_VISIBILITY_CHANGE = 0x0040;
  /** Proxy mask: erase, transform, color, layer and visibility change flags. */
  public static final short PROXY_MASK_ALL_BUT_CLONE = PROXY_FLAG_ERASE
          | PROXY_FLAG_TRANSFORM
          | PROXY_FLAG_COLOR_CHANGE
          | PROXY_FLAG_LAYER_CHANGE
          | PROXY_FLAG_VISIBILITY_CHANGE;
  /** Proxy flag: "allow cloning". */
  public static final short PROXY_FLAG_CLONE = 0x0080;
  /** Proxy mask: all of the lower eight flag bits. */
  public static final short PROXY_MASK_ALL = 0x00ff;
  /** "R13 format proxy" indicator. */
  public static final short PROXY_FLAG_R13_FORMAT_PROXY = (short) 0x8000;

  /**
   * Identifier of version dependent application "AutoCAD" (old style, R14 and older).
   */
  public static final String APPLICATION_ACAD_OLD = "\"AutoCAD\"";

  /**
   * Identifier of application "ACAD_SEDONA".
   */
  public static final String APPLICATION_ACAD_SEDONA = "\"ACAD_SEDONA\"";

  /**
   * Identifier of version dependent application "AutoCAD 2000".
   */
  public static final String APPLICATION_ACAD_2000 = "AutoCAD 2000";

  /**
   * Identifier of application "ObjectDBX Classes" (the standard).
   */
  public static final String APPLICATION_ACAD_NEW = "ObjectDBX Classes";

  /** Identifier of application "ISM". */
  public static final String APPLICATION_IMAGE = "ISM";

  /** Identifier of application "SCENEOE". */
  public static final String APPLICATION_SCENEOE = "SCENEOE";

  /**
   * List order defines the class IDs: the entry at index i has ID 500 + i. Reordering or removing
   * entries changes the IDs of every later class.
   */
  private final List<AcClass> classes = new LinkedList<>();

  /**
   * Creates the default $CLASSES section for a given version.
   *
   * @param drawing the drawing
   * @return the default $CLASSES section for that version.
   */
  @NotNull
  static AcClasses createDefaultClassesSection(@NotNull final Drawing drawing) {
    // The branches test the newest version first, because isSameOrNewer would also match the older
    // thresholds. R13 needs an exact match. Versions older than R13 get an empty section.
    final AcClasses classesDefinition = new AcClasses(drawing);
    final AcVersion version = drawing.getVersion();
    if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
      classesDefinition.addClass(new AcClass(drawing, "ACDBDICTIONARYWDFLT", "AcDbDictionaryWithDefault", APPLICATION_ACAD_NEW,
              CapabilityFlags.NONE, false, false));
      classesDefinition.addClass(new AcClass(drawing, "DICTIONARYVAR", "AcDbDictionaryVar", APPLICATION_ACAD_NEW,
              AcDictionaryVariable.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "TABLESTYLE", "AcDbTableStyle", APPLICATION_ACAD_NEW,
              CapabilityFlags.FLAGS_4095, false, false));
      classesDefinition.addClass(new AcClass(drawing, "MATERIAL", "AcDbMaterial", APPLICATION_ACAD_NEW,
              AcMaterial.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "VISUALSTYLE", "AcDbVisualStyle", APPLICATION_ACAD_NEW,
              AcVisualStyle.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "SCALE", "AcDbScale", APPLICATION_ACAD_NEW,
              AcScale.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "MLEADERSTYLE", "AcDbMLeaderStyle", "ACDB_MLEADERSTYLE_CLASS",
              AcMLeaderStyle.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "CELLSTYLEMAP", "AcDbCellStyleMap", APPLICATION_ACAD_NEW,
              CapabilityFlags.CLONE_NO_PROXY_WARN, false, false));
      classesDefinition.addClass(new AcClass(drawing, "EXACXREFPANELOBJECT", "ExAcXREFPanelObject", "EXAC_ESW",
              CapabilityFlags.ERASE_NO_PROXY_WARN, false, false));
      classesDefinition.addClass(new AcClass(drawing, "NPOCOLLECTION", "AcDbImpNonPersistentObjectsCollection", APPLICATION_ACAD_NEW,
              CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN, false, false));
      classesDefinition.addClass(new AcClass(drawing, "LAYER_INDEX", "AcDbIndex", APPLICATION_ACAD_NEW,
              CapabilityFlags.NONE, false, false));
      classesDefinition.addClass(new AcClass(drawing, "SPATIAL_INDEX", "AcDbSpatialIndex", APPLICATION_ACAD_NEW,
              CapabilityFlags.NONE, false, false));
      classesDefinition.addClass(new AcClass(drawing, "IDBUFFER", "AcDbIdBuffer", APPLICATION_ACAD_NEW,
              CapabilityFlags.NONE, false, false));
      classesDefinition.addClass(new AcClass(drawing, "ACDBSECTIONVIEWSTYLE", "AcDbSectionViewStyle", APPLICATION_ACAD_NEW,
              CapabilityFlags.ERASE_NO_PROXY_WARN, false, false));
      classesDefinition.addClass(new AcClass(drawing, "ACDBDETAILVIEWSTYLE", "AcDbDetailViewStyle", APPLICATION_ACAD_NEW,
              CapabilityFlags.ERASE_NO_PROXY_WARN, false, false));
    } else if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
      classesDefinition.addClass(new AcClass(drawing, "ACDBDICTIONARYWDFLT", "AcDbDictionaryWithDefault", APPLICATION_ACAD_NEW,
              CapabilityFlags.NONE, false, false));
      classesDefinition.addClass(new AcClass(drawing, "ACDBPLACEHOLDER", "AcDbPlaceHolder", APPLICATION_ACAD_NEW,
              AcPlaceHolder.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "LAYOUT", "AcDbLayout", APPLICATION_ACAD_NEW,
              AcLayout.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "DICTIONARYVAR", "AcDbDictionaryVar", APPLICATION_ACAD_NEW,
              AcDictionaryVariable.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "TABLESTYLE", "AcDbTableStyle", APPLICATION_ACAD_NEW,
              CapabilityFlags.FLAGS_4095, false, false));
      classesDefinition.addClass(new AcClass(drawing, "MATERIAL", "AcDbMaterial", APPLICATION_ACAD_NEW,
              AcMaterial.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "VISUALSTYLE", "AcDbVisualStyle", APPLICATION_ACAD_NEW,
              AcVisualStyle.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "SCALE", "AcDbScale", APPLICATION_ACAD_NEW,
              AcScale.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "MLEADERSTYLE", "AcDbMLeaderStyle", "ACDB_MLEADERSTYLE_CLASS",
              AcMLeaderStyle.CAPABILITY_FLAGS, false, false));
      classesDefinition.addClass(new AcClass(drawing, "CELLSTYLEMAP", "AcDbCellStyleMap", APPLICATION_ACAD_NEW,
              CapabilityFlags.CLONE_NO_PROXY_WARN, false, false));
    } else if (version.isSameOrNewer(AcVersion.VERSION_ACAD_R14)) {
      classesDefinition.addClass(new AcClass(drawing, "LWPOLYLINE", "AcDbPolyline", APPLICATION_ACAD_OLD,
              CapabilityFlags.NONE, false, true));
      classesDefinition.addClass(new AcClass(drawing, "IMAGEDEF", "AcDbRasterImageDef", APPLICATION_IMAGE,
              CapabilityFlags.NONE, false, false));
      classesDefinition.addClass(new AcClass(drawing, "HATCH", "AcDbHatch", APPLICATION_ACAD_SEDONA,
              CapabilityFlags.NONE, false, true));
    } else if (version.equals(AcVersion.VERSION_ACAD_R13)) {
      // In the R13 section every default entry carries R13_FORMAT_PROXY, unlike the R14 entries.
      classesDefinition.addClass(new AcClass(drawing, "LWPOLYLINE", "AcDbPolyline", APPLICATION_ACAD_OLD,
              CapabilityFlags.R13_FORMAT_PROXY, false, true));
      classesDefinition.addClass(new AcClass(drawing, "IMAGEDEF", "AcDbRasterImageDef", APPLICATION_ACAD_OLD,
              CapabilityFlags.R13_FORMAT_PROXY, false, false));
      classesDefinition.addClass(new AcClass(drawing, "HATCH", "AcDbHatch", APPLICATION_ACAD_SEDONA,
              CapabilityFlags.R13_FORMAT_PROXY, false, true));
    }
    return classesDefinition;
  }

  AcClasses(@NotNull final Drawing drawing) {
    super(drawing, SECTION_NAME);
  }

  @Override
  public int size() {
    return classes.size();
  }

  @Override
  @NotNull public Iterator<AcClass> iterator() {
    return classes.iterator();
  }

  /**
   * Adds a new class.
   *
   * @param aClass the new class
   */
  public void addClass(@NotNull final AcClass aClass) {
    classes.add(aClass);
  }

  /**
   * Removes a class.
   *
   * @param aClass the class to be removed
   * @return {@code true} if the class was removed from this object; {@code false} if the class was not present.
   */
  public boolean removeClass(@NotNull final AcClass aClass) {
    return classes.remove(aClass);
  }

  /**
   * Removes the class with the given DXF name.
   *
   * @param dxfName the DXF name of the class
   * @return {@code true} if the class was removed from this object; {@code false} if the class was not present.
   */
  public boolean removeClass(@NotNull final String dxfName) {
    // Only the first class with this name is removed.
    final AcClass clazz = getClass(dxfName);
    return clazz != null && removeClass(clazz);
  }

  /**
   * Returns a class with a given name, if present.
   *
   * @param dxfName the DXF class name
   * @return the class with the specified name; {@code null} if there's no class with the name specified.
   */
  @Nullable public AcClass getClass(@NotNull final String dxfName) {
    // This is a linear search that returns the first match. A later class with the same DXF name
    // is never found here.
    for (AcClass aClass : classes) {
      if (dxfName.equals(aClass.getClassDxfRecordName())) {
        return aClass;
      }
    }
    return null;
  }

  /**
   * Returns a class with a given ID, if present.
   * <p/>
   * An ID is used to identify application specific objects and entities.
   * The ID of 500 always represents the first application specific class,
   * the ID of 501 represents the second and so on.
   * (See also {@link #FREE_CLASS_ID_OFFSET}.)
   *
   * @param id the class ID
   * @return the class with the ID specified; {@code null} if there's no class with the ID specified.
   */
  @Nullable public AcClass getClass(final int id) {
    // Maps a class ID to a list position. FREE_CLASS_ID_OFFSET is 0x01f4, which is 500, so ID 500
    // gives index 0 and ID 502 gives index 2. IDs below 500 or past the last class give null. On a
    // LinkedList, get(i) walks i nodes.
    final int i = id - FREE_CLASS_ID_OFFSET;
    return i >= 0 && i < classes.size() ? classes.get(i) : null;
  }

  @Override
  void read(@NotNull final DxfGroupAccess access) throws AcException {
    access.readClasses(this);
  }

  @NotNull
  @Override
  AcSection createBasicClone(@NotNull Drawing targetDrawing, @NotNull CloneContext cloneContext) {
    return new AcClasses(targetDrawing);
  }

  @Override
  void deepCopyFrom(@NotNull AcSection sourceSection, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(sourceSection, cloneContext);
    // Classes are cloned in source order, so IDs stay the same in the target drawing. getClone
    // does not carry over instance counts, so the clones start with fresh counters.
    for (AcClass clazz : ((AcClasses)sourceSection).classes) {
      this.addClass(clazz.getClone(cloneContext.getTargetDrawing()));
    }
  }

  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    // this "section" is always written
    for (AcClass aClass : classes) {
      aClass.prepareWrite(preparator);
    }
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // Preamble, entries and ENDSEC must be written in this order to form one section.
    writePreamble(writer);
    for (AcClass aClass : classes) {
      aClass.write(writer);
    }
    writeEndsec(writer);
  }

  /**
   * Classes are matched by the object's DXF record name, and the first match wins. A new entry is
   * appended, so it takes the next free ID. Its "was a proxy" flag is always false.
   */
  void registerClassOf(@NotNull final AcFileObject object, @NotNull final AcVersion version) {
    if (object.needsClassRegister(version)) {
      final String dxfRecordName = object.getDxfRecordName();
      AcClass aClass = getClass(dxfRecordName);
      if (aClass == null) {
        final String cppName = object.getMainAutocadClassName();
        final String appName = object.getApplicationName(version);
        // Without a C++ class name no entry is created, and the object is not counted at all.
        if (cppName != null) {
          aClass = new AcClass(getDrawing(),
                  dxfRecordName,
                  cppName,
                  appName,
                  object.getCapabilityFlags(),
                  false,
                  object.isAnEntity());
          addClass(aClass);
        }
      }
      if (aClass != null) {
        // we have an entry, so update the counter
        if (version.isSameOrNewer(AcClass.COUNTER_VERSION)) {
          aClass.advanceCounter();
        }
      }
    }
  }

  @SuppressWarnings({"ConstantConditions"})
  void unregisterClassOf(@NotNull final AcFileObject object, @NotNull final AcVersion version) {
    if (object.needsClassRegister(version)) {
      final String dxfRecordName = object.getDxfRecordName();
      if (dxfRecordName != null) {
        final AcClass aClass = getClass(dxfRecordName);
        if (aClass != null) {
          // we found an entry, so update the counter
          if (version.isSameOrNewer(AcClass.COUNTER_VERSION)) {
            aClass.decreaseCounter();
          }
        }
      }
    }
  }

  /**
   * Returns the appropriate AutoCAD application name for the specified version.
   *
   * @param version the version
   * @return the appropriate AutoCAD application name
   */
  public static String getAcadApplicationName(@NotNull final AcVersion version) {
    // The receiver is the fixed version, not the argument. The first test therefore means "version
    // is R14 or older", and the second means "version is 2000 or older". Anything newer gets
    // APPLICATION_ACAD_NEW.
    if (AcVersion.VERSION_ACAD_R14.isSameOrNewer(version)) {
      return APPLICATION_ACAD_OLD;
    }
    if (AcVersion.VERSION_ACAD_2000.isSameOrNewer(version)) {
      return APPLICATION_ACAD_2000;
    }
    return APPLICATION_ACAD_NEW;
  }
}
