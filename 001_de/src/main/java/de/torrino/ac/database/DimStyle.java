/*
 * Stores a dimension-style table record as an ordered list of group values, described by a static
 * definitions table giving each variable's name, its group code per drawing version and a
 * default-value factory. Reading appends each value whose code belongs to the version being read,
 * and writing emits the list in that order. Activation indexes the list by name and adds defaults
 * for missing names to that index only, and deactivation clears it. Lookups not found in the index
 * fall back to the drawing header. Handle groups start as strings and are replaced at the same
 * list index once their object is resolved or copied.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.autocad.CadRuntimeException;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.CollectionUtil;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * A dimension style.
 *
 * <p>
 * The dimension style includes the dimension's geometry, line colours, text, end marks and tolerances.
 * </p>
 */
public class DimStyle extends SymbolTableRecord<DimStyle> implements StyleOverrides {

  /**
   * Flags reported by getTableFlags: DimStyleUnknown followed by the shared frozen properties,
   * concatenated once and returned as the same iterable on every call.
   */
  private final static Iterable<TableFlags> styleCodes =
      CollectionUtil.concat(new Iterable[] { CollectionUtil.asIterable(new TableFlags[] { TableFlags.DimStyleUnknown }),
                                          SHARED_FROZEN_PROPERTIES });

  /**
   * Default-value factories referenced by the definitions table. One instance can serve several
   * variables, because each create call receives that variable's group code.
   */
  private static final GroupFactory EMPTY = new EmptyStringFactory();
  private static final GroupFactory ZERO = new FixedDoubleFactory(0.0);
  private static final GroupFactory UNIT = new FixedDoubleFactory(1.0);
  private static final GroupFactory SIZE = new MetricDoubleFactory(0.18, 2.5);
  private static final GroupFactory SMALL_OFFSET = new MetricDoubleFactory(0.0625, 0.625);
  private static final GroupFactory LARGE_SIZE = new MetricDoubleFactory(0.38, 3.75);
  private static final GroupFactory GAP = new MetricDoubleFactory(0.09, 2.5);
  private static final GroupFactory FALSE_FLAG = new FixedShortFactory(0);
  private static final GroupFactory TRUE_FLAG = new FixedShortFactory(1);
  private static final GroupFactory ZERO_FLAG = new FixedShortFactory(0);
  private static final GroupFactory DECIMAL_SALE = new MetricShortFactory(0, 1);
  private static final GroupFactory REVERSE_DECIMAL_SALE = new MetricShortFactory(1, 0);
  private static final GroupFactory PRECISION = new MetricShortFactory(4, 2);
  private static final GroupFactory UNIT_PRECISION = new MetricShortFactory(2, 3);
  private static final GroupFactory UNIT_FACTORY = new FixedShortFactory(LinearUnitType.DEFAULT.getCode());
  private static final GroupFactory NEG_2 = new FixedShortFactory(-2);

  /**
   * Each entry gives a variable name, a group code, optional drawing-version arguments and a
   * default factory. The array order is the order in which DimStyle(name, drawing) creates default
   * groups, and so the order in which a new style is written. Names must be distinct, since
   * definitionsByName keeps only the last entry per name; "!DIMBLK" and "DIMBLK" are separate
   * names.
   */
  private static final DimDefinition[] definitions = {
      new DimDefinition("DIMPOST", 3, EMPTY),
      new DimDefinition("DIMAPOST", 4, EMPTY),
      new DimDefinition("DIMBLK", 5, -1, DrawingVersion.V13, EMPTY),
      new DimDefinition("DIMBLK1", 6, -1, DrawingVersion.V13, EMPTY),
      new DimDefinition("DIMBLK2", 7, -1, DrawingVersion.V13, EMPTY),
      new DimDefinition("DIMSCALE", 40, UNIT),
      new DimDefinition("DIMASZ", 41, SIZE),
      new DimDefinition("DIMEXO", 42, SMALL_OFFSET),
      new DimDefinition("DIMDLI", 43, LARGE_SIZE),
      new DimDefinition("DIMEXE", 44, SIZE),
      new DimDefinition("DIMRND", 45, ZERO),
      new DimDefinition("DIMDLE", 46, SIZE),
      new DimDefinition("DIMTP", 47, ZERO),
      new DimDefinition("DIMTM", 48, ZERO),
      new DimDefinition("DIMTXT", 140, SIZE),
      new DimDefinition("DIMCEN", 141, GAP),
      new DimDefinition("DIMTSZ", 142, ZERO),
      new DimDefinition("DIMALTF", 143, UNIT),
      new DimDefinition("DIMLFAC", 144, UNIT),
      new DimDefinition("DIMTVP", 145, ZERO),
      new DimDefinition("DIMTFAC", 146, UNIT),
      new DimDefinition("DIMGAP", 147, GAP),
      new DimDefinition("DIMALTRND", 148, DrawingVersion.V13, ZERO),
      new DimDefinition("DIMTOL", 71, FALSE_FLAG),
      new DimDefinition("DIMLIM", 72, FALSE_FLAG),
      new DimDefinition("DIMTIH", 73, REVERSE_DECIMAL_SALE),
      new DimDefinition("DIMTOH", 74, REVERSE_DECIMAL_SALE),
      new DimDefinition("DIMSE1", 75, FALSE_FLAG),
      new DimDefinition("DIMSE2", 76, FALSE_FLAG),
      new DimDefinition("DIMTAD", 77, FALSE_FLAG),
      new DimDefinition("DIMZIN", 78, FALSE_FLAG),
      new DimDefinition("DIMAZIN", 79, DrawingVersion.V13, FALSE_FLAG),
      new DimDefinition("DIMALT", 170, DrawingVersion.V5, FALSE_FLAG),
      new DimDefinition("DIMALTD", 171, DrawingVersion.V5, new MetricShortFactory(2, 3)),
      new DimDefinition("DIMTOFL", 172, DrawingVersion.V7, FALSE_FLAG),
      new DimDefinition("DIMSAH", 173, DrawingVersion.V7, FALSE_FLAG),
      new DimDefinition("DIMTIX", 174, DrawingVersion.V7, FALSE_FLAG),
      new DimDefinition("DIMSOXD", 175, DrawingVersion.V7, FALSE_FLAG),
      new DimDefinition("DIMCLRD", 176, DrawingVersion.V8, FALSE_FLAG),
      new DimDefinition("DIMCLRE", 177, DrawingVersion.V8, FALSE_FLAG),
      new DimDefinition("DIMCLRT", 178, DrawingVersion.V8, FALSE_FLAG),
      new DimDefinition("DIMADEC", 179, DrawingVersion.V13, FALSE_FLAG),
      new DimDefinition("DIMUNIT", 270, -1, DrawingVersion.V10, DrawingVersion.V13, new FixedShortFactory(2)),
      new DimDefinition("DIMDEC", 271, DrawingVersion.V10, PRECISION),
      new DimDefinition("DIMTDEC", 272, DrawingVersion.V10, PRECISION),
      new DimDefinition("DIMALTU", 273, DrawingVersion.V10, UNIT_FACTORY),
      new DimDefinition("DIMALTTD", 274, DrawingVersion.V10, UNIT_PRECISION),
      new DimDefinition("DIMTXSTY", 340, DrawingVersion.V10, new TextStyleFactory()),
      new DimDefinition("DIMAUNIT", 275, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMFRAC", 276, DrawingVersion.V13, FALSE_FLAG),
      new DimDefinition("DIMLUNIT", 277, DrawingVersion.V13, UNIT_FACTORY),
      new DimDefinition("DIMDSEP", 278, DrawingVersion.V13, new FixedShortFactory(46)),
      new DimDefinition("DIMTMOVE", 279, DrawingVersion.V13, FALSE_FLAG),
      new DimDefinition("DIMJUST", 280, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMSD1", 281, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMSD2", 282, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMTOLJ", 283, DrawingVersion.V10, new MetricShortFactory(VerticalToleranceJustification.Middle.ordinal(), VerticalToleranceJustification.Bottom.ordinal())),
      new DimDefinition("DIMTZIN", 284, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMALTZ", 285, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMALTTZ", 286, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMFIT", 287, -1, DrawingVersion.V10, DrawingVersion.V13, new FixedShortFactory(4)),
      new DimDefinition("DIMUPT", 288, DrawingVersion.V10, FALSE_FLAG),
      new DimDefinition("DIMATFIT", 289, DrawingVersion.V13, new FixedShortFactory(DimTextPlacement.DEFAULT.ordinal())),
      new DimDefinition("DIMLDRBLK", 341, DrawingVersion.V13, EMPTY),
      new DimDefinition("!DIMBLK", 342, DrawingVersion.V13, EMPTY),
      new DimDefinition("!DIMBLK1", 343, DrawingVersion.V13, EMPTY),
      new DimDefinition("!DIMBLK2", 344, DrawingVersion.V13, EMPTY),
      new DimDefinition("DIMLWD", 371, DrawingVersion.V13, NEG_2),
      new DimDefinition("DIMLWE", 372, DrawingVersion.V13, NEG_2),
      new DimDefinition("DIMFXL", 49, DrawingVersion.V19, UNIT),
      new DimDefinition("DIMFXLON", 290, DrawingVersion.V19, FALSE_FLAG),
      new DimDefinition("DIMJOGANG", 50, DrawingVersion.V19, new JogAngleFactory()),
      new DimDefinition("DIMTFILLCLR", 70, DrawingVersion.V19, ZERO_FLAG),
      new DimDefinition("DIMTFILL", 69, DrawingVersion.V19, ZERO_FLAG),
      new DimDefinition("DIMLTYPE", 345, DrawingVersion.V19, EMPTY),
      new DimDefinition("DIMLTEX1", 346, DrawingVersion.V19, EMPTY),
      new DimDefinition("DIMLTEX2", 347, DrawingVersion.V19, EMPTY),
      new DimDefinition("DIMTXTDIRECTION", 295, DrawingVersion.V22, FALSE_FLAG),
  };

  /**
   * Per drawing version, an array indexed by group code holding the variable name for that code,
   * or null where no variable uses it.
   */
  private static final Map<DrawingVersion, String[]> namesByStyle = new HashMap<DrawingVersion, String[]>();

  private static final Map<String, DimDefinition> definitionsByName = new HashMap<String, DimDefinition>();

  public static final int maxIndex;

  static {
    short max = 0;
    // For each version, a first pass finds the largest code to size the array. With a largest code
    // of 372, names gets 373 slots. maxCode starts at 0, so codes of -1 never affect the size.
    for (DrawingVersion version : DrawingVersion.all()) {
      short maxCode = 0;
      for (DimDefinition def : definitions) {
        final short code = def.codeFor(version);
        if (code > maxCode) {
          maxCode = code;
        }
      }

      final String[] names = new String[maxCode + 1];
      if (maxCode > max) {
        max = maxCode;
      }
      // A second pass places each name at its code, skipping -1; if two definitions share a code
      // for one version, the later one overwrites the slot.
      for (DimDefinition def : definitions) {
        final String name = def.getName();
        final short code = def.codeFor(version);
        if (code != -1) {
          names[code] = name;
        }
      }
      namesByStyle.put(version, names);
    }

    maxIndex = max;

    for (DimDefinition def : definitions) {
      final String name = def.getName();
      definitionsByName.put(name, def);
    }
  }

  /**
   * Package-visible so DimStyleGroupCallback and DimStyleGroupSetter can replace entries by index.
   * This file only appends or sets entries, never removes them, so an index recorded when a group
   * is added stays valid until its callback runs.
   */
  final List<GroupValue> groups = new LinkedList<GroupValue>();
  /**
   * Name index over groups plus defaults. It is filled by onActivate and putGroup and emptied by
   * onDeactivate.
   */
  private final Map<String, GroupValue> groupsByName = new HashMap<String, GroupValue>();

  /**
   * Create a new dimension style for the given drawing.
   *
   * @param drawing the drawing
   */
  public DimStyle(final Document drawing) {
    super(drawing);
  }

  /**
   * Create a new dimension style with default values.
   *
   * @param name    the name
   * @param drawing the drawing
   */
  public DimStyle(final String name, final Document drawing) {
    super(name, drawing);
    // Seeds one default group per definition in table order, skipping any definition whose
    // createIn returns null for this drawing.
    for (DimDefinition def : definitions) {
      final GroupValue group = def.createIn(drawing);
      if (group != null) {
        groups.add(group);
      }
    }
  }

  @Override
  protected void copyFrom(final DbObject other, final CopyContext copyContext) {
    super.copyFrom(other, copyContext);
    copyGroupsFrom((DimStyle)other, copyContext);
  }

  /**
   * Appends the other style's groups without clearing this list first. Non-handle groups are the
   * same instances as in the source. Handle groups are added as string placeholders and handed to
   * the copy context with CreateMode.DontCreate, and the setter later swaps in an object value at
   * the placeholder's index.
   */
  public void copyGroupsFrom(final DimStyle other, final CopyContext copyContext) {
    for (GroupValue group : other.groups) {
      if (group.getType() == GroupValue.HANDLE_TYPE) {
        // copy handle as uninterpreted value immediately
        groups.add(new StringGroupValue(group.getGroupCode(), group.valueString()));
        // A value that is not a Handle raises ClassCastException, and a null handle is skipped; in
        // both cases the group stays a string placeholder.
        try {
          final Handle handle = (Handle)group.getValue();
          if (handle != null) {
            final short code = group.getGroupCode();
            // size() - 1 is the placeholder just added.
            final int index = groups.size() - 1;
            copyContext.copyObject(handle, CreateMode.DontCreate, new DimStyleGroupSetter(this, index, code));
          }
        } catch (ClassCastException ex) {
          /* ignore invalid values */
        }
      } else {
        // other values can be shared directly
        groups.add(group);
      }
    }
  }

  /**
   * Fetch this dimension style in another drawing.
   *
   * @param drawing the drawing
   * @return the dimension style in the drawing
   */
  public DimStyle resolveIn(final Document drawing) {
    // Looks the style up by entry name in the other drawing; newObject relies on this, so no
    // record is created here.
    return drawing.getDimStyle(getEntryName());
  }

  /**
   * Create a new, not fully defined dimension style in the given drawing.
   *
   * @param drawing the drawing
   * @return a new {@link de.torrino.ac.database.DimStyle} in the drawing
   */
  protected DimStyle cloneFor(final Document drawing) {
    // Returns an empty style without defaults, so copyFrom can fill its groups from the source.
    return new DimStyle(drawing);
  }

  @Override
  public String getTypeName() {
    return "DIMSTYLE";
  }

  /**
   * Returns the DXF class name of the dimension style.
   *
   * <code>"AcDbDimStyleTableRecord"</code>
   */
  @Override
  public String getSubclassMarker() {
    return "AcDbDimStyleTableRecord";
  }

  @Override
  protected void onActivate() {
    super.onActivate();
    final DrawingVersion version = getVersion();
    // A drawing newer than any known version uses the code table of the most recent one.
    final String[] names = namesByStyle.get(version.isFuture() ? DrawingVersion.R2018 : version);
    for (GroupValue group : groups) {
      final short code = group.getGroupCode();
      // Codes beyond the array, or with no name for this version, are not indexed but stay in
      // groups and are still written. If two groups share a code, the later one wins in the index.
      final String name = code >= names.length ? null : names[code];
      if (name != null) {
        groupsByName.put(name, group);
      }
    }

    final Document drawing = getDocument();
    // Defaults for names still missing go into the index only. getStyle and getStyleByName
    // therefore see them, but visitTable does not write them.
    for (DimDefinition def : definitions) {
      final String name = def.getName();
      if (!groupsByName.containsKey(name)) {
        final GroupValue group = def.createIn(drawing);
        if (group != null) {
          groupsByName.put(name, group);
        }
      }
    }
  }

  @Override
  protected void onDeactivate() {
    // The next onActivate rebuilds the index from groups.
    groupsByName.clear();
    super.onDeactivate();
  }

  @Override
  protected short getHandleGroupCode() {
    return 105;
  }

  /**
   * Linear scan that is true when any definition maps to groupCode for the given version.
   */
  private static boolean isDimensionCode(final short groupCode, final DrawingVersion version) {
    for (DimDefinition def : definitions) {
      if (def.codeFor(version) == groupCode) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onDouble(final short groupCode, final double value, final ReadContext context) {
    // The base record handles its own codes first. A code it declines is kept only if it belongs
    // to a dimension variable of the target version; otherwise false goes back to the caller.
    // onString, onShort and onInt follow the same order.
    if (!super.onDouble(groupCode, value, context)) {
      if (isDimensionCode(groupCode, context.getTarget())) {
        groups.add(new FloatElement(groupCode, value));
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  @SuppressWarnings("boxing")
  public boolean onString(final short groupCode, final String value, final ReadContext context) {
    if (!super.onString(groupCode, value, context)) {
      if (isDimensionCode(groupCode, context.getTarget())) {
        groups.add(new StringGroupValue(groupCode, value));
        // Handle-typed codes are stored as the raw string first. A nonzero parsed handle registers
        // a callback that replaces this index with an object value once that object is read, while
        // a handle parsing to 0 stays a string.
        if (GroupValue.typeOf(groupCode) == GroupValue.HANDLE_TYPE) {
          final int index = groups.size() - 1;
          final long rawHandle = Handle.parse(value);
          if (rawHandle != 0) {
            context.awaitObject(rawHandle, new DimStyleGroupCallback(this, index, groupCode));
          }
        }
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean onShort(final short groupCode, final short value, final ReadContext context) {
    if (!super.onShort(groupCode, value, context)) {
      if (isDimensionCode(groupCode, context.getTarget())) {
        groups.add(GroupValue.create(groupCode, value));
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean onInt(final short groupCode, final int value, final ReadContext context) {
    if (!super.onInt(groupCode, value, context)) {
      if (isDimensionCode(groupCode, context.getTarget())) {
        groups.add(new Int32Value(groupCode, value));
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public void visitTable(final CountingWriter writer) {
    // Writes the header, then every group in list order: read order for loaded styles and table
    // order for new ones.
    writeHeader(writer);
    for (GroupValue group : groups) {
      writer.writeTo(group);
    }
  }

  /**
   * Get a group value defining a property of this dimension style.
   *
   * @param group the name of the property. This may be any of the different result values from {@link DimStyle#nameFor(DrawingVersion, int)}
   * @return the group value or {@code null} if not found
   */
  @Override
  public GroupValue getStyleByName(final String group) {
    // Returns the value indexed under this name, otherwise the header's value for the same name,
    // or null when there is no header. While the index is empty, every lookup goes to the header.
    GroupValue value = groupsByName.get(group);
    if (value == null) {
      final HeaderSection entityStyle = getDocument().getHeader();
      return entityStyle != null ? entityStyle.getStyleByName(group) : null;
    }
    return value;
  }

  /**
   * Set a style property from a {@link GroupValue}.
   *
   * @param name  name of the property. Must be one of the values from {@link DimStyle#nameFor(DrawingVersion, int)}
   * @param group group value representing the property. The group type is resolved from the name for the
   *              current drawing's version. If the {@link GroupValue#getGroupCode() group code} does not
   *              match, a new {@link GroupValue} with correct type and the same value is created.
   */
  @Override
  public void setStyle(final String name, GroupValue group) {
    // The name must be in definitionsByName. When the group's code differs from the code the name
    // has in this drawing's version, withCode recodes it; a DIMSCALE value given under another
    // code becomes 40 where that version uses 40. A recoding failure is logged and rethrown as
    // CadRuntimeException naming both codes.
    final short code = group.getGroupCode();
    final short lcode = definitionsByName.get(name).codeFor(getVersion());
    if (lcode != code) {
      try {
        group = group.withCode(lcode);
      } catch (de.torrino.ac.AcRuntimeException ex) {
        Debug.error(ex);
        throw new CadRuntimeException(String.format("Cannot recode group from %s to %s", code, lcode), ex);
      }
    }
    putGroup(name, group);
  }

  @Override
  public GroupValue getStyle(final int group) {
    // Maps the code to a name for the document's version, then checks the index. Unnamed codes and
    // unindexed names fall through to the header's getStyle for the same code, and the result is
    // null without a header.
    final String name = nameFor(getDocument().getVersion(), group);
    final GroupValue value = name == null ? null : groupsByName.get(name);
    if (value != null) {
      return value;
    }
    final HeaderSection entityStyle = getDocument().getHeader();
    return entityStyle != null ? entityStyle.getStyle(group) : null;
  }

  /**
   * Indexes the group under its name. The first list entry with the same code is replaced in
   * place, keeping its write position, and the group is appended only when no entry has that code.
   */
  private void putGroup(final String name, final GroupValue group) {
    final short code = group.getGroupCode();
    groupsByName.put(name, group);
    for (ListIterator<GroupValue> i = groups.listIterator(); i.hasNext(); ) {
      final GroupValue g = i.next();
      if (g.getGroupCode() == code) {
        i.set(group);
        return;
      }
    }
    groups.add(group);
  }


  @Override
  public void accept(final TableRecordVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public boolean visit(final TableRecordVisitor visitor) {
    return visitor.tryVisit(this);
  }

  /**
   * Get the name for a group code and version.
   *
   * @param version the drawing version
   * @param index   the group code
   * @return a dimension style name or {@code null} if
   * {@code index} is not a valid index
   */
  public static String nameFor(final DrawingVersion version, final int index) {
    // Versions newer than any known one use the R2018 array, as onActivate does. A negative index,
    // an index at or past the array length, or a code no variable uses all give null.
    final String[] ss = namesByStyle.get(version.isFuture() ? DrawingVersion.R2018 : version);
    return index < ss.length && index >= 0 ? ss[index] : null;
  }

  /**
   * Get the group code for the name and version.
   *
   * @param version the drawing version
   * @param name    the dimension style name
   * @return a group code or {@code -1} if
   * {@code name} is not a valid dimension style name
   */
  public static short codeFor(final DrawingVersion version, final String name) {
    // Gives -1 for an unknown name; otherwise the definition decides the code for the version.
    final DimDefinition def = definitionsByName.get(name);
    return def != null ? def.codeFor(version) : -1;
  }

  @Override
  public Iterable<TableFlags> getTableFlags() {
    return styleCodes;
  }

  @Override
  public void collect(final Collection collection) {
    // Adds one entry per group in list order, numbered from 1. A handle group reports the Handle
    // itself, and one holding null is skipped without using a number, so the numbering has no
    // gaps. A non-Handle value in a handle group is logged and reported raw.
    super.collect(collection);
    int idx = 0;
    for (GroupValue group : groups) {
      if (group.getType() == GroupValue.HANDLE_TYPE) {
        try {
          final Handle handle = (Handle)group.getValue();
          if (handle != null) {
            collection.add(ValueEntry.create("infGroup", new Object[] { ++idx }, handle,
                                                      new int[] { group.getGroupCode() }));
          }
          continue;
        } catch (ClassCastException ex) {
          Debug.warn(ex);
        }
      }
      collection.add(ValueEntry.create("infGroup", new Object[] { ++idx }, group.getValue(),
                                       new int[] { group.getGroupCode() }));
    }
  }

  @Override
  public ClashMode getClashMode() {
    // The clash is forbidden when the drawing's dimension-style table already has an entry with
    // this name.
    return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
  }

  @Override
  public boolean checkName(final String name) {
    return getDocument().getTables().getDimStyleTable().hasEntry(name);
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return getDefaultKeys();
  }

  @Override
  protected DimStyle newCopy(final Document drawing) {
    // Copies start as empty styles, while newObject reuses the same-named style already in the
    // target drawing.
    return cloneFor(drawing);
  }

  @Override
  public DimStyle newObject(final Document drawing) {
    return resolveIn(drawing);
  }
}
