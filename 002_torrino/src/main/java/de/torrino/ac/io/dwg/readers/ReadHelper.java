package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcAcisBasedEntity;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcPlaceHolder;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.LineTypeUser;
import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.LookupFlags;
import de.torrino.ac.db.MissingSeverity;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.db.TextStyleUser;
import de.torrino.ac.db.eed.ExtendedDataEntryList;
import de.torrino.ac.db.eed.ExtendedEntityDataEntryList;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.ExtraClassInfo;
import de.torrino.ac.io.dwg.ExtraLocationInfo;
import de.torrino.ac.io.dwg.ExtraTypeInfo;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.Procedure1;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Shared methods for reading DWG objects and registering handle resolvers.
 */
public final class ReadHelper
{   // Static constants /////////////////////////////////////////////////////////////////
  /**
   * The maximum severity of {@link MissingSeverity} up to which
   * some error in parsing a DWG object is ignored.
   */
  private static final MissingSeverity MAX_IGNORE_MISSING
    = Utility.getEnumParameter("dwg.ignore.severity", MissingSeverity.Venial);


  /**
   * The minimum fixed object type for which the reader is also registered by class name.
   */
  private static final int MIN_REGISTERED_OBJECT_TYPE = 74;

  // Object readers ////////////////////////////////////////////////////////////////////////
  /**
   * A list of all known object readers.
   */
  private static final Indexable<DwgFileObjectReader> OBJECT_READERS;

  /**
   * Object reader map by fixed object type; filled in the static initializer.
   */
  private static final Map<Integer, DwgFileObjectReader> FIX_OBJECT_READERS = new HashMap<>();

  /**
   * Object reader map by class name; filled in the static initializer.
   */
  private static final Map<String, DwgFileObjectReader> VAR_OBJECT_READERS = new HashMap<>();

  static {
    final DwgFileObjectReader[] oldObjectReaders = {
      new DwgTextReader(),
      new DwgAttribReader(),
      new DwgAttDefReader(),
      new DwgBlockReader(),
      new DwgEndBlockReader(),
      new DwgSeqEndReader(),
      new DwgInsertReader(),
      new DwgMInsertReader(),
      new DwgPolyline2DVertexReader(),
      new DwgPolyline3DVertexReader(),
      new DwgPolyMeshVertexReader(),
      new DwgPolyFaceMeshVertexReader(),
      new DwgPolyFaceMeshFaceReader(),
      new DwgPolyline2DReader(),
      new DwgPolyline3DReader(),
      new DwgArcReader(),
      new DwgCircleReader(),
      new DwgLineReader(),
      new DwgOrdinateDimensionReader(),
      new DwgLinearDimensionReader(),
      new DwgAlignedDimensionReader(),
      new DwgAngular3PointDimensionReader(),
      new Dwg2LineAngularDimensionReader(),
      new DwgRadiusDimensionReader(),
      new DwgDiameterDimensionReader(),
      new DwgPointReader(),
      new Dwg3dFaceReader(),
      new DwgPolyFaceMeshReader(),
      new DwgPolyMeshReader(),
      new DwgSolidReader(),
      new DwgTraceReader(),
      new DwgShapeReader(),
      new DwgViewportReader(),
      new DwgEllipseReader(),
      new DwgSplineReader(),
      new DwgRegionReader(),
      new Dwg3dSolidReader(),
      new DwgBodyReader(),
      new DwgRayReader(),
      new DwgXLineReader(),
      new DwgDictionaryReader(),
      new DwgOleFrameReader(),
      new DwgMTextReader(),
      new DwgLeaderReader(),
      new DwgToleranceReader(),
      new DwgMLineReader(),
      new DwgBlockRecordControlReader(),
      new DwgBlockRecordEntryReader(),
      new DwgLayerTableControlReader(),
      new DwgLayerEntryReader(),
      new DwgTextStyleControlReader(),
      new DwgTextStyleEntryReader(),
      new DwgLineTypeTableControlReader(),
      new DwgLineTypeEntryReader(),
      new DwgViewTableControlReader(),
      new DwgViewEntryReader(),
      new DwgUcsTableControlReader(),
      new DwgUcsEntryReader(),
      new DwgVPortTableControlReader(),
      new DwgVPortEntryReader(),
      new DwgApplicationIdTableControlReader(),
      new DwgApplicationIdEntryReader(),
      new DwgDimStyleControlReader(),
      new DwgDimStyleEntryReader(),
      new DwgViewportTableControlReader(),
      new DwgViewportEntryReader(),
      new DwgGroupReader(),
      new DwgMLineStyleReader(),
      new DwgOle2FrameReader(),
      new DwgLongTransactionReader(),
      new DwgLwPolylineReader(),
      new DwgHatchReader(),
      new DwgXRecordReader(),
      new DwgPlaceHolderReader(),
      new DwgVbaProjectReader(),
      new DwgLayoutReader(),
      new DwgProxyEntityReader(),
      new DwgProxyObjectReader(),
      new DwgDictionaryWithDefaultReader(),
      new DwgAcadTableReader(),
      new DwgDbColorReader(),
      new DwgDetailViewStyleReader(),
      new DwgCellStyleMapReader(),
      new DwgDataTableReader(),
      new DwgDictionaryVarReader(),
      new DwgDimAssocReader(),
      new DwgExtrudedSurfaceReader(),
      new DwgFieldReader(),
      new DwgFieldListReader(),
      new DwgHelixReader(),
      new DwgIdBlockReferenceReader(),
      new DwgIdBufferReader(),
      new DwgImageReader(),
      new DwgImageDefReader(),
      new DwgImageDefReactorReader(),
      new DwgMaterialReader(),
      new DwgMeshReader(),
      new DwgMLeaderStyleReader(),
      new DwgMLeaderReader(),
      new DwgPlotSettingsReader(),
      new DwgRasterVariablesReader(),
      new DwgRevolvedSurfaceReader(),
      new DwgScaleReader(),
      new DwgSortEntsTableReader(),
      new DwgSpatialIndexReader(),
      new DwgSpatialFilterReader(),
      new DwgSunReader(),
      new DwgSurfaceReader(),
      new DwgSweptSurfaceReader(),
      new DwgTableContentReader(),
      new DwgTableGeometryReader(),
      new DwgTableStyleReader(),
      new DwgVisualStyleReader(),
      new DwgWipeoutReader(),
      new DwgWipeoutVariablesReader(),
      new DwgSectionObjectReader(),
      new DwgSectionManagerReader(),
      new DwgSectionSettingsReader(),
      new DwgSectionViewStyleReader(),
      new DwgLightReader(),
      new DwgDynamicBlockPurgePreventerReader(),
      new DwgEvalGraphReader(),
      new DwgBlockAlignmentGripReader(),
      new DwgBlockAlignmentParameterReader(),
      new DwgBlockArrayActionReader(),
      new DwgBlockBasepointParameterReader(),
      new DwgBlockFlipActionReader(),
      new DwgBlockFlipGripReader(),
      new DwgBlockFlipParameterReader(),
      new DwgBlockGripExprReader(),
      new DwgBlockHorizontalConstraintParameterReader(),
      new DwgBlockLinearGripReader(),
      new DwgBlockLinearParameterReader(),
      new DwgBlockLookupActionReader(),
      new DwgBlockLookupGripReader(),
      new DwgBlockLookupParameterReader(),
      new DwgBlockMoveActionReader(),
      new DwgBlockPointParameterReader(),
      new DwgBlockPolarGripReader(),
      new DwgBlockPolarParameterReader(),
      new DwgBlockPolarStretchActionReader(),
      new DwgBlockPropertiesTableReader(),
      new DwgBlockPropertiesTableGripReader(),
      new DwgBlockRadialConstraintParameterReader(),
      new DwgBlockRepresentationDataReader(),
      new DwgBlockRotateActionReader(),
      new DwgBlockRotationGripReader(),
      new DwgBlockRotationParameterReader(),
      new DwgBlockScaleActionReader(),
      new DwgBlockStretchActionReader(),
      new DwgBlockUserParameterReader(),
      new DwgBlockVerticalConstraintParameterReader(),
      new DwgBlockVisibilityParameterReader(),
      new DwgBlockVisibilityGripReader(),
      new DwgBlockXYGripReader(),
      new DwgBlockReferenceContextDataReader(),
      new DwgFcfContextDataReader(),
      new DwgHatchScaleContextDataReader(),
      new DwgHatchViewContextDataReader(),
      new DwgLeaderContextDataReader(),
      new DwgMLeaderContextDataReader(),
      DwgMTextContextDataReader.READER_INSTANCE,
      new DwgMTextAttributeContextDataReader(),
      new DwgTextContextDataReader(),
      new DwgAlignedDimensionContextDataReader(),
      new DwgAngularDimensionContextDataReader(),
      new DwgDiametricDimensionContextDataReader(),
      new DwgOrdinateDimensionContextDataReader(),
      new DwgRadialDimensionContextDataReader(),
    };
    final Indexable<DwgFileObjectReader> baseReaders;

    // OBJECT_READERS has to be assigned in both branches before the map setup below iterates it.
    if (AcAcisBasedEntity.EARLY_SUPPORT) {
      /*
       * (Prototypical) acis-based reader, appended at the end
       */
      final DwgLoftedSurfaceReader testReader = new DwgLoftedSurfaceReader();
      baseReaders = Indexable.viewArray(oldObjectReaders);
      OBJECT_READERS = new Indexable.Base<DwgFileObjectReader>() {
        @Override
        public DwgFileObjectReader get(int index) {
          // The extra reader sits at index baseReaders.size(), one past the array, so size() must
          // report one more than the array holds.
          return index == baseReaders.size() ? testReader : baseReaders.get(index);
        }

        @Override
        public int size() {
          return baseReaders.size() + 1;
        }
      };
    }
    else {
      baseReaders = Indexable .viewArray(oldObjectReaders);
      OBJECT_READERS = baseReaders;
    }

  // Setup the maps
    final boolean doCheck = Utility.getBooleanParameter("dwg.setup.check", false);
    for (DwgFileObjectReader reader: OBJECT_READERS) {
      final Integer dwgObjectType = reader.getDwgObjectType();
      final boolean include;

      // Dwg object type
      if (dwgObjectType == null) {
        include = true;
      }
      else {
        // Duplicate keys are reported only when "dwg.setup.check" is set. Otherwise a later reader
        // in OBJECT_READERS silently replaces an earlier one with the same key, so list order
        // decides which reader wins.
        if (doCheck && FIX_OBJECT_READERS.containsKey(dwgObjectType)) {
          throw new AcInternalException(String.format(
            "Setup failure for FIX_OBJECT_READERS: duplicate key %s for both %s and %s!",
            dwgObjectType,
            reader.getClass().getTypeName(),
            FIX_OBJECT_READERS.get(dwgObjectType).getClass().getTypeName()));
        }
        FIX_OBJECT_READERS.put(dwgObjectType, reader);
        // Only readers with a fixed type of 74 or more are also put into the class-name map. Lower
        // fixed types are found only through FIX_OBJECT_READERS, and readers without a fixed type
        // only through VAR_OBJECT_READERS.
        include = dwgObjectType >= MIN_REGISTERED_OBJECT_TYPE;
      }

      if (include) {
        final String acClass = reader.getAcClass();
        // The same rule applies to class names: without the check, the last reader listed for a
        // class name is the one kept.
        if (doCheck && VAR_OBJECT_READERS.containsKey(acClass)) {
          throw new AcInternalException(String.format(
            "Setup failure for VAR_OBJECT_READERS: duplicate key %s for both %s and %s!",
            acClass,
            reader.getClass().getTypeName(),
            VAR_OBJECT_READERS.get(acClass).getClass().getTypeName()));
        }
        VAR_OBJECT_READERS.put(acClass, reader);
      }
    }
  }

  private ReadHelper() {
  }


  // Object record reading ////////////////////////////////////////////////////////
  /**
   * Object types below this value are fixed types, object types from this value on refer to classes.
   */
  private static final int MAGIC_OBJECT_TYPE_BORDER = 0x01f4;

  /**
   * Reads an object at the given stream position.
   * Objects with highest priority are read immediately, all others are collected for later reading.
   *
   * @param reader the reader for the object data
   * @param bytePosition the byte position of the begin of the object
   * @param allObjects the backing store of the objects to be read
   * @param progress a progress monitor hint
   * @throws IOException if reading the object failed
   */
  public static void readObject(@NotNull DwgReader reader,
      long bytePosition,
      @NotNull Collection<OrderedPair<DwgFileObjectReader,ObjectInfo>> allObjects,
      @NotNull DwgReader.ProgressHelper progress)
  throws IOException
  {
    DwgFilePosition position = DwgFilePosition.fromBytes(bytePosition);

    reader.setPosition(position);
    // Order matters. First the size, then, from R2010 on, a second modular value kept as crc0, and
    // only then the object type. initPosition marks the spot after these values and before the
    // type.
    final long size = reader.readModularShorts();
    final int crc0;
    if (reader.isR2010AndNewer()) {
      crc0 = reader.readModularChars(false);
    }
    else {
      crc0 = 0;
    }
    final DwgFilePosition initPosition = reader.getPosition();
    final short objType = reader.readObjectType();

    DwgFileObjectReader objReader = getObjectReader(reader, objType);

    if (objReader != null) {
      final ObjectInfo info = new ObjectInfo(objType, position, initPosition,
                                       reader.getPosition(),
                                       size, crc0);
      // Objects of highest priority are read right away. All others are queued in allObjects and
      // read later, so their handles can refer to objects that were read early.
      if (objReader.getPriority() == ObjectReadPriority.Highest) {
        readObject(reader, objReader, info);
        progress.advance();
      }
      else {
        allObjects.add(OrderedPair.create(objReader, info));
      }
    }
    else {
      // The progress monitor also advances for objects that have no reader, so the total count
      // still adds up.
      progress.advance();
    }
  }

  /**
   * Read one object-datum with the given object reader.
   *
   * @param reader the reader for the object data
   * @param objReader the object reader feed
   * @param info the object info
   * @throws IOException if reading the object failed
   */
  public static void readObject(
      @NotNull DwgReader reader,
      @NotNull DwgFileObjectReader objReader,
      @NotNull ObjectInfo info)
  throws IOException
  {
    if (reader.isLogging()) {
      reader.log(String.format("<OBJECT %s (%s)>",
                               objReader.getDxfObjectType(),
                               Types.notNull(objReader.getDwgObjectType(), "<NOTYPE>")));
      reader.dumpDataBits(
        info.initPosition,
        (int) (info.startPosition.getBitPosition() - info.initPosition.getBitPosition()));
    }
    info.setupStreams(reader);
    try {
      objReader.read(reader, info);
    }
    catch (Throwable e) {
      final AcFileObject object = info.getObject();
      // A failure is dropped only if the object was created before the error and its severity is
      // no worse than MAX_IGNORE_MISSING. The default is Venial and can be changed with
      // "dwg.ignore.severity".
      if (object != null && object.getMissingSeverity().compareTo(MAX_IGNORE_MISSING) <= 0) {
        /*
         * Don't fail for ignored severity
         */
        reader.showSkippedObjectWarning(object, e);
        return;
      }
      /*
       * Check for Error-Handler capability
       */
      final ReadErrorHandler readErrorHandler = reader.getReadErrorHandler();
      if (readErrorHandler != null) {
        final DwgFilePosition init = info.initPosition;
        final DwgFilePosition end = info.getObjectEndPosition();
        // The raw bytes are handed on only when the object has a positive extent and an object
        // exists to describe them.
        if (end.compareTo(init) > 0 && object != null) {
          /*
           * Grab object data first
           */
          final byte[] data = new byte[(int) ((end.getBitPosition() - init.getBitPosition() + 7) / 8)];
          try {
            reader.setPosition(init);
            reader.readBytes(data);
            final List extraInfos = new ArrayList<>(4);
            extraInfos.add(new ExtraTypeInfo(object.getObjectType()));
            extraInfos.add(new ExtraLocationInfo("AcDb:AcDbObjects"));
            extraInfos.add(new ExtraClassInfo(info.objectType, objReader.getAcClass()));
            // The string stream exists only in R2007 and newer files, so extra string information
            // is gathered only for those.
            if (object.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
              ExtraStringStreamInfo.extractTo(extraInfos, reader, info);
            }
            // If the handler accepts the error, reading goes on with the next object. If it
            // declines, or if collecting the data fails, the original exception is thrown.
            if (readErrorHandler.handleReadError(
                  new ReadErrorHandler.ErrorInfo(
                    e,
                    FileFormat.Dwg,
                    reader.getVersionShortcut(),
                    object.getMissingSeverity(),
                    object.getPrivacyLeakFlagsDwg(),
                    object,
                    data,
                    extraInfos)))
              return;
          }
          catch (Throwable e2) {
            // An error while collecting the data only gets logged, so it never hides the original
            // failure that is rethrown below.
            Debug.error(e2);
          }
        }
      }
      // The original Throwable is rethrown unchanged, including Errors.
      throw e;
    }
    reader.log("<OBJECT/>");
  }

  /**
   * Determine the object reader for a particular object type.
   *
   * @param reader the reader feed, used to look up classes for variable object types
   * @param objType the object type
   * @return the object reader instance for {@code objType} and {@code reader}, or {@code null} if there is none
   */
  @Nullable
  private static DwgFileObjectReader getObjectReader(@NotNull DwgReader reader, short objType) {
    // VAR_OBJECT_READERS <=> CLASS-Section

    if (objType < MAGIC_OBJECT_TYPE_BORDER) {
      final DwgFileObjectReader result = FIX_OBJECT_READERS.get((int) objType);
      if (result == null)
        Debug.warn("No reader for fix object type %0!", objType);
      return result;
    }

    final AcClass acClass = reader.getAcClassFor(objType);
    if (acClass == null) {
      Debug.error("No class for var object type %0!", objType);
      return null;
    }
    // Variable readers are keyed by the C++ class name, which is the value each reader returns
    // from getAcClass().
    DwgFileObjectReader result = VAR_OBJECT_READERS.get(acClass.getCppClassName());

    if (result == null) {
      // Unknown entities still get a generic reader, so their common entity data is read. Unknown
      // non-entity objects yield null and are skipped by the caller.
      if (acClass.isAnEntity()) {
        Debug.warn("Partially reading unknown entity of type %0 (%1)!",
                   acClass.getClassDxfRecordName(),
                   acClass.getCppClassName());
        result = new DwgUnknownEntityReader(acClass);
      }
      else {
        Debug.warn("No reader for var object class %0 (%1)!",
                   acClass.getCppClassName(),
                   objType);
        reader.getDrawing().warnUnknownObject(acClass.getClassDxfRecordName());
      }
    }

    return result;
  }

  /**
   * Obtain the reader for a particular object of variable type.
   * @param acClass the Autocad class
   * @return the object reader instance for {@code acClass}. <tt>null</tt> if not found.
   */
  @Nullable
  public static DwgFileObjectReader getVariableObjectReader(@NotNull String acClass) {
    return VAR_OBJECT_READERS.get(acClass);
  }


  // Read handle methods /////////////////////////////////////////////////////////////////


  /**
   * Read the object size in bits and set up the data, string and handle streams.
   *
   * @param reader the reader feed
   * @param info the object info holder
   *
   * @return The size of the object in bits
   *
   * @throws IOException if an IO error occured
   */
  private static int readObjectSizeInBitsAndSetupStreams(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException
  {
    // The size is a bit count measured from startPosition, and it covers only the main data part.
    // Handle data follows it.
    final int osize = reader.readRawLong();
    info.setSizeInBits(osize);

    // Data stream
    final DwgFilePosition psData = info.startPosition;
    final DwgFilePosition psEndData = psData.withBitOffset(osize);

    // String stream
    if (reader.isR2007AndNewer()) {
      // From R2007 on, the string stream is split off the end of the data part, and the main data
      // ends at the position the string stream setup reports.
      info.setEndDataPosition(
        reader.setupStringStream(psData, osize).first);
    }
    else {
      reader.dumpDataBits(psData, osize);

      // Main stream ended at end-of-data
      info.setEndDataPosition(psEndData);
    }

    // Handle stream
    final long handleLenInBits = info.getCrcPosition().getBitPosition() - psEndData.getBitPosition();
      reader.setupHandleStream(
        psEndData,
        handleLenInBits);
    return osize;
  }

  /**
   * Read the handles that are common to all <tt>AcObject</tt>s:
   * <ul>
   * <li>Reactors collection
   * <li>Xdictionary handle
   * </ul>
   * These will be read from handle stream.
   *
   * @param reader the reader feed
   * @param accessor the object to be read
   * @return the flag read for R2013 and newer, {@code false} for older versions
   *
   * @throws IOException if an IO error occured
   */
  static boolean readCommonObjectHandles(@NotNull DwgReader reader, @NotNull ObjectAccessor accessor) throws IOException
  {
    final long acadObjectHandle = accessor.getHandleValue();
    int countReactors = reader.readBitLong();
    // The loop runs exactly countReactors times. A count of zero or less reads no reactor handle.
    while (--countReactors >= 0) {
      reader.readHandleAndAddResolver(acadObjectHandle, accessor::addSoftHandleToOwnerDict);
    }

    // Handle of the extension dictionary
    boolean readDictHandle = true;
    if (reader.isR2004AndNewer()) {
      // From R2004 on, a set bit means there is no extension dictionary, so no handle is stored
      // for it. Older versions always store the handle.
      readDictHandle = !reader.readBool();
    }
    if (readDictHandle) {
      reader.readHandleAndAddResolver(acadObjectHandle,
                                      h -> {
                                        // Resolvers run after all objects are read. A handle that
                                        // does not lead to a dictionary gives a warning and leaves
                                        // the extension dictionary unset.
                                        final AcDictionary dict = h.getObjectAs(AcDictionary.class);
                                        if (dict == null) {
                                          reader.showHandleReferenceWarning(h, "DICTIONARY");
                                        }
                                        else {
                                          accessor.setExtensionDictionary(dict);
                                        }
                                      });
    }

    // Additional flag (R2013+)
    if (reader.isR2013AndNewer()) {
      // This flag is stored by the caller as "has DS data" on the object info.
      return reader.readBool();
    }
    return false;
  }

  /**
   * Read the handles that are common to embedded <tt>AcObject</tt>s:
   * <ul>
   * <li>Reactors collection
   * <li>Xdictionary handle
   * </ul>
   * These will be read from handle stream.
   *
   * @param reader the reader feed
   * @param entity the object to be read into
   *
   * @throws IOException if an IO error occured
   */
  private static boolean readCommonEmbeddedEntityHandles(
      @NotNull DwgReader reader,
      @NotNull AcEntity<?> entity,
      long handleOfWhichObjectIsBeingRead) throws IOException
  {
    // Same layout as readCommonObjectHandles, but reactors are attached to the embedded entity as
    // persistent reactors instead of going to an owner dictionary.
    int countReactors = reader.readBitLong();
    while (--countReactors >= 0) {
      reader.readHandleAndAddResolver(
        handleOfWhichObjectIsBeingRead,
        h -> reader.addPersitentReactor(entity, h));
    }

    // Handle of the extension dictionary
    boolean readDictHandle = true;
    if (reader.isR2004AndNewer()) {
      readDictHandle = !reader.readBool();
    }
    if (readDictHandle) {
      reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                      h -> {
                                        final AcDictionary dict = h.getObjectAs(AcDictionary.class);
                                        if (dict == null) {
                                          reader.showHandleReferenceWarning(h, "DICTIONARY");
                                        }
                                        else {
                                          entity.setExtensionDictionary(dict);
                                        }
                                      });
    }

    // Additional flag (R2013+)
    if (reader.isR2013AndNewer()) {
      return reader.readBool();
    }
    return false;
  }

  /**
   * Read the handle for the <tt>AcDbObject</tt> subclass <tt>AcDbEntity</tt> subclass
   * LAYER member and register the resolver.
   *
   * @param reader the reader feed
   * @param entity the {@code AcDbEntity} subclass to be read into
   *
   * @throws IOException if an IO error occured
   */
  private static void readEntityLayer(@NotNull DwgReader reader, @NotNull EntityAccessor entity) throws IOException
  {
    reader.readHandleAndAddResolver(entity.getHandleValue(),
                                    h -> {
                                      final AcLayer layer = h.getObjectAs(AcLayer.class);
                                      if (layer == null) {
                                        reader.showHandleReferenceWarning(h, "LAYER");
                                      }
                                      else {
                                        entity.setLayer(layer);
                                      }
                                    });
  }

  /**
   * Read the handle for the <tt>AcObject</tt> subclass <tt>AcDbLinetypeTableRecord</tt> subclass
   * LTYPE member and register the resolver.
   * @param reader the reader feed
   * @param handleOfWhichObjectIsBeingRead
   *                the handle of the object to which {@code ltype} belongs
   * @param ltype the {@code AcDbEntity} subclass to be read into
   * @throws IOException if an IO error occurs
   */
  static void readLineType(@NotNull DwgReader reader,
                           long handleOfWhichObjectIsBeingRead,
                           @NotNull LineTypeUser ltype) throws IOException
  {
    reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                    h -> {
                                      final AcLineType lineType = h.getObjectAs(AcLineType.class);
                                      if (lineType == null) {
                                        reader.showHandleReferenceWarning(h, "LTYPE");
                                      }
                                      else {
                                        ltype.setLineType(lineType);
                                      }
                                    });
  }

  /**
   * Read the handle for the <tt>AcObject</tt> subclass <tt>AcDbTextStyleTableRecord</tt> subclass
   * STYLE member and register the resolver.
   * @param reader the reader feed
   * @param handleOfWhichObjectIsBeingRead
   *                the handle of the object to which {@code style} belongs
   * @param style the {@code AcDbEntity} subclass to be read into
   * @throws IOException if an IO error occurs
   */
  static void readTextStyle(@NotNull DwgReader reader,
                            long handleOfWhichObjectIsBeingRead,
                            @NotNull TextStyleUser style) throws IOException
  {
    reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                    h -> {
                                      final AcTextStyle ts = h.getObjectAs(AcTextStyle.class);
                                      if (ts == null) {
                                        // A handle that points to a placeholder is accepted
                                        // quietly and leaves the text style unset. Any other
                                        // non-style target gives a warning.
                                        if (!h.getObject().isPlaceHolder()) {
                                          reader.showHandleReferenceWarning(h, "STYLE");
                                        }
                                      }
                                      else {
                                        style.setTextStyle(ts);
                                      }
                                    });
  }


  /**
   * Common start for object or entity common  <tt>AcDbObject</tt> data.
   * @param reader the reader feed
   * @param handleBearer has the handle that is required for reading
   * @param info the <tt>ObjectInfo</tt> of the object being read
   * @return the handle value of the object being read
   * @throws IOException if an IO error occurred
   */
  private static long readCommonObjectDataStart(
      @NotNull DwgReader reader,
      @NotNull ObjectAccessor handleBearer,
      @NotNull ObjectInfo info)
  throws IOException
  {
    // Only R2000 to R2007 store the size in bits at this point, before the handle. R13/R14 store
    // it after the extended data (see the callers), and R2010+ do not read it here at all.
    if (reader.isR2000AndNewer() && !reader.isR2010AndNewer()) {
      readObjectSizeInBitsAndSetupStreams(reader, info);
    }
    final DwgHandle handle = reader.readHandleFromDataStream();
    // The handle value has to be set before anything else uses handleBearer.getHandleValue() as
    // the context for later handle reads.
    handleBearer.setHandleValue(handle.getValue());

    readExtendedData(reader, handleBearer);
    return handle.getValue();
  }

  private static void readExtendedData(@NotNull DwgReader reader,
                                       @NotNull ObjectAccessor bearer)
  throws IOException
  {
    // Extended data is a series of blocks, each starting with its byte size. A size of 0 ends the
    // series.
    short EEDsize = reader.readBitShort();
    if (EEDsize == 0) return;
    for (; EEDsize > 0; EEDsize = reader.readBitShort()) {
      final DwgHandle handle = reader.readHandleFromDataStream();

      // The end position is computed after the application handle has been read. For example, a
      // size of 12 ends the block 96 bits past the current position.
      final ExtendedDataEntryList eed = readExtendedDataEntries(
        reader,
        reader.getPosition().withBitOffset(8 * EEDsize));

      // Parsing returns null for an unknown entry code. In that case the whole block is dropped,
      // and no resolver is registered for its application.
      if (eed != null) {
        reader.addHandleResolver(
          handle.getValue(),
          handleObject -> {
            final AcAppId appid = handleObject.getObjectAs(AcAppId.class);
            if (appid == null) {
              reader.showHandleReferenceWarning(handleObject, "APPID");
            }
            else {
              // The application name is known only once the APPID handle is resolved, so the root
              // entry is built inside the resolver.
              bearer.setExtendedEntityData(new RootExtendedDataEntry(appid.getName(), eed.getSubEntries()));
            }
          });
      }
    }
  }

  private static ExtendedDataEntryList readExtendedDataEntries(@NotNull DwgReader reader, @NotNull DwgFilePosition endPos)
    throws IOException
  {
    final ExtendedDataEntryList root = new ExtendedEntityDataEntryList();
    ExtendedDataEntryList current = root;
    final Stack<ExtendedDataEntryList> stack = new Stack<>();

    while (reader.getPosition().compareTo(endPos) < 0) {
      final char code = reader.readRawChar();
      switch (code) {
        // Code 2 is followed by one byte. A 0 opens a nested list that is added to the enclosing
        // one, and any other value returns to the enclosing list.
        case 2:
          // control: 0 opens a nested list, anything else closes it
          if (reader.readRawChar() == 0x0) {
            stack.push(current);
            current = new ExtendedEntityDataEntryList();
            stack.peek().addSubEntry(current);
          }
          else {
            current = stack.pop();
          }
          break;
        case 0:
          String val = reader.readRawString();
          // Group codes are 1000 plus the entry code. For example, string code 0 becomes group
          // 1000.
          current.addSubEntry(
            new SimpleExtendedDataEntry(new DxfStringGroup((short) (1000 + code),
                                                           val)));
          break;
        case 3:
        case 5:
          long l = 0L;
          // The 8 bytes are combined with the most significant byte first. For example, bytes 00 …
          // 00 01 2C give 0x12C.
          for (int i = 0; i < 8; ++i) {
            l <<= 8;
            l |= reader.readRawChar();
          }
          current.addSubEntry(
            new SimpleExtendedDataEntry(new DxfStringGroup((short) (1000 + code),
                                                           AcHandle.toString(l))));
          break;
        case 10:
        case 11:
        case 12:
        case 13:
          IPoint3D p = reader.readRawPoint3D();
          // A point becomes three groups spaced 10 apart. For example, code 10 gives X in 1010, Y
          // in 1020 and Z in 1030.
          current.addSubEntry(
            new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code), p.getX())));
          current.addSubEntry(
            new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code + 10), p.getY())));
          current.addSubEntry(
            new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code + 20), p.getZ())));
          break;
        case 40:
        case 41:
        case 42:
          current.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup(
            (short) (1000 + code),
            reader.readRawDouble())));
          break;
        case 70:
          current.addSubEntry(new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070,
                                                                              reader.readRawShort())));
          break;
        case 71:
          current.addSubEntry(new SimpleExtendedDataEntry(new DxfInt32Group((short) 1071,
                                                                              reader.readRawLong())));
          break;
        case 4:
          // The chunk length is one byte, so binary chunks hold at most 255 bytes.
          int chunkDataSize = reader.readRawChar();
          byte[] bytes = new byte[chunkDataSize];
          reader.readBytes(bytes);
          current.addSubEntry(new SimpleExtendedDataEntry(new DxfByteArrayGroup((short) 1004, bytes)));
          break;
        default:
          Debug.error("Unknown EED code; %0", code);
          // Jumping to endPos skips the rest of the block, so reading goes on in step with the
          // next size value.
          reader.setPosition(endPos);
          return null;
      }
    }
    return root;
  }

  /**
   * Read the data common to all objects: handle, extended data, owner
   * and common object handles.
   * @param reader the reader feed
   * @param entity the object or entity that is read
   * @param info the <tt>ObjectInfo</tt> of the object being read
   * @throws IOException if an IO error occurred
   */
  static void readCommonObjectData(@NotNull DwgReader reader, @NotNull ObjectAccessor entity, @NotNull ObjectInfo info)
    throws IOException
  {
    // Main header (also entity)

    final long handleOfWhichObjectIsBeingRead
      = readCommonObjectDataStart(reader, entity, info);

    // R13/R14 store the object size after the handle and extended data, and it has to be read
    // before the owner handle, which comes from the handle stream.
    if (reader.isR13R14()) {
      readObjectSizeInBitsAndSetupStreams(reader, info);
    }

    // Owner handle
    reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                    entity::acceptOwner);

    // Only R2013+ read a real flag here. Older versions always store false.
    info.setHasDsData(readCommonObjectHandles(reader, entity));
  }

  /**
   * Read the common entity data.
   *
   * @param reader the reader feed
   * @param bearer the object to be read
   * @param info the <tt>ObjectInfo</tt> of the object being read
   *
   * @throws IOException if an IO error occured
   */
  static void readCommonEntityData(@NotNull DwgReader reader, @NotNull EntityAccessor bearer, @NotNull ObjectInfo info)
    throws IOException
  {
    readCommonObjectDataStart(reader, bearer, info);

    // The handle is taken from the bearer because readCommonObjectDataStart has just set it.
    final long handleOfWhichObjectIsBeingRead = bearer.getHandleValue();

    AcVersion version = reader.getAcadVersion();

    // Read in the proxy graphics data
    final boolean hasProxyGraphics = reader.readBool();
    if (hasProxyGraphics) {
      // R13 through R2007 store the proxy graphics length as an unsigned 32-bit value. Other
      // versions use a bit-coded 64-bit long, which is the only source of a negative value.
      final long imageDataLength
        = version.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2007)
            ?
              Primitives.unsigned(reader.readRawLong())
            :
              reader.readBitLongLong();

      if (imageDataLength < 0) {
        throw new InternalError(String.format(
          "Proxy Graphics much too large: %s bytes!",
          imageDataLength));
      }
      // The bytes left are measured up to the object end. A length beyond that, or beyond an int,
      // is skipped instead of being loaded into an array.
      final long remainingBytes
        = (info.getObjectEndPosition().getBitPosition() - reader.getPosition().getBitPosition()) / 8;
      if (imageDataLength > Integer.MAX_VALUE || imageDataLength > remainingBytes) {
        Debug.error("Proxy Graphics size too large: %0", imageDataLength);
        reader.skipBytes(imageDataLength);
      }
      else {
        final byte[] imageData = new byte[(int) imageDataLength];
        reader.readBytes(imageData);
        bearer.setProxyGraphics(imageData);
      }
    }

    final boolean r13r14 = reader.isR13R14();
    // R13/R14 entities store the object size after the proxy graphics.
    if (r13r14) {
      readObjectSizeInBitsAndSetupStreams(reader, info);
    }

    /*
     * Entity mode: owner handle, paper space or model space
     */
    final int es = reader.readBits(2);
    final long externalEntityHandle;

    // Entity mode 0 reads an owner block handle. Mode 1 means paper space and mode 2 means model
    // space, with no handle stored. The 2-bit value leaves only 3 as unsupported.
    switch (es) {
      case 0:
        externalEntityHandle = reader.readHandleAndAddResolver(
          handleOfWhichObjectIsBeingRead,
          h -> bearer.setConnector(new BlockEntityConnector(h)));
        break;
      case 1:
        // Paper space entities
        final AcHandle paperSpaceHandle = reader.getPaperSpaceHandle();
        bearer.setConnector(new BlockEntityConnector(paperSpaceHandle));
        externalEntityHandle = paperSpaceHandle.getValue();
        break;
      case 2:
        // Model space entities
        final AcHandle modelSpaceHandle = reader.getModelSpaceHandle();
        bearer.setConnector(new BlockEntityConnector(modelSpaceHandle));
        externalEntityHandle = modelSpaceHandle.getValue();
        break;
      default:
        throw new AcInternalException("Unsupported value for entity mode: " + es);
    }

    readCommonObjectHandles(reader, bearer);

    // R13/R14: layer handle and isByLayerLt flag
    if (r13r14) {
      // R13/R14 store the layer handle and the linetype handle here. The linetype handle is
      // present only when the "by layer linetype" bit is false.
      readEntityLayer(reader, bearer);
      if (!reader.readBool()) {
        readLineType(reader, handleOfWhichObjectIsBeingRead, bearer);
      }
    }
    // From R2004 on, no flag is read and the previous/next handles are never stored. The
    // short-circuit `||` is what keeps the flag read out of those versions.
    boolean hasSubentity = reader.isR2004AndNewer() || reader.readBool();
    if (hasSubentity) {
      reader.registerEntity(bearer, 
        Long.valueOf(externalEntityHandle));
    }
    else {
      // The two handles are read in file order, reactor handle first and previous handle second.
      // Swapping the reads would mix up the links.
      final long handleReactor = reader.readHandle(handleOfWhichObjectIsBeingRead).getValue();
      final long previousHandle = reader.readHandle(handleOfWhichObjectIsBeingRead).getValue();
      reader.registerEntity(bearer,
                            Long.valueOf(externalEntityHandle),
                            handleReactor, previousHandle);
    }

    // Read color
    final AcColor ac = reader.readEntityColor();
    bearer.setColor(ac);

    // A named colour also has a DBCOLOR handle. The resolved colour replaces the inline one but
    // keeps the inline transparency.
    if (ac.getColorName() != null) {
      reader.readHandleAndAddResolver(
        handleOfWhichObjectIsBeingRead,
        h -> {
          final AcDbColor bcolor = h.getObjectAs(AcDbColor.class);
          if (bcolor == null) {
            Debug.error("Not a DBCOLOR: %0", h.getObject());
          }
          else {
            bearer.setColor(bcolor.getColor().withTransparency(ac.getTransparency()));
          }
        });
    }

    bearer.setLineTypeScale(reader.readBitDouble());

    if (r13r14) {
      // Read invisible flag
      bearer.setInvisible((reader.readBitShort() & 0x01/*inv*/) != 0x00);
    }
    else {
      // Layer and linetype handling for R2000+
      readEntityLayer(reader, bearer);

      // Read 'bylayerlt' flag
      switch (reader.readBits(2)) {
        case 0:
          bearer.setLineType(reader.getDrawing().getByLayerLineType());
          break;
        case 1:
          bearer.setLineType(reader.getDrawing().getByBlockLineType());
          break;
        case 0x2:
          bearer.setLineType(reader.getDrawing().requireLineType("Continuous"));
          break;
        case 0x3:
          readLineType(reader, handleOfWhichObjectIsBeingRead, bearer);
          break;
      }

      // Read plotstyle flags
      switch (reader.readBits(2)) {
        // Only plot style mode 3 stores a handle. Other values read nothing more.
        case 3:
          reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                          bearer::setPlotStyleHandle);
      }

      // R2007+
      if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
        // Only material mode 3 stores a handle.
        switch (reader.readBits(2)) {
          case 3:
            reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                            h -> {
                                              final AcMaterial material = h.getObjectAs(AcMaterial.class);
                                              if (material == null) {
                                                reader.showHandleReferenceWarning(h, "MATERIAL");
                                              }
                                              else {
                                                bearer.setMaterial(material);
                                              }
                                            });
            break;
        }

        /* Shadow flags */
        reader.readRawChar();
      }

      // R2010+
      if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
        // From R2010 on, there are three optional handles, each behind a flag bit. They are read
        // only to keep the handle stream aligned, and their values are discarded.
        if (reader.readBool()) {
          reader.readHandle(handleOfWhichObjectIsBeingRead);
        }

        if (reader.readBool()) {
          reader.readHandle(handleOfWhichObjectIsBeingRead);
        }

        if (reader.readBool()) {
          reader.readHandle(handleOfWhichObjectIsBeingRead);
        }
      }

      // Read invisible flag
      bearer.setInvisible((reader.readBitShort() & 0x01/*inv*/) != 0x00);

      // Lineweight
      if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
          // This branch only runs for versions after R14, so this check always passes here.
          bearer.setLineWeightEnum(LineWeight.byIndex((short) reader.readRawChar()));
      }
    }
  }

  static void readCommonEmbeddedEntityData(@NotNull DwgReader reader, @NotNull AcEntity<?> entity, long handleOfWhichObjectIsBeingRead)
    throws IOException
  {
    // Embedded entities exist only in R2018 and newer, so the version checks below always take
    // their newer branch.
    assert reader.isR2018AndNewer();
    final AcVersion version = reader.getAcadVersion();

    /*
     * Entity mode: only mode 0 has an owner handle
     */
    final int es = reader.readBits(2);

    // Only mode 0 stores an owner handle. It is read to advance the stream, and embedded entities
    // are not connected to an owner.
    if (es == 0) {
      reader.readHandle(handleOfWhichObjectIsBeingRead);
    }

    readCommonEmbeddedEntityHandles(reader, entity, handleOfWhichObjectIsBeingRead);

    // Read color
    final AcColor ac = reader.readEntityColor();
    entity.setAcColor(ac);

    if (ac.getColorName() != null) {
      reader.readHandleAndAddResolver(
        handleOfWhichObjectIsBeingRead,
        h -> {
          final AcDbColor bcolor = h.getObjectAs(AcDbColor.class);
          if (bcolor == null) {
            Debug.error("Not a DBCOLOR: %0", h.getObject());
          }
          else {
            entity.setAcColor(bcolor.getColor().withTransparency(ac.getTransparency()));
          }
        });
    }

    entity.setLineTypeScale(reader.readBitDouble());

    // The layer, linetype, plot style and material readers expect an EntityAccessor, so the plain
    // entity is wrapped in one.
    final EntityAccessor factBearer = new EntityWrapperAccessor(reader, entity);

    // Layer
    readEntityLayer(reader, factBearer);

    // Read 'bylayerlt' flag
    switch (reader.readBits(2)) {
      case 0:
        entity.setLineType(reader.getDrawing().getByLayerLineType());
        break;
      case 1:
        entity.setLineType(reader.getDrawing().getByBlockLineType());
        break;
      case 0x2:
        entity.setLineType(reader.getDrawing().requireLineType("Continuous"));
        break;
      case 0x3:
        readLineType(reader, handleOfWhichObjectIsBeingRead, factBearer);
        break;
    }

    // Read plotstyle flags
    switch (reader.readBits(2)) {
      case 3:
        reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                        factBearer::setPlotStyleHandle);
    }

    // R2007+
    if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
      switch (reader.readBits(2)) {
        case 3:
          reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                          h -> {
                                            final AcMaterial material = h.getObjectAs(AcMaterial.class);
                                            if (material == null) {
                                              reader.showHandleReferenceWarning(h, "MATERIAL");
                                            }
                                            else {
                                              factBearer.setMaterial(material);
                                            }
                                          });
          break;
      }

      /* Shadow flags */
      reader.readRawChar();
    }

    // R2010+
    if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
      if (reader.readBool()) {
        reader.readHandle(handleOfWhichObjectIsBeingRead);
      }

      if (reader.readBool()) {
        reader.readHandle(handleOfWhichObjectIsBeingRead);
      }

      if (reader.readBool()) {
        reader.readHandle(handleOfWhichObjectIsBeingRead);
      }
    }

    // Read invisible flag
    factBearer.setInvisible((reader.readBitShort() & 0x01/*inv*/) != 0x00);

    // Lineweight
    if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
      factBearer.setLineWeightEnum(LineWeight.byIndex((short) reader.readRawChar()));
    }
  }

  /**
   * Read and register a handle resolver for setting a <tt>BlockEntityConnector</tt>.
   * @param handleOfWhichObjectIsBeingRead
   *         Context for handles
   * @param reader the <tt>DwgReader</tt> to read from
   * @param setter the <tt>Procedure</tt> that accepts the read <tt>AcBlock</tt>
   * @throws IOException
   *         if an IO error occured
   */
  public static void readHandleAndSetBlock(
      long handleOfWhichObjectIsBeingRead, 
      @NotNull DwgReader reader, 
      @NotNull Procedure1<AcBlock> setter)
  throws IOException
  {
    reader.readHandleAndAddResolver(handleOfWhichObjectIsBeingRead,
                                    h -> setBlockFromHandle(reader, h, setter));
  }

  /**
   * Read a start handle and an end handle and register them as sequence start/end.
   * @param handleOfWhichObjectIsBeingRead
   *         Context for handles
   * @param reader
   *         the <tt>DwgReader</tt> to read from
   * @throws IOException
   *         if an IO error occured
   */
  public static void readAndRegisterSequenceStartEnd(
      long handleOfWhichObjectIsBeingRead,
      @NotNull DwgReader reader)
  throws IOException
  {
    final DwgHandle start = reader.readHandle(handleOfWhichObjectIsBeingRead);
    final DwgHandle end = reader.readHandle(handleOfWhichObjectIsBeingRead);
    reader.registerSequenceStartEnd(handleOfWhichObjectIsBeingRead, start, end);
  }

  /**
   * Read a sequence of handles and register them as a sequence.
   * @param handleOfWhichObjectIsBeingRead
   *         Context for handles
   * @param reader
   *         the <tt>DwgReader</tt> to read from
   * @param count
   *         the count of handles to be read
   * @throws IOException
   *         if an IO error occured
   */
  public static void readAndRegisterSequence(
      long handleOfWhichObjectIsBeingRead,
      @NotNull DwgReader reader, 
      int count)
  throws IOException
  {
    // The count is only a capacity hint, and a negative value makes the ArrayList constructor
    // throw.
    final Collection<DwgHandle> handles = new ArrayList<>(count);
    for(int i = 0; i < count; ++i) {
      handles.add(reader.readHandle(handleOfWhichObjectIsBeingRead));
    }
    reader.registerSequence(handleOfWhichObjectIsBeingRead, handles);
  }

  /**
   * Set the <tt>AcBlock</tt> that is resolved for handle {@code h}.
   * Should be called as a <tt>Procedure1</tt> for a handle resolver.
   * @param reader the DWG feed that made {@code h}
   * @param h the handle that should resolve to the <tt>AcBlock</tt>.
   * @param setter The resolved <tt>AcBlock</tt> item is taken to this <tt>Procedure1</tt>.
   */
  public static void setBlockFromHandle(
      @NotNull DwgReader reader,
      @NotNull AcHandle h,
      @NotNull Procedure1<AcBlock> setter)
  {
    // A BLOCK is used directly. A placeholder is ignored. A BLOCK_RECORD is followed to its block,
    // and anything else is logged and ignored.
    AcBlock block = h.getObjectAs(AcBlock.class, LookupFlags.ALLOW_FAILURE);

    if (block == null) {
      // Place holders are silently ignored
      final AcPlaceHolder ph = h.getObjectAs(AcPlaceHolder.class, LookupFlags.ALLOW_FAILURE);
      if (ph != null) return;
      final AcBlockRecord record = h.getObjectAs(AcBlockRecord.class);
      if (record == null) {
        Debug.error("Handle %s does not refer to BLOCK or BLOCK_RECORD, but to %1", h, h.getObject());
        return;
      }
      block = record.getAssociatedBlock();
      // If the record's block is not yet linked, the setter is deferred until the block handle
      // itself resolves.
      if (block == null) {
        // Block not yet associated with the record,
        // so wait for the block handle to be resolved
        final long handle = reader.getBlockHandle(record);
        // A block handle of 0 means the record has no block, which cannot be waited for.
        if (handle == 0) {
          throw new AcInternalException(String.format("BLOCK_RECORD %s has no associated BLOCK!", record));
        }
        reader.addHandleResolver(handle, h2 -> {
          final AcBlock block2 = h2.getObjectAs(AcBlock.class);
          if (block2 == null) {
            throw new AcRuntimeException("warn!Handle", "BLOCK", h2.getObject());
          }
          setter.apply(block2);
        });
        return;
      }
    }
    setter.apply(block);
  }


  /**
   * Information about one supported object (class).
   */
  public static interface SupportedObjectInfo {
    /**
     * @return the name of the associated Autocad class for this object.
     */
    @NotNull
    String getAutocadClassName();

    /**
     * Obtain the DXF name of the object.
     * @return the DXF name of the object.
     */
    @NotNull
    String getDxfName();

    /**
     * Obtain (DWG) class index of the particular object.
     * @return the autocad class index. <tt>null</tt> for variable objects.
     */
    @Nullable
    Integer getAutocadClassIndex();

    /**
     * Obtain the naive class association for this object class.
     * @return the java class for this object class. <tt>null</tt> means undefined.
     * @see #getAssociatedJavaType()
     */
    @Nullable
    Class<?> getAssociatedJavaClass();

    /**
     * Obtain the extended (generic) class association for this object class.
     * @return the java class for this object class.
     */
    Type getAssociatedJavaType();
  }

  /**
   * Obtain information about all supported objects, sorted by Autocad class name.
   * @return the supported objects
   */
  @NotNull
  public static Indexable<SupportedObjectInfo> getSupportedObjects() {
    // The sort works on a copy, so OBJECT_READERS keeps its registration order, which decides map
    // precedence.
    ArrayList<DwgFileObjectReader> list = new ArrayList<>(OBJECT_READERS.asList());
    list.sort(Comparator.comparing(DwgFileObjectReader::getAcClass));
    return Indexable.viewList(list, r ->
      new SupportedObjectInfo() {
        @Override
        @NotNull
        public String getAutocadClassName() {
          return r.getAcClass();
        }

        @Override
        @NotNull
        public String getDxfName() {
          return r.getDxfObjectType();
        }

        @Override
        @Nullable
        public Integer getAutocadClassIndex() {
          // This is null for readers that are registered only by class name.
          return r.getDwgObjectType();
        }

        @Override
        public Class<?> getAssociatedJavaClass() {
          return r.getDecaffClass();
        }

        @Override
        public Type getAssociatedJavaType() {
          return r.getDecaffType();
        }
      });
  }
}
