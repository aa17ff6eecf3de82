package de.torrino.ac;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeBase;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcBlocks;
import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcClasses;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcConverter;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcDictionaryVariable;
import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcEntities;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcEvalGraph;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcObjectCollectionListener;
import de.torrino.ac.db.AcObjectSet;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcRasterVariables;
import de.torrino.ac.db.AcScale;
import de.torrino.ac.db.AcSection;
import de.torrino.ac.db.AcSectionManager;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTableStyle;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.AcThumbNailImage;
import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcVPort;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcView;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.ac.db.AcWipeoutVariables;
import de.torrino.ac.db.AcXRecord;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DbAcBridge;
import de.torrino.ac.db.DimensionStyleAccess;
import de.torrino.ac.db.EntityMover;
import de.torrino.ac.db.EntityTraits;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.FlatCloneContext;
import de.torrino.ac.db.KeywordMapping;
import de.torrino.ac.db.LazyCloneContext;
import de.torrino.ac.db.LineTypeDefinition;
import de.torrino.ac.db.NameClashResolver;
import de.torrino.ac.db.NamedCollection;
import de.torrino.ac.db.ObjectFactory;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.db.StandardNameClashResolver;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontFinder;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.fonts.ResolvedFont;
import de.torrino.ac.fonts.SubstitutedFont;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.ac.io.dwg.internal.DwgBridge;
import de.torrino.ac.io.dxf.DedicatedDxfFileInputStream;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.LongPair;
import de.torrino.generics.MatchSet;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.tuple.ITuple2;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.IReference;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.gimmicks.ProgressShower;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.concurrent.TaskLifeCycleListener;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileLocationInfo;
import de.torrino.util.io.FilePath;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;
import de.torrino.util.io.ZipLocationOpenerWrapper;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * This represents a loaded DXF drawing. Multiple drawings can be
 * loaded in one application.
 */
@SuppressWarnings("WeakerAccess")
public class Drawing extends AcReporter.CollectingAcReporterWrapper implements AcObjectCollectionListener<AcHandledObject<?>>, ImageLoadingFinishedListener, TaskLifeCycleListener
{
  public static final String RELEASE_DATE = ModuleVersion.getReleaseDate();

  private static final AcVPort[] EMPTY_VPORT_ARRAY = new AcVPort[0];
  public static final List<String> DXF_MIME_TYPES = Types.asList("drawing/dxf",
                                                                 "image/dxf",
                                                                 "application/autocad.dxf",
                                                                 "application/autocad_dxf",
                                                                 "application/dxf",
                                                                 "image/vnd.dxf",
                                                                 "text/dxf",
                                                                 "application/x-dxf",
                                                                 "image/x-dxf");
  public static final List<String> DWG_MIME_TYPES = Types.asList("drawing/dwg",
                                                                 "application/autocad.dwf",
                                                                 "application/x-autocad",
                                                                 "image/vnd.dwg",
                                                                 "image/dwg",
                                                                 "application/dwg",
                                                                 "application/acad",
                                                                 "application/x-acad",
                                                                 "application/x-dwg",
                                                                 "image/x-dwg",
                                                                 "application/autocad_dwg");

  /**
   * Static initializers run in textual order, so these bundles are registered before DUMMY below
   * is constructed.
   */
  static
  {
    I18n.addAppResourceBase("de.torrino.ac.AcResourceBundle");
    I18n.addAppResourceBase("de.torrino.ac.db.AcDrawingResourceBundle");
  }

  /**
   * Should items outside of any SECTION be skipped?
   * This can be a workaround for damaged DXF Files.
   */
  private static final boolean SKIP_OUT_OF_SECTION_ITEMS = Utility.getBooleanParameter("dxf.skipData.oos.items", false);

  /**
   * This is a dummy drawing for construction.
   * It is not for real editing.
   */
  static final Drawing DUMMY = createDefaultDrawing(true, true, null, DefaultAcSettings.WRITE_BACK_SETTINGS);

  /** Mapping function from handle to object */
  private static final Function1<AcHandledObject<?>, AcHandle> HANDLE_TO_OBJECT_MAPPER = AcHandle::getObject;

  public static final String I18N_ERR_OBJECT_ADDED_TWICE = "err!ObjectAddedTwice";
  public static final String I18N_ERR_OBJECT_DIFFERENT_DRAWINGS = "err!ObjectTwoDrawings";
  public static final String I18N_ERR_NO_DICTIONARY_VAR = "err!NoDictionaryVariables";
  public static final String KEY_SUMMARY_INFO = "AcDb:SummaryInfo";
  public static final String KEY_GERBER_REPAIR = "GerberRepair";
  public static final String I18N_ERR_UNSUPPORTED_FOR_VERSION = "err!UnsupportedForVersion";
  public static final String EXTENSION_DWG = ".dwg";
  public static final String EXTENSION_DXF = ".dxf";

  /**
   * Creates a default drawing of required version
   * @param r14     if <code>true</code>, AutoCAD Release 14 is the minimal version,
   *                otherwise AutoCAD Release 12 is assumed.
   * @param settings default settings
   * @return a newly created drawing
   */
  @NotNull
  public static Drawing createDefaultDrawing(boolean r14, boolean useHandles, @Nullable AcReporter reporter, @NotNull AcSettings settings)
  {
    // false selects Release 12.
    return createDefaultDrawing(r14 ? AcVersion.VERSION_ACAD_R14 : AcVersion.VERSION_ACAD_R12, useHandles, reporter, settings);
  }

  @NotNull
  public static Drawing createDefaultDrawing(@NotNull AcVersion version, boolean useHandles, @Nullable AcReporter reporter, @NotNull AcSettings settings)
  {
    return createDefaultDrawing(null, version, useHandles, reporter, settings);
  }

  @NotNull
  public static Drawing createDefaultDrawing(@Nullable Drawing root, @NotNull AcVersion version, boolean useHandles, @Nullable AcReporter reporter, @NotNull AcSettings settings)
  {
    // The EVERYTHING flags make the constructor refuse version 2013 or newer with an
    // IllegalArgumentException.
    return new Drawing(root, version, useHandles, reporter, settings, InitFlags.EVERYTHING);
  }

  @NotNull
  public static Drawing createDefaultDrawing(@NotNull AcVersion version, @NotNull AcSettings settings)
  {
    return createDefaultDrawing(version, true, null, settings);
  }

  @NotNull
  @SuppressWarnings("unused")
  public static Drawing createDefaultDrawing(@NotNull AcVersion version)
  {
    return createDefaultDrawing(version, DefaultAcSettings.DEFAULT_SETTINGS);
  }

  /**
   * Creates a new drawing meant for reading a DWG file
   * @param location The associated location
   * @param versionToUse the initial version to use for the header. It will likely be updated later
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @param root reference to the root document (if exists)
   * @return the new Drawing
   */
  @NotNull
  public static Drawing createForDwgReading(@Nullable Drawing root, @Nullable LocationInfo location, @NotNull AcVersion versionToUse, @Nullable AcReporter reporter, @NotNull AcSettings settings)
  {
    // Default classes, tables and blocks, as the DWG reader expects the space block records; the
    // reader fills the objects itself, and activation is left to it.
    return createForDwgReading(root, location, versionToUse, reporter, settings, InitFlags.TEST_SETUP);
  }

  @NotNull
  public static Drawing createForDwgReading(@Nullable Drawing root, @Nullable LocationInfo location, @NotNull AcVersion versionToUse, @Nullable AcReporter reporter, @NotNull AcSettings settings, @NotNull EnumBitMask<InitFlags> initFlags)
  {
    Drawing result = new Drawing(root, versionToUse, true, reporter, settings, initFlags);
    result.setLocation(location);
    // A standard resolver replaces the error resolver the constructor installs, so name clashes
    // while reading are resolved instead of failing.
    result.setNameClashResolver(new StandardNameClashResolver());
    return result;
  }

  /**
   * Creates a new drawing meant for test reading
   * @param root the root drawing (in case of an Xref)
   * @param versionToUse the initial version to use for the header. It will likely be updated later
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @param readFormat The file format to restrict this reading to;
   *                   can be set to {@link FileFormat#Unknown} to allow any format.
   * @return the new Drawing
   */
  @NotNull
  public static Drawing createForTestReading(@Nullable Drawing root, @NotNull AcVersion versionToUse, @Nullable AcReporter reporter, @NotNull AcSettings settings, @NotNull FileFormat readFormat)
  {
    return createForTestReading(root, versionToUse, reporter, settings, readFormat, InitFlags.TEST_SETUP);
  }

  /**
   * Creates a new drawing meant for test reading
   * @param root the root drawing (in case of an Xref)
   * @param versionToUse the initial version to use for the header. It will likely be updated later
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @param readFormat The file format to restrict this reading to;
   *                   can be set to {@link FileFormat#Unknown} to allow any format.
   * @param initFlags InitFlags - a bit mask to set flags for initialisation
   * @return the new Drawing
   */
  @NotNull
  public static Drawing createForTestReading(@Nullable Drawing root, @NotNull AcVersion versionToUse, @Nullable AcReporter reporter, @NotNull AcSettings settings, @NotNull FileFormat readFormat, @NotNull EnumBitMask<InitFlags> initFlags)
  {
    Drawing result = new Drawing(root, versionToUse, true, reporter, settings, initFlags, readFormat);
    // A dummy filename gives the drawing a non-null location.
    result.setFilename("foobar");
    result.setNameClashResolver(new StandardNameClashResolver());
    // As while reading DXF, a handle clash renumbers the handle registered earlier, until
    // activation.
    result.renumberOldHandlesOnConflict = true;
    return result;
  }

  /**
   * Creates a new default Drawing
   * @param root the root drawing (in case of an Xref)
   * @param versionToUse the initial version to use for the header. It will likely be updated later
   * @param useHandles should handles be used?
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @param initFlags InitFlags - a bit mask to set flags for initialisation
   */
  protected Drawing(@Nullable Drawing root, @NotNull AcVersion versionToUse, boolean useHandles, @Nullable AcReporter reporter, @NotNull AcSettings settings, @NotNull EnumBitMask<InitFlags> initFlags)
  {
    // No flags means a drawing prepared for DWG reading, and any flags leave the format unknown.
    this(root, versionToUse, useHandles, reporter, settings, initFlags, initFlags.isEmpty() ? FileFormat.Dwg : FileFormat.Unknown);
  }

  /**
   * Creates a new default Drawing
   * @param root the root drawing (in case of an Xref)
   * @param versionToUse the initial version to use for the header. It will likely be updated later
   * @param useHandles should handles be used?
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @param initFlags InitFlags - a bit mask to set flags for initialisation
   * @param readFormat file format hint in calling read Drawing constructor
   */
  protected Drawing(@Nullable Drawing root, @NotNull AcVersion versionToUse, boolean useHandles, @Nullable AcReporter reporter, @NotNull AcSettings settings, @NotNull EnumBitMask<InitFlags> initFlags, @Nullable FileFormat readFormat)
  {
    // A null reporter is replaced by a NullAcReporter, so the reporter methods inherited from the
    // wrapper can be called without null checks.
    super(reporter == null ? new NullAcReporter() : reporter);

    // Only fully populated drawings are refused for version 2013 or newer. Partial flag sets, such
    // as the empty set used for DWG reading, accept any version.
    if (initFlags.isSetAll(InitFlags.EVERYTHING) && versionToUse.isSameOrNewer(AcVersion.VERSION_ACAD_2013))
    {
      throw new IllegalArgumentException("Cannot create file of version " + versionToUse + "!");
    }
    // Root is normalised to the top-most root, so drawings nested through several XRefs all point
    // at the same root drawing.
    this.root = root == null ? null : root.getRoot();
    this.readFormat = readFormat;
    // The kind of back reference is chosen by the settings. It is created before anything else
    // refers to this drawing.
    this.drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);

    // set changeable and live modes from the read mode
    initModeFromSettings(settings);

    // name clashes are errors
    this.nameClashResolver = NameClashResolver.ERROR_RESOLVER;

    // Settings must be stored before the header is built, since getVersion and the code page
    // lookups fall back to them.
    this.settings = settings;

    // **** create the header
    {
      // The header is created first because getVersion and isR13orNewer read the version from it.
      // Until it exists, both report R12.
      header = DbAcBridge.BRIDGE.createDefaultHeader(this, versionToUse, settings);
      addSection(header);
      // R13 and newer drawings always use handles, whatever the caller asked for.
      boolean handlingValue = useHandles;
      if (versionToUse.isR13orNewer())
      {
        handlingValue = true;
      }
      // $HANDLING is only written when the default header defines it at all.
      if (header.getVariable("$HANDLING") != null)
      {
        // The value is written as a 16-bit integer group: 1 means handles are used, 0 means they
        // are not.
        DbAcBridge.BRIDGE.setVariableValue(header, "$HANDLING", new DxfInt16Group((short) 70, handlingValue ? (short) 1 : (short) 0));
      }
    }

    // *** classes and objects only exist for R13 or newer
    if (versionToUse.isR13orNewer())
    {
      // create the class table
      if (initFlags.isSet(InitFlags.InitClasses))
      {
        // R13 and newer drawings always get a CLASSES section, either default or empty. Older
        // versions get none here, and getClasses then returns null.
        classes = DbAcBridge.BRIDGE.createDefaultClasses(this);
        addSection(classes);
      }
      else
      {
        classes = DbAcBridge.BRIDGE.createEmptyClasses(this);
        addSection(classes);
      }

      // create the objects section
      if (initFlags.isSet(InitFlags.InitObjects))
      {
        // The objects section is created here but attached only after the entities section, and
        // populated later still.
        objects = DbAcBridge.BRIDGE.createDefaultObjects(this);
      }
      else
      {
        objects = DbAcBridge.BRIDGE.createEmptyObjects(this);
      }
    }

    // create the tables section
    if (initFlags.isSet(InitFlags.InitTables))
    {
      // The tables field is set here directly and is not passed to addSection.
      tables = DbAcBridge.BRIDGE.addDefaultTables(this);
    }
    else
    {
      tables = DbAcBridge.BRIDGE.createEmptyTables(this);
    }

    // create the Blocks section
    blocks = DbAcBridge.BRIDGE.createEmptyBlocks(this);
    addSection(blocks);
    // Default blocks are added only after the empty blocks section has been attached to the
    // drawing.
    if (initFlags.isSet(InitFlags.InitBlocks))
    {
      DbAcBridge.BRIDGE.addDefaultBlocks(blocks, true);
    }

    // create the entities section
    entities = DbAcBridge.BRIDGE.createDefaultEntities(this);
    // The entities section is always created, so getEntities never throws for a drawing built by
    // this constructor.
    addSection(entities);

    // add the objects section, if available
    if (objects != null)
    {
      addSection(objects);
    }

    if (versionToUse.isR13orNewer() && initFlags.isSet(InitFlags.InitObjects))
    {
      assert objects != null;
      // Default objects are populated only after the objects section has been attached and after
      // tables, blocks and entities exist.
      DbAcBridge.BRIDGE.populateDefaultObjects(objects);
    }

    // create the ACDS data section
    if (versionToUse.isSameOrNewer(AcVersion.VERSION_ACAD_2013))
    {
      // Reached only with partial flag sets, because complete ones are refused for 2013 and newer
      // above.
      acdsData = DbAcBridge.BRIDGE.createDefaultAcdsData(this);
      addSection(acdsData);
    }

    // additional initialisation depending on the flags
    if (!initFlags.isEmpty())
    {
      // latePopulation assigns fixed handle values. Any renumberings it or the defaults cause are
      // discarded right after, so a freshly created drawing never reports renumbered handles.
      latePopulation(initFlags);
    }

    // forget renumbered handles from the initialisation
    renumberedHandles.clear();

    // enable the drawing
    if (initFlags.isSetAll(InitFlags.EVERYTHING))
    {
      // Only a fully populated drawing is activated here. Readers that pass fewer flags must
      // activate it themselves, for example through DwgBridge.activate.
      activate();
    }
  }

  /**
   * Handles additional initialisation using flags from {@link InitFlags}.
   * This is called if any flags are set.
   * @param initFlags the flags to handle
   */
  private void latePopulation(@NotNull EnumBitMask<InitFlags> initFlags)
  {
    // Requires R13 or newer plus both tables and objects, since this attaches a dictionary to the
    // layer table. All handle values used here are below the initial seed of 1024, so automatic
    // numbering does not reach them.
    if (getVersion().isR13orNewer() && initFlags.isSetAll(InitFlags.InitTables, InitFlags.InitObjects))
    {
      AcDictionary extensionDictionary = tables.getTableLAYER().requireExtensionDictionary(511L);
      AcDictionary dictionary = new AcDictionary(this, false);
      DbAcBridge.BRIDGE.setHandleValue(dictionary.getHandle(), 512, true);
      extensionDictionary.addEntry("ACAD_LAYERSTATES", dictionary);
      AcLayer layer = getDefaultLayer();
      layer.requireExtensionDictionary(316);
    }
  }

  /**
   * Sets additional mode flags according to the settings
   * @param settings the settings to use
   */
  private void initModeFromSettings(@NotNull AcSettings settings)
  {
    // default: neither changeable nor live
    boolean changeable = false;
    // Read modes other than the two below leave the drawing neither changeable nor live. Live
    // always implies changeable.
    boolean live = false;
    switch (settings.getReadMode())
    {
      case ReadForWriting:
        changeable = true;
        break;
      case ReadForLiveEditing:
        changeable = true;
        live = true;
        break;
    }
    this.changeable = changeable;
    this.live = live;
  }

  /**
   * Read the drawing of the given filename.
   * @param filename filename of the drawing to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull String filename, @Nullable AcReporter reporter, @NotNull AcSettings settings) throws AcException
  {
    this(null, filename, reporter, settings);
  }

  /**
   * Read the drawing of the given filename. If <code>root</code> is not specified, the newly read drawing will be a potential root
   * for XRefs in this file itself.
   * @param root the drawing to be the root of this file.
   * @param filename filename of the drawing to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@Nullable Drawing root, @NotNull String filename, @Nullable AcReporter reporter, @NotNull AcSettings settings) throws AcException
  {
    super(reporter == null ? new NullAcReporter() : reporter);

    // While reading, a handle clash renumbers the handle registered earlier, so objects read later
    // keep the values stored in the file. activate resets this flag.
    renumberOldHandlesOnConflict = true;
    // Must be set before reading, because XRef registration during the read delegates to the root.
    this.root = root == null ? null : root.getRoot();
    this.drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
    // Stream and file constructors always mark the format as DXF.
    this.readFormat = FileFormat.Dxf;
    // set changeable and live modes from the read mode
    initModeFromSettings(settings);
    // ignore name clashes while reading
    this.nameClashResolver = NameClashResolver.NULL_RESOLVER;

    // Settings must be set before the group access is opened, since the reader reaches the drawing
    // during the read.
    this.settings = settings;

    // open the file
    grp = new DxfGroupAccess(filename, this, this);
    // The location comes from the group access, so relative font and XRef lookups resolve against
    // the file that was opened.
    this.location = grp.getFileLocation();

    // loading the sections
    read();

    // from now on name clashes are errors
    this.nameClashResolver = NameClashResolver.ERROR_RESOLVER;
    // Auto repair runs after name clashes become errors, so repairs that create names must not
    // clash.
    autoRepairBySettings();
  }

  /**
   * Read the drawing of the given filename.
   * The drawing will be a root drawing.
   * @param filename filename of the drawing to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull String filename, @Nullable AcReporter reporter) throws AcException
  {
    this(filename, reporter, DefaultAcSettings.DEFAULT_SETTINGS);
  }

  /**
   * Read the drawing of the given filename.
   * The drawing will be a root drawing.
   * @param filename filename of the drawing to read
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull String filename) throws AcException
  {
    this(filename, null);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter, @NotNull AcSettings settings) throws AcException
  {
    this(stream, -1, reporter, null, settings);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param locationInfo A potential LocationInfo object to associate
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings) throws AcException
  {
    this(stream, locationInfo != null ? locationInfo.getStreamLength() : -1, reporter, locationInfo, settings);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param streamLength the length of <code>stream</code>
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull InputStream stream, long streamLength, @Nullable AcReporter reporter, @NotNull AcSettings settings) throws AcException
  {
    this(null, stream, streamLength, reporter, null, settings);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param streamLength the length of <code>stream</code>
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param locationInfo A potential LocationInfo object to associate
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull InputStream stream, long streamLength, @Nullable AcReporter reporter, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings) throws AcException
  {
    this(null, stream, streamLength, reporter, locationInfo, settings);
  }

  /**
   * Read the drawing from an InputStream.
   * @param root the reference to the root drawing if this is one for an XRef
   * @param stream the stream to read
   * @param streamLength the length of <code>stream</code>
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param locationInfo A potential LocationInfo object to associate
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@Nullable Drawing root, @NotNull InputStream stream, long streamLength, @Nullable AcReporter reporter, @Nullable LocationInfo locationInfo, @NotNull AcSettings settings) throws AcException
  {
    super(reporter == null ? new NullAcReporter() : reporter);

    renumberOldHandlesOnConflict = true;
    this.root = root == null ? null : root.getRoot();
    this.drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
    this.readFormat = FileFormat.Dxf;
    // set changeable and live modes from the read mode
    initModeFromSettings(settings);
    // ignore name clashes while reading
    this.nameClashResolver = NameClashResolver.NULL_RESOLVER;

    this.settings = settings;

    // open the file
    this.location = locationInfo;
    // Here the location is the caller's and is not taken from the group access, so with a null
    // locationInfo relative lookups find nothing.
    grp = new DxfGroupAccess(stream, streamLength, this, this);

    // loading the sections
    read();

    // from now on name clashes are errors
    this.nameClashResolver = NameClashResolver.ERROR_RESOLVER;
    autoRepairBySettings();
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param locationInfo A potential LocationInfo object to associate
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter, @Nullable LocationInfo locationInfo) throws AcException
  {
    this(stream, reporter, locationInfo, DefaultAcSettings.DEFAULT_SETTINGS);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull InputStream stream, @Nullable AcReporter reporter) throws AcException
  {
    this(stream, reporter, (LocationInfo) null);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull InputStream stream) throws AcException
  {
    this(stream, (LocationInfo) null);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param locationInfo A potential LocationInfo object to associate
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull InputStream stream, @Nullable LocationInfo locationInfo) throws AcException
  {
    this(stream, null, locationInfo, DefaultAcSettings.DEFAULT_SETTINGS);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param name name of the file to load
   * @param settings drawing-specific settings
   * @throws AcException if reading fails
   */
  public Drawing(@NotNull DedicatedDxfFileInputStream stream, @Nullable AcReporter reporter, @Nullable String name, @NotNull AcSettings settings) throws AcException
  {
    super(reporter == null ? new NullAcReporter() : reporter);

    renumberOldHandlesOnConflict = true;
    // Root is never assigned in this constructor, so the drawing read here is always its own root.
    this.drawingBackReference = settings.getDrawingBackReferenceType().makeReference(this);
    this.readFormat = FileFormat.Dxf;
    // set changeable and live modes from the read mode
    initModeFromSettings(settings);
    // ignore name clashes while reading
    this.nameClashResolver = NameClashResolver.NULL_RESOLVER;

    this.settings = settings;

    // open the file
    grp = new DxfGroupAccess(stream, this, this);
    // As with the file constructor, the location is derived from the opened stream.
    this.location = grp.getFileLocation();

    // loading the sections
    read();

    // from now on name clashes are errors
    this.nameClashResolver = NameClashResolver.ERROR_RESOLVER;
    autoRepairBySettings();
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @param name name of the file to load
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull DedicatedDxfFileInputStream stream, @Nullable AcReporter reporter, @Nullable String name) throws AcException
  {
    this(stream, reporter, name, DefaultAcSettings.DEFAULT_SETTINGS);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @param reporter The parent reporter; if set to <code>null</code>, the user will not see status messages from this instance.
   *                 This reporter is to design reporters for sub-processes.
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull DedicatedDxfFileInputStream stream, @Nullable AcReporter reporter) throws AcException
  {
    this(stream, reporter, null);
  }

  /**
   * Read the drawing from an InputStream.
   * @param stream the stream to read
   * @throws AcException if reading fails
   */
  @SuppressWarnings("unused")
  public Drawing(@NotNull DedicatedDxfFileInputStream stream) throws AcException
  {
    this(stream, null, null);
  }

  /**
   * Creates a deep copy of another drawing.
   * @param source the source Drawing
   */
  @SuppressWarnings("WeakerAccess")
  public Drawing(@NotNull Drawing source)
  {
    // The copy shares the source's wrapped reporter, location and settings instead of copying
    // them.
    super(source.getWrappedReporter());
    // Drawings of version 2013 or newer are refused, before any field is set.
    if (source.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013))
    {
      throw new IllegalArgumentException(String.format("Sorry! Cloning of drawing with version %s is not yet implemented!", source.getVersion()));
    }
    this.readFormat = source.readFormat;
    this.renumberOldHandlesOnConflict = source.renumberOldHandlesOnConflict;
    // The back reference type is taken from the source settings but points at this copy.
    this.drawingBackReference = source.settings.getDrawingBackReferenceType().makeReference(this);
    this.changeable = source.isChangeable();
    this.live = source.isLive();
    // ignore name clashes while copying
    this.nameClashResolver = NameClashResolver.NULL_RESOLVER;

    // A lazy context lets references to objects not yet cloned be filled in later by
    // createMissingClones.
    CloneContext context = new LazyCloneContext(this);

    // The copy starts with no registered handles. Cloned objects register themselves as sections
    // are cloned.
    this.handles = new TreeMap<>();
    this.location = source.location;
    this.settings = source.settings;

    List<AcSection> sourceSections = source.getSections();
    List<Pair<AcSection>> copies = new ArrayList<>(sourceSections.size());
    // First pass: all section shells are created and attached. Only then are contents copied, so
    // references across sections find their target section.
    for (AcSection sourceSection : sourceSections)
    {
      AcSection clonedSection = DbAcBridge.BRIDGE.createBasicSectionClone(sourceSection, this, context);
      addSection(clonedSection.getSectionName(), clonedSection);
      copies.add(Pair.createPair(sourceSection, clonedSection));
    }
    for (Pair<AcSection> copy : copies)
    {
      DbAcBridge.BRIDGE.deepCopySection(copy.second, copy.first, context);
    }
    // Resolves references to objects that no section copy created on its way.
    context.createMissingClones();

    // activate this drawing
    activate();

    // from now on name clashes are errors
    this.nameClashResolver = NameClashResolver.ERROR_RESOLVER;
  }

  void setRoot(@NotNull Drawing root)
  {
    this.root = root;
  }

  @NotNull
  public Drawing getRoot()
  {
    // A drawing that is not an XRef is its own root.
    return root == null ? this : root;
  }

  public void autoRepairBySettings()
  {
    // An empty flag set skips repair and reports nothing.
    EnumBitMask<RepairFlags> flags = settings.getAutoRepairFlags();
    if (flags.isEmpty())
    {
      return;
    }
    // The repair gets a progress divider over this drawing's own reporter.
    RepairResult repairResult = repair(flags, new AcReporterProgressDivider(this, 1.0, 1.0));
    // The message depends on the count: one message for none, one for exactly one issue, and one
    // carrying the count for more.
    switch (repairResult.getRepairedIssues())
    {
      case 0:
        showStatusRes("msgAutoRepairedNothing");
        break;

      case 1:
        showWarningRes("msgAutoRepaired1Issue");
        break;

      default:
        showWarningRes("msgAutoRepairedIssues", repairResult.getRepairedIssues());
        break;
    }
  }

  @NotNull
  public RepairResult repair(@NotNull EnumBitMask<RepairFlags> flags)
  {
    return repair(flags, new NullAcReporter(), Repairer.ANSWER_YES);
  }

  @NotNull
  public RepairResult repair(@NotNull EnumBitMask<RepairFlags> flags, @NotNull AcReporter reporter)
  {
    return repair(flags, reporter, Repairer.ANSWER_YES);
  }

  @NotNull
  public RepairResult repair(@NotNull EnumBitMask<RepairFlags> flags, @NotNull AcReporter reporter, @NotNull Predicate<String> question)
  {
    // Only the flags listed in RepairFlags.ALL_FLAGS are run, in that list's order. An empty
    // selection returns RepairResult.NULL without touching the drawing.
    List<RepairFlags> allSet = flags.getAllSet(RepairFlags.ALL_FLAGS);
    if (allSet.isEmpty())
    {
      return RepairResult.NULL;
    }
    // Each repair step gets an equal share of progress. With 4 flags each share is 0.25, and the
    // third step reports progress from 0.5 to 0.75.
    double stepSize = 1.0 / (double) allSet.size();
    int stepNo = 0;
    RepairResult result = RepairResult.NULL;
    for (RepairFlags repairFlag : allSet)
    {
      AcReporterProgressDivider repairReporter = new AcReporterProgressDivider(reporter, stepNo * stepSize, (stepNo + 1) * stepSize);
      stepNo++;
      // Results are accumulated with add, starting from RepairResult.NULL.
      result = result.add(repairFlag.repair(this, repairReporter, question));
    }
    return result;
  }

  @NotNull
  public synchronized CloneContext getFlatCloneContext()
  {
    // Created lazily on first use and then reused. The method is synchronized so concurrent
    // callers get the same context.
    if (flatCloneContext == null)
    {
      flatCloneContext = new FlatCloneContext(this);
    }
    return flatCloneContext;
  }

  private void closeGroupAccess()
  {
    // The list of unresolved handle values is copied into a mutable list so it can be sorted.
    List<Long> unresolved = new ArrayList<>(grp.close());
    if (!unresolved.isEmpty())
    {
      showWarningRes("warnUnresolvedHandles", unresolved.size());
      // The full listing appears only in debug warning mode. Normal mode reports just the count.
      if (Debug.getWarningMode())
      {
        Collections.sort(unresolved);
        StringBuilder builder = new StringBuilder();
        builder.append("Unresolved Handles:\n");
        for (Long unresolvedHandle : unresolved)
        {
          // Each value is printed in hex, left-aligned in a field 16 characters wide.
          builder.append(String.format("    %-16x\n", unresolvedHandle));
        }
        Debug.warn(builder.toString());
      }
    }
  }

  @Override
  @NotNull
  public AcReporter getSubReporter(@NotNull String subPrefix)
  {
    // Sub-reporters are taken from the wrapped reporter, not from this collecting wrapper.
    return getWrappedReporter().getSubReporter(subPrefix);
  }

  @NotNull
  public FileFormat getReadFormat()
  {
    return readFormat;
  }

  @NotNull
  public NameClashResolver getNameClashResolver()
  {
    return nameClashResolver;
  }

  public void setNameClashResolver(@NotNull NameClashResolver nameClashResolver)
  {
    this.nameClashResolver = nameClashResolver;
  }

  @Deprecated
  public void setName(@NotNull String name)
  {
    setFilename(name);
  }

  /** The root drawing if this is an XRef drawing */
  @Nullable
  private transient Drawing root;
  /** Group access used while reading */
  protected transient DxfGroupAccess grp;
  // header
  protected AcHeader header;
  // tables
  /** Contains the tables, if available */
  protected AcTables tables;
  // blocks
  /** Contains the blocks, if available */
  protected AcBlocks blocks;
  // entities
  /** Contains the entities, if available */
  protected AcEntities entities;
  // thumbnail image
  protected AcThumbNailImage thumbNailImage;
  // acds data
  protected AcDsData acdsData;
  // classes
  protected AcClasses classes;
  // objects
  protected AcObjects objects;

  /**
   * The format this drawing was read from.
   */
  @NotNull
  private final FileFormat readFormat;
  /**
   * Renumber the already registered handle (instead of the new one) on a handle conflict?
   */
  private boolean renumberOldHandlesOnConflict;
  @Nullable
  protected LocationInfo location;

  /** The settings this drawing was loaded with */
  protected final AcSettings settings;

  /**
   * This map maps the file name of a font to that font,
   * either <code>null</code> for an unloadable font, or a
   * loaded AcFont object (currently, a ShxFile).
   */
  private final Map<String, AcFont> localFonts = new HashMap<>();

  /**
   * XRef ids are compared case-insensitively.
   */
  private final Map<String, XRef> externalReferences = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final Counter unfinishedTaskCounter = new ThreadSafeCounter();
  private final List<Runnable> backgroundTaskFinishedCallbacks = new LinkedList<>();

  private final Map<String, Object> additionalProperties = new HashMap<>();

  /** map containing all handled objects in this drawing */
  @NotNull
  private SortedMap<Long, AcHandle> handles = new TreeMap<>(AcHandle.UNSIGNED_LONG_COMPARATOR);
  /**
   * List of renumbered handles: the first part is the old value, the second part is the new value
   */
  @NotNull
  private List<LongPair> renumberedHandles = new LinkedList<>();

  // information gathered during reading the file

  private transient int nrLines = -1;
  /** In case we find comments */
  private transient Collection<String> comments;
  /** Record the unknown entities with a counter and a flag if these are ACad proxy entities. */
  private final Map<String, OrderedPair<Counter, Boolean>> reportedUnknownEntities = new HashMap<>();
  /** Record the unknown objects with a counter. */
  private final Map<String, Counter> reportedUnknownObjects = new HashMap<>();
  /** The flag to remember that this drawing is active */
  private boolean active;

  /** Flat copy context is used for copying blocks from another drawing without clashing handles. */
  private transient CloneContext flatCloneContext;
  /** Name clash resolver */
  @NotNull
  private NameClashResolver nameClashResolver;
  /** Fonts associated with this drawing */
  private final transient Map<String, ResolvedFont> associatedFonts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  @NotNull
  private final IReference<Drawing> drawingBackReference;

  private boolean changeable;

  /** The flag if user modify components in a live drawing. */
  private boolean live;

  @NotNull
  private <T> CollectionOfUnsupportedObjects<T> unsupported(@NotNull Class<T> clazz)
  {
    // One instance serves every element type. The unchecked cast is harmless because the
    // collection never holds an element.
    return (CollectionOfUnsupportedObjects<T>) unsupportedObjects;
  }
  private final CollectionOfUnsupportedObjects<Object> unsupportedObjects = new CollectionOfUnsupportedObjects<>();

  @NotNull
  private final transient Set<AcConverter.EntityTypeEnum> warnedFutureEntities = new HashSet<>();

  /** Map for failed lookups. Maps AcHandle to the requested class. */
  @NotNull
  private final transient Map<AcHandle, Class<? extends AcHandledObject<?>>> failedLookups = new TreeMap<>();

  /** The handle seed - starting number for our own handles */
  @NotNull
  private Long handleSeed = 1024L;
  
  /** All model viewports */
  @NotNull
  private final Map<AcHandle, AcViewport> viewportMap = new TreeMap<>();

  private void addSection(@NotNull AcSection section)
  {
    addSection(section.getSectionName(), section);
  }

  void addSection(@NotNull String sectionTitle, @NotNull AcSection section)
  {
    // Only these eight titles set a field. Any other title leaves every field unchanged.
    switch (sectionTitle)
    {
      case "HEADER":
        header = (AcHeader) section;
        break;
      case "CLASSES":
        classes = (AcClasses) section;
        break;
      case "TABLES":
        tables = (AcTables) section;
        break;
      case "BLOCKS":
        blocks = (AcBlocks) section;
        break;
      case "ENTITIES":
        entities = (AcEntities) section;
        break;
      case "OBJECTS":
        objects = (AcObjects) section;
        break;
      case "THUMBNAILIMAGE":
        thumbNailImage = (AcThumbNailImage) section;
        break;
      case "ACDSDATA":
        acdsData = (AcDsData) section;
        break;
    }
    // activate the new section
    if (active)
    {
      // On an active drawing a new section is attached at once. Activations may queue further
      // activations, which run in the same loop, first in first out.
      LinkedList<Runnable> activations = new LinkedList<>();
      DbAcBridge.BRIDGE.attachSection(section, activations);
      while (!activations.isEmpty())
      {
        activations.removeFirst().run();
      }
    }
  }

  /**
   * Remove all pending background tasks for this drawing
   */
  public void clearBackgroundTasks()
  {
    // getSettings may return a wrapper when the drawing is zipped. The executor it returns is the
    // one that holds this drawing's tasks.
    AcSettings settings = getSettings();
    PriorityExecutor executor = settings.getBackgroundExecutor();
    // Background tasks are marked with this drawing, see getMarker.
    int removed = executor.removeTasksWithMark(this);
    if (removed > 0)
    {
      Debug.warn("Removed %0 background tasks for drawing %1.", removed, getFilename());
    }
  }

  @NotNull
  public List<AcSection> getSections()
  {
    // The order is fixed, whatever order the file used: header, classes, tables, blocks, entities,
    // objects, ACDS data, thumbnail. write, copying and activation all follow it.
    List<AcSection> sectionList = new ArrayList<>(8);
    if (header != null)
    {
      sectionList.add(header);
    }
    if (classes != null)
    {
      sectionList.add(classes);
    }
    if (tables != null)
    {
      sectionList.add(tables);
    }
    if (blocks != null)
    {
      sectionList.add(blocks);
    }
    if (entities != null)
    {
      sectionList.add(entities);
    }
    if (objects != null)
    {
      sectionList.add(objects);
    }
    if (acdsData != null)
    {
      sectionList.add(acdsData);
    }
    if (thumbNailImage != null)
    {
      sectionList.add(thumbNailImage);
    }
    return sectionList;
  }

  /**
   * Reads group by group until the "EOF" keyword. Every DXF group is two lines, a code line and a
   * value line, which is why line counts below are doubled or shifted by two. Sections may come in
   * any order, and a section name seen twice replaces the earlier section, except for ENTITIES.
   */
  private void read() throws AcException
  {
    // read the new group 0, "SECTION"
    boolean lastKnown = false;
    boolean firstOne = true;
    int damagedCount = 0;
    // The finally block closes the group access on every exit, including thrown exceptions, so
    // unresolved handle warnings and the skipped-lines warning are issued even for a failed read.
    try
    {
      while (true)
      {
        // read the next group (0, ...)
        grp.read();
        // groups other than 0 outside of a section
        if (grp.getCode() != 0)
        {
          unleveledHandler:
          {
            // After an out-of-section group 0 has been accepted in skip mode, all following
            // non-zero groups are counted as damaged and dropped until the next SECTION resets the
            // flag.
            if (lastKnown)
            {
              Debug.warn("Skipping group %0 (@%1)...", grp.getCode(), grp.getLineNr());
              damagedCount++;
              break unleveledHandler;
            }
            // special case: Gerber file with header variables but without SECTION
            if (firstOne && grp.getCode() == 9)
            {
              // This rescue applies only to the very first group of the file, and only when it is
              // a header variable named $ACADVER. Any other non-zero group outside a section is a
              // syntax error.
              String kw = grp.valToKeyword();
              if ("$ACADVER".equals(kw))
              {
                showWarningRes("warnGerber");
                additionalProperties.put(KEY_GERBER_REPAIR, Boolean.TRUE);
                // The group is pushed back so the header reader sees $ACADVER as its first
                // variable. No SECTION or 2 group precedes it in this case.
                grp.unread();
                showStatusRes("msgReading", "HEADER");
                header = DbAcBridge.BRIDGE.createEmptyHeader(this);
                DbAcBridge.BRIDGE.readSection(header, grp);
                addSection(header);
                DbAcBridge.BRIDGE.finishSectionRead(header);
                break unleveledHandler;
              }
            }
            // The reported line is the current line, while the out-of-section error further down
            // subtracts two to point at the code line of the group.
            throw new AcException("err!Read", I18n.getString("err!Syntax"), grp.getLineNr());
          }
        }
        else
        {
          // the value of group 0 needs to be either "SECTION" or  "EOF"
          String objectName = grp.valToKeyword();
          // look what we have: "SECTION" or "EOF"
          if ("SECTION".equals(objectName))
          {
            // A real SECTION ends any skipping started by a damaged group 0.
            lastKnown = false;
            // We expect a group (2, name)
            grp.read();
            // SECTION must be followed immediately by a group with code 2 that carries the section
            // name; anything else aborts the read.
            if (grp.getCode() != 2)
            {
              throw DedicatedDxfFileInputStream.createInvalidFormatException(grp.getLineNr());
            }
            // if we have one we fetch the name of the new section
            String sectionName = grp.valToKeyword();
            // load the new section
            if ("HEADER".equals(sectionName))
            {
              showStatusRes("msgReading", "HEADER");
              header = DbAcBridge.BRIDGE.createEmptyHeader(this);
              DbAcBridge.BRIDGE.readSection(header, grp);
              addSection(header);
              DbAcBridge.BRIDGE.finishSectionRead(header);
              // Called right after the header is read so the handle seed reflects the header's
              // seed. Handles registered later can still push the seed up through
              // getNextFreeHandleValue.
              updateHandleSeed();
            }
            else if ("TABLES".equals(sectionName))
            {
              showStatusRes("msgReading", "TABLES");
              tables = DbAcBridge.BRIDGE.createEmptyTables(this);
              DbAcBridge.BRIDGE.readSection(tables, grp);
              addSection(tables);
              DbAcBridge.BRIDGE.finishSectionRead(tables);
            }
            else if ("BLOCKS".equals(sectionName))
            {
              // BLOCKS, ENTITIES and OBJECTS all need a tables section. If TABLES is missing or
              // comes later, default tables are created here, and a later TABLES section then
              // replaces them.
              if (tables == null)
              {
                tables = DbAcBridge.BRIDGE.addDefaultTables(this);
              }
              showStatusRes("msgReading", "BLOCKS");
              blocks = DbAcBridge.BRIDGE.createEmptyBlocks(this);
              DbAcBridge.BRIDGE.readSection(blocks, grp);
              addSection(blocks);
              DbAcBridge.BRIDGE.finishSectionRead(blocks);
            }
            else if ("ENTITIES".equals(sectionName))
            {
              if (tables == null)
              {
                tables = DbAcBridge.BRIDGE.addDefaultTables(this);
              }
              showStatusRes("msgReading", "ENTITIES");
              // Unlike the other sections, an existing ENTITIES section is reused, so several
              // ENTITIES sections in one file are read into the same section.
              if (entities == null)
              {
                entities = DbAcBridge.BRIDGE.createEmptyEntities(this);
                addSection(entities);
              }
              DbAcBridge.BRIDGE.readSection(entities, grp);
              DbAcBridge.BRIDGE.finishSectionRead(entities);
            }
            else if ("CLASSES".equals(sectionName))
            {
              // A CLASSES, OBJECTS or ACDSDATA section in a pre-R13 drawing only produces a
              // warning. The section is still read and kept.
              if (!getVersion().isR13orNewer())
              {
                showWarningRes("warnFutureSection", sectionName, getVersion());
              }
              showStatusRes("msgReading", "CLASSES");
              classes = DbAcBridge.BRIDGE.createEmptyClasses(this);
              DbAcBridge.BRIDGE.readSection(classes, grp);
              addSection(classes);
              DbAcBridge.BRIDGE.finishSectionRead(classes);
            }
            else if ("OBJECTS".equals(sectionName))
            {
              if (tables == null)
              {
                tables = DbAcBridge.BRIDGE.addDefaultTables(this);
              }
              if (!getVersion().isR13orNewer())
              {
                showWarningRes("warnFutureSection", sectionName, getVersion());
              }
              showStatusRes("msgReading", "OBJECTS");
              objects = DbAcBridge.BRIDGE.createEmptyObjects(this);
              DbAcBridge.BRIDGE.readSection(objects, grp);
              addSection(objects);
              DbAcBridge.BRIDGE.finishSectionRead(objects);
            }
            else if ("THUMBNAILIMAGE".equals(sectionName))
            {
              showStatusRes("msgReading", "THUMBNAILIMAGE");
              thumbNailImage = DbAcBridge.BRIDGE.createEmptyThumbNailImage(this);
              DbAcBridge.BRIDGE.readSection(thumbNailImage, grp);
              addSection(thumbNailImage);
              DbAcBridge.BRIDGE.finishSectionRead(thumbNailImage);
            }
            else if ("ACDSDATA".equals(sectionName))
            {
              if (!getVersion().isR13orNewer())
              {
                showWarningRes("warnFutureSection", sectionName, getVersion());
              }
              showStatusRes("msgReading", "ACDSDATA");
              acdsData = DbAcBridge.BRIDGE.createEmptyAcdsData(this);
              addSection(acdsData);
              DbAcBridge.BRIDGE.readSection(acdsData, grp);
              DbAcBridge.BRIDGE.finishSectionRead(acdsData);
            }
            else
            {
              // Unknown section names are still read so the group stream stays in step. addSection
              // only stores the eight known titles in fields, so getSections does not list such a
              // section.
              AcSection newSection = DbAcBridge.BRIDGE.createFallbackSection(this, sectionName);
              DbAcBridge.BRIDGE.readSection(newSection, grp);
              addSection(newSection);
              DbAcBridge.BRIDGE.finishSectionRead(newSection);
            }
          }
          else if ("EOF".equals(objectName))
          {
            // that is it!
            showStatusRes("msgEOF");
            // finishRead activates the drawing before the finally block closes the group access.
            finishRead();
            break;
          }
          else
          {
            // something's wrong with this file
            Debug.error("Error: Expecting SECTION or EOF, but got %0:%1 (@%2)", grp.getCode(), grp.valToString(), grp.getLineNr());
            // With dxf.skipData.oos.items set, an unexpected group 0 outside a section is counted
            // as damaged and skipping begins. Without it, the read aborts.
            if (SKIP_OUT_OF_SECTION_ITEMS)
            {
              lastKnown = true;
              damagedCount++;
            }
            else
            {
              // The minus two points the error at the code line of the offending group rather than
              // at its value line.
              throw new AcException("err!Read", I18n.getString("err!Syntax"), (grp.getLineNr() - 2));
            }
          }
        }
        // Cleared after the first group of any kind, so the Gerber rescue can only trigger on the
        // first group.
        firstOne = false;
      }
    }
    finally
    {
      // close the group access to make sure we have
      // the resolution complete
      closeGroupAccess();
      // Each damaged group is two lines. For example, 3 skipped groups are reported as 6 skipped
      // lines.
      if (damagedCount > 0)
      {
        showWarningRes("warnSkippedLines", 2 * damagedCount);
      }
    }
  }

  private void finishRead()
  {
    // issue a warning if we didn't have a header: the file is most likely corrupted.
    if (header == null)
    {
      // A file without a header gets an empty one, so getVersion and isR13orNewer have a header to
      // consult from now on.
      showWarningRes("warnNoHeader");
      header = DbAcBridge.BRIDGE.createEmptyHeader(this);
      addSection(header);
      DbAcBridge.BRIDGE.finishSectionRead(header);
    }
    // create an entities section if there was none
    if (entities == null)
    {
      // A file without ENTITIES still gets the section, so getEntities does not throw after
      // reading.
      entities = DbAcBridge.BRIDGE.createDefaultEntities(this);
      addSection(entities);
      DbAcBridge.BRIDGE.finishSectionRead(entities);
    }
    // convert multi-line attributes on reading
    AcAttributeBase.MULTILINE_ATTRIBUTE_PREPARER.convert(this);

    // get the number of lines
    nrLines = grp.getLineNr();

    // issue warnings
    issueAfterReadWarnings(this);

    // activate this drawing
    activate();
  }

  private void activate()
  {
    LinkedList<Runnable> activations = new LinkedList<>();
    // The flag is set before sections are attached, so any addSection call made by an activation
    // attaches its section at once. After the activations, handle conflicts renumber the incoming
    // handle, and recompose runs last.
    active = true;
    for (AcSection section : getSections())
    {
      DbAcBridge.BRIDGE.attachSection(section, activations);
    }

    // run the collected activations
    while (!activations.isEmpty())
    {
      activations.removeFirst().run();
    }

    // now, the handles are correctly set
    renumberOldHandlesOnConflict = false;
    // handle recomposition data
    recompose();
  }

  public boolean isActive()
  {
    return active;
  }

  /**
   * Writes a drawing to an output stream.
   * @param writer to the stream
   * @throws AcException error on writing
   */
  public void write(@NotNull DxfWriter writer) throws AcException
  {
    write(writer, null);
  }

  /**
   * Writes a drawing to an output stream.
   * @param writer DxfWriter to use
   * @param progressShower optional progress shower for displaying the progress of the write
   * @throws AcException error on writing
   */
  public void write(@NotNull DxfWriter writer, @Nullable ProgressShower progressShower) throws AcException
  {
    // References are resolved before the write preparation, and only for R13 or newer.
    resolveReferences();
    ExtendedDxfWriter eWriter = new ExtendedDxfWriter(writer, progressShower);
    // The writer is told before and after preparation and after writing, so it can track progress.
    eWriter.startingPreparation(this);
    prepareWrite(eWriter);
    eWriter.startingWrite(this);
    for (AcSection section : getSections())
    {
      section.write(eWriter);
    }
    // Comments are written after EOF, so readers that stop at EOF never see them.
    eWriter.write(0, "EOF");
    eWriter.write(999, "Created by de.torrino DXF tools, " + new Date());
    // to keep track of drawing names
    String filename = getFilename();
    if (filename != null)
    {
      eWriter.write(999, "original filename: " + filename);
    }
    eWriter.finishedWrite(this);
    // Each group is two lines. For example, 5000 groups give 10000 lines.
    nrLines = 2 * eWriter.getGroupCount();
  }

  protected void prepareWrite(@NotNull WritePreparator writePreparator)
  {
    // make sure the handle seed is above all used handles
    long highestHandleValue = 1023;
    // With no handles, or with handles switched off, the seed written is 1024.
    if (isUsingHandles() && !handles.isEmpty())
    {
      highestHandleValue = handles.lastKey();
    }
    // The seed written is one above the highest handle in unsigned order. For example, a highest
    // handle of 0x1FF gives 0x200.
    header.setHandleSeed(highestHandleValue + 1L);
    header.setModelBounds(entities.getModelBoundingBox());
    header.setPaperBounds(entities.getPaperBoundingBox());
    try
    {
      // If the user name may not be read, the previous last-saved-by value stays.
      header.setLastSavedBy(System.getProperty("user.name"));
    }
    catch (SecurityException ignored)
    {
    }
    for (AcSection section : getSections())
    {
      section.prepareWrite(writePreparator);
    }
  }

  /**
   * Returns the default layer "0".
   * @return the default layer (always present)
   */
  @NotNull
  public AcLayer getDefaultLayer()
  {
    // Layer "0" is looked up with the require call.
    return tables.requireLayer("0");
  }

  /**
   * Returns the definition points layer "DEFPOINTS".
   * @return the definition points layer, if present
   */
  @Nullable
  public AcLayer getDefinitionPointsLayer()
  {
    return tables.getLayer("DEFPOINTS");
  }

  /**
   * Returns the default line type "Continuous".
   * @return the default line type (always present)
   */
  @NotNull
  public AcLineType getDefaultLineType()
  {
    // The name of the default line type is "Continuous"
    return tables.requireLineType("Continuous");
  }

  /**
   * Returns the default line type "ByLayer".
   * @return the default line type (always present)
   */
  @NotNull
  public AcLineType getByLayerLineType()
  {
    // The name of the default line type is "ByLayer"
    return tables.requireLineType("ByLayer");
  }

  /**
   * Returns the default line type "ByBlock".
   * @return the default line type (always present)
   */
  @NotNull
  public AcLineType getByBlockLineType()
  {
    // The name of the default line type is "ByBlock"
    return tables.requireLineType("ByBlock");
  }

  /**
   * Returns all known layers
   * @return all known layers
   */
  @NotNull
  public AcLayer[] getLayers()
  {
    return tables.getLayers();
  }

  /**
   * Returns the requested layer.
   * @param index index of the requested layer counted from 0 up
   * @return the requested layer
   */
  @NotNull
  public AcLayer getLayerByIndex(int index)
  {
    AcLayer[] layers = getLayers();
    // An out-of-range index returns layer "0" instead of throwing.
    if (index < 0 || index >= layers.length)
    {
      return getDefaultLayer();
    }
    return layers[index];
  }

  /**
   * Returns the requested line type.
   * @param index index of the requested line type
   * @return the requested line type (default: "Continuous")
   */
  @NotNull
  public AcLineType getLineTypeByIndex(int index)
  {
    // Index -2 stands for ByBlock and -1 for ByLayer. Any other negative index, or one past the
    // end, returns "Continuous".
    switch (index)
    {
      case -2:
        return getByBlockLineType();
      case -1:
        return getByLayerLineType();
      default:
        break;
    }
    AcLineType[] lineTypes = getLineTypes();
    if (index < 0 || index >= lineTypes.length)
    {
      return getDefaultLineType();
    }
    return lineTypes[index];
  }

  /**
   * Returns all known line types.
   * @return all known line types
   */
  @NotNull
  public AcLineType[] getLineTypes()
  {
    return tables.getLtypes();
  }

  /**
   * Returns all known views.
   * @return all known views
   */
  @NotNull
  public AcView[] getViews()
  {
    return tables.getViews();
  }

  /**
   * Returns the VPORTs in the drawing
   * @return the VPORTs found
   */
  @NotNull
  public AcVPort[] getViewports()
  {
    return tables.getViewports();
  }

  /**
   * Returns the unique block with the given name
   * @param name the name of the block
   * @return the block found, or <code>null</code>
   */
  public @Nullable AcBlock getBlock(@NotNull String name)
  {
    return blocks != null ? blocks.getBlock(name) : null;
  }

  /**
   * Creates a new VPORT for the drawing with the given name. Note that this has to be
   * fitted to the view geometry in order to make sense.
   * @param name name to use
   * @param paperSpace is the new viewport a paper space one?
   * @return the newly created VPORT
   */
  @NotNull
  public AcVPort createViewport(@NotNull String name, boolean paperSpace)
  {
    return tables.createViewport(name, paperSpace);
  }

  /**
   * Returns the viewport with the given name, or <code>null</code>.
   * @param name the name of the viewport to look for
   * @return the viewport if it was found, <code>null</code> otherwise
   */
  @Nullable
  public AcVPort getViewport(@NotNull String name)
  {
    return tables.getViewport(name);
  }

  public @NotNull AcVPort[] getViewportConfiguration(@NotNull String name)
  {
    // Several VPORT entries may share one name, and together they form one configuration. An
    // unknown name gives an empty array.
    return tables.getTableVPORT().getTableEntries(name).toArray(EMPTY_VPORT_ARRAY);
  }

  public @NotNull AcVPort[] getActiveViewportConfiguration()
  {
    // The configuration named "*Active" is the one returned here.
    return getViewportConfiguration("*Active");
  }

  /**
   * Requires the Viewport with the given name. If it is not found, it is created.
   * @param name the name of the viewport to require
   * @return the viewport found or newly created
   */
  @NotNull
  public AcVPort requireViewport(@NotNull String name)
  {
    return tables.requireViewport(name);
  }

  /**
   * Returns if the Drawing has a VPORT with the given name.
   * @param name the name of the VPORT to be found
   * @return <code>true</code> if this Drawing has such a VPORT,
   * or <code>false</code> otherwise
   */
  public boolean hasViewport(@NotNull String name)
  {
    return tables.getViewport(name) != null;
  }

  /**
   * Creates a new LineType for the drawing with the given name.
   * @param name name to use
   * @return the newly created line type
   */
  public AcLineType createLineType(@NotNull String name)
  {
    return tables.createLineType(name);
  }

  /**
   * Returns the line type with the given name or <code>null</code>.
   * @param name the name to look for
   * @return the line type with the name given
   */
  @Nullable
  public AcLineType getLineType(@NotNull String name)
  {
    return tables.getLineType(name);
  }

  /**
   * Requires the line type "Continuous".
   * @return the line type "Continuous"
   */
  @SuppressWarnings("unused")
  public @NotNull AcLineType requireContinuousLineType()
  {
    return requireLineType("Continuous");
  }

  /**
   * Requires the line type with the given name.
   * @param name the name of the line type to search for
   * @return the line type with the given name
   */
  public @NotNull AcLineType requireLineType(@NotNull String name)
  {
    return tables.requireLineType(name);
  }

  /**
   * Returns if the database has a line type with the given name.
   * @param name the name of the line type to search for
   * @return <code>true</code> if a line type with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasLineType(@NotNull String name)
  {
    return tables.getLineType(name) != null;
  }

  /**
   * Creates a new layer for the drawing with the given name.
   * @param name name to use
   * @return the newly created layer
   */
  public AcLayer createLayer(@NotNull String name)
  {
    return tables.createLayer(name);
  }

  /**
   * Returns the layer with the given name or <code>null</code>.
   * @param name the name of the layer to look for
   * @return the layer with the given name
   */
  @Nullable
  public AcLayer getLayer(@NotNull String name)
  {
    return tables.getLayer(name);
  }

  /**
   * Requires the layer with the given name. If there is no layer with that name,
   * that layer is created.
   * @param name the name of the layer to require
   * @return the layer found or created
   */
  public @NotNull AcLayer requireLayer(@NotNull String name)
  {
    return tables.requireLayer(name);
  }

  /**
   * Returns if the database has a layer with the given name.
   * @param name the name of the layer to search for
   * @return <code>true</code> if a layer with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasLayer(@NotNull String name)
  {
    return tables.getLayer(name) != null;
  }

  /**
   * Creates a new text style for the drawing with the given name.
   * @param name name to use
   * @return the newly created text style
   */
  public @NotNull AcTextStyle createTextStyle(@NotNull String name)
  {
    return tables.createTextStyle(name);
  }

  /**
   * Returns the text style with the given name or <code>null</code>.
   * @param name the name of the text style to look for
   * @return the text style with the given name
   */
  @Nullable
  public AcTextStyle getTextStyle(@NotNull String name)
  {
    return tables.getTextStyle(name);
  }

  /**
   * Requires the text style with the given name. If there is no text style with that name,
   * that text style is created.
   * @param name the name of the text style to require
   * @return the text style found or created
   */
  public @NotNull AcTextStyle requireTextStyle(@NotNull String name)
  {
    return tables.requireTextStyle(name);
  }

  /**
   * Returns if the database has a text style with the given name.
   * @param name the name of the text style to search for
   * @return <code>true</code> if a text style with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasTextStyle(@NotNull String name)
  {
    return tables.getTextStyle(name) != null;
  }

  /**
   * Creates a new view for the drawing with the given name . Note that this has to be
   * fitted to the view geometry in order to make sense.
   * @param name name to use
   * @return the newly created view
   */
  public @NotNull AcView createView(@NotNull String name)
  {
    return tables.createView(name);
  }

  /**
   * Returns the view with the given name or <code>null</code>.
   * @param name the name of the view to look for
   * @return the view with the given name
   */
  @Nullable
  public AcView getView(@NotNull String name)
  {
    return tables.getView(name);
  }

  /**
   * Requires the view with the given name. If there is no view with that name,
   * that view is created.
   * @param name the name of the view to require
   * @return the view found or created
   */
  @NotNull
  public AcView requireView(@NotNull String name)
  {
    return tables.requireView(name);
  }

  /**
   * Returns if the database has a view with the given name.
   * @param name the name of the view to search for
   * @return <code>true</code> if a view with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasView(@NotNull String name)
  {
    return tables.getView(name) != null;
  }

  /**
   * Creates a new user coordinate system for the drawing with the given name . Note that this has to be
   * fitted to the user coordinate system geometry in order to make sense.
   * @param name name to use
   * @return the newly created user coordinate system
   */
  public @NotNull AcUCS createUserCoordinateSystem(@NotNull String name)
  {
    return tables.createUserCoordinateSystem(name);
  }

  /**
   * Returns the user coordinate system with the given name or <code>null</code>.
   * @param name the name of the user coordinate system to look for
   * @return the user coordinate system with the given name
   */
  @Nullable
  public AcUCS getUserCoordinateSystem(@NotNull String name)
  {
    return tables.getUserCoordinateSystem(name);
  }

  /**
   * Requires the user coordinate system with the given name. If there is no user coordinate system with that name,
   * that user coordinate system is created.
   * @param name the name of the user coordinate system to require
   * @return the user coordinate system found or created
   */
  @NotNull
  public AcUCS requireUserCoordinateSystem(@NotNull String name)
  {
    return tables.requireUserCoordinateSystem(name);
  }

  /**
   * Returns if the database has a user coordinate system with the given name.
   * @param name the name of the user coordinate system to search for
   * @return <code>true</code> if a user coordinate system with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasUserCoordinateSystem(@NotNull String name)
  {
    return tables.getUserCoordinateSystem(name) != null;
  }

  /**
   * Returns the first AppID with the given name if one exists.
   * @param applicationName the name of the application to look for
   * @return the first AppID with that name, <code>null</code> if there is none.
   */
  @Nullable
  public AcAppId getApplicationID(@NotNull String applicationName)
  {
    return tables.getApplicationID(applicationName);
  }

  /**
   * Requires the application ID with the given name.
   * @param applicationName the name of the application to require
   * @return the AppID object representing that application name
   */
  public @NotNull AcAppId requireApplicationID(@NotNull String applicationName)
  {
    // The rgb value defaults to 0.
    return requireApplicationID(applicationName, 0);
  }

  /**
   * Requires the application ID with the given name.
   * @param applicationName the name of the application to require
   * @param rgbValue value passed on to the tables section for the application ID
   * @return the AppID object representing that application name
   */
  public @NotNull AcAppId requireApplicationID(@NotNull String applicationName, long rgbValue)
  {
    return tables.requireApplicationID(applicationName, rgbValue);
  }

  /**
   * Returns if the database has a application ID with the given name.
   * @param applicationName the name of the user application to search for
   * @return <code>true</code> if an application ID with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasApplicationID(@NotNull String applicationName)
  {
    return tables.getApplicationID(applicationName) != null;
  }

  /**
   * Creates a new dimension style for the drawing with the given name.
   * @param name name to use
   * @return the newly created dimension style
   */
  public @NotNull AcDimStyle createDimensionStyle(@NotNull String name)
  {
    return tables.createDimensionStyle(name);
  }

  /**
   * Returns the dimension style with the given name or <code>null</code>.
   * @param name the name of the dimension style to look for
   * @return the dimension style with the given name
   */
  @Nullable
  public AcDimStyle getDimensionStyle(@NotNull String name)
  {
    return tables.getDimensionStyle(name);
  }

  /**
   * Requires the dimension style with the given name. If there is no dimension style with that name,
   * that dimension style is created.
   * @param name the name of the dimension style to require
   * @return the dimension style found or created
   */
  public @NotNull AcDimStyle requireDimensionStyle(@NotNull String name)
  {
    return tables.requireDimensionStyle(name);
  }

  /**
   * Returns if the database has a dimension style with the given name.
   * @param name the name of the dimension style to search for
   * @return <code>true</code> if a dimension style with the given name was found,
   * <code>false</code> otherwise.
   */
  public boolean hasDimensionStyle(@NotNull String name)
  {
    return tables.getDimensionStyle(name) != null;
  }

  /**
   * @param name name of the multi line style
   * @return MLINESTYLE by name
   */
  @Nullable
  public AcMLineStyle getMultiLineStyle(@NotNull String name)
  {
    // Multiline styles live in the ACAD_MLINESTYLE dictionary, so pre-R13 drawings, or drawings
    // without that dictionary, return null.
    if (getVersion().isR13orNewer())
    {
      AcObjects objs = getObjects();
      if (objs != null)
      {
        AcDictionary dictionary = objs.getStandardDictionary("ACAD_MLINESTYLE");
        if (dictionary != null)
        {
          return dictionary.getObjectAs(name, AcMLineStyle.class);
        }
      }
    }
    return null;
  }

  /**
   * Returns the block record with the given name or <code>null</code>.
   * @param name the name of the block record to look for
   * @return the block record with the given name
   */
  @Nullable
  public AcBlockRecord getBlockRecord(@NotNull String name)
  {
    return tables.getBlockRecord(name);
  }

  /**
   * Returns the default text style "Standard".
   * @return the default text style (always present)
   */
  public @NotNull AcTextStyle getDefaultTextStyle()
  {
    return tables.requireTextStyle("Standard");
  }

  public KeywordMapping<List<AcLayer>> getLayerTable()
  {
    return tables.getLayerTable();
  }

  public KeywordMapping<List<AcVPort>> getVPortTable()
  {
    return tables.getViewportTable();
  }

  public KeywordMapping<List<AcView>> getViewTable()
  {
    return tables.getViewTable();
  }

  public KeywordMapping<List<AcTextStyle>> getStyleTable()
  {
    return tables.getTextStyleTable();
  }

  public int getLayerTableLength()
  {
    return tables.getLayerTableLength();
  }

  /**
   * Converts the whole Drawing using a given Converter.
   * @param converter the Converter to apply
   */
  public void convert(@NotNull AcConverter<?> converter)
  {
    converter.convert(this);
  }

  /**
   * Returns the code page of the drawing, or the default code page from the settings.
   * @return code page of the drawing
   */
  public @NotNull AcCodePage getCodePage()
  {
    AcCodePage headerCodePage = header != null ? header.getCodePage() : AcCodePage.CODEPAGE_UNSET;
    // A header code page that is unset falls back to the default from the settings, as does a
    // missing header.
    return headerCodePage == AcCodePage.CODEPAGE_UNSET ? settings.getDefaultCodePage() : headerCodePage;
  }

  /**
   * Returns the drawing code page of the drawing, or the default code page from the settings.
   * @return code page of the drawing
   */
  public @NotNull AcCodePage getDrawingCodePage()
  {
    AcCodePage headerCodePage = header != null ? header.getDrawingCodePage() : AcCodePage.CODEPAGE_UNSET;
    return headerCodePage == AcCodePage.CODEPAGE_UNSET ? settings.getDefaultCodePage() : headerCodePage;
  }

  /**
   * Get the header of this drawing
   * @return the header of this drawing if available
   */
  @Nullable
  public AcHeader getHeader()
  {
    return header;
  }

  /**
   * Gets the current header
   * @return the header of this drawing. If there was none, it is created.
   */
  @NotNull
  public AcHeader requireHeader()
  {
    if (header == null)
    {
      // A missing header is created as R12. This matches getVersion, which reports R12 while no
      // header exists.
      header = DbAcBridge.BRIDGE.createDefaultHeader(this, AcVersion.VERSION_ACAD_R12, settings);
    }
    return header;
  }

  /**
   * Gets the header dimension settings or <code>null</code> if not present yet
   * @return the header's dimension settings
   */
  @Nullable
  public DimensionStyleAccess getHeaderDimensionSettings()
  {
    // A new access object is created on every call.
    return header == null ? null : new DimensionStyleAccess(header, this, true);
  }

  /**
   * Gets the current header and, if necessary, creates it. Then returns the header dimension settings
   * @return the header's dimension settings
   */
  @NotNull
  public DimensionStyleAccess requireHeaderDimensionSettings()
  {
    return new DimensionStyleAccess(requireHeader(), this, true);
  }

  /**
   * Get the tables section
   * @return the TABLES section
   */
  @NotNull
  public AcTables getTables()
  {
    return tables;
  }

  /**
   * Get the blocks section
   * @return the BLOCKS section, otherwise <code>null</code>
   */
  @Nullable
  public AcBlocks getBlocks()
  {
    return getBlocks(false);
  }

  /**
   * Requires the blocks section
   * @return the blocks section
   */
  @NotNull
  public AcBlocks requireBlocks()
  {
    AcBlocks blocks = getBlocks(true);
    // getBlocks(true) creates the section when it is missing, so the result is not null.
    assert blocks != null;
    return blocks;
  }

  /**
   * Get the objects section
   * @return the OBJECTS section, otherwise <code>null</code>
   */
  @Nullable
  public AcObjects getObjects()
  {
    return objects;
  }

  /**
   * Require the objects section
   * @return the OBJECTS section
   * @throws AcInternalException if there was no OBJECTS section
   */
  @NotNull
  public AcObjects requireObjects()
  {
    if (objects == null)
    {
      // Drawings created for versions before R13 have no objects section.
      throw new AcInternalException("Requested OBJECTS for to early version " + getVersion() + "!");
    }
    return objects;
  }

  public @NotNull AcSectionManager requireSectionManager()
  {
    return requireObjects().requireSectionManager();
  }

  public @Nullable AcSectionManager getSectionManager()
  {
    return objects == null ? null : objects.getSectionManager();
  }

  /**
   * Get the classes section
   * @return the CLASSES section, <code>null</code> for versions before R13
   * if this section is not present, or the default class section for newer versions.
   */
  @Nullable
  public AcClasses getClasses()
  {
    if (classes == null)
    {
      // A missing classes section is created lazily for R13 and newer. Older drawings get null.
      if (isR13orNewer())
      {
        classes = DbAcBridge.BRIDGE.createDefaultClasses(this);
      }
    }
    return classes;
  }

  /**
   * Get the class with a given id
   * @param id the requested ID
   * @return the AcClass object if one was found, <code>null</code> otherwise
   */
  @Nullable
  public AcClass getClassByID(int id)
  {
    AcClasses classes = getClasses();
    return classes != null ? classes.getClass(id) : null;
  }

  /**
   * Get the thumbnail image section
   * @return the THUMBNAILIMAGE, if present
   */
  @Nullable
  public AcThumbNailImage getThumbNailImage()
  {
    return thumbNailImage;
  }

  /**
   * Get the ACDS data section
   * @return the ACDSDATA, if present
   */
  @Nullable
  public AcDsData getAcdsData()
  {
    return acdsData;
  }

  @Nullable
  public Image getThumbNail()
  {
    return thumbNailImage != null ? thumbNailImage.getImage() : null;
  }

  @Nullable
  protected AcBlocks getBlocks(boolean require)
  {
    if (blocks == null && require)
    {
      // The section is created with default blocks but is not passed to addSection; it is stored
      // directly in the field.
      blocks = DbAcBridge.BRIDGE.createEmptyBlocks(this);
      DbAcBridge.BRIDGE.addDefaultBlocks(blocks, false);
    }
    return blocks;
  }

  @NotNull
  public AcEntities getEntities()
  {
    if (entities == null)
    {
      // While reading, entities exist only once an ENTITIES section has been seen or the read has
      // finished.
      throw new AcInternalException("Accessing entities before read!");
    }
    return entities;
  }

  @Nullable AcEntities getEntitiesInternally()
  {
    return entities;
  }

  /**
   * Sets the filename of this drawing.
   * @param filename The filename to set.
   */
  @Deprecated
  public void setFilename(@Nullable String filename)
  {
    if (filename == null)
    {
      setLocation(null);
    }
    else
    {
      // The filename is treated as case-insensitive when running on Windows.
      setLocation(new FileLocationInfo(filename, Utility.areWeOnWindows()));
    }
  }

  /**
   * Returns the given filename of this drawing.
   * @return The filename.
   */
  @Nullable
  public String getFilename()
  {
    return location != null ? location.getLocationId() : null;
  }

  @NotNull
  public String getRunTimeId()
  {
    String filename = getFilename();
    if (filename != null)
    {
      // The hash code tells apart drawings loaded from the same file.
      return String.format("%s (%d)", filename, hashCode());
    }
    return Integer.toString(hashCode());
  }


  @Nullable
  public URL getURL()
  {
    if (location != null)
    {
      String urlString = location.getLocationUrl();
      try
      {
        // A malformed location URL is logged and gives null.
        return urlString != null ? new URL(urlString) : null;
      }
      catch (MalformedURLException e)
      {
        Debug.warn(e);
      }
    }
    return null;
  }

  /**
   * Retrieves the read mode - to be called from within plug-ins etc.
   * @return the read mode used
   */
  public @NotNull AcSettings.ReadMode getReadMode()
  {
    return settings.getReadMode();
  }

  /**
   * Returns the settings this drawing was loaded with. Note that these settings might
   * be a wrapped instance if the reader is zipped and the original setting did not
   * contain an appropriate
   * {@link de.torrino.util.io.ZipLocationOpenerWrapper}.
   * @return the same settings as those used in construction of this drawing (if not zipped)
   * or a wrapped instance (if zipped).
   */
  @NotNull
  public AcSettings getSettings()
  {
    // For zipped drawings a new wrapper around the location opener is built on every call, so
    // identity comparisons with the constructor settings fail.
    return isZipped() ? DefaultAcSettings.withLocationOpener(settings, new ZipLocationOpenerWrapper(settings.getLocationOpener())) : settings;
  }

  /**
   * @return all layouts in this drawing if OBJECTS is present.
   */
  @NotNull
  public NamedCollection<AcLayout> getLayouts()
  {
    // Without OBJECTS, a shared empty collection is returned. Adding to it or removing from it
    // throws.
    return objects == null ? unsupported(AcLayout.class) : objects.getLayouts();
  }

  /**
   * @param layoutName name of the layout
   * @return layout if OBJECTS is present and AcLayout could be found
   */
  @Nullable
  public AcLayout getLayout(@NotNull String layoutName)
  {
    return objects == null ? null : objects.getLayouts().get(layoutName);
  }

  /**
   * @return a collection of all materials in this drawing if OBJECTS is present.
   */
  @SuppressWarnings("unused")
  public @NotNull NamedCollection<AcMaterial> getMaterials()
  {
    return objects == null ? unsupported(AcMaterial.class) : objects.getMaterials();
  }

  /**
   * Gets the default material.
   * @return if there is no "OBJECTS" section, <code>null</code> is returned.
   * Otherwise the material with name "Global" is returned, if there is one.
   */
  @Nullable
  public AcMaterial getDefaultMaterial()
  {
    // The default material is the one named "Global".
    return objects != null ? objects.getMaterials().get("Global") : null;
  }

  /**
   * Gets the material with the given name.
   * @return if there is no "OBJECTS" section, <code>null</code> is returned.
   */
  @Nullable
  public AcMaterial getMaterial(@NotNull String name)
  {
    return objects == null ? null : objects.getMaterials().get(name);
  }

  /**
   * @return the initial entity traits for insertion
   */
  @NotNull
  public EntityTraits getInsertionTraits()
  {
    return EntityTraits.initial(this);
  }

  /**
   * @return a collection of all named colors defined in the drawing
   */
  @NotNull
  public NamedCollection<AcDbColor> getNamedColors()
  {
    return objects == null ? unsupported(AcDbColor.class) : objects.getColors();
  }

  /**
   * @param colorName the name to search for
   * @return a color if one was found that matches the name
   */
  @Nullable
  public AcDbColor getNamedColor(@NotNull String colorName)
  {
    return objects != null ? objects.getNamedColor(colorName) : null;
  }

  /**
   * @return a collection of all named scales defined in the drawing, an empty collection if OBJECTS is not present
   */
  @NotNull
  public Collection<AcScale> getScales()
  {
    return objects != null ? objects.getScales() :  Collections.emptyList();
  }

  /**
   * @return the scales by its AcScale.Key, an empty map if OBJECTS is not present
   */
  @NotNull
  public Map<String, AcScale> getScalesByKey()
  {
    return objects != null ? objects.getScalesByKey() :  Collections.emptyMap();
  }

  /**
   * @return a scale defined with the specified key if OBJECTS is present
   */
  @Nullable
  public AcScale getScaleByKey(@NotNull String key)
  {
    return objects != null ? objects.getScaleByKey(key) : null;
  }

  /**
   * @return the scale with the scaling factor nearest to the given one, if any scales are present
   */
  @Nullable
  public AcScale getScaleByScalingFactor(double scale)
  {
    Collection<AcScale> scales = getScales();
    if (scales.isEmpty())
    {
      return null;
    }
    AcScale result = null;
    double delta = Double.MAX_VALUE;
    for (AcScale s : scales)
    {
      // The closest scaling factor by absolute difference wins, and on a tie the first one found
      // is kept. For example, with factors 0.5 and 2.0, a request for 1.0 returns 0.5 (difference
      // 0.5 against 1.0).
      double t = Math.abs(scale - s.getScalingFactor());
      if (result == null || t < delta)
      {
        delta = t;
        result = s;
      }
    }
    return result;
  }

  /**
   * @return the scales by their description, an empty map if OBJECTS is not present
   */
  @NotNull
  public Map<String, AcScale> getScalesByDescription()
  {
    if (objects != null)
    {
      Collection<AcScale> scales = objects.getScales();
      // Descriptions are compared case-insensitively. Of two scales whose descriptions differ only
      // in case, the one listed later overwrites the earlier.
      Map<String, AcScale> map = new TreeMap<>(String::compareToIgnoreCase);
      for (AcScale scale : scales)
      {
        map.put(scale.getDescription(), scale);
      }
      return map;
    }
    return Collections.emptyMap();
  }


  /**
   * @return a scale defined with the specified description if OBJECTS is present
   */
  @Nullable
  public AcScale getScaleByDescription(final @NotNull String description)
  {
    if (objects != null)
    {
      return Types.findFirst(objects.getScales(), scale -> description.equalsIgnoreCase(scale.getDescription()));
    }
    return null;
  }

  /**
   * @return the currently active annotation scale
   */
  @Nullable
  public AcScale getCurrentAnnotationScale()
  {
    AcDictionaryVariable cannoscale = getDictionaryVariable("CANNOSCALE");
    if (cannoscale != null)
    {
      // CANNOSCALE holds a scale description, not a key.
      return getScaleByDescription(cannoscale.getValue());
    }
    return null;
  }

  /**
   * @return the first unit scale if OBJECTS is present
   */
  @Nullable
  public AcScale getUnitScale()
  {
    if (objects != null)
    {
      return Types.findFirst(objects.getScales(), AcScale::isUnitScale);
    }
    return null;
  }

  /**
   * @return dictionary variable or <code>null</code> if OBJECTS is not present or variable not found
   */
  @Nullable
  public AcDictionaryVariable getDictionaryVariable(@NotNull String name)
  {
    return objects != null ? objects.getDictionaryVariable(name) : null;
  }

  @Nullable
  public String getDictionaryVariableValue(@NotNull String name)
  {
    AcDictionaryVariable var = getDictionaryVariable(name);
    return var != null ? var.getValue() : null;
  }

  public void setDictionaryVariableValue(@NotNull String name, @NotNull String value)
  {
    if (objects == null)
    {
      // Without an objects section there is nowhere to store dictionary variables.
      throw new AcRuntimeException(I18N_ERR_NO_DICTIONARY_VAR, getVersion());
    }
    objects.requireDictionaryVariable(name).setValue(value);
  }

  public boolean isAllowingDictionaryVariables()
  {
    return objects != null;
  }

  @NotNull
  public String getDictionaryVariableValue(@NotNull String name, @NotNull String defaultValue)
  {
    return Types.notNull(getDictionaryVariableValue(name), defaultValue);
  }

  public boolean getBooleanDictionaryValue(@NotNull String name, boolean defaultValue)
  {
    // The empty default keeps null out of the switch, which would throw on a null string. Only "0"
    // and "1" are recognised; any other value gives the default.
    switch (getDictionaryVariableValue(name, ""))
    {
      case "0":
        return false;
      case "1":
        return true;
    }
    return defaultValue;
  }

  public void setBooleanDictionaryValue(@NotNull String name, boolean value)
  {
    setDictionaryVariableValue(name, value ? "1" : "0");
  }

  public int getIntDictionaryValue(@NotNull String name, int defaultValue)
  {
    String value = getDictionaryVariableValue(name);
    if (value != null)
    {
      try
      {
        // An unparsable value such as "1.5" is logged and the default returned.
        return Integer.parseInt(value);
      }
      catch (NumberFormatException ex)
      {
        Debug.warn(ex);
      }
    }
    return defaultValue;
  }

  public void setIntDictionaryValue(@NotNull String name, int value)
  {
    setDictionaryVariableValue(name, Integer.toString(value));
  }

  public double getDoubleDictionaryValue(@NotNull String name, double defaultValue)
  {
    String value = getDictionaryVariableValue(name);
    if (value != null)
    {
      try
      {
        return Double.parseDouble(value);
      }
      catch (NumberFormatException ex)
      {
        Debug.warn(ex);
      }
    }
    return defaultValue;
  }

  public void setDoubleDictionaryValue(@NotNull String name, double value)
  {
    setDictionaryVariableValue(name, Double.toString(value));
  }

  /**
   * @return a collection of all groups defined in the drawing, an empty collection if OBJECTS is not present
   */
  @NotNull
  public NamedCollection<AcGroup> getGroups()
  {
    return objects == null ? unsupported(AcGroup.class) : objects.getGroups();
  }

  /**
   * @return a collection of all table styles defined in the drawing, an empty collection if OBJECTS is not present
   */
  @NotNull
  public NamedCollection<AcTableStyle> getTableStyles()
  {
    return objects == null ? unsupported(AcTableStyle.class) : objects.getTableStyles();
  }

  /**
   * @param name name of the table style
   * @return table style
   */
  @Nullable
  public AcTableStyle getTableStyle(@NotNull String name)
  {
    return getTableStyles().get(name);
  }

  /**
   * Query the version of the drawing
   * @return version of the drawing
   */
  @NotNull
  public AcVersion getVersion()
  {
    // Without a header the version is R12.
    return header != null ? header.getVersion() : AcVersion.VERSION_ACAD_R12;
  }

  /**
   * Add an entity to this drawing.
   * @param entity the entity to add
   */
  public void addEntity(@NotNull AcEntity<?> entity)
  {
    entities.addEntity(entity);
  }

  /**
   * Add a list of entities to the Drawing:
   * @param entityList the list of entities to add
   */
  @SuppressWarnings("unused")
  public void addEntities(@NotNull AcEntity<?>... entityList)
  {
    for (AcEntity<?> entity : entityList)
    {
      addEntity(entity);
    }
  }

  /**
   * Removes an entity from this drawing. If it wasn't part of
   * the entity list before the call, nothing is done.
   * @param entity the entity to remove
   * @return <code>true</code> if and only if the entity was part of
   * the drawing before that method call
   */
  public boolean removeEntity(@NotNull AcEntity<?> entity)
  {
    return entities.removeEntity(entity);
  }

  /**
   * Query if this drawing is using handles.
   * @return <code>true</code> if the handling is true
   */
  public boolean isUsingHandles()
  {
    if (header != null)
    {
      // default depends on the version being at least R13
      return header.getBooleanVar("$HANDLING", isR13orNewer());
    }
    return isR13orNewer();
  }

  /**
   * Gets the next free handle number
   * @return the next free handle number
   */
  public long getNextFreeHandleValue()
  {
    // Handle values are ordered as unsigned longs, and the result is the larger of the seed and
    // the highest value plus one. With seed 1024 and highest value 500, the result is 1024. With
    // highest value 0x2000, it is 0x2001. If the highest value is all ones, plus one wraps to 0,
    // which sorts below any nonzero seed, so the seed is returned.
    if (handles.isEmpty())
    {
      return handleSeed;
    }
    long last = handles.lastKey();
    return Types.max(AcHandle.UNSIGNED_LONG_COMPARATOR,
                     handleSeed, last+1);
  }

  /**
   * Registers the handle of a handled DXF object with the drawing.
   * @param object the object to register
   */
  void registerHandle(@NotNull AcHandledObject<?> object)
  {
    AcHandle handle = object.getHandle();
    registerHandle(handle);
  }

  /**
   * Registers the handle of a handled DXF object with the drawing.
   * @param handle the handle to register
   */
  private void registerHandle(@NotNull AcHandle handle)
  {
    // The handle must belong to this drawing; handles from another drawing are rejected with an
    // exception before anything is registered.
    checkInDrawing(handle);

    // A value of 0 counts as unset. Such a handle always gets the next free value and never
    // clashes.
    if (handle.getValue() == 0)
    {
      // bad handle value:
      // we have to create a handle value for that one
      DbAcBridge.BRIDGE.setHandleValue(handle, getNextFreeHandleValue(), false);
    }
    else
    {
      // The same handle object registered twice is a no-op. A different handle object with the
      // same value is a conflict, and one of the two is given a new value.
      AcHandle knownHandle = handles.get(handle.getValue());
      if (knownHandle != null)
      {
        // already registered
        if (knownHandle == handle)
        {
          return;
        }
        // oops, a different handle object with the same number?
        if (renumberOldHandlesOnConflict)
        {
          // While reading (renumberOldHandlesOnConflict is true), the handle registered earlier
          // moves to a new value and the incoming one keeps the value from the file. After
          // activation, the incoming handle is moved instead.
          DbAcBridge.BRIDGE.setHandleValue(knownHandle, getNextFreeHandleValue(), false);
        }
        else
        {
          DbAcBridge.BRIDGE.setHandleValue(handle, getNextFreeHandleValue(), false);
        }
      }
    }
    // register the handle
    handles.put(handle.getValue(), handle);
  }

  void updateHandle(long oldValue)
  {
    updateHandle(oldValue, false);
  }

  /**
   * Updates the registration of a handle which changed its value.
   * Unless <code>quiet</code> is set, the change is added to the renumbered handle list.
   * @param oldValue the old value of the handle
   * @param quiet if <code>true</code>, the change is not recorded as renumbered handle
   * @see #registerHandle(AcHandledObject)
   */
  void updateHandle(long oldValue, boolean quiet)
  {
    // The handle is looked up under its old value, so this must be called after the value has
    // changed but before anything else registers the old value.
    AcHandle handle = getHandle(oldValue);
    if (handle == null)
    {
      return;
    }
    long newValue = handle.getValue();
    // An unchanged value means there is nothing to move and nothing to record.
    if (newValue == oldValue)
    {
      return;
    }
    // otherwise we have something to announce
    handles.remove(oldValue);
    // Re-registration can renumber once more on a clash. The recorded pair therefore holds the
    // final value, not necessarily the value the caller set.
    registerHandle(handle);
    if (!quiet)
    {
      // Recorded pairs drive issueRenumberedHandlesWarning and getRenumberedHandles. The
      // constructor clears this list after building defaults.
      renumberedHandles.add(new LongPair(oldValue, handle.getValue()));
    }
  }

  private void checkInDrawing(@NotNull AcHandle handle)
  {
    if (handle.getDrawing() != this)
    {
      throw new AcRuntimeException(I18N_ERR_OBJECT_DIFFERENT_DRAWINGS);
    }
  }

  void checkInDrawing(@Nullable AcHandledObject<?> aObject)
  {
    if (aObject != null && aObject.getDrawing() != this)
    {
      throw new AcRuntimeException(I18N_ERR_OBJECT_DIFFERENT_DRAWINGS);
    }
  }

  void unregisterHandle(@NotNull AcHandledObject<?> object)
  {
    AcHandle handle = object.getHandle();
    // The entry is removed by the handle's current value. Unregistering after the value has
    // changed leaves a stale entry under the old value.
    handles.remove(handle.getValue());
  }

  @Nullable
  public AcHandle getHandle(long value)
  {
    return handles.get(value);
  }

  void recompose()
  {
    AcXRecord acdb_recompose = getStandardObject("ACDB_RECOMPOSE_DATA", AcXRecord.class);
    if (acdb_recompose != null)
    {
      Debug.message("Starting recomposition...");
      // each 330 group references an object to recompose
      acdb_recompose.forEach(g ->
                             {
                               if (g.getCode() == 330)
                               {
                                 // The handle in each group is stored as text. References to
                                 // unknown handles are skipped.
                                 AcHandle handle = getHandle(AcHandle.parseHandle(g.getContentAsString()));
                                 if (handle != null)
                                 {
                                   DbAcBridge.BRIDGE.recompose(handle.getObject());
                                 }
                               }
                             }
      );
    }
  }

  /**
   * Query if this drawing is of version R13 or newer.
   * @return <code>true</code> if this drawing is of version R13 or newer
   */
  public boolean isR13orNewer()
  {
    // Without a header the drawing counts as older than R13.
    return header != null ? header.isR13orNewer() : false;
  }

  /**
   * Adds a table entry in the table section.
   * @param aTable the table entry to add
   */
  @Deprecated
  public void addTable(@NotNull AcTableEntry<?> aTable)
  {
    addTableEntry(aTable);
  }

  /**
   * Adds a table entry in the table section.
   * @param aTableEntry the table entry to add
   */
  public void addTableEntry(@NotNull AcTableEntry<?> aTableEntry)
  {
    tables.addTableEntry(aTableEntry);
  }

  /**
   * Adds a block into the block section.
   * @param aBlock the block to add
   */
  public void addBlock(@NotNull AcBlock aBlock)
  {
    getBlocks(true).addBlock(aBlock);
    // R13 and newer also need a matching block record in the tables.
    if (isR13orNewer())
    {
      addTableEntry(new AcBlockRecord(aBlock));
    }
  }

  /**
   * Get the global linetype scale.
   * @return the global linetype scale
   */
  public double getGlobalLtScale()
  {
    return header != null ? header.getLineTypeScale() : 1.0;
  }

  /**
   * Set the global linetype scale
   * @param d the new value for the global linetype scale
   */
  public void setGlobalLtScale(double d)
  {
    // set the new value
    if (d <= 0)
    {
      // Zero and negative scales are rejected, and the header is created if missing.
      throw new IllegalArgumentException("Scale has to be positive!");
    }
    requireHeader().setLineTypeScale(d);
  }

  void warnFutureEntity(@NotNull AcEntity<?> aEntity)
  {
    AcConverter.EntityTypeEnum future = aEntity.getEntityTypeEnum();
    // warn only once per type
    synchronized (warnedFutureEntities)
    {
      // Each entity type is warned about only once per drawing. The set is locked so concurrent
      // readers do not warn twice.
      if (!warnedFutureEntities.contains(future))
      {
        // mark this future entity
        warnedFutureEntities.add(future);

        // and issue the warning
        showWarningRes("warnFutureEntity", aEntity.getEntityType(), getVersion(), aEntity.getStartLine());
      }
    }
  }

  @Nullable
  public Countable<AcConverter.EntityTypeEnum> getWarnedFutureEntities()
  {
    return Countable.viewCollection(warnedFutureEntities);
  }

  void warnFailedLookup(@NotNull AcHandle handle, @NotNull Class<? extends AcHandledObject<?>> aClass)
  {
    // store that as a bad guess
    synchronized(failedLookups)
    {
      // The most specific requested class is kept per handle.
      Class<? extends AcHandledObject<?>> originalClass = failedLookups.get(handle);
      if (originalClass != null)
      {
        if (originalClass.equals(aClass))
        {
          return;
        }
        // A subclass of the stored class replaces it. A superclass of the stored class leaves it
        // in place. An unrelated class is logged as an error and the stored class stays.
        if (originalClass.isAssignableFrom(aClass))
        {
          failedLookups.put(handle, aClass);
        }
        else if (!aClass.isAssignableFrom(originalClass))
        {
          // this is bad. We have unconnected solutions for this handle
          Debug.error("Requesting unassignable classes %0 and %1 for %2!", aClass, originalClass, handle);
        }
      }
      else
      {
        failedLookups.put(handle, aClass);
      }
    }
  }

  @NotNull
  public Dict<AcHandle, Class<? extends AcHandledObject<?>>> getFailedLookups()
  {
    return Dict.viewMap(failedLookups);
  }

  @Nullable
  public AcBlock getBlockViaBlockRecord(@Nullable AcHandle blockref)
  {
    if (blockref != null)
    {
      AcBlockRecord blockRecord = blockref.getObjectAs(AcBlockRecord.class);
      if (blockRecord != null)
      {
        // The block is found by the record's name, not by handle.
        return getBlock(blockRecord.getName());
      }
    }
    return null;
  }

  /**
   * Returns the number of lines read by this drawing.
   * @return the number of lines read by this drawing.
   */
  public int getNumberLines()
  {
    return nrLines;
  }

  /**
   * This collects comments lines in the drawing.
   * @param comment the found comment string (without the leading "999" line)
   */
  public void encounteredComment(@NotNull String comment)
  {
    if (comments == null)
    {
      // Created on the first comment, so drawings without comments carry no list. The order is the
      // order comments were met.
      comments = new LinkedList<>();
    }
    comments.add(comment);
  }

  /**
   * Gets the comments associated with this drawing.
   * The topmost comment is at the beginning of the collection.
   * @return a collection of comments, possibly empty, but never <code>null</code>.
   */
  @NotNull
  public Collection<String> getComments()
  {
    return comments == null ? Collections.emptyList() : Collections.unmodifiableCollection(comments);
  }

  /**
   * Creates a collection with all handled objects.
   * The collection is not sorted in any way.
   * @return a collection of all handled objects
   */
  @SuppressWarnings("unused")
  @NotNull
  public Collection<AcHandledObject<?>> getHandledObjects()
  {
    return Types.map(new ArrayList<>(handles.size()), handles.values(), HANDLE_TO_OBJECT_MAPPER);
  }

  /**
   * Creates a sorted set of all handles for this drawing
   * @return all handles for this drawing
   */
  @SuppressWarnings("unused")
  @NotNull
  public Set<AcHandle> getHandles()
  {
    return new TreeSet<>(handles.values());
  }

  /**
   * Queries if this drawing has Paper Space activated (per DXF flag).
   * Without a header, <code>true</code> is returned.
   * @return <code>true</code> if Paper Space is activated or there is no header
   */
  public boolean isPaperSpaceActive()
  {
    return header == null || header.isPaperSpaceActive();
  }

  /**
   * Returns a LineTypeDefinition object for the given name.
   * @param name the name to query.
   * @return the associated LineTypeDefinition, which will not be <code>null</code>.
   */
  @NotNull
  public LineTypeDefinition getLineTypeDefinition(@NotNull String name)
  {
    // ByBlock and ByLayer are matched case-insensitively and answered with shared constants,
    // without looking at the tables.
    if ("ByBlock".equalsIgnoreCase(name))
    {
      return AcLineType.LTYPE_BYBLOCK;
    }
    if ("ByLayer".equalsIgnoreCase(name))
    {
      return AcLineType.LTYPE_BYLAYER;
    }
    return requireLineType(name);
  }

  /**
   * @return the bounding box of the model space as specified in the header, if available.
   * May differ from the exact bounding box of the {@link #getEntities() entity section}.
   */
  @Nullable
  public Bounds3D getHeaderModelBounds()
  {
    return header != null ? header.getModelBounds() : null;
  }

  /**
   * @return the bounding box of the paper space as specified in the header, if available.
   * May differ from the exact bounding box of the {@link #getEntities() entity section}.
   */
  @Nullable
  public Bounds3D getHeaderPaperBounds()
  {
    return header != null ? header.getPaperBounds() : null;
  }

  public void warnUnknownEntity(@NotNull String typeString)
  {
    warnUnknownEntity(typeString, false);
  }

  public void warnUnknownEntity(@NotNull String typeString, boolean proxy)
  {
    OrderedPair<Counter, Boolean> entry = reportedUnknownEntities.get(typeString);
    if (entry != null)
    {
      // The proxy mark is sticky: once any entity of a type was a proxy, the type stays marked.
      if (!entry.second && proxy)
      {
        // in case some entities of this type were unknown and some were proxies,
        // we mark this as a proxy
        entry.second = true;
      }
      entry.first.add1();
    }
    else
    {
      reportedUnknownEntities.put(typeString, OrderedPair.create(new SimpleCounter(1), proxy));
    }
  }

  public void warnUnknownObject(@NotNull String typeString)
  {
    Counter entry = reportedUnknownObjects.get(typeString);
    if (entry != null)
    {
      entry.add1();
    }
    else
    {
      reportedUnknownObjects.put(typeString, new SimpleCounter(1));
    }
  }

  public void issueUnknownTypesWarnings(@NotNull AcReporter reporter)
  {
    if (!reportedUnknownEntities.isEmpty())
    {
      List<String> unknownEntities = new ArrayList<>(reportedUnknownEntities.keySet());
      // Types are sorted so warnings come out in a stable order. Counts of one use the singular
      // message keys.
      unknownEntities.sort(Comparator.naturalOrder());
      for (String entity : unknownEntities)
      {
        OrderedPair<Counter, Boolean> pair = reportedUnknownEntities.get(entity);
        Integer count = pair.first.getValue();
        if (pair.second.equals(Boolean.TRUE))
        {
          reporter.showWarningRes(count == 1 ? "warnUnknownEntityProxySingle" : "warnUnknownEntityProxyMany", count, entity);
        }
        else
        {
          reporter.showWarningRes(count == 1 ? "warnUnknownEntitySingle" : "warnUnknownEntityMany", count, entity);
        }
      }
    }
    if (!reportedUnknownObjects.isEmpty())
    {
      List<String> unknownObjects = new ArrayList<>(reportedUnknownObjects.keySet());
      unknownObjects.sort(Comparator.naturalOrder());
      for (String object : unknownObjects)
      {
        Integer count = reportedUnknownObjects.get(object).getValue();
        reporter.showWarningRes(count == 1 ? "warnUnknownObjectSingle" : "warnUnknownObjectMany", count, object);
      }
    }
  }

  public void issueRenumberedHandlesWarning(@NotNull AcReporter reporter)
  {
    if (!renumberedHandles.isEmpty())
    {
      reporter.showWarningRes("warnRenumberedHandles");
    }
  }

  public void issueIncorrectReferencesWarning(@NotNull AcReporter reporter)
  {
    if (!failedLookups.isEmpty())
    {
      reporter.showWarningRes("warnIncorrectReferences");
    }
  }

  public void issueAfterReadWarnings(@NotNull AcReporter reporter)
  {
    issueUnknownTypesWarnings(reporter);
    issueRenumberedHandlesWarning(reporter);
    issueIncorrectReferencesWarning(reporter);
  }

  @NotNull
  public Countable<LongPair> getRenumberedHandles()
  {
    return Countable.viewCollection(renumberedHandles);
  }

  /**
   * Moves a drawing.
   * @param dx move x-axis with dx
   * @param dy move y-axis with dy
   * @param dz move z-axis with dz
   * @param option additional option passed to the entity mover
   * @return <code>true</code>, if no non-movable entities are found
   */
  public boolean move(double dx, double dy, double dz, int option)
  {
    EntityMover mover = new EntityMover(dx, dy, dz, option);
    mover.convert(this);
    return mover.getUnmovableEntities().isEmpty();
  }

  public boolean hasUnknownEntities()
  {
    return !reportedUnknownEntities.isEmpty();
  }

  @NotNull
  public Collection<String> getUnknownEntityTypes()
  {
    return reportedUnknownEntities.keySet();
  }

  @NotNull
  public Dict<String, ITuple2<Integer, Boolean>> getUnknownEntityInformation()
  {
    return Dict.viewMap(reportedUnknownEntities, p -> ITuple2.view(p.first.getValue(), p.second));
  }

  /**
   * @return a map of unknown entities to if this is a proxy entity or not
   */
  @NotNull
  public Map<String, Boolean> getUnknownEntityTypesProxyMap()
  {
    return Types.map(reportedUnknownEntities, e -> new Map.Entry<String, Boolean>()
    {
      @Override
      public String getKey()
      {
        return e.getKey();
      }

      @Override
      public Boolean getValue()
      {
        return e.getValue().second;
      }

      @Override
      public Boolean setValue(Boolean value)
      {
        // Writing through an entry changes the proxy mark stored for that type.
        e.getValue().second = value;
        return value;
      }
    });
  }

  @NotNull
  public Collection<String> getUnknownEntityTypes(@Nullable Boolean asProxy)
  {
    if (asProxy == null)
    {
      return reportedUnknownEntities.keySet();
    }
    boolean expected = asProxy;
    //noinspection ConstantConditions
    return Types.map(reportedUnknownEntities.entrySet(), e -> e.getValue().second == expected ? e.getKey() : null, null);
  }

  @NotNull
  public Collection<String> getUnknownObjectTypes()
  {
    return reportedUnknownObjects.keySet();
  }

  /**
   * @return a map of unknown object types and their occurrence counts
   */
  @NotNull
  public Map<String, Counter> getUnknownObjectTypeCounts()
  {
    return Collections.unmodifiableMap(reportedUnknownObjects);
  }

  @Override
  public String toString()
  {
    return String.format("Drawing{%s}", getFilename());
  }

  /**
   * Queries if this library can handle a given entity type.
   * @param entityType the entity type to query
   * @return <code>true</code> if this library can handle that type, <code>false</code> otherwise
   */
  public boolean isRenderedEntity(@NotNull String entityType)
  {
    switch (entityType)
    {
      // VERTEX always counts as handled.
      case "VERTEX":
        return true;
    }

    // Support is checked on the trimmed, upper-case name, and then a probe entity is created in
    // DUMMY rather than in this drawing. It must not turn out to be an unknown entity.
    if (settings.getObjectFactory().isSupportedEntity(entityType.trim().toUpperCase()))
    {
      // be a little more precise.
      // If this type can be created ...
      AcEntity<?> entity = settings.getObjectFactory().createEntity(DUMMY, entityType);
      // ... it must not be unknown
      return (!entity.isUnknownEntity());
    }

    return false;
  }

  /**
   * Queries if this library can handle a given entity type.
   * @param entityType the entity type to query
   * @return <code>true</code> if this library can handle that type, <code>false</code> otherwise
   */
  @SuppressWarnings("unused")
  public static boolean isSupportedEntity(@NotNull String entityType)
  {
    // Uses the shared DUMMY drawing, so the result does not depend on any loaded drawing.
    return DUMMY.isRenderedEntity(entityType);
  }

  /**
   * Generate an iterable object providing all potential names we need to look for
   * to locate an external resources in Autodesk products.
   * @param baseName the base name of the file, with or without extension, but
   *                 with path name prepended or appended.
   * @param extension the extension to look for
   * @param separator the path separator to look for
   * @param locationOpener the LocationOpener being used
   * @return possible combinations
   */
  @NotNull
  public static Iterable<String> getPossibleNames(@NotNull String baseName, @NotNull String extension, @NotNull String separator, @NotNull LocationOpener locationOpener)
  {
    return getPossibleNames(baseName, extension, separator, !locationOpener.canHandleCaseInsensitivity());
  }

  /**
   * Generate an iterable object providing all potential names we need to look for
   * to locate an external resources in Autodesk products.
   * @param baseName the base name of the file, with or without extension, but
   *                 with path name prepended or appended.
   * @param extension the extension to look for
   * @param separator the path separator to look for
   * @param caseVariants if <code>true</code>, case variants of the file name proper are generated.
   * @return possible combinations
   */
  @NotNull
  public static Iterable<String> getPossibleNames(@NotNull String baseName, @NotNull String extension, @NotNull String separator, boolean caseVariants)
  {
    String name = baseName;

    // test for DOS containing path
    Collection<String> containingPaths = new LinkedList<>();
    // A path part is split off first at backslashes, then at slashes. The last part becomes the
    // file name proper, and each step outward adds one more containing path.
    if (name.lastIndexOf('\\') >= 0)
    {
      String[] parts = DOS_PATH_SPLIT.split(name);
      // the last part is the file name proper
      name = parts[parts.length - 1];
      StringBuilder builder = new StringBuilder();
      for (int i = parts.length - 2; i >= 0; i--)
      {
        builder.insert(0, builder.length() > 0 ? parts[i] + separator : parts[i]);
        containingPaths.add(builder.toString());
      }
    }

    // the same for UNIX containing path
    if (name.lastIndexOf('/') >= 0)
    {
      String[] parts = UNIX_PATH_SPLIT.split(name);
      // the last part is the file name proper
      name = parts[parts.length - 1];
      StringBuilder builder = new StringBuilder();
      for (int i = parts.length - 2; i >= 0; i--)
      {
        builder.insert(0, builder.length() > 0 ? parts[i] + separator : parts[i]);
        containingPaths.add(builder.toString());
      }
    }

    // Without case variants the result is the name plus extension, followed by one entry for each
    // containing path joined with the separator. The bare name always comes first.
    if (!caseVariants)
    {
      // plain behaviour: add the extension to the names and create the possible string list
      Collection<String> possibleNames = new ArrayList<>(1 + containingPaths.size());
      String finalFilename = name + extension;
      possibleNames.add(finalFilename);
      for (String containingPath : containingPaths)
      {
        possibleNames.add(containingPath + separator + finalFilename);
      }
      return possibleNames;
    }

    // establish the possible extensions
    Collection<String> extensions = new MatchSet<>();
    // The extension is tried as given, in lower case and in upper case.
    extensions.add(extension);
    extensions.add(extension.toLowerCase());
    extensions.add(extension.toUpperCase());

    Collection<String> names = new MatchSet<>();
    names.add(name);
    names.add(name.toLowerCase());
    names.add(name.toUpperCase());
    // The title-case variant is added only for names longer than one character. For a single
    // character the upper-case variant already covers it.
    if (name.length() > 1)
    {
      // title case variant
      names.add(Character.toTitleCase(name.charAt(0)) + name.substring(1).toLowerCase());
    }

    // generate the base results
    Collection<String> possibleNames = new ArrayList<>(names.size() * extensions.size());
    // Every name variant is combined with every extension variant. Up to 4 name variants and 3
    // extension variants give at most 12 bare names.
    for (String n : names)
    {
      for (String e : extensions)
      {
        possibleNames.add(n + e);
      }
    }
    // The bare names are copied first, so the prefixed variants are built from the bare names only
    // and come after all of them.
    if (!containingPaths.isEmpty())
    {
      Collection<String> basicPossibleNames = new ArrayList<>(possibleNames);
      for (String containingPath : containingPaths)
      {
        for (String basicPossibleName : basicPossibleNames)
        {
          possibleNames.add(containingPath + separator + basicPossibleName);
        }
      }
    }
    return possibleNames;
  }

  private static final Pattern DOS_PATH_SPLIT = Pattern.compile("\\\\");
  private static final Pattern UNIX_PATH_SPLIT = Pattern.compile("/");

  @Nullable
  public AcDictionary getMainDictionary()
  {
    if (objects != null)
    {
      return objects.getRootDictionary();
    }
    return null;
  }
  @Nullable
  public AcDictionary getStandardDictionary(@NotNull String name)
  {
    return getStandardObject(name, AcDictionary.class);
  }

  @Nullable
  public <T extends AcObject<T>> T getStandardObject(@NotNull String name, @NotNull Class<T> clazz)
  {
    return objects != null ? objects.getEntryAs(name, clazz) : null;
  }

  public @Nullable AcRasterVariables getRasterVariables()
  {
    return objects != null ? objects.getRasterVariables() : null;
  }

  public @Nullable AcWipeoutVariables getWipeoutVariables()
  {
    return objects != null ? objects.getWipeoutVariables() : null;
  }

  public boolean isZipped()
  {
    return grp != null && grp.isZipped();
  }

  // for valid handle states
  void objectAdded(@NotNull AcHandledObject<?> aObject)
  {
    // Objects from another drawing are rejected before activation.
    if (aObject.getHandle().getDrawing() != this)
    {
      throw new AcRuntimeException(I18N_ERR_OBJECT_DIFFERENT_DRAWINGS);
    }
    DbAcBridge.BRIDGE.activate(aObject);
  }
  void objectRemoved(@NotNull AcHandledObject<?> aObject)
  {
    DbAcBridge.BRIDGE.deactivate(aObject);
  }

  @Override
  public void objectAdded(@NotNull AcObjectSet<? extends AcHandledObject<?>> source, @NotNull AcHandledObject<?> object)
  {
    objectAdded(object);
  }

  @Override
  public void objectRemoved(@NotNull AcObjectSet<? extends AcHandledObject<?>> source, @NotNull AcHandledObject<?> object)
  {
    objectRemoved(object);
  }

  @Override
  public void objectReplaced(@NotNull AcObjectSet<? extends AcHandledObject<?>> source, @NotNull AcHandledObject<?> oldObject, @NotNull AcHandledObject<?> newObject)
  {
    // A replacement is handled as a removal followed by an addition, in that order.
    objectRemoved(oldObject);
    objectAdded(newObject);
  }

  @Override
  @NotNull
  public Object getMarker()
  {
    // This drawing is the marker of its background tasks, which clearBackgroundTasks relies on.
    return this;
  }

  private void resolveReferences()
  {
    // Reference resolution before writing applies only to R13 and newer.
    if (!isR13orNewer())
    {
      return;
    }
    for (AcSection section : getSections())
    {
      DbAcBridge.BRIDGE.resolveReferenvces(section);
    }
  }

  void registerImageDef(@NotNull AcImageDef imageDef)
  {
    AcImageDef.ImageLoadResult result = imageDef.loadImage();
    // The drawing listens until loading finishes, then deregisters itself in finishedImageLoading.
    result.addImageLoadingFinishedListener(this);
  }

  void unregisterImageDef(@NotNull AcImageDef imageDef)
  {
    imageDef.getImageLoadResult().removeImageLoadingFinishedListener(this);
  }

  @Override
  public void finishedImageLoading(@NotNull BasicImageLoadResult blc)
  {
    blc.removeImageLoadingFinishedListener(this);
  }

  public void registerBackgroundTasksFinishedCallback(@NotNull Runnable r)
  {
    synchronized (unfinishedTaskCounter)
    {
      // With no pending tasks the callback runs at once in the caller's thread. Otherwise it runs
      // when the count next drops to zero.
      if (unfinishedTaskCounter.getValue() != 0)
      {
        backgroundTaskFinishedCallbacks.add(r);
      }
      else
      {
        r.run();
      }
    }
  }

  @Override
  public void taskEnqueued()
  {
    synchronized (unfinishedTaskCounter)
    {
      // Every enqueued task must be matched by a taskFinished call, or the waiting callbacks never
      // run.
      unfinishedTaskCounter.add1();
    }
  }

  @Override
  public void taskStarting()
  {
    // do nothing here
  }

  @Override
  public void taskFinished()
  {
    synchronized (unfinishedTaskCounter)
    {
      // Callbacks run while the counter lock is held. Each runs once, and the list is then
      // emptied.
      if (unfinishedTaskCounter.subtract1() == 0)
      {
        for (Runnable r : backgroundTaskFinishedCallbacks)
        {
          r.run();
        }
        backgroundTaskFinishedCallbacks.clear();
      }
    }
  }

  void registerExtensionObject(@NotNull AcObject<?> aObject)
  {
    AcObjects od = getObjects();
    if (od != null)
    {
      DbAcBridge.BRIDGE.registerExtensionObject(od, aObject);
    }
  }

  void unregisterExtensionObject(@NotNull AcObject<?> aObject)
  {
    AcObjects od = getObjects();
    if (od != null)
    {
      DbAcBridge.BRIDGE.unregisterExtensionObject(od, aObject);
    }
  }

  @Nullable
  public AcObject<?> getDefaultPlotStyle()
  {
    AcObjects od = getObjects();
    if (od != null)
    {
      return od.getDefaultPlotStyle();
    }
    return null;
  }

  @Nullable
  public AcObject<?> getPlotStyle(@NotNull String name)
  {
    AcObjects od = getObjects();
    if (od != null)
    {
      return od.getPlotSettings().get(name);
    }
    return null;
  }

  /**
   * Creates a new block with the given name and adds it to the block section.
   * @param name the name of the block
   * @return the newly created block, or an existing block with the same name
   *         if the name clash resolver decides to use the old one
   */
  @NotNull
  public AcBlock createBlock(@NotNull String name)
  {
    // Before AutoCAD 2000, block names are stored in upper case.
    if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000))
    {
      name = name.toUpperCase();
    }
    AcBlock block = DbAcBridge.BRIDGE.createBlock(this, name);
    // SubstituteOld returns the existing block with this name, if there is one. If there is none,
    // the new block is added as usual.
    switch (nameClashResolver.resolve(block))
    {
      case SubstituteOld:
        // replace the block with an old
        AcBlock oldBlock = getBlock(name);
        if (oldBlock != null)
        {
          return oldBlock;
        }
        break;

      case SubstituteStandard:
        // Blocks have no standard substitute, so this answer from the resolver is an internal
        // error.
        throw new AcInternalException("NameClashResolver return SubstituteStandard for BLOCK!");
    }

    // For R13 and newer, the block record is registered before the block is added.
    if (isR13orNewer())
    {
      AcBlockRecord br = new AcBlockRecord(block);
      DbAcBridge.BRIDGE.registerTableEntry(br);
    }
    requireBlocks().addBlock(block);
    return block;
  }

  @NotNull
  private AcBlockRecord createBlockRecord(@NotNull String name)
  {
    // Block records exist only in R13 and newer.
    if (!isR13orNewer())
    {
      throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
    }
    AcBlockRecord record = DbAcBridge.BRIDGE.createBlockRecord(this, name);
    switch (nameClashResolver.resolve(record))
    {
      case SubstituteOld:
        // replace the block with an old
        AcBlockRecord oldBlockRecord = getBlockRecord(name);
        if (oldBlockRecord != null)
        {
          return oldBlockRecord;
        }
        break;

      case SubstituteStandard:
        throw new AcInternalException("NameClashResolver return SubstituteStandard for BLOCK!");
    }
    DbAcBridge.BRIDGE.registerTableEntry(record);
    return record;
  }

  public boolean hasBlock(@NotNull String name)
  {
    return blocks != null && blocks.getBlock(name) != null;
  }

  public boolean isChangeable()
  {
    return changeable;
  }
  public boolean isLive()
  {
    return live;
  }

  /**
   * Sets the location of this drawing
   * @param location the location associated with this drawing.
   *                 A <code>null</code> value erases the location
   */
  public void setLocation(@Nullable LocationInfo location)
  {
    // The case-insensitivity flag is logged because findReferencedFile picks its lookup strategy
    // from it.
    Debug.message("Setting drawing location to %0 (case-insensitive: %1)", location, location != null ? location.isCaseInsensitive() : "?");
    this.location = location;
  }

  /**
   * Gets the location of this drawing
   *
   * @return the location of this drawing
   */
  @Nullable
  public LocationInfo getLocation()
  {
    return location;
  }

  /**
   * Tries to find a referenced file relative to the location of this drawing.
   * For case-sensitive locations, several case variants of the file name are tried.
   *
   * @param path the path to the file tried
   * @return an object representing the other file if it was found, otherwise <code>null</code>
   */
  @Nullable
  public LocationInfo findReferencedFile(@NotNull String path)
  {
    LocationInfo result;
    if (location != null)
    {
      FilePath nw = new FilePath(path);
      // A case-insensitive location resolves the path directly with one lookup.
      if (location.isCaseInsensitive())
      {
        Debug.message("Looking for %0 under %1 via location.", path, location);
        result = location.find(nw);
      }
      else
      {
        // case-sensitive location: try several case variants of the name
        Debug.message("Looking for %0 under %1 using a choice of separate names.", path, location);
        // The path is split at whichever of backslash or slash comes last. For example,
        // "fonts\sub/Foo.shx" gives directory "fonts\sub/", base name "Foo" and extension ".shx".
        int lastSeparator = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
        String loadDirectory = path.substring(0, lastSeparator + 1);
        String filename = path.substring(lastSeparator + 1);
        int lastDot = filename.lastIndexOf('.');
        String basename = filename.substring(0, lastDot);
        String extension = filename.substring(lastDot);

        // Case variants are always joined with "/", and the first variant found wins, in the order
        // getPossibleNames produces them.
        Iterable<String> possibleNames = getPossibleNames(basename, extension, "/", true);
        result = null;
        // stop at the first file found
        for (String possibleName : possibleNames)
        {
          FilePath nw2 = new FilePath(loadDirectory + possibleName);
          LocationInfo loc2 = location.find(nw2);
          if (loc2 != null)
          {
            result = loc2;
            break;
          }
        }
      }
    }
    else
    {
      result = null;
      // Without a location, relative resources cannot be found, and null is returned.
      Debug.warn("Looking for local resources w/o location!");
    }
    return result;
  }

  @NotNull
  public LocationOpener.Realm getRealm()
  {
    return location != null ? location.getRealm() : LocationOpener.Realm.Nowhere;
  }

  /**
   * Gets a local SHX font file with the given name.
   * The file is searched relative to the location of this drawing.
   * The result is cached in an internal map, also if the font could not be loaded
   * (as <code>null</code>), so the file is not tried again.
   * @param name the font name to look for, with or without ".shx" extension
   * @return the loaded SHX font, or <code>null</code> if it could not be found or loaded
   */
  @Nullable
  public AcFont getLocalFont(@NotNull String name)
  {
    // Local lookup needs the setting switched on and a known location. Otherwise null is returned
    // without caching.
    if (settings.searchLocallyForShx() && location != null)
    {
      // use only the file part of a complex font name
      String[] split = AcFontFinder.splitComplexFontName(name);
      // Only the first part of a complex font name names the file.
      String n = split[0];

      // strip a trailing .shx extension
      {
        String SHX_EXT_LC = ".shx";
        if (n.toLowerCase().endsWith(SHX_EXT_LC))
        {
          // The extension check ignores case, so "ROMANS.SHX" and "romans.shx" both strip to the
          // base name.
          n = n.substring(0, n.length() - SHX_EXT_LC.length());
        }
      }

      // final names should not be empty
      if (n.isEmpty())
      {
        // A name that becomes empty is answered with null and is not cached.
        return null;
      }

      // first look for an already resolved name
      AcFont shxFont;
      // The lock is held across the file lookup and reading, so concurrent lookups of different
      // fonts wait for one another.
      synchronized (localFonts)
      {
        // The cache key is the name as passed in, not the stripped name, so "romans" and
        // "romans.shx" are cached separately.
        shxFont = localFonts.get(name);
        // not yet tested, encode null as a special value
        if (shxFont == null && !localFonts.containsKey(name))
        {
          String filename = n + ".shx";
          LocationInfo loc = findReferencedFile(filename);

          if (loc != null)
          {
            ShxFile shxFile = new ShxFile(n, loc.getLocationId());
            try (InputStream stream = loc.openLocation())
            {
              shxFile.read(stream);
              localFonts.put(name, shxFile);
              return shxFile;
            }
            catch (IOException ex)
            {
              Debug.error(ex);
            }
          }
          // A missing file or a read error is cached as null, so the file is never tried again for
          // this name.
          localFonts.put(name, null);
        }
      }

      return shxFont;
    }
    return null;
  }

  /**
   * Gets the font with the given name via the font loader of the settings.
   * @param name the font name to look for
   * @param optionalListener An optional listener to inform in case the font was not loaded
   * @return the font, or <code>null</code>
   */
  @Nullable
  public AcFont getFont(@NotNull String name, @Nullable AcFontLoadListener optionalListener)
  {
    return settings.getFontLoader().getFont(this, name, optionalListener);
  }

  /**
   * Gets the font with the given name via the font loader of the settings.
   * @param name the font name to look for
   * @return the font, or <code>null</code>
   */
  @Nullable
  public AcFont getFont(@NotNull String name)
  {
    return getFont(name, null);
  }

  /**
   * Gets the big font with the given name via the font loader of the settings.
   * @param name the font name to look for
   * @param optionalListener An optional listener to inform in case the font was not loaded
   * @return the font, or <code>null</code>
   */
  @Nullable
  public AcFont getBigFont(@NotNull String name, @Nullable AcFontLoadListener optionalListener)
  {
    return settings.getFontLoader().getBigFont(this, name, optionalListener);
  }

  /**
   * Gets the big font with the given name via the font loader of the settings.
   * @param name the font name to look for
   * @return the font, or <code>null</code>
   */
  @Nullable
  public AcFont getBigFont(@NotNull String name)
  {
    return getBigFont(name, null);
  }

  /**
   * Get a font by name.
   * @param name the name of the font
   * @param defaultName a default name to use if the font was not found
   * @param link an optional listener to be informed in case of font loading success or failure
   * @return the font found, potentially with substitution
   */
  @Nullable
  AcFont getFont(@NotNull String name, @NotNull String defaultName, @Nullable AcFontLoadListener link)
  {
    // Every font name is resolved at most once per drawing. A null entry marks a font that could
    // not be loaded even with substitution.
    synchronized(associatedFonts)
    {
      // a null mapping marks a font which could not be loaded
      if (!associatedFonts.containsKey(name))
      {
        // The search goes through AcFontFinder for this drawing.
        OrderedPair<AcFont, Boolean> tuple = AcFontFinder.getFont(name, this, null, link);
        // if the font wasn't loaded, substitute it with the default font
        if (tuple.first == null)
        {
          // The default font is loaded once and cached under its own name, null if it fails. A
          // font that fails later reuses that result.
          ResolvedFont defaultResolvedFont = associatedFonts.get(defaultName);
          if (defaultResolvedFont == null && !associatedFonts.containsKey(defaultName))
          {
            tuple = AcFontFinder.getFont(defaultName, this, null, link);
            if (tuple.first == null)
            {
              Debug.error("Cannot load default font %0!", defaultName);
              associatedFonts.put(defaultName, null);
            }
            else
            {
              defaultResolvedFont = new ResolvedFont(defaultName, tuple.first, false);
              associatedFonts.put(defaultName, defaultResolvedFont);
            }
          }
          if (defaultResolvedFont != null)
          {
            // A font that fails is replaced by the default font, wrapped so the substitution stays
            // visible, and stored with the flag true.
            SubstitutedFont warning = new SubstitutedFont(name, defaultResolvedFont.getFont());
            tuple = OrderedPair.create(warning,  true);
          }
        }
        // remember the new font we found
        if (tuple.first == null)
        {
          // When neither the font nor the default could be loaded, the name is cached as null.
          associatedFonts.put(name, null);
          return null;
        }
        associatedFonts.put(name, new ResolvedFont(name, tuple.first, tuple.second));
        return tuple.first;
      }
      // otherwise get it from the map
      ResolvedFont resolvedFont = associatedFonts.get(name);
      return resolvedFont == null ? null : resolvedFont.getFont();
    }
  }

  public boolean isXRef()
  {
    return root != null;
  }

  @NotNull
  public XRef registerXRef(@NotNull String id, @NotNull String filename, boolean direct)
  {
    synchronized (externalReferences)
    {
      // Ids are compared case-insensitively, and the first registration of an id creates its
      // entry.
      XRef tuple = externalReferences.get(id);
      if (tuple == null)
      {
        // Only the root drawing owns a real XRef entry. XRef drawings register with the root and
        // keep a proxy, so every drawing under one root shares the root's entry for a given id.
        if (root == null)
        {
          tuple = new BasicXRef(this, id, filename);
          // Once the external drawing is loaded, its tables are connected to its root.
          tuple.addLoadStateChangeListener((r,oldState,newState) ->
          {
            if (newState == XRef.LoadState.Loaded)
            {
              Drawing d = r.getExternalDrawing();
              d.connectTables();
            }
          });
        }
        else
        {
          tuple = new ProxyXRef(root.registerXRef(id, filename, direct), this);
        }
        externalReferences.put(id, tuple);
      }
      // Every call counts one more reference, direct or not, including the call that created the
      // entry.
      tuple.increaseReferences(direct);
      return tuple;
    }
  }

  public void unregisterXRef(@NotNull XRef xRef, boolean direct)
  {
    // Only the reference count drops. The entry stays in the map.
    xRef.decreaseReferences(direct);
  }

  @NotNull
  public List<XRef> getExternalReferences()
  {
    synchronized (externalReferences)
    {
      return new ArrayList<>(externalReferences.values());
    }
  }

  @Nullable
  public XRef getExternalReference(@NotNull String id)
  {
    synchronized (externalReferences)
    {
      return externalReferences.get(id);
    }
  }

  public void resolveExternalReferences(@NotNull AcDrawingLoader loader, @Nullable ReadErrorHandler errorHandler)
  {
    // The background executor is replaced by the direct executor, and these modified settings are
    // passed down to recursive resolutions as well.
    AcSettings settings = DefaultAcSettings.withBackgroundExecutor(this.settings, PriorityExecutor.DIRECT_EXECUTOR);
    resolveExternalReferences(loader, settings, errorHandler);
  }

  private void resolveExternalReferences(@NotNull AcDrawingLoader loader, @NotNull AcSettings settings, @Nullable ReadErrorHandler errorHandler)
  {
    EnumBitMask<XRefLoadFlags> loadFlags = settings.getXRefHandling();
    XRef.LoadStateChangeListener recursionListener = null;
    // The recursion listener is only installed when one of the recursion flags is set. It resolves
    // a loaded drawing's own XRefs when the reference is direct and recursion for XRefs is on, or
    // when it is an overlay and recursion for overlays is on.
    if (loadFlags.isSetAny(XRefLoadFlags.ANY_RECURSION))
    {
      recursionListener = (r,oldState,newState) ->
      {
        if (newState == XRef.LoadState.Loaded)
        {
          if ((r.isUsedDirectly() && loadFlags.isSet(XRefLoadFlags.LoadXRefsRecursively))
              ||
              (r.isUsedAsOverlay() && loadFlags.isSet(XRefLoadFlags.LoadOverlaysRecursively)))
          {
            Drawing external = r.getExternalDrawing();
            external.resolveExternalReferences(loader, settings, errorHandler);
          }
        }
      };
    }
    List<XRef> xRefs;
    // copy to prevent concurrent modification
    synchronized (externalReferences)
    {
      // A snapshot is taken under the lock, and the XRefs are resolved outside it, so resolving
      // may register further XRefs.
      xRefs = new ArrayList<>(externalReferences.values());
    }
    for (XRef r : xRefs)
    {
      if (recursionListener != null)
      {
        r.addLoadStateChangeListener(recursionListener);
      }
      r.resolve(loader, settings, errorHandler);
    }
  }

  private void connectTables()
  {
    // Only XRef drawings connect their tables to a root.
    if (root == null)
    {
      return;
    }
    AcTables tbl = getTables();
    tbl.connectToRoot(root);
  }

  public boolean hasExternalReferences()
  {
    synchronized(externalReferences)
    {
      return !externalReferences.isEmpty();
    }
  }

  @NotNull
  public Collection<ResolvedFont> getAssociatedFonts()
  {
    return associatedFonts.values();
  }

  /**
   * @return a list of all associated images
   */
  public Collection<AcImageDef> getAssociatedImages()
  {
    AcObjects objs = getObjects();
    if (objs == null)
    {
      return Collections.emptyList();
    }
    return Types.extract(objs.getObjects(), AcImageDef.class);
  }

  @NotNull
  public IReference<Drawing> getDrawingBackReference()
  {
    return drawingBackReference;
  }

  @SuppressWarnings("unused")
  @NotNull
  public ObjectFactory getObjectFactory()
  {
    return settings.getObjectFactory();
  }

  @Nullable
  public SummaryInfo getSummaryInfo()
  {
    // The summary info is built once from the DWGPROPS record of the root dictionary and cached in
    // the additional properties. Without either, null is returned.
    SummaryInfo result = (SummaryInfo) additionalProperties.get(KEY_SUMMARY_INFO);
    if (result == null && objects != null)
    {
      AcXRecord xRecord = objects.getRootDictionary().getObjectAs("DWGPROPS", AcXRecord.class);
      if (xRecord != null)
      {
        result = SummaryInfo.fromRecord(xRecord);
        additionalProperties.put(KEY_SUMMARY_INFO, result);
      }
    }
    return result;
  }

  @NotNull
  public DrawingMetaData getMetaData()
  {
    return new DrawingMetaData(getFilename(), getHeader(), getSummaryInfo());
  }

  @NotNull
  public DwgBridge createDwgBridge()
  {
    // A DWG reader renumbers the handle registered earlier on a clash until it calls activate
    // through the bridge.
    renumberOldHandlesOnConflict = true;
    return new DwgBridge()
    {
      @NotNull
      @Override
      public AcBlockRecord createBlockRecord(@NotNull String name)
      {
        return Drawing.this.createBlockRecord(name);
      }

      @NotNull
      @Override
      public AcBlock createBlock(@NotNull AcBlockRecord owningRecord)
      {
        return DbAcBridge.BRIDGE.createAssociatedBlock(owningRecord);
      }

      @NotNull
      @Override
      public AcAttributeDefinition createAttDef()
      {
        return DbAcBridge.BRIDGE.createAttDef(Drawing.this);
      }

      @NotNull
      @Override
      public AcAttribute createAttrib()
      {
        return DbAcBridge.BRIDGE.createAttrib(Drawing.this);
      }

      @NotNull
      @Override
      public AcShape createShape()
      {
        return DbAcBridge.BRIDGE.createShape(Drawing.this);
      }

      @NotNull
      @Override
      public AcLayout createLayout()
      {
        return DbAcBridge.BRIDGE.createLayout(Drawing.this);
      }

      @NotNull
      @Override
      public AcMLine createMultiLine()
      {
        return DbAcBridge.BRIDGE.createMultiLine(Drawing.this);
      }

      @NotNull
      @Override
      public AcGroup createGroup()
      {
        return DbAcBridge.BRIDGE.createGroup(Drawing.this);
      }

      @NotNull
      @Override
      public AcTable createAcadTable()
      {
        return DbAcBridge.BRIDGE.createAcadTable(Drawing.this);
      }

      @NotNull
      @Override
      public AcDbColor createDbColor()
      {
        return DbAcBridge.BRIDGE.createDbColor(Drawing.this);
      }

      @NotNull
      @Override
      public AcDimAssoc createDimAssoc()
      {
        return DbAcBridge.BRIDGE.createDimAssoc(Drawing.this);
      }

      @Override
      public void setDimAssocDimension(@NotNull AcDimAssoc dimAssoc, @NotNull AcHandle dimensionHandle)
      {
        DbAcBridge.BRIDGE.setDimAssocDimension(dimAssoc, dimensionHandle);
      }

      @NotNull
      @Override
      public AcOleFrame createOleFrame()
      {
        return DbAcBridge.BRIDGE.createOleFrame(Drawing.this);
      }

      @NotNull
      @Override
      public AcOle2Frame createOle2Frame()
      {
        return DbAcBridge.BRIDGE.createOle2Frame(Drawing.this);
      }

      @Override
      public void setOleData(@NotNull AcOleBase<?> ole, short blockSize, @NotNull byte[] data)
      {
        DbAcBridge.BRIDGE.setOleData(ole, blockSize, data);
      }


      @NotNull
      @Override
      public AcImageDef createImageDef()
      {
        return DbAcBridge.BRIDGE.createImageDef(Drawing.this);
      }

      @Override
      public void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyline, @NotNull EnumBitMask<AcPolyline.TypeFlags> typeFlags)
      {
        DbAcBridge.BRIDGE.setTypeFlags(polyline, typeFlags);
      }

      @Override
      public void setTypeFlags(@NotNull AcVertex<?, ?> vertex, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags)
      {
        DbAcBridge.BRIDGE.setTypeFlags(vertex, typeFlags);
      }

      @NotNull
      @Override
      public AcPolyline2D.Vertex createPolyline2DVertex()
      {
        return DbAcBridge.BRIDGE.createPolyline2DVertex(Drawing.this);
      }

      @NotNull
      @Override
      public AcPolyline3D.Vertex createPolyline3DVertex()
      {
        return DbAcBridge.BRIDGE.createPolyline3DVertex(Drawing.this);
      }

      @NotNull
      @Override
      public AcPolyMesh.Vertex createPolyMeshVertex()
      {
        return DbAcBridge.BRIDGE.createPolyMeshVertex(Drawing.this);
      }

      @NotNull
      @Override
      public AcPolyFaceMesh.Vertex createPolyFaceMeshVertex()
      {
        return DbAcBridge.BRIDGE.createPolyFaceMeshVertex(Drawing.this);
      }

      @NotNull
      @Override
      public AcPolyFaceMesh.Face createPolyFaceMeshFace()
      {
        return DbAcBridge.BRIDGE.createPolyFaceMeshFace(Drawing.this);
      }

      @NotNull
      @Override
      public AcSortentsTable createSortEntsTable()
      {
        return DbAcBridge.BRIDGE.createSortEntsTable(Drawing.this);
      }

      @NotNull
      @Override
      public AcMaterial createMaterial()
      {
        return DbAcBridge.BRIDGE.createMaterial(Drawing.this);
      }

      @NotNull
      @Override
      public AcVisualStyle createVisualStyle()
      {
        return DbAcBridge.BRIDGE.createVisualStyle(Drawing.this);
      }

      @NotNull
      @Override
      public AcPlotSettings createPlotSettings()
      {
        return DbAcBridge.BRIDGE.createPlotSettings(Drawing.this);
      }

      @NotNull
      @Override
      public AcMLeader createMultiLeader()
      {
        return DbAcBridge.BRIDGE.createMultiLeader(Drawing.this);
      }

      @NotNull
      @Override
      public AcMLeaderStyle createMultiLeaderStyle()
      {
        return DbAcBridge.BRIDGE.createMultiLeaderStyle(Drawing.this);
      }

      @SuppressWarnings("deprecation")
      @Override
      public void setOwnerBlockRecord(@NotNull AcSortentsTable table, @NotNull AcBlockRecord owner)
      {
        DbAcBridge.BRIDGE.setOwnerBlockRecord(table, owner);
      }

      @Override
      public void renumberHandle(@NotNull AcHandle handle, long newValue)
      {
        // Renumbering through the bridge passes true where handle registration passes false.
        DbAcBridge.BRIDGE.setHandleValue(handle, newValue, true);
      }

      @Override
      public void createSpaces(long paperSpaceHandle, long modelSpaceHandle)
      {
        // Paper space and model space block records are created with the handle values the caller
        // supplies.
        DbAcBridge.BRIDGE.createBlockRecord(Drawing.this, "*Paper_Space", paperSpaceHandle);
        DbAcBridge.BRIDGE.createBlockRecord(Drawing.this, "*Model_Space", modelSpaceHandle);
      }

      @Override
      public void createBlockRecordsTable(long oldHandle)
      {
        getTables().createBlockRecordTable(oldHandle);
      }

      @Override
      public void createLayerTable(long oldHandle)
      {
        getTables().createLayerTable(oldHandle);
      }

      @Override
      public void createTextStyleTable(long oldHandle)
      {
        getTables().createTextStyleTable(oldHandle);
      }

      @Override
      public void createLineTypeTable(long oldHandle)
      {
        getTables().createLineTypeTable(oldHandle);
      }

      @Override
      public void createViewTable(long oldHandle)
      {
        getTables().createViewTable(oldHandle);
      }

      @Override
      public void createUserCoordinateSystemTable(long oldHandle)
      {
        getTables().createUserCoordinateSystemTable(oldHandle);
      }

      @Override
      public void createViewportTable(long oldHandle)
      {
        getTables().createViewportTable(oldHandle);
      }

      @Override
      public void createAppIdTable(long oldHandle)
      {
        getTables().createAppIdTable(oldHandle);
      }

      @Override
      public void createDimStyleTable(long oldHandle)
      {
        getTables().createDimStyleTable(oldHandle);
      }

      @Override
      public void addProperty(@NotNull String type, @NotNull Object value)
      {
        // Summary info is copied into the header, so the header must already exist when this
        // property arrives.
        additionalProperties.put(type, value);
        if (KEY_SUMMARY_INFO.equals(type))
        {
          // synchronize some info into the header
          SummaryInfo info = (SummaryInfo) value;
          header.setTitle(info.getTitle());
          header.setSubject(info.getSubject());
          header.setKeywords(info.getKeywords());
          header.setAuthor(info.getAuthor());
          header.setComments(info.getComments());
          header.setLastSavedBy(info.getLastSavedBy());
        }
      }

      @Override
      public void addPersistentReactor(@NotNull AcHandledObject<?> ho, @NotNull AcHandle reactor)
      {
        DbAcBridge.BRIDGE.addPersistentReactor(ho, reactor);
      }

      @NotNull
      @Override
      public AcDsData createAcDsDataSection()
      {
        if (acdsData != null)
        {
          return acdsData;
        }
        // addSection stores the new section in acdsData, which is the value returned below.
        AcDsData newacdsData = DbAcBridge.BRIDGE.createDefaultAcdsData(Drawing.this);
        addSection(newacdsData);
        return acdsData;
      }

      @Override
      public boolean initViewport(@NotNull AcViewport viewport)
      {
        return DbAcBridge.BRIDGE.initViewport(viewport);
      }

      @NotNull
      @Override
      public AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph graph, int type, int typeId)
      {
        return DbAcBridge.BRIDGE.createEvalGraphNode(graph, type, typeId);
      }

      @Override
      public void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int deleted, int inputCount, int outputCount, int evalStateCount)
      {
        DbAcBridge.BRIDGE.updateEvalGraphNode(node, deleted, inputCount, outputCount, evalStateCount);
      }

      @NotNull
      @Override
      public AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph evalGraph, int nodeFrom, int nodeTo, int sourceType, int destinationType, int sourcePinIndex, int destinationPinIndex, int syncType, int edgeFlags)
      {
        return DbAcBridge.BRIDGE.createEvalGraphEdge(evalGraph, nodeFrom, nodeTo, sourceType, destinationType, sourcePinIndex, destinationPinIndex, syncType, edgeFlags);
      }

      @Override
      public void activate()
      {
        Drawing.this.activate();
      }
    };
  }

  public Map<String, Object> getAdditionalProperties()
  {
    return Collections.unmodifiableMap(additionalProperties);
  }

  public void registerViewport(@NotNull AcViewport viewport)
  {
    viewport.checkBelongsTo(this);
    // Viewports are keyed by handle, so index order follows handle order.
    viewportMap.put(viewport.getHandle(), viewport);
  }

  public void unregisterViewport(@NotNull AcViewport viewport)
  {
    viewport.checkBelongsTo(this);
    AcViewport removed = viewportMap.remove(viewport.getHandle());
    // Unregistering must remove the same object that was registered under this handle.
    assert removed == viewport;
  }

  /**
   * @param mvp the viewport to get the index for
   * @return the viewport's index, or (-1) when not found
   */
  public int getModelViewportIndex(@NotNull AcViewport mvp)
  {
    mvp.checkBelongsTo(this);
    int resulr = 0;
    // Only viewports not targeting paper space are counted. An index stays valid only while the
    // set of registered viewports is unchanged.
    Countable<AcViewport> filtered = Countable.viewCollection(viewportMap.values()).filtered(m -> !m.isTargetPaper());
    // we can now really search for the viewport
    for (AcViewport mvp2 : filtered)
    {
      if (mvp2 == mvp)
      {
        return resulr;
      }
      resulr++;
    }
    return -1;
  }

  @Nullable
  public AcViewport getModelViewport(int mvpIndex)
  {
    // A negative index gives null. An index past the end is logged as an error and also gives
    // null.
    if (mvpIndex >= 0)
    {
      Countable<AcViewport> filtered = Countable.viewCollection(viewportMap.values()).filtered(m -> !m.isTargetPaper());
      try
      {
        return Types.get(filtered, mvpIndex);
      }
      catch (IndexOutOfBoundsException ex)
      {
        Debug.error(ex);
      }
    }
    return null;
  }

  public void fixActiveViewport()
  {
    BoundingBox3D entitiesBB = getEntities().getModelBoundingBox();
    // Nothing is changed when the model bounding box is not valid, for example when there are no
    // entities. A missing "*Active" viewport is created.
    if (entitiesBB.isValid())
    {
      AcVPort activeViewport = requireViewport("*Active");
      IVector3D extent = entitiesBB.getExtent();
      if (extent.getY() != 0)
      {
        activeViewport.setAspectRatio(extent.getX() / extent.getY());
      }
      activeViewport.setViewHeight(extent.getY());
      activeViewport.setViewCenter(entitiesBB.getCenter().as2D());
      activeViewport.setViewDirection(IVector3D.Z_AXIS.mult(extent.length()));
      activeViewport.setViewTarget(entitiesBB.getCenter());
    }
  }

  public boolean showAllAnnotationsInModel()
  {
    // A missing ANNOALLVISIBLE value means all annotations are shown.
    return getBooleanDictionaryValue("ANNOALLVISIBLE", true);
  }

  public void setShowAllAnnotationsInModel(boolean visible)
  {
    setBooleanDictionaryValue("ANNOALLVISIBLE", visible);
  }

  public void updateHandleSeed()
  {
    // The fallback is the highest unsigned handle plus one, or 1024 when nothing is registered
    // yet.
    long largestHandle = handles.isEmpty() ? 1024 : handles.lastKey()+1;
    if (header != null)
    {
      // The seed from the header wins unless it is below the next value after the highest
      // registered handle. For example, header seed 0x100 with highest handle 0x3FF gives a seed
      // of 0x400.
      handleSeed = header.getHandleSeed();
      // With no registered handles, the header seed is taken as is, even when it is below 1024.
      if (!handles.isEmpty() && AcHandle.UNSIGNED_LONG_COMPARATOR.compare(handleSeed, largestHandle) < 0)
      {
        handleSeed = largestHandle;
      }
    }
    else
    {
      // Without a header there is no stored seed, so only registered handles decide.
      handleSeed = largestHandle;
    }
  }

  private class CollectionOfUnsupportedObjects<T> extends AbstractCollection<T> implements NamedCollection<T>
  {
    @NotNull
    @Override
    public Iterator<T> iterator()
    {
      return new Iterator<T>()
      {
        @Override
        public boolean hasNext()
        {
          return false;
        }

        @Override
        public T next()
        {
          return null;
        }

        @Override
        public void remove()
        {
        }
      };
    }

    @Override
    public int size()
    {
      return 0;
    }

    @Override
    public boolean add(T t)
    {
      throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
    }

    @Override
    public boolean isEmpty()
    {
      return true;
    }

    @Nullable
    @Override
    public T get(@NotNull String name)
    {
      return null;
    }

    @Nullable
    @Override
    public T remove(@NotNull String name)
    {
      throw new AcRuntimeException("err!UnsupportedOperationForVersion", getVersion());
    }

    @NotNull
    @Override
    public Set<String> nameSet()
    {
      return Collections.emptySet();
    }
  }
}
