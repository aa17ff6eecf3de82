package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A DXF dimension style record.
 * <p>
 * Table name: DIMSTYLE
 *
 */
public class AcDimStyle extends AcFlaggedTable<AcDimStyle> implements DimStyleSettings {
    /** DXF record name. */
    public static final String DXF_RECORD_NAME = "DIMSTYLE";
    /** AutoCAD class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbDimStyleTableRecord";

    /** Property key: Dimension styles. */
    public static final String PROPERTY_DIMSTYLE = "AC.DIMSTYLE";

    /** Standard dim style name. */
    public static final String STANDARD = "STANDARD";
    /** ISO-25 dim style name. */
    public static final String ISO_25 = "ISO-25";

    /** Special code when the group for a variable is unknown. */
    public static final short NO_GROUP = -1;

    /* ************************************************************ */
    /*
     * Static part: version dependent variable name and group code mapping.
     */
    /**
     * The allowed flags for a dimension style record.
     */
    private static final Iterable<TableFlags> ALLOWED_FLAGS =
            Types.concat(Types.asList(new TableFlags[] { TableFlags.DimStyleUnknown }), STANDARD_ALLOWED_FLAGS);

    /** DxfGroupCreator constant: empty string. */
    private static final DxfGroupCreator EMPTY_STRING = (groupCode, drawing) -> new DxfStringGroup(groupCode, "");
    /** DxfGroupCreator constant: float 0.0. */
    private static final DxfGroupCreator FLOAT_0 = new FixFloatGroupCreator(0.);
    /** DxfGroupCreator constant: float 1.0. */
    private static final DxfGroupCreator FLOAT_1 = new FixFloatGroupCreator(1.);
    /** DxfGroupCreator constant: 0.18 (ISO-25/imperial). */
    private static final DxfGroupCreator IMP_0_18 = new MetricEnvFloatGroupCreator(0.18, 2.5);
    /** DxfGroupCreator constant: 0.0625 (ISO-25/imperial). */
    private static final DxfGroupCreator IMP_0_0625 = new MetricEnvFloatGroupCreator(0.0625, 0.625);
    /** DxfGroupCreator constant: 0.38 (ISO-25/imperial). */
    private static final DxfGroupCreator IMP_0_38 = new MetricEnvFloatGroupCreator(0.38, 3.75);
    /** DxfGroupCreator constant: 0.09 (ISO-25/imperial). */
    private static final DxfGroupCreator IMP_0_09 = new MetricEnvFloatGroupCreator(0.09, 2.5);

    /** DxfGroupCreator constant: boolean false. */
    private static final DxfGroupCreator FALSE = new FixShortGroupCreator(0);
    /** DxfGroupCreator constant: boolean true. */
    private static final DxfGroupCreator TRUE = new FixShortGroupCreator(1);
    /** DxfGroupCreator constant: short 0. */
    private static final DxfGroupCreator SHORT_0 = new FixShortGroupCreator(0);
    /** DxfGroupCreator constant: boolean false (ISO-25/imperial). */
    private static final DxfGroupCreator IMP_FALSE = new MetricEnvShortGroupCreator(0, 1);
    /** DxfGroupCreator constant: boolean true (ISO-25/imperial). */
    private static final DxfGroupCreator IMP_TRUE = new MetricEnvShortGroupCreator(1, 0);
    /** DxfGroupCreator constant: short for decimal places (ISO-25/imperial). */
    private static final DxfGroupCreator DEC = new MetricEnvShortGroupCreator(4, 2);
    /** DxfGroupCreator constant: short for alternate decimal places (ISO-25/imperial). */
    @SuppressWarnings({"MagicNumber"})
    private static final DxfGroupCreator ADEC = new MetricEnvShortGroupCreator(2, 3);
    /** DxfGroupCreator constant: short for linear unit format. */
    private static final DxfGroupCreator LUNITS = new FixShortGroupCreator(LinearUnitsDisplay.DEFAULT.getInternalValue());
    /** DxfGroupCreator constant: short for line weight -2 (= by block). */
    private static final DxfGroupCreator LWEIGHT = new FixShortGroupCreator(-2);

    /**
     * Groups depending on the version.
     */
    @SuppressWarnings({"MagicNumber"})
    private static final VariableGroupConnect[] VARIABLE_GROUPS = {
            new VariableGroupConnect(  "DIMPOST",      3, EMPTY_STRING),
            new VariableGroupConnect( "DIMAPOST",      4, EMPTY_STRING),

            // DIMBLK & al.
            new VariableGroupConnect(  "DIMBLK",       5,342, AcVersion.VERSION_ACAD_2000, EMPTY_STRING),
            new VariableGroupConnect( "DIMBLK1",       6,343, AcVersion.VERSION_ACAD_2000, EMPTY_STRING),
            new VariableGroupConnect( "DIMBLK2",       7,344, AcVersion.VERSION_ACAD_2000, EMPTY_STRING),

            new VariableGroupConnect("DIMSCALE",      40, FLOAT_1),
            new VariableGroupConnect( "DIMASZ",       41, IMP_0_18),
            new VariableGroupConnect( "DIMEXO",       42, IMP_0_0625),
            new VariableGroupConnect( "DIMDLI",       43, IMP_0_38),
            new VariableGroupConnect( "DIMEXE",       44, IMP_0_18),
            new VariableGroupConnect( "DIMRND",       45, FLOAT_0),
            new VariableGroupConnect( "DIMDLE",       46, IMP_0_18),
            new VariableGroupConnect(   "DIMTP",      47, FLOAT_0),
            new VariableGroupConnect(   "DIMTM",      48, FLOAT_0),

            new VariableGroupConnect("DIMTXT",       140, IMP_0_18),
            new VariableGroupConnect("DIMCEN",       141, IMP_0_09),
            new VariableGroupConnect("DIMTSZ",       142, FLOAT_0),
            new VariableGroupConnect("DIMALTF",      143, FLOAT_1),
            new VariableGroupConnect("DIMLFAC",      144, FLOAT_1),
            new VariableGroupConnect(  "DIMTVP",     145, FLOAT_0),
            new VariableGroupConnect("DIMTFAC",      146, FLOAT_1),
            new VariableGroupConnect( "DIMGAP",      147, IMP_0_09),
            new VariableGroupConnect("DIMALTRND",148,AcVersion.VERSION_ACAD_2000, FLOAT_0),

            new VariableGroupConnect( "DIMTOL",       71, FALSE),
            new VariableGroupConnect( "DIMLIM",       72, FALSE),
            new VariableGroupConnect( "DIMTIH",       73, IMP_TRUE),
            new VariableGroupConnect( "DIMTOH",       74, IMP_TRUE),
            new VariableGroupConnect( "DIMSE1",       75, FALSE),
            new VariableGroupConnect( "DIMSE2",       76, FALSE),
            new VariableGroupConnect( "DIMTAD",       77, FALSE),
            new VariableGroupConnect( "DIMZIN",       78, FALSE),
            new VariableGroupConnect("DIMAZIN",79,AcVersion.VERSION_ACAD_2000, FALSE),
            new VariableGroupConnect( "DIMALT",170,AcVersion.VERSION_ACAD_R8, FALSE),
            new VariableGroupConnect("DIMALTD",171,AcVersion.VERSION_ACAD_R8, new MetricEnvShortGroupCreator(2, 3)),
            new VariableGroupConnect("DIMTOFL",172,AcVersion.VERSION_ACAD_R10, FALSE),
            new VariableGroupConnect("DIMSAH",173,AcVersion.VERSION_ACAD_R10, FALSE),
            new VariableGroupConnect("DIMTIX",174,AcVersion.VERSION_ACAD_R10, FALSE),
            new VariableGroupConnect("DIMSOXD",175,AcVersion.VERSION_ACAD_R10, FALSE),
            new VariableGroupConnect("DIMCLRD",176,AcVersion.VERSION_ACAD_R11, FALSE),
            new VariableGroupConnect("DIMCLRE",177,AcVersion.VERSION_ACAD_R11, FALSE),
            new VariableGroupConnect("DIMCLRT",178,AcVersion.VERSION_ACAD_R11, FALSE),
            new VariableGroupConnect("DIMADEC",179,AcVersion.VERSION_ACAD_2000, FALSE),

            // DIMUNIT/DIMLUNIT
            new VariableGroupConnect(  "DIMUNIT",270, NO_GROUP, AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000, new FixShortGroupCreator(2)),

            new VariableGroupConnect(  "DIMDEC",271,AcVersion.VERSION_ACAD_R13, DEC),
            new VariableGroupConnect( "DIMTDEC",272,AcVersion.VERSION_ACAD_R13, DEC),
            new VariableGroupConnect( "DIMALTU",273,AcVersion.VERSION_ACAD_R13, LUNITS),
            new VariableGroupConnect("DIMALTTD",274,AcVersion.VERSION_ACAD_R13, ADEC),
            new VariableGroupConnect("DIMTXSTY",340,AcVersion.VERSION_ACAD_R13, (groupCode, drawing) -> new DxfHandleGroup(groupCode, drawing.getDefaultTextStyle())),

            new VariableGroupConnect("DIMAUNIT",275,AcVersion.VERSION_ACAD_R13, FALSE),

            new VariableGroupConnect( "DIMFRAC",276,AcVersion.VERSION_ACAD_2000, FALSE),
            new VariableGroupConnect("DIMLUNIT",277,AcVersion.VERSION_ACAD_2000, LUNITS),
            new VariableGroupConnect("DIMDSEP",278,AcVersion.VERSION_ACAD_2000, new FixShortGroupCreator('.')),
            new VariableGroupConnect("DIMTMOVE",279,AcVersion.VERSION_ACAD_2000, FALSE),
            new VariableGroupConnect( "DIMJUST",280,AcVersion.VERSION_ACAD_R13, FALSE),
            new VariableGroupConnect("DIMSD1",281,AcVersion.VERSION_ACAD_R13, FALSE),
            new VariableGroupConnect("DIMSD2",282,AcVersion.VERSION_ACAD_R13, FALSE),

            new VariableGroupConnect("DIMTOLJ",283,AcVersion.VERSION_ACAD_R13, new MetricEnvShortGroupCreator(VerticalToleranceJustification.DEFAULT_IMPERIAL.ordinal(), VerticalToleranceJustification.DEFAULT_METRIC.ordinal())),
            new VariableGroupConnect("DIMTZIN",284,AcVersion.VERSION_ACAD_R13, FALSE),
            new VariableGroupConnect("DIMALTZ",285,AcVersion.VERSION_ACAD_R13, FALSE),
            new VariableGroupConnect("DIMALTTZ",286,AcVersion.VERSION_ACAD_R13, FALSE),

            new VariableGroupConnect(  "DIMFIT",287, NO_GROUP, AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000, new FixShortGroupCreator(4)),
            new VariableGroupConnect(   "DIMUPT",288,AcVersion.VERSION_ACAD_R13, FALSE),

            new VariableGroupConnect("DIMATFIT",289,AcVersion.VERSION_ACAD_2000, new FixShortGroupCreator(DimensionOverflowHandling.DEFAULT.ordinal())),

            new VariableGroupConnect("DIMLDRBLK",341,AcVersion.VERSION_ACAD_2000, EMPTY_STRING),

            new VariableGroupConnect(   "DIMLWD",371,AcVersion.VERSION_ACAD_2000, LWEIGHT),
            new VariableGroupConnect(   "DIMLWE",372,AcVersion.VERSION_ACAD_2000, LWEIGHT),

            new VariableGroupConnect(    "DIMFXL",49,AcVersion.VERSION_ACAD_2007, FLOAT_1),
            new VariableGroupConnect( "DIMFXLON",290,AcVersion.VERSION_ACAD_2007, FALSE),
            new VariableGroupConnect("DIMJOGANG",50,AcVersion.VERSION_ACAD_2007, (groupCode, drawing) -> new DxfFloatGroup((short) 50, 45.)),
            new VariableGroupConnect("DIMTFILLCLR",70,AcVersion.VERSION_ACAD_2007, SHORT_0),
            new VariableGroupConnect("DIMTFILL",69,AcVersion.VERSION_ACAD_2007, SHORT_0),
            new VariableGroupConnect(  "DIMLTYPE",345,AcVersion.VERSION_ACAD_2007, EMPTY_STRING),
            new VariableGroupConnect(  "DIMLTEX1",346,AcVersion.VERSION_ACAD_2007, EMPTY_STRING),
            new VariableGroupConnect(  "DIMLTEX2",347,AcVersion.VERSION_ACAD_2007, EMPTY_STRING),

            new VariableGroupConnect("DIMTXTDIRECTION",295,AcVersion.VERSION_ACAD_2010, FALSE),
    };

    /**
     * Mapping from AutoCAD version to the active variable names, indexed by group code.
     */
    private static final Map<AcVersion, String[]> CONNECT_BY_VERSION = new HashMap<>();
    /**
     * Mapping from variable name to its variable/group connection.
     */
    private static final Map<String, VariableGroupConnect> VARIABLE_MAPPING = new HashMap<>();

    /**
     * Maximum group code.
     */
    public static final int MAXIMUM_GROUP_CODE;

    static {

        // The overall maximum over all supported versions; it becomes MAXIMUM_GROUP_CODE.
        short maximumGroupCode = 0;

        // Builds one lookup array per supported version, indexed by group code, so a read group
        // can be mapped to its variable name without scanning VARIABLE_GROUPS. Codes move between
        // versions (DIMBLK is 5 before ACAD 2000 and 342 from then on), so each version needs its
        // own array.
        for (AcVersion version : AcVersion.getSupportedVersions()) {
            short groupCode;
            // first run, gather maximum group code
            short maxGroupCode = 0;
            // The array must be sized before filling. NO_GROUP is -1 and so never raises the
            // maximum.
            for (VariableGroupConnect connect : VARIABLE_GROUPS) {
                groupCode = connect.getGroupCode(version);
                if (groupCode > maxGroupCode) {
                    maxGroupCode = groupCode;
                }
            }

            // Second run, put all active names into result

            @SuppressWarnings("NumericCastThatLosesPrecision")
            String[] result = new String[(int) maxGroupCode + 1];
            // With DIMTXTDIRECTION at 295 and DIMLWE at 372, newer versions get arrays of about
            // 373 entries. Older versions get shorter arrays because their entries yield NO_GROUP.
            if (maxGroupCode > maximumGroupCode) {
                maximumGroupCode = maxGroupCode;
            }

            for (VariableGroupConnect connect : VARIABLE_GROUPS) {
                String name = connect.getName();
                groupCode = connect.getGroupCode(version);
                // Variables that do not exist in this version, or that were dropped in it (DIMUNIT
                // and DIMFIT from ACAD 2000 on), yield NO_GROUP and leave no entry. Indexing with
                // -1 would throw.
                if (groupCode != NO_GROUP) {
                    // If two entries share a code in one version, the later entry in
                    // VARIABLE_GROUPS wins.
                    result[groupCode] = name;
                }
            }

            CONNECT_BY_VERSION.put(version, result);
        }

        MAXIMUM_GROUP_CODE = maximumGroupCode;

        // This map is version independent. A name appears once in VARIABLE_GROUPS, so every name
        // maps to exactly one connection.
        for (VariableGroupConnect connect : VARIABLE_GROUPS) {
            final String name = connect.getName();
            VARIABLE_MAPPING.put(name, connect);
        }
    }

    /* ************************************************************ */

    /**
     * The groups of this dimension style in DXF notation.
     */
    private final List<DxfGroup> groups = new LinkedList<>();

    /**
     * Map variable names with the groups. Used for &quot;named access&quot; to group
     * values. The groups are referenced by the variable names.
     * {@link #groups} is used for DXF I/O.
     */
    private final Map<String, DxfGroup> variableGroupMapping = new HashMap<>();

    /**
     * Create a new dimension style.
     * @param drawing the drawing to assign to.
     */
    public AcDimStyle(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a new dimension style with default groups.
     * @param name name of the dimension style
     * @param drawing the drawing to assign to.
     */
    public AcDimStyle(@NotNull final String name, @NotNull final Drawing drawing) {
        // Fills groups with a default for every variable that exists in the drawing's version.
        // Variables that yield NO_GROUP get no group. The list keeps the order of VARIABLE_GROUPS,
        // which is also the write order.
        super(name, drawing);

        VariableGroupConnect[] gcs = VARIABLE_GROUPS;

        for (VariableGroupConnect gc : gcs) {
            DxfGroup defaultGroup = gc.getDefaultGroup(drawing);
            if (defaultGroup != null) {
                groups.add(defaultGroup);
            }
        }
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        // The base copy runs first so that the clone context already knows this object before the
        // groups, which may hold handles, are cloned.
        super.deepCopyFrom(source, context);

        final AcDimStyle other = (AcDimStyle) source;
        deepCopyGroupsFrom(other, context);
    }

    /**
     * Clone the groups.
     *
     * @param source  the source
     * @param context the clone context
     */
    public void deepCopyGroupsFrom(@NotNull final AcDimStyle source, @NotNull final CloneContext context) {
        // Clears first so that copying into an already filled style replaces the groups instead of
        // appending to them.
        groups.clear();
        deepCloneGroups(this.groups, source.groups, context);
    }

    @Override
    @Nullable
    public AcDimStyle getSameObject(@NotNull final Drawing drawing) {
        return drawing.getDimensionStyle(getName());
    }

    @Override
    @NotNull
    protected AcDimStyle create(@NotNull final Drawing drawing) {
        return new AcDimStyle(drawing);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /*
     * DXF I/O & activation/deactivation
     */

    @Override
    protected void onActivation() {
        // The named mapping is rebuilt from groups on each activation and cleared again on
        // deactivation.
        super.onActivation();

        AcVersion version = getVersion();
        // A drawing newer than any supported version uses the most recent known code layout.
        if (version.isTooNew()) {
            version = AcVersion.getMostRecentSupportedVersion();
        }

        // A version without a table gets an empty array. Then no read group is mapped and every
        // variable falls back to its default below.
        String[] map = CONNECT_BY_VERSION.getOrDefault(version, Empty.STRING_ARRAY);

        for (DxfGroup group : groups) {
            short code = group.getCode();
            // Group codes beyond the version's table, such as handle or other non-variable codes,
            // stay in groups for writing but get no name.
            if (code < map.length) {
                String variableName = map[code];
                if (variableName != null) {
                    variableGroupMapping.put(variableName, group);
                }
            }
        }

        // add all groups, that were not already defined
        final Drawing drawing = getDrawing();

        // Variables that were not read get a default group in the named mapping only. It is not
        // added to groups, so write() still emits just the groups that were read or set
        // explicitly.
        for (VariableGroupConnect gc : VARIABLE_GROUPS) {
            final String name = gc.getName();
            if (!variableGroupMapping.containsKey(name)) {
                final DxfGroup defaultGroup = gc.getDefaultGroup(drawing);
                if (defaultGroup != null) {
                    variableGroupMapping.put(name, defaultGroup);
                }
            }
        }
    }

    @Override
    protected void onDeactivation() {
        // Clearing here keeps a later activation from mixing groups that are still mapped with
        // groups from a changed list.
        variableGroupMapping.clear();

        super.onDeactivation();
    }

    @Override
    protected short getHandleGroupCode() {
        return 105;
    }

    /**
     * A linear scan is enough here. It answers whether any variable uses this code in the given
     * version, which keeps codes of other versions out of groups.
     */
    private static boolean isPossibleGroup(final short groupCode, @NotNull final AcVersion version) {
        for (VariableGroupConnect connect : VARIABLE_GROUPS) {
            short g = connect.getGroupCode(version);
            if (g == groupCode) {
                // found a possible group
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        // The base class consumes the common table groups first. Only codes it rejects are
        // considered as dimension style variables.
        if (!super.setGroup(groupCode, value, state)) {
            if (isPossibleGroup(groupCode, state.getVersion())) {
                groups.add(new DxfFloatGroup(groupCode, value));
            }
            else {
                // Returning false tells the reader that the group was not consumed.
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
        if (!super.setGroup(groupCode, value, state)) {
            if (isPossibleGroup(groupCode, state.getVersion())) {
                // The group is first stored as a string. For handle codes it is swapped for a
                // handle group once all objects are read and the handle can be resolved.
                groups.add(new DxfStringGroup(groupCode, value));
                if (DxfGroup.type(groupCode) == DxfGroup.HANDLE) {
                    // Register handle resolver.
                    final int changePosition = groups.size() - 1;
                    long handle = AcHandle.parseHandle(value);
                    // A zero handle registers no resolver, so the group stays a plain string
                    // group.
                    if (handle != 0) {
                        state.addHandleResolver(handle, resolvedHandle -> {
                            DxfGroup newGroup = groups.set(changePosition, new DxfHandleGroup(groupCode, resolvedHandle));
                        });
                    }
                }
            }
            else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
        if (!super.setGroup(groupCode, value, state)) {
            if (isPossibleGroup(groupCode, state.getVersion())) {
                // The factory picks the concrete group class for the code instead of always using
                // a 16-bit group.
                groups.add(DxfGroup.makeGroup(groupCode, value));
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state) {
        if (!super.setGroup(groupCode, value, state)) {
            if (isPossibleGroup(groupCode, state.getVersion())) {
                groups.add(new DxfInt32Group(groupCode, value));
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Write the object in DXF format.
     *
     * @param eo the {@link ExtendedDxfWriter} with enhanced functionality to use
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter eo) throws AcException {
        // The preamble carries the common table data. The variable groups follow in list order,
        // which is insertion order for read styles.
        writePreamble(eo);

        for (DxfGroup group : groups) {
            eo.write(group);
        }
    }

    @Override
    protected void collectReferences(@NotNull final AcHandledObject.HandleCollector hc) {
        super.collectReferences(hc);

        // Handle groups in the list are reported so that referenced objects such as text styles or
        // blocks are kept and remapped together with this style.
        hc.addGroups(groups, getDrawing());
    }

    @Override
    public DxfGroup getGroup(@NotNull final String name) {
        DxfGroup group = variableGroupMapping.get(name);

        // If the style has no group for the name, the header's global dimension variable of the
        // same name is used. Without a header, null is returned.
        if (group == null) {
            AcHeader header = getDrawing().getHeader();
            if (header != null) {
                group = header.getGroup(name);
            }
        }
        return group;
    }

    @Override
    public void setGroup(@NotNull final String name, @NotNull DxfGroup group) {
        // Recode the group
        short oldCode = group.getCode();
        // The name must be a known variable; an unknown name makes VARIABLE_MAPPING.get return
        // null and throws. The group is re-coded to the code of the style's current version, so a
        // group built for another version lands under the right code.
        short newCode = VARIABLE_MAPPING.get(name).getGroupCode(getVersion());

        if (newCode != oldCode) {
            try {
                group = group.getRecodedGroup(newCode);
            }
            catch (AcException e) {
                Debug.error(e);
                // An error while re-coding is rethrown as an internal error with both codes in the
                // message.
                throw new AcInternalException(String.format("Cannot recode group from %s to %s", oldCode, newCode), e);
            }
        }
        setGroupInternally(name, group);
    }

    @Override
    public <T extends AcHandledObject<T> & NamedObject> void setGroup(@NotNull String name, short groupCode, @Nullable T value) {
        // Same precondition as above: the name must be a known variable.
        short newCode = VARIABLE_MAPPING.get(name).getGroupCode(getVersion());

        // From ACAD 2000 on, references such as DIMBLK are stored as handles. Before that they are
        // stored by name, and a null value gives an empty name.
        if (DxfGroup.type(newCode) == DxfGroup.HANDLE) {
            setGroupInternally(name, new DxfHandleGroup(newCode, value));
        }
        else {
            setGroupInternally(name, new DxfStringGroup(newCode, value != null ? value.getName() : ""));
        }
    }

    @Override
    @Nullable
    public DxfGroup getGroup(final int groupCode) {
        // 1st: lookup the group in this table entry
        final String name = getVariableForGroupCode(getDrawing().getVersion(), groupCode);
        if (name != null) {
            DxfGroup group = variableGroupMapping.get(name);
            if (group != null) {
                return group;
            }
        }

        // 2nd: ask the header for the group
        AcHeader header = getDrawing().getHeader();

        // Without a header, null is returned.
        return header != null ? header.getGroup(groupCode) : null;
    }

    /**
     * Directly set a group that appears in the variable list.
     *
     * @param name the DXF variable name
     * @param group the actual group
     */
    private void setGroupInternally(@NotNull String name, @NotNull DxfGroup group) {
        // The group's own code is used to find the slot, so callers must pass a group that is
        // already coded for the current version.
        short oldCode = group.getCode();
        // The named mapping and the list are updated together so that named access and DXF output
        // stay consistent.
        variableGroupMapping.put(name, group);

        // Replace group or add a new group
        ListIterator<DxfGroup> it = groups.listIterator();
        // Only the first group with the same code is replaced. If none matches, the group is
        // appended at the end of the write order.
        while (it.hasNext()) {
            if (it.next().getCode() == oldCode) {
                it.set(group);
                return;
            }
        }
        // no old group was replaced, so add a new group
        groups.add(group);
    }

    /**
     * Set a group directly. Only sets a value, when the group code is
     * an active part.
     * @param group the group to set
     */
    @SuppressWarnings({"AutoBoxing"})
    public void setGroup(@NotNull DxfGroup group) {
        short oldCode = group.getCode();
        AcVersion version = getVersion();
        String[] map = CONNECT_BY_VERSION.getOrDefault(version.isTooNew() ? AcVersion.getMostRecentSupportedVersion() : version, Empty.STRING_ARRAY);
        // Codes beyond the version's table have no variable name. Such groups, and codes not
        // active in this version, are ignored without notice.
        String name = oldCode >= map.length ? null : map[oldCode];

        if (name != null) {
            setGroupInternally(name, group);
        }
    }

    /*
     * Tables methods
     */

    @Override
    public void addToCollector(@NotNull final AcTableEntryCollector collector) {
        collector.addTableEntry(this);
    }

    @Override
    public boolean removeFromCollector(@NotNull final AcTableEntryCollector collector) {
        return collector.removeTableEntry(this);
    }

    /**
     * Gets the variable name for a group code in a certain DXF version.
     *
     * @param version The DXF version to look up.
     * @param groupCode the group code to look up.
     *
     * @return the variable name, or <code>null</code>, if there was no variable
     *      for this group code in this version.
     */
    @Nullable
    public static String getVariableForGroupCode(@NotNull final AcVersion version, final int groupCode) {
        String[] map = CONNECT_BY_VERSION.getOrDefault(version.isTooNew() ? AcVersion.getMostRecentSupportedVersion() : version, Empty.STRING_ARRAY);
        // Negative codes, including NO_GROUP, and codes beyond the table return null instead of
        // throwing.
        if (groupCode >= map.length || groupCode < 0) {
            // not in list - maybe no variable or group code NO_GROUP=-1
            return null;
        }
        return map[groupCode];
    }

    /**
     * Gets the group code for a variable name in a certain DXF version.
     *
     * @param version The DXF version to look up.
     * @param variableName the variable name to look up.
     *
     * @return the group code, or {@link #NO_GROUP}, if there was no variable name
     *      for this group code in this version.
     */
    public static short getGroupCodeForVariable(@NotNull final AcVersion version, @NotNull final String variableName) {
        final VariableGroupConnect connect = VARIABLE_MAPPING.get(variableName);
        if (connect != null) {
            // This may still be NO_GROUP if the variable does not exist in the given version.
            return connect.getGroupCode(version);
        }
        return NO_GROUP;
    }

    @Override
    @NotNull
    public Iterable<TableFlags> getPossibleTableFlags() {
        return ALLOWED_FLAGS;
    }

    /*
     * Property stuff.
     */

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // The counter numbers the entries shown. A handle group with null content is skipped and
        // does not use up a number.
        int i = 0;
        for (DxfGroup dxfGroup : groups) {
            if (dxfGroup.getType() == DxfGroup.HANDLE) {
                try {
                    // Handle groups usually hold an AcHandle. The referenced object is shown
                    // because it is more telling than the bare handle.
                    final AcHandle acHandle = (AcHandle) dxfGroup.getContent();
                    if (acHandle != null) {
                        // this is more interesting than handles
                        collector.accept(ObjectPropertyInfo.get("infGroup",
                                                                new Object[] { ++i },
                                                                dxfGroup.getContent(),
                                                                acHandle.getObject(),
                                                                new int[] { dxfGroup.getCode() }));
                    }
                    // Skips the generic entry below, so each handle group is listed at most once.
                    continue;
                }
                catch (ClassCastException e) {
                    // Content of an unexpected type is logged and then listed like any other
                    // group.
                    Debug.warn(e);
                }
            }
            collector.accept(ObjectPropertyInfo.get("infGroup", new Object[] {++i}, dxfGroup.getContent(), new int[] { dxfGroup.getCode() }));
        }
    }

    /*
     * AbstractNamedObject implementation.
     */

    @Override
    @NotNull
    public NamedObject.ClashStatus checkClash() {
        return this.isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull String name) {
        // Any existing DIMSTYLE entry with this name counts as a clash, and the clash is not
        // allowed.
        return getDrawing().getTables().getTableDIMSTYLE().containsKey(name);
    }

    @Override
    @NotNull
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull final NameClashResolver resolver) {
        return resolver.resolve(this);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // A missing dimension style is rated as a minor problem.
        return MissingSeverity.Venial;
    }

    /*
     * Privacy implementation.
     */

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    /* ************************************************************ */

    /**
     * Creator of default DXF groups.
     */
    private interface DxfGroupCreator {
        /**
         * Creates a new DXF group.
         *
         * @param groupCode the group code to use
         * @param drawing the drawing used
         *
         * @return the created {@link DxfGroup}.
         */
        @NotNull
        DxfGroup create(final short groupCode, @NotNull final Drawing drawing);
    }

    /**
     * Group creator for a fixed float value.
     */
    private static final class FixFloatGroupCreator implements DxfGroupCreator {
        /**
         * The value of the group.
         */
        private final double value;

        /**
         * Constructs the FixFloatGroupCreator.
         * @param value the value to save in the group.
         */
        public FixFloatGroupCreator(final double value) {
            this.value = value;
        }

        @Override
        @NotNull
        public DxfGroup create(final short groupCode, @NotNull final Drawing drawing) {
            return new DxfFloatGroup(groupCode, value);
        }
    }

    /**
     * Group creator for a float value that is dependent on the metric/imperial setting.
     */
    private static final class MetricEnvFloatGroupCreator implements DxfGroupCreator {
        /**
         * The value of the group in imperial environment.
         */
        private final double imperialValue;
        /**
         * The value of the group in metric environment.
         */
        private final double metricValue;

        /**
         * Constructs the MetricEnvFloatGroupCreator.
         * @param imperialValue the value to save in the group for imperial environment.
         * @param metricValue the value to save in the group for metric environment.
         */
        public MetricEnvFloatGroupCreator(final double imperialValue, final double metricValue) {
            this.imperialValue = imperialValue;
            this.metricValue = metricValue;
        }

        @Override
        @NotNull
        public DxfGroup create(final short groupCode, @NotNull final Drawing drawing) {
            // The value is picked at creation time from the drawing's settings. For example,
            // DIMASZ gets 2.5 in a metric environment and 0.18 in an imperial one.
            return new DxfFloatGroup(groupCode, drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Metric ? metricValue : imperialValue);
        }
    }

    /**
     * Group creator for a fixed short (&quot;integer&quot;) value.
     */
    private static final class FixShortGroupCreator implements DxfGroupCreator {
        /**
         * The value of the group.
         */
        private final short value;

        /**
         * Constructs the FixShortGroupCreator.
         * @param value the value to save in the group.
         */
        @SuppressWarnings({"NumericCastThatLosesPrecision"})
        public FixShortGroupCreator(final int value) {
            // The int is narrowed to short. FixShortGroupCreator('.') therefore stores the
            // character code 46 as the decimal separator.
            this.value = (short) value;
        }

        @Override
        @NotNull
        public DxfGroup create(final short groupCode, @NotNull final Drawing drawing) {
            return new DxfInt16Group(groupCode, value);
        }
    }

    /**
     * Group creator for a short (&quot;integer&quot;) value that is dependent on the metric/imperial setting.
     */
    private static final class MetricEnvShortGroupCreator implements DxfGroupCreator {
        /**
         * The value of the group in imperial environment.
         */
        private final short imperialValue;
        /**
         * The value of the group in metric environment.
         */
        private final short metricValue;

        /**
         * Constructs the MetricEnvShortGroupCreator.
         * @param imperialValue the value to save in the group for imperial environment.
         * @param metricValue the value to save in the group for metric environment.
         */
        @SuppressWarnings({"NumericCastThatLosesPrecision"})
        public MetricEnvShortGroupCreator(final int imperialValue, final int metricValue) {
            // Both values are narrowed to short. ADEC, for example, gives 2 for imperial and 3 for
            // metric.
            this.imperialValue = (short) imperialValue;
            this.metricValue = (short) metricValue;
        }

        @Override
        @NotNull
        public DxfGroup create(final short groupCode, @NotNull final Drawing drawing) {
            return new DxfInt16Group(groupCode, drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Metric ? metricValue : imperialValue);
        }
    }

    /* ************************************************************ */

    /**
     * Connection between variable names and group codes.
     */
    private static class VariableGroupConnect {
        /** Variable name, e.g. &quot;DIMTM&quot;. */
        @NotNull
        private final String name;
        /** DXF code in old versions. */
        private final short  oldGroupCode;
        /** DXF code in new versions. */
        private final short  newGroupCode;
        /** Version from that on the entry exists, or <code>null</code> if it always exists. */
        private final AcVersion startVersion;
        /** Version from that on the entry has the new group code, or <code>null</code> if the group code never changes. */
        private final AcVersion changeVersion;
        /** Group creator to use as default group. */
        @NotNull
        private final DxfGroupCreator defaultGroupCreator;

        /**
         * VariableGroupCondition constructor.
         *
         * @param name             the variable name.
         * @param oldCode          &quot;old&quot; and &quot;new&quot; group code.
         * @param defaultCreator   the group creator to create default groups.
         */
        public VariableGroupConnect(@NotNull final String name,
                final int oldCode,
                @NotNull final DxfGroupCreator defaultCreator) {
            // One code for all versions, and the variable exists in every version.
            this(name, oldCode, oldCode, null, null, defaultCreator);
        }

        /**
         * VariableGroupCondition constructor.
         *
         * @param name             the variable name.
         * @param oldCode          &quot;old&quot; and &quot;new&quot; group code.
         * @param startVersion     start version.
         * @param defaultCreator   the group creator to create default groups.
         */
        public VariableGroupConnect(@NotNull final String name,
                final int oldCode,
                @Nullable final AcVersion startVersion,
                @NotNull final DxfGroupCreator defaultCreator) {
            // One code, but the variable exists only from startVersion on. Older versions yield
            // NO_GROUP.
            this(name, oldCode, oldCode, startVersion, null, defaultCreator);
        }

        /**
         * VariableGroupCondition constructor.
         *
         * @param name             the variable name.
         * @param oldCode          the DXF code in old versions.
         * @param newCode          the DXF code in new versions.
         * @param changeVersion    the version from that on the entry has the new group code.
         * @param defaultCreator   the group creator to create default groups.
         */
        public VariableGroupConnect(@NotNull final String name,
                final int oldCode,
                final int newCode,
                @Nullable final AcVersion changeVersion,
                @NotNull final DxfGroupCreator defaultCreator) {
            // The code changes at changeVersion; for example, DIMBLK is 5 before ACAD 2000 and 342
            // from then on. Passing NO_GROUP as newCode, as DIMUNIT and DIMFIT do, removes the
            // variable from changeVersion on.
            this(name, oldCode, newCode, null, changeVersion, defaultCreator);
        }

        /**
         * VariableGroupCondition constructor.
         *
         * @param name             the variable name.
         * @param oldCode          the DXF code in old versions.
         * @param newCode          the DXF code in new versions.
         * @param startVersion     the version from that on the entry exists,
         *                           or <code>null</code> if it always exists.
         * @param changeVersion    the version from that on the entry has the new groupCode,
         *                           or <code>null</code> if the old group code is always used.
         * @param defaultCreator   the group creator to create default groups.
         */
        @SuppressWarnings({"NumericCastThatLosesPrecision"})
        public VariableGroupConnect(@NotNull final String name,
                                    final int oldCode,
                                    final int newCode,
                                    @Nullable final AcVersion startVersion,
                                    @Nullable final AcVersion changeVersion,
                                    @NotNull final DxfGroupCreator defaultCreator) {
            this.name = name;
            // Codes are narrowed to short to match DXF group codes. All table values fit, and -1
            // stays NO_GROUP.
            oldGroupCode = (short) oldCode;
            newGroupCode = (short) newCode;
            this.startVersion = startVersion;
            this.changeVersion = changeVersion;
            defaultGroupCreator = defaultCreator;
        }

        /**
         * Get the group name.
         *
         * @return the variable name
         */
        @NotNull
        public String getName() {
            return name;
        }

        /**
         * Get the old group code.
         *
         * @return the old (that is, the first assigned) group code.
         */
        public short getOldGroupCode() {
            return oldGroupCode;
        }

        /**
         * Get the group code for the given version.
         *
         * @param version the version.
         * @return the group code for the given version, or {@link #NO_GROUP}, if there is no group code.
         */
        public short getGroupCode(@Nullable AcVersion version) {
            // A null version counts as R12. Variables starting at R13 or later then yield
            // NO_GROUP.
            if (version == null) {
                version = AcVersion.VERSION_ACAD_R12; // very old
            }
            // The start check comes first, so a variable that does not exist yet never reports its
            // old code.
            if (startVersion != null && !version.isSameOrNewer(startVersion)) {
                return NO_GROUP;
            }
            if (changeVersion == null) {
                return oldGroupCode;
            }
            // The new code applies to changeVersion and everything newer, and the old code to
            // earlier versions.
            return version.isSameOrNewer(changeVersion) ? newGroupCode : oldGroupCode;
        }

        /**
         * Get the default group for this group.
         *
         * @param drawing the drawing to create the group with.
         * @return the default group that represents this group, or <code>null</code>
         *      if there is no default group.
         */
        @Nullable
        public DxfGroup getDefaultGroup(@NotNull final Drawing drawing) {
            short groupCode = getGroupCode(drawing.getVersion());
            // No default group is created for a variable the version does not have, so callers
            // skip it.
            if (groupCode == NO_GROUP) {
                return null;
            }

            // The creator gets the drawing so it can pick metric or imperial values, or refer to
            // drawing objects such as the default text style for DIMTXSTY.
            return defaultGroupCreator.create(groupCode, drawing);
        }
    }
}
