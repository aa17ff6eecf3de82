package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData {

    /**
     * Gives the default group for a variable in a given version, or null if there is none;
     * addIfNotPresent is passed through to the provider.
     */
    private interface VarGroupByVersionProvider {
        @Nullable
        VarGroup getVarGroup(@NotNull AcVersion version, boolean addIfNotPresent);
    }

    /**
     * Pairs one canonized header variable name with the single group that holds its value.
     */
    public static class VarGroup implements PropertyInfoProvider {
        private final
        @NotNull
        String variableName;
        private final
        @NotNull
        DxfGroup group;

        public VarGroup(@NotNull String variableName, @NotNull DxfGroup group) {
            // The name is canonized once here, so getVariableName, write and collectProperties all
            // use the canonized form rather than the argument as passed.
            this.variableName = canonize(variableName);
            this.group = group;
        }

        public void write(@NotNull final DxfWriter writer)
                throws AcException {
            // The name group (code 9) must come before the value groups, because in a DXF header
            // each variable starts with its name and the groups after it belong to that variable.
            writer.write(VARIABLE_NAME_GROUP_CODE, variableName);
            getGroup().write(writer);
        }

        public
        @NotNull
        String getVariableName() {
            return variableName;
        }

        public
        @NotNull
        DxfGroup getGroup() {
            return group;
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
            // Reports the group's content under the variable name.
            collector.accept(ObjectPropertyInfo.getDirect(variableName, getGroup().getContent()));
        }
    }

    public static final short CODE_PEXTMIN_Z = 30;

    public static final String VAR_FILLMODE = "$FILLMODE";
    public static final short CODE_FILLMODE = 70;

    public static final String VAR_INSBASE = "$INSBASE";
    /**
     * Point variables use codes 10, 20 and 30 for X, Y and Z.
     */
    public static final short CODE_INSBASE_X = 10;
    public static final short CODE_INSBASE_Y = 20;
    public static final short CODE_INSBASE_Z = 30;

    public static final String VAR_PINSBASE = "$PINSBASE";
    public static final short CODE_PINSBASE_X = 10;
    public static final short CODE_PINSBASE_Y = 20;
    public static final short CODE_PINSBASE_Z = 30;

    public static final String VAR_LTSCALE = "$LTSCALE";
    public static final short CODE_LTSCALE = 40;

    public static final String VAR_PDMODE = "$PDMODE";
    public static final short CODE_PDMODE = 70;

    public static final String VAR_PDSIZE = "$PDSIZE";
    public static final short CODE_PDSIZE = 40;

    public static final String VAR_HANDLING = "$HANDLING";
    public static final short CODE_HANDLING = 70;

    public static final String VAR_HANDSEED = "$HANDSEED";
    /**
     * Group code 5 holds a handle, written as a hex string.
     */
    public static final short CODE_HANDSEED = 5;

    public static final String VAR_SPLFRAME = "$SPLFRAME";
    public static final short CODE_SPLFRAME = 70;

    public static final String VAR_TILEMODE = "$TILEMODE";
    public static final short CODE_TILEMODE = 70;

    public static final String VAR_SORTENTS = "$SORTENTS";
    public static final short CODE_SORTENTS = 280;

    public static final String VAR_CELWEIGHT = "$CELWEIGHT";
    public static final short CODE_CELWEIGHT = 370;

    public static final String VAR_ENDCAPS = "$ENDCAPS";
    public static final short CODE_ENDCAPS = 280;

    public static final String VAR_JOINSTYLE = "$JOINSTYLE";
    public static final short CODE_JOINSTYLE = 280;

    public static final String VAR_LWDISPLAY = "$LWDISPLAY";
    public static final short CODE_LWDISPLAY = 290;

    public static final String VAR_XEDIT = "$XEDIT";
    public static final short CODE_XEDIT = 290;

    public static final String VAR_EXTNAMES = "$EXTNAMES";
    public static final short CODE_EXTNAMES = 290;

    public static final String VAR_PSTYLEMODE = "$PSTYLEMODE";
    public static final short CODE_PSTYLEMODE = 290;

    public static final String VAR_OLESTARTUP = "$OLESTARTUP";
    public static final short CODE_OLESTARTUP = 290;

    public static final String VAR_INSUNITS = "$INSUNITS";
    public static final short CODE_INSUNITS = 70;

    public static final String VAR_CEPSNTYPE = "$CEPSNTYPE";
    public static final short CODE_CEPSNTYPE = 380;

    public static final String VAR_CEPSNID = "$CEPSNID";
    public static final short CODE_CEPSNID = 390;

    public static final String VAR_PUCSORTHOREF = "$PUCSORTHOREF";
    public static final String VAR_UCSORTHOREF = "$UCSORTHOREF";
    public static final String VAR_PUCSORTHOVIEW = "$PUCSORTHOVIEW";
    public static final String VAR_UCSORTHOVIEW = "$UCSORTHOVIEW";

    public static final String VAR_PUCSBASE = "$PUCSBASE";
    public static final String VAR_UCSBASE = "$UCSBASE";
    public static final String VAR_UCSORGTOP = "$UCSORGTOP";
    public static final String VAR_UCSORGBOTTOM = "$UCSORGBOTTOM";
    public static final String VAR_UCSORGLEFT = "$UCSORGLEFT";
    public static final String VAR_UCSORGRIGHT = "$UCSORGRIGHT";
    public static final String VAR_UCSORGFRONT = "$UCSORGFRONT";
    public static final String VAR_UCSORGBACK = "$UCSORGBACK";
    public static final String VAR_PUCSORGTOP = "$PUCSORGTOP";
    public static final String VAR_PUCSORGBOTTOM = "$PUCSORGBOTTOM";
    public static final String VAR_PUCSORGLEFT = "$PUCSORGLEFT";
    public static final String VAR_PUCSORGRIGHT = "$PUCSORGRIGHT";
    public static final String VAR_PUCSORGFRONT = "$PUCSORGFRONT";
    public static final String VAR_PUCSORGBACK = "$PUCSORGBACK";


    public static final String VAR_HYPERLINKBASE = "$HYPERLINKBASE";
    public static final String VAR_STYLESHEET = "$STYLESHEET";
    public static final String VAR_PROJECTNAME = "$PROJECTNAME";

    public static final String VAR_DIMFXLON = "$DIMFXLON";
    public static final String VAR_DIMFXL = "$DIMFXL";
    public static final String VAR_DIMJOGANG = "$DIMJOGANG";
    public static final String VAR_DIMTFILL = "$DIMTFILL";
    public static final String VAR_DIMTFILLCLR = "$DIMTFILLCLR";
    public static final String VAR_DIMARCSYM = "$DIMARCSYM";
    public static final String VAR_DIMLTYPE = "$DIMLTYPE";
    public static final String VAR_DIMLTEX1 = "$DIMLTEX1";
    public static final String VAR_DIMLTEX2 = "$DIMLTEX2";
    public static final String VAR_DIMTXTDIRECTION = "$DIMTXTDIRECTION";

    public static final String VAR_DIMASSOC = "$DIMASSOC";
    public static final short GRP_DIMASSOC = 280;

    public static final String VAR_XCLIPFRAME = "$XCLIPFRAME";
    /**
     * $XCLIPFRAME has two value group codes, 290 for the old form and 280 for the new one, so the
     * code has to be picked by file version.
     */
    public static final short GRP_XCLIPFRAME_OLD = 290;
    public static final short GRP_XCLIPFRAME_NEW = 280;

    public static final String VAR_OBSCOLOR = "$OBSCOLOR";
    public static final String VAR_INTERSECTIONCOLOR = "$INTERSECTIONCOLOR";

    /**
     * Intersection Display
     */
    public static final String VAR_INTERSECTIONDISPLAY = "$INTERSECTIONDISPLAY";
    public static final short GRP_INTERSECIONDISPLAY = 290;

    /**
     * Linetype for obscuring edges
     */
    public static final String VAR_OBSLTYPE = "$OBSLTYPE";
    public static final short GRP_OBSLTYPE = 280;

    public static final String VAR_HALOGAP = "$HALOGAP";
    public static final short GRP_HALOGAP = 280;
    public static final String VAR_INDEXCTL = "$INDEXCTL";

    /**
     * Suppress or show text
     */
    public static final String VAR_HIDETEXT = "$HIDETEXT";

    /**
     * Attmode default
     */
    public static final int DEFAULT_ATTMODE = 1;

    public static final String DIMSTYLE_UNSET = "*UNNAMED";

    private static final String STATUS_INDENT = "   ";

    private final static LinearUnitsDisplay DEFAULT_LINEAR_UNITS_DISPLAY = LinearUnitsDisplay.Decimal;
    /**
     * Imperial and metric drawings get different defaults: 2 vs. 4 decimal places here, and below
     * text size 0.2 vs. 2.5, CMLSCALE 1 vs. 20, trace width 0.05 vs. 1.
     */
    private final static short DEFAULT_LINEAR_UNITS_PRECISION_IMPERIAL = 2;
    private final static short DEFAULT_LINEAR_UNITS_PRECISION_METRIC = 4;
    private final static short DEFAULT_ANGULAR_UNITS_PRECISION = 0;

    private final static double DEFAULT_FILLETRAD = 0.;

    private final static short DEFAULT_SPLINESEGS = 8;

    private final static long DEFAULT_HANDSEED = 0x27;
    /**
     * Hex form of the default seed, so 0x27 becomes "27".
     */
    private final static String DEFAULT_HANDSEED_STRING = Long.toString(DEFAULT_HANDSEED, 16);

    /**
     * Group code 70 with value 6.
     */
    private final static DxfInt16Group DEFAULT_SURFTAB = new DxfInt16Group((short)70, (short)6);
    private final static short DEFAULT_SHADEDIF = 70;
    /**
     * The default maximum of active viewports depends on version: 16 before R13, 48 from R13 until
     * 2000, and 64 from 2000 on.
     */
    private final static short DEFAULT_MAXACTVP_PRE_R13 = 16;
    private final static short DEFAULT_MAXACTVP_R13_PRE_2000 = 48;
    private final static short DEFAULT_MAXACTVP_2000_AND_NEWER = 64;

    private final static short DEFAULT_TREEDEPTH = 3020;

    private final static double DEFAULT_CMLSCALE_IMPERIAL = 1.;
    private final static double DEFAULT_CMLSCALE_METRIC = 20.;

    /**
     * Insertion-ordered, so defaults are visited in the order they are registered.
     */
    private static final LinkedHashMap<String, VarGroupByVersionProvider> DEFAULT_VAR_GROUP_BY_VERSION_MAPPING = new LinkedHashMap<>();

    private final static double DEFAULT_TEXT_SIZE_IMPERIAL = 0.2;
    private final static double DEFAULT_TEXT_SIZE_METRIC = 2.5;

    static final double DEFAULT_DIM_TEXT_SIZE_IMPERIAL = 0.18;
    static final double DEFAULT_DIM_TEXT_SIZE_METRIC = 2.5;

    private final static double DEFAULT_TRACE_WIDTH_IMPERIAL = 0.05;
    private final static double DEFAULT_TRACE_WIDTH_METRIC = 1.;
    private final static double DEFAULT_SKETCHINC_IMPERIAL = 0.1;
    private final static double DEFAULT_SKETCHINC_METRIC = 1.;

    private final static String DEFAULT_MENU = ".";

    /**
     * Group code that carries a header variable's name, written ahead of each variable's value.
     */
    public static final short VARIABLE_NAME_GROUP_CODE = 9;
    /**
     * Insertion-ordered, so variables are written in the order they were added.
     */
    private final LinkedHashMap<String, VarGroup> variableMap;

    /**
     * Null until a code page is set; volatile so a value set on one thread is seen by readers on
     * other threads.
     */
    private volatile AcCodePage codePage = null;

    private AcVersion version;
}
