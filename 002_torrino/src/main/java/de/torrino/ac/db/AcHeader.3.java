package de.torrino.ac.db;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.db.groups.DxfKeywordGroup;
import de.torrino.ac.db.groups.DxfPoint2DGroup;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;

/**
 * The HEADER section.
 * <p>
 * DXF name: HEADER
 */
public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData {

    /**
     * Minimum set to +1E20 and maximum to -1E20 give an inverted, empty box, so the first real
     * point compared against it replaces both bounds.
     */
    public static final DxfPoint3DGroup INVALID_EXTMIN = new DxfPoint3DGroup((short) 10, 1E20, 1E20, 1E20);
    public static final DxfPoint3DGroup INVALID_EXTMAX = new DxfPoint3DGroup((short) 10, -1E20, -1E20, -1E20);
    public static final DxfPoint3DGroup GROUP_POINT3_ZERO = new DxfPoint3DGroup((short) 10, IPoint3D.ZERO);
    public static final DxfPoint2DGroup GROUP_POINT2_ZERO = new DxfPoint2DGroup((short) 10, IPoint2D.ZERO);
    public static final DxfPoint3DGroup GROUP_VECTOR_X = new DxfPoint3DGroup((short) 10, IVector3D.X_AXIS);
    public static final DxfPoint3DGroup GROUP_VECTOR_Y = new DxfPoint3DGroup((short) 10, IVector3D.Y_AXIS);

    public static final DxfInt16Group GROUP_INT16_0 = new DxfInt16Group((short) 70, (short) 0);
    public static final DxfInt16Group GROUP_INT16_1 = new DxfInt16Group((short) 70, (short) 1);
    /**
     * Boolean header values are written as int16 group 70 holding 0 or 1. These names are aliases
     * for the same instances, not separate groups.
     */
    public static final DxfInt16Group GROUP_FALSE = GROUP_INT16_0;
    public static final DxfInt16Group GROUP_TRUE = GROUP_INT16_1;

    public static final DxfFloatGroup GROUP_ANGLE_0 = new DxfFloatGroup((short) 50, 0.);
    public static final DxfFloatGroup GROUP_FLOAT_0 = new DxfFloatGroup((short) 40, 0.);
    public static final DxfFloatGroup GROUP_FLOAT_1 = new DxfFloatGroup((short) 40, 1.);

    public static final DxfStringGroup GROUP_1_STRING_EMPTY = new DxfStringGroup((short) 1, "");
    public static final DxfStringGroup GROUP_2_STRING_EMPTY = new DxfStringGroup((short) 2, "");
    public static final DxfInt8Group GROUP_BYTE_0 = new DxfInt8Group((short) 280, (short) 0);
    public static final DxfInt8Group GROUP_BYTE_1 = new DxfInt8Group((short) 280, (short) 1);
    public static final DxfBooleanGroup GROUP_290_FALSE = new DxfBooleanGroup((short) 290, false);
    /**
     * Shared by $OBSCOLOR and $INTERSECTIONCOLOR as a color value in group 70.
     */
    public static final DxfInt16Group GROUP_INT16_BYENTITY = new DxfInt16Group((short) 70, (short) 257);

    public static final String VAR_DIMADEC = VARIABLE_PREFIX + "DIMADEC";
    public static final String VAR_DIMALT = VARIABLE_PREFIX + "DIMALT";
    public static final String VAR_DIMALTD = VARIABLE_PREFIX + "DIMALTD";
    public static final String VAR_DIMALTF = VARIABLE_PREFIX + "DIMALTF";
    public static final String VAR_DIMALTRND = VARIABLE_PREFIX + "DIMALTRND";
    public static final String VAR_DIMALTTD = VARIABLE_PREFIX + "DIMALTTD";
    public static final String VAR_DIMALTTZ = VARIABLE_PREFIX + "DIMALTTZ";
    public static final String VAR_DIMALTU = VARIABLE_PREFIX + "DIMALTU";
    public static final String VAR_DIMALTZ = VARIABLE_PREFIX + "DIMALTZ";
    public static final String VAR_DIMAPOST = VARIABLE_PREFIX + "DIMAPOST";
    public static final String VAR_DIMASO = VARIABLE_PREFIX + "DIMASO";
    public static final String VAR_DIMASZ = VARIABLE_PREFIX + "DIMASZ";
    public static final String VAR_DIMFIT = VARIABLE_PREFIX + "DIMFIT";
    public static final String VAR_DIMUNIT = VARIABLE_PREFIX + "DIMUNIT";
    public static final String VAR_DIMATFIT = VARIABLE_PREFIX + "DIMATFIT";
    public static final String VAR_DIMAUNIT = VARIABLE_PREFIX + "DIMAUNIT";
    public static final String VAR_DIMAZIN = VARIABLE_PREFIX + "DIMAZIN";
    public static final String VAR_DIMBLK = VARIABLE_PREFIX + "DIMBLK";
    public static final String VAR_DIMBLK1 = VARIABLE_PREFIX + "DIMBLK1";
    public static final String VAR_DIMBLK2 = VARIABLE_PREFIX + "DIMBLK2";
    public static final String VAR_DIMCEN = VARIABLE_PREFIX + "DIMCEN";
    public static final String VAR_DIMCLRD = VARIABLE_PREFIX + "DIMCLRD";

    static {

        // $ACADMAINTVER gets its own provider object instead of a single fixed group.
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put("$ACADMAINTVER", new AcadMaintVerVarGroupByVersionProvider());

        // The code page default comes from CODEPAGE_ANSI_1252 and applies from R12 on.
        registerFromDefault("$DWGCODEPAGE", AcVersion.VERSION_ACAD_R12,
                new DxfStringGroup((short) 3, AcCodePage.CODEPAGE_ANSI_1252.getDxfName()));
        registerFromDefault("$TITLE", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);
        registerFromDefault("$SUBJECT", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);
        registerFromDefault("$AUTHOR", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);
        registerFromDefault("$KEYWORDS", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);
        registerFromDefault("$COMMENTS", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);
        registerFromDefault("$LASTSAVEDBY", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);

        registerIndifferentDefault("$INSBASE", GROUP_POINT3_ZERO);
        registerIndifferentDefault("$EXTMIN", INVALID_EXTMIN);
        registerIndifferentDefault("$EXTMAX", INVALID_EXTMAX);
        registerIndifferentDefault("$LIMMIN", new DxfPoint2DGroup((short) 10, IPoint2D.ZERO));
        // Where two groups are given, the first pairs with the imperial defaults and the second
        // with the metric ones, as the DIMTOLJ and INSUNITS entries show. Here 12 x 9 drawing
        // units become 420 x 297 in the metric set.
        registerIndifferentDefault("$LIMMAX",
                new DxfPoint2DGroup((short) 10, new ImmutablePoint2D(12, 9)),
                new DxfPoint2DGroup((short) 10, new ImmutablePoint2D(420, 297)));
        registerIndifferentDefault("$ORTHOMODE", GROUP_FALSE);
        registerIndifferentDefault("$REGENMODE", GROUP_TRUE);
        registerIndifferentDefault("$FILLMODE", GROUP_TRUE);
        registerIndifferentDefault("$QTEXTMODE", GROUP_FALSE);
        registerFromDefault("$MIRRTEXT", AcVersion.VERSION_ACAD_R7, GROUP_FALSE);
        // Stored as the ordinal of DragMode.Always, so the enum order matters here.
        registerUntilDefault("$DRAGMODE", AcVersion.VERSION_ACAD_2004,
                new DxfInt16Group((short) 70, (short) DragMode.Always.ordinal()));
        registerIndifferentDefault("$LTSCALE", GROUP_FLOAT_1);
        registerUntilDefault("$OSMODE", AcVersion.VERSION_ACAD_2004, GROUP_INT16_0);
        registerIndifferentDefault("$ATTMODE", GROUP_INT16_1);
        // Text height is 0.2 for imperial and 2.5 for metric.
        registerIndifferentDefault("$TEXTSIZE",
                new DxfFloatGroup((short) 40, 0.2),
                new DxfFloatGroup((short) 40, 2.5));
        registerIndifferentDefault("$TRACEWID",
                new DxfFloatGroup((short) 40, 0.05),
                new DxfFloatGroup((short) 40, 1.));
        registerIndifferentDefault("$TEXTSTYLE", new DxfStringGroup((short) 7, "Standard"));
        registerIndifferentDefault("$CLAYER", new DxfStringGroup((short) 8, "0"));
        registerFromDefault("$CELTYPE", AcVersion.VERSION_ACAD_R7, new DxfKeywordGroup((short) 6, "ByLayer"));
        // 256 pairs with the ByLayer linetype set just above.
        registerFromDefault("$CECOLOR", AcVersion.VERSION_ACAD_R7, new DxfInt16Group((short) 62, (short) 256));
        registerFromDefault("$CELTSCALE", AcVersion.VERSION_ACAD_R13, new DxfFloatGroup((short) 40, 1.));
        // Registered only between R13 and R14, unlike the open-ended registerFromDefault entries.
        registerPeriodDefault("$DELOBJ", AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14, GROUP_TRUE);
        registerFromDefault("$DISPSILH", AcVersion.VERSION_ACAD_R13, GROUP_FALSE);

        registerIndifferentDefault(VAR_DIMSCALE, GROUP_FLOAT_1);
        registerIndifferentDefault(VAR_DIMASZ,
                new DxfFloatGroup((short) 40, 0.18),
                new DxfFloatGroup((short) 40, 2.5));
        registerIndifferentDefault(VAR_DIMEXO,
                new DxfFloatGroup((short) 40, 0.0625),
                new DxfFloatGroup((short) 40, 0.625));
        registerIndifferentDefault(VAR_DIMDLI,
                new DxfFloatGroup((short) 40, 0.38),
                new DxfFloatGroup((short) 40, 3.75));
        registerFromDefault(VAR_DIMRND, AcVersion.VERSION_ACAD_R7, GROUP_FLOAT_0);
        registerFromDefault(VAR_DIMDLE, AcVersion.VERSION_ACAD_R7, GROUP_FLOAT_0);
        registerIndifferentDefault(VAR_DIMEXE,
                new DxfFloatGroup((short) 40, 0.18),
                new DxfFloatGroup((short) 40, 1.25));
        registerIndifferentDefault(VAR_DIMTP, GROUP_FLOAT_0);
        registerIndifferentDefault(VAR_DIMTM, GROUP_FLOAT_0);
        registerIndifferentDefault(VAR_DIMTXT,
                new DxfFloatGroup((short) 40, 0.18),
                new DxfFloatGroup((short) 40, 2.5));
        registerIndifferentDefault(VAR_DIMCEN,
                new DxfFloatGroup((short) 40, 0.09),
                new DxfFloatGroup((short) 40, 2.5));
        registerIndifferentDefault(VAR_DIMTSZ, GROUP_FLOAT_0);
        registerIndifferentDefault(VAR_DIMTOL, GROUP_FALSE);
        registerIndifferentDefault(VAR_DIMLIM, GROUP_FALSE);
        // Unlike most pairs, the imperial default is true and the metric default is false.
        registerIndifferentDefault(VAR_DIMTIH, GROUP_TRUE, GROUP_FALSE);
        // Same imperial true, metric false split as $DIMTIH.
        registerIndifferentDefault(VAR_DIMTOH, GROUP_TRUE, GROUP_FALSE);
        registerIndifferentDefault(VAR_DIMSE1, GROUP_FALSE);
        registerIndifferentDefault(VAR_DIMSE2, GROUP_FALSE);
        registerIndifferentDefault(VAR_DIMTAD, GROUP_TRUE);
        registerFromDefault(VAR_DIMZIN, AcVersion.VERSION_ACAD_R7,
                GROUP_INT16_0,
                new DxfInt16Group((short) 70, (short) 8));
        registerFromDefault(VAR_DIMBLK, AcVersion.VERSION_ACAD_R7, GROUP_1_STRING_EMPTY);
        registerIndifferentDefault(VAR_DIMASO, GROUP_TRUE);
        registerFromDefault(VAR_DIMSHO, AcVersion.VERSION_ACAD_R8, GROUP_TRUE);
        registerFromDefault(VAR_DIMPOST, AcVersion.VERSION_ACAD_R8, GROUP_1_STRING_EMPTY);
        registerFromDefault(VAR_DIMAPOST, AcVersion.VERSION_ACAD_R8, GROUP_1_STRING_EMPTY);
        registerFromDefault(VAR_DIMALT, AcVersion.VERSION_ACAD_R8, GROUP_FALSE);
        // Alternate units get 2 decimals with imperial defaults and 3 with metric.
        registerFromDefault(VAR_DIMALTD, AcVersion.VERSION_ACAD_R8,
                new DxfInt16Group((short) 70, (short) 2),
                new DxfInt16Group((short) 70, (short) 3));
        // The two factors are reciprocals: 25.4 turns inches into millimetres, and
        // 0.03937007874016 = 1 / 25.4 turns millimetres back into inches.
        registerFromDefault(VAR_DIMALTF, AcVersion.VERSION_ACAD_R8,
                new DxfFloatGroup((short) 40, 25.4),
                new DxfFloatGroup((short) 40, 0.03937007874016));
        registerFromDefault(VAR_DIMLFAC, AcVersion.VERSION_ACAD_R8, GROUP_FLOAT_1);

        registerFromDefault(VAR_DIMTOFL, AcVersion.VERSION_ACAD_R10, GROUP_FALSE, GROUP_TRUE);
        registerFromDefault(VAR_DIMTVP, AcVersion.VERSION_ACAD_R10, GROUP_FLOAT_0);
        registerFromDefault(VAR_DIMTIX, AcVersion.VERSION_ACAD_R10, GROUP_FALSE);
        registerFromDefault(VAR_DIMSOXD, AcVersion.VERSION_ACAD_R10, GROUP_FALSE);
        registerFromDefault(VAR_DIMSAH, AcVersion.VERSION_ACAD_R10, GROUP_FALSE);
        registerFromDefault(VAR_DIMBLK1, AcVersion.VERSION_ACAD_R10, GROUP_1_STRING_EMPTY);
        registerFromDefault(VAR_DIMBLK2, AcVersion.VERSION_ACAD_R10, GROUP_1_STRING_EMPTY);

        // Imperial drawings start with style STANDARD; metric drawings start with ISO-25.
        registerFromDefault(VAR_DIMSTYLE, AcVersion.VERSION_ACAD_R11,
                new DxfKeywordGroup((short) 2, "STANDARD"),
                new DxfKeywordGroup((short) 2, "ISO-25"));
        registerFromDefault(VAR_DIMCLRD, AcVersion.VERSION_ACAD_R11, GROUP_INT16_0);
        registerFromDefault(VAR_DIMCLRE, AcVersion.VERSION_ACAD_R11, GROUP_INT16_0);
        registerFromDefault(VAR_DIMCLRT, AcVersion.VERSION_ACAD_R11, GROUP_INT16_0);
        registerFromDefault(VAR_DIMTFAC, AcVersion.VERSION_ACAD_R11, GROUP_FLOAT_1);
        registerFromDefault(VAR_DIMGAP, AcVersion.VERSION_ACAD_R11,
                new DxfFloatGroup((short) 40, 0.09),
                new DxfFloatGroup((short) 40, 0.625));

        registerFromDefault(VAR_DIMJUST, AcVersion.VERSION_ACAD_R13, GROUP_INT16_0);
        registerFromDefault(VAR_DIMSD1, AcVersion.VERSION_ACAD_R13, GROUP_FALSE);
        registerFromDefault(VAR_DIMSD2, AcVersion.VERSION_ACAD_R13, GROUP_FALSE);
        // Stored as the enum ordinal, so reordering VerticalToleranceJustification changes the
        // values written.
        registerFromDefault(VAR_DIMTOLJ, AcVersion.VERSION_ACAD_R13,
                new DxfInt16Group((short) 70, (short) VerticalToleranceJustification.DEFAULT_IMPERIAL.ordinal()),
                new DxfInt16Group((short) 70, (short) VerticalToleranceJustification.DEFAULT_METRIC.ordinal()));
        registerFromDefault(VAR_DIMTZIN, AcVersion.VERSION_ACAD_R13,
                GROUP_INT16_0,
                new DxfInt16Group((short) 70, (short) 8));
        registerFromDefault(VAR_DIMALTZ, AcVersion.VERSION_ACAD_R13, GROUP_INT16_0);
        registerFromDefault(VAR_DIMALTTZ, AcVersion.VERSION_ACAD_R13, GROUP_INT16_0);
        // $DIMFIT and $DIMUNIT are limited to R13 through R14, while $DIMATFIT and $DIMLUNIT start
        // at AutoCAD 2000.
        registerPeriodDefault(VAR_DIMFIT, AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14,
                new DxfInt16Group((short) 70, (short) 4));
        registerFromDefault(VAR_DIMUPT, AcVersion.VERSION_ACAD_R13, GROUP_FALSE);
        registerPeriodDefault(VAR_DIMUNIT, AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14,
                new DxfInt16Group((short) 70, (short) 2));
        // Imperial uses 4 decimal places and metric uses 2.
        registerFromDefault(VAR_DIMDEC, AcVersion.VERSION_ACAD_R13,
                new DxfInt16Group((short) 70, (short) 4),
                new DxfInt16Group((short) 70, (short) 2));
        registerFromDefault(VAR_DIMTDEC, AcVersion.VERSION_ACAD_R13,
                new DxfInt16Group((short) 70, (short) 4),
                new DxfInt16Group((short) 70, (short) 2));
        // Uses the internal value of LinearUnitsDisplay.DEFAULT, not its ordinal.
        registerFromDefault(VAR_DIMALTU, AcVersion.VERSION_ACAD_R13,
                new DxfInt16Group((short) 70, LinearUnitsDisplay.DEFAULT.getInternalValue()));
        registerFromDefault(VAR_DIMALTTD, AcVersion.VERSION_ACAD_R13,
                new DxfInt16Group((short) 70, (short) 2),
                new DxfInt16Group((short) 70, (short) 3));
        registerFromDefault(VAR_DIMTXSTY, AcVersion.VERSION_ACAD_R13, new DxfStringGroup((short) 7, "Standard"));
        registerFromDefault(VAR_DIMAUNIT, AcVersion.VERSION_ACAD_R13, GROUP_INT16_0);

        registerFromDefault(VAR_DIMADEC, AcVersion.VERSION_ACAD_2000, GROUP_INT16_0);
        registerFromDefault(VAR_DIMALTRND, AcVersion.VERSION_ACAD_2000, GROUP_FLOAT_0);
        registerFromDefault(VAR_DIMAZIN, AcVersion.VERSION_ACAD_2000, GROUP_INT16_0);
        // The separator is stored as the character code in an int16 group, so '.' becomes 46 and
        // ',' becomes 44.
        registerFromDefault(VAR_DIMDSEP, AcVersion.VERSION_ACAD_2000,
                new DxfInt16Group((short) 70, (short) '.'),
                new DxfInt16Group((short) 70, (short) ','));
        // Ordinal of DimensionOverflowHandling.DEFAULT, so the enum order must stay stable.
        registerFromDefault(VAR_DIMATFIT, AcVersion.VERSION_ACAD_2000,
                new DxfInt16Group((short) 70, (short) DimensionOverflowHandling.DEFAULT.ordinal()));
        registerFromDefault(VAR_DIMFRAC, AcVersion.VERSION_ACAD_2000, GROUP_INT16_0);
        registerFromDefault(VAR_DIMLDRBLK, AcVersion.VERSION_ACAD_2000, GROUP_1_STRING_EMPTY);
        registerFromDefault(VAR_DIMLUNIT, AcVersion.VERSION_ACAD_2000,
                new DxfInt16Group((short) 70, LinearUnitsDisplay.DEFAULT.getInternalValue()));
        // Both dimension lineweights use -2 in int16 group 70, while $CELWEIGHT uses -1 in group
        // 370.
        registerFromDefault(VAR_DIMLWD, AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 70, (short) -2));
        registerFromDefault(VAR_DIMLWE, AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 70, (short) -2));
        registerFromDefault(VAR_DIMTMOVE, AcVersion.VERSION_ACAD_2000, GROUP_INT16_0);

        // Uses DEFAULT_LINEAR_UNITS_DISPLAY, not LinearUnitsDisplay.DEFAULT as $DIMALTU and
        // $DIMLUNIT do.
        registerIndifferentDefault("$LUNITS", new DxfInt16Group((short) 70, DEFAULT_LINEAR_UNITS_DISPLAY.getInternalValue()));
        // Imperial precision is 2 and metric precision is 4, which is the reverse order of $DIMDEC
        // and $DIMTDEC.
        registerIndifferentDefault("$LUPREC",
                new DxfInt16Group((short) 70, (short) 2),
                new DxfInt16Group((short) 70, (short) 4));
        registerIndifferentDefault("$SKETCHINC",
                new DxfFloatGroup((short) 40, 0.1),
                new DxfFloatGroup((short) 40, 1.));
        registerIndifferentDefault("$FILLETRAD", GROUP_FLOAT_0);
        registerIndifferentDefault("$AUNITS", GROUP_INT16_0);
        registerIndifferentDefault("$AUPREC", GROUP_INT16_0);
        registerFromDefault("$MENU", AcVersion.VERSION_ACAD_R5, new DxfStringGroup((short) 1, "."));
        registerFromDefault("$ELEVATION", AcVersion.VERSION_ACAD_R5, GROUP_FLOAT_0);
        registerFromDefault("$PELEVATION", AcVersion.VERSION_ACAD_R11, GROUP_FLOAT_0);
        registerFromDefault("$THICKNESS", AcVersion.VERSION_ACAD_R5, GROUP_FLOAT_0);
        registerFromDefault("$LIMCHECK", AcVersion.VERSION_ACAD_R5, GROUP_FALSE);
        registerPeriodDefault("$BLIPMODE", AcVersion.VERSION_ACAD_R5, AcVersion.VERSION_ACAD_R14, GROUP_TRUE);
        registerFromDefault("$CHAMFERA", AcVersion.VERSION_ACAD_R5, GROUP_FLOAT_0);
        registerFromDefault("$CHAMFERB", AcVersion.VERSION_ACAD_R5, GROUP_FLOAT_0);
        registerFromDefault("$CHAMFERC", AcVersion.VERSION_ACAD_R13, GROUP_FLOAT_0);
        registerFromDefault("$CHAMFERD", AcVersion.VERSION_ACAD_R13, GROUP_FLOAT_0);
        registerFromDefault("$SKPOLY", AcVersion.VERSION_ACAD_R7, GROUP_FALSE);
        // Creation and update times are registered as dates rather than fixed groups. The
        // universal-time variants start at AutoCAD 2000, while the local ones start at R7.
        registerFromDateNow("$TDCREATE", AcVersion.VERSION_ACAD_R7);
        registerFromDateNow("$TDUCREATE", AcVersion.VERSION_ACAD_2000);
        registerFromDateNow("$TDUPDATE", AcVersion.VERSION_ACAD_R7);
        registerFromDateNow("$TDUUPDATE", AcVersion.VERSION_ACAD_2000);
        registerFromDefault("$TDINDWG", AcVersion.VERSION_ACAD_R7, GROUP_FLOAT_0);
        registerFromDefault("$TDUSRTIMER", AcVersion.VERSION_ACAD_R7, GROUP_FLOAT_0);
        registerFromDefault("$USRTIMER", AcVersion.VERSION_ACAD_R7, GROUP_TRUE);
        registerFromDefault("$ANGBASE", AcVersion.VERSION_ACAD_R7, GROUP_ANGLE_0);
        registerFromDefault("$ANGDIR", AcVersion.VERSION_ACAD_R7, GROUP_FALSE);
        registerFromDefault("$PDMODE", AcVersion.VERSION_ACAD_R7, GROUP_INT16_0);
        registerFromDefault("$PDSIZE", AcVersion.VERSION_ACAD_R7, GROUP_FLOAT_0);
        registerIndifferentDefault("$PLINEWID", GROUP_FLOAT_0);
        registerPeriodDefault("$COORDS", AcVersion.VERSION_ACAD_R7, AcVersion.VERSION_ACAD_R14, GROUP_INT16_1);
        registerFromDefault("$SPLFRAME", AcVersion.VERSION_ACAD_R9, GROUP_INT16_0);
        // $SPLINETYPE and $SURFTYPE both take the internal value of SmoothingType.DEFAULT.
        registerFromDefault("$SPLINETYPE", AcVersion.VERSION_ACAD_R10, new DxfInt16Group((short) 70, SmoothingType.DEFAULT.getInternalValue()));
        registerFromDefault("$SPLINESEGS", AcVersion.VERSION_ACAD_R9, new DxfInt16Group((short) 70, (short) 8));
        registerPeriodDefault("$ATTDIA", AcVersion.VERSION_ACAD_R9, AcVersion.VERSION_ACAD_R14, GROUP_FALSE);
        registerPeriodDefault("$ATTREQ", AcVersion.VERSION_ACAD_R9, AcVersion.VERSION_ACAD_R14, GROUP_TRUE);

        // Before R10 and from AutoCAD 2000 on this returns null, so $HANDLING is written only for
        // R10 to R14. It is false below R13 and true from R13, and forceDefaults is ignored.
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put("$HANDLING", (VarGroupByVersionProvider) (acVersion, forceDefaults) -> {
            if (!acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_R10)) return null;
            // R10 up to before R13
            if (!acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
                return new VarGroup("$HANDLING", GROUP_FALSE);
            }
            // R13 up to before AutoCAD 2000
            if (!acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
                return new VarGroup("$HANDLING", GROUP_TRUE);
            }
            return null;
        });
        // The handle seed uses group 5 and DEFAULT_HANDSEED_STRING from R10, the same version
        // where $HANDLING starts.
        registerFromDefault("$HANDSEED", AcVersion.VERSION_ACAD_R10, new DxfStringGroup((short) 5, DEFAULT_HANDSEED_STRING));
        // $SURFTAB1, $SURFTAB2, $SURFU and $SURFV all share the single DEFAULT_SURFTAB group.
        registerFromDefault("$SURFTAB1", AcVersion.VERSION_ACAD_R10, DEFAULT_SURFTAB);
        registerFromDefault("$SURFTAB2", AcVersion.VERSION_ACAD_R10, DEFAULT_SURFTAB);
        registerFromDefault("$SURFTYPE", AcVersion.VERSION_ACAD_R10, new DxfInt16Group((short) 70, SmoothingType.DEFAULT.getInternalValue()));
        registerFromDefault("$SURFU", AcVersion.VERSION_ACAD_R10, DEFAULT_SURFTAB);
        registerFromDefault("$SURFV", AcVersion.VERSION_ACAD_R10, DEFAULT_SURFTAB);
        registerFromDefault("$UCSBASE", AcVersion.VERSION_ACAD_2000, GROUP_2_STRING_EMPTY);
        registerFromDefault("$UCSNAME", AcVersion.VERSION_ACAD_R10, GROUP_2_STRING_EMPTY);
        registerFromDefault("$UCSORG", AcVersion.VERSION_ACAD_R10, GROUP_POINT3_ZERO);
        registerFromDefault("$UCSXDIR", AcVersion.VERSION_ACAD_R10, GROUP_VECTOR_X);
        registerFromDefault("$UCSYDIR", AcVersion.VERSION_ACAD_R10, GROUP_VECTOR_Y);
        registerFromDefault("$UCSORTHOREF", AcVersion.VERSION_ACAD_2000, GROUP_2_STRING_EMPTY);
        registerFromDefault("$UCSORTHOVIEW", AcVersion.VERSION_ACAD_2000, GROUP_INT16_0);
        // Each of the six orthographic UCS origins defaults to the shared zero point from AutoCAD
        // 2000 on.
        for (String varName : Types.asList("$UCSORGTOP", "$UCSORGBOTTOM", "$UCSORGLEFT",
                "$UCSORGRIGHT", "$UCSORGFRONT", "$UCSORGBACK")) {
            registerFromDefault(varName, AcVersion.VERSION_ACAD_2000, GROUP_POINT3_ZERO);
        }
        registerFromDefault("$PUCSBASE", AcVersion.VERSION_ACAD_2000, GROUP_2_STRING_EMPTY);
        registerFromDefault("$PUCSNAME", AcVersion.VERSION_ACAD_R11, GROUP_2_STRING_EMPTY);
        registerFromDefault("$PUCSORG", AcVersion.VERSION_ACAD_R11, GROUP_POINT3_ZERO);
        registerFromDefault("$PUCSXDIR", AcVersion.VERSION_ACAD_R11, GROUP_VECTOR_X);
        registerFromDefault("$PUCSYDIR", AcVersion.VERSION_ACAD_R11, GROUP_VECTOR_Y);
        registerFromDefault("$PUCSORTHOREF", AcVersion.VERSION_ACAD_2000, GROUP_2_STRING_EMPTY);
        registerFromDefault("$PUCSORTHOVIEW", AcVersion.VERSION_ACAD_2000, GROUP_INT16_0);
        // Same six orthographic origins for the paper space UCS.
        for (String varName : Types.asList("$PUCSORGTOP", "$PUCSORGBOTTOM", "$PUCSORGLEFT",
                "$PUCSORGRIGHT", "$PUCSORGFRONT", "$PUCSORGBACK")) {
            registerFromDefault(varName, AcVersion.VERSION_ACAD_2000, GROUP_POINT3_ZERO);
        }
        registerFromDefault("$USERI1", AcVersion.VERSION_ACAD_R10, GROUP_INT16_0);
        registerFromDefault("$USERI2", AcVersion.VERSION_ACAD_R10, GROUP_INT16_0);
        registerFromDefault("$USERI3", AcVersion.VERSION_ACAD_R10, GROUP_INT16_0);
        registerFromDefault("$USERI4", AcVersion.VERSION_ACAD_R10, GROUP_INT16_0);
        registerFromDefault("$USERI5", AcVersion.VERSION_ACAD_R10, GROUP_INT16_0);
        registerFromDefault("$USERR1", AcVersion.VERSION_ACAD_R10, GROUP_FLOAT_0);
        registerFromDefault("$USERR2", AcVersion.VERSION_ACAD_R10, GROUP_FLOAT_0);
        registerFromDefault("$USERR3", AcVersion.VERSION_ACAD_R10, GROUP_FLOAT_0);
        registerFromDefault("$USERR4", AcVersion.VERSION_ACAD_R10, GROUP_FLOAT_0);
        registerFromDefault("$USERR5", AcVersion.VERSION_ACAD_R10, GROUP_FLOAT_0);
        registerIndifferentDefault("$WORLDVIEW", GROUP_TRUE);
        // Ordinal of ShadingBehavior.FlatFacesNoEdges.
        registerFromDefault("$SHADEDGE", AcVersion.VERSION_ACAD_R11,
                new DxfInt16Group((short) 70, (short) ShadingBehavior.FlatFacesNoEdges.ordinal()));
        registerFromDefault("$SHADEDIF", AcVersion.VERSION_ACAD_R11, new DxfInt16Group((short) 70, (short) 70));
        registerFromDefault("$TILEMODE", AcVersion.VERSION_ACAD_R11, GROUP_TRUE);
        // The value depends on the version band rather than on forceDefaults: nothing before R12,
        // 16 for R12, 48 for R13 to before 2000, and 64 from 2000 on.
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put("$MAXACTVP", (VarGroupByVersionProvider) (acVersion, forceDefaults) -> {
            if (!acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_R12)) return null;
            // DXF 12
            if (!acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
                return new VarGroup("$MAXACTVP", new DxfInt16Group((short) 70, (short) 16));
            }
            // R13 up to before AutoCAD 2000
            if (!acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
                return new VarGroup("$MAXACTVP", new DxfInt16Group((short) 70, (short) 48));
            }
            return new VarGroup("$MAXACTVP", new DxfInt16Group((short) 70, (short) 64));
        });
        registerFromDefault("$PINSBASE", AcVersion.VERSION_ACAD_R11, GROUP_POINT3_ZERO);
        registerFromDefault("$PLIMCHECK", AcVersion.VERSION_ACAD_R11, GROUP_FALSE);
        // Paper space extents start at the origin, not at the inverted INVALID_EXTMIN and
        // INVALID_EXTMAX box used for $EXTMIN and $EXTMAX.
        registerFromDefault("$PEXTMIN", AcVersion.VERSION_ACAD_R11, GROUP_POINT3_ZERO);
        registerFromDefault("$PEXTMAX", AcVersion.VERSION_ACAD_R11, GROUP_POINT3_ZERO);
        registerFromDefault("$PLIMMIN", AcVersion.VERSION_ACAD_R11, GROUP_POINT2_ZERO);
        // Paper space limits get only the 12 x 9 value, with no metric alternative, unlike
        // $LIMMAX.
        registerFromDefault("$PLIMMAX", AcVersion.VERSION_ACAD_R11, new DxfPoint2DGroup((short) 10, new ImmutablePoint2D(12, 9)));
        registerFromDefault("$UNITMODE", AcVersion.VERSION_ACAD_R11, GROUP_INT16_0);
        registerFromDefault("$VISRETAIN", AcVersion.VERSION_ACAD_R11, GROUP_TRUE);
        registerFromDefault("$PLINEGEN", AcVersion.VERSION_ACAD_R12, GROUP_FALSE);
        registerFromDefault("$PSLTSCALE", AcVersion.VERSION_ACAD_R12, GROUP_TRUE);
        registerFromDefault("$TREEDEPTH", AcVersion.VERSION_ACAD_R12, new DxfInt16Group((short) 70, (short) 3020));
        registerPeriodDefault("$PICKSTYLE", AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14, GROUP_INT16_1);
        registerFromDefault("$CMLSTYLE", AcVersion.VERSION_ACAD_R13, new DxfKeywordGroup((short) 2, "Standard"));
        registerFromDefault("$CMLJUST", AcVersion.VERSION_ACAD_R13, GROUP_INT16_0);
        // Multiline scale is 1 for imperial and 20 for metric.
        registerFromDefault("$CMLSCALE", AcVersion.VERSION_ACAD_R13,
                new DxfFloatGroup((short) 40, 1.),
                new DxfFloatGroup((short) 40, 20.));
        registerFromDefault("$PROXYGRAPHICS", AcVersion.VERSION_ACAD_R13, GROUP_INT16_1);
        registerFromDefault("$MEASUREMENT", AcVersion.VERSION_ACAD_R13, GROUP_TRUE);
        registerFromDefault("$LATITUDE", AcVersion.VERSION_ACAD_2007, GROUP_FLOAT_0);
        registerFromDefault("$LONGITUDE", AcVersion.VERSION_ACAD_2007, GROUP_FLOAT_0);
        registerFromDefault("$NORTHDIRECTION", AcVersion.VERSION_ACAD_2007, GROUP_FLOAT_0);
        // $CELWEIGHT, $ENDCAPS and $JOINSTYLE use group codes 370 and 280 in place of 70, even
        // though they are built as DxfInt16Group.
        registerFromDefault("$CELWEIGHT", AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 370, (short) -1));
        registerFromDefault("$ENDCAPS", AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 280, (short) 0));
        registerFromDefault("$JOINSTYLE", AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 280, (short) 0));
        registerFromDefault("$LWDISPLAY", AcVersion.VERSION_ACAD_2000, new DxfBooleanGroup((short) 290, false));
        // Ordinals of BlockUnits.Inches and BlockUnits.Millimeters, so the enum order fixes the
        // numbers written.
        registerFromDefault("$INSUNITS", AcVersion.VERSION_ACAD_2000,
                new DxfInt16Group((short) 70, (short) BlockUnits.Inches.ordinal()),
                new DxfInt16Group((short) 70, (short) BlockUnits.Millimeters.ordinal()));
        registerFromDefault("$HYPERLINKBASE", AcVersion.VERSION_ACAD_2000, GROUP_1_STRING_EMPTY);
        registerFromDefault("$STYLESHEET", AcVersion.VERSION_ACAD_2000, GROUP_1_STRING_EMPTY);
        registerFromDefault("$XEDIT", AcVersion.VERSION_ACAD_2000, new DxfBooleanGroup((short) 290, true));
        registerFromDefault("$CEPSNTYPE", AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 380, (short) 0));
        // The plot style handle defaults to an empty handle group with code 390, from AutoCAD 2004
        // on.
        registerFromDefault("$CEPSNID", AcVersion.VERSION_ACAD_2004, new DxfHandleGroup((short) 390));
        // A DxfInt16Group carrying group code 290, unlike the DxfBooleanGroup used for the other
        // 290 entries.
        registerFromDefault("$PSTYLEMODE", AcVersion.VERSION_ACAD_2000, new DxfInt16Group((short) 290, (short) 1));
        registerFromDefault("$FINGERPRINTGUID", AcVersion.VERSION_ACAD_2000, GROUP_2_STRING_EMPTY);
        registerFromDefault("$VERSIONGUID", AcVersion.VERSION_ACAD_2000, GROUP_2_STRING_EMPTY);
        registerFromDefault("$EXTNAMES", AcVersion.VERSION_ACAD_2000, new DxfBooleanGroup((short) 290, true));
        registerFromDefault("$PSVPSCALE", AcVersion.VERSION_ACAD_2000, GROUP_FLOAT_0);
        registerFromDefault("$OLESTARTUP", AcVersion.VERSION_ACAD_2000, new DxfBooleanGroup((short) 290, false));
        // The low 32 bits of the SORTING_ALL mask are cast to short before going into a byte group
        // 280.
        registerFromDefault("$SORTENTS", AcVersion.VERSION_ACAD_2004, new DxfInt8Group((short) 280, (short) EntitySortingFlags.SORTING_ALL.getBitMask().low32()));
        registerFromDefault("$INDEXCTL", AcVersion.VERSION_ACAD_2004, GROUP_BYTE_0);
        registerFromDefault("$HIDETEXT", AcVersion.VERSION_ACAD_2004, GROUP_BYTE_1);
        // The 2010 check must come first, because a 2010 or newer version also passes the 2004
        // test. From 2010 the value is a byte in group 280; from 2004 to before 2010 it is a
        // boolean in group 290.
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put("$XCLIPFRAME", (VarGroupByVersionProvider) (acVersion, forceDefaults) -> {
            if (acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                return new VarGroup("$XCLIPFRAME", GROUP_BYTE_0);
            }
            if (acVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
                return new VarGroup("$XCLIPFRAME", GROUP_290_FALSE);
            }
            return null;
        });
        registerFromDefault("$HALOGAP", AcVersion.VERSION_ACAD_2004, GROUP_BYTE_0);
        registerFromDefault("$OBSCOLOR", AcVersion.VERSION_ACAD_2004, GROUP_INT16_BYENTITY);
        registerFromDefault("$OBSLTYPE", AcVersion.VERSION_ACAD_2004, GROUP_BYTE_0);
        registerFromDefault("$INTERSECTIONDISPLAY", AcVersion.VERSION_ACAD_2004, GROUP_BYTE_0);
        registerFromDefault("$INTERSECTIONCOLOR", AcVersion.VERSION_ACAD_2004, GROUP_INT16_BYENTITY);

        // The current material handle defaults to an empty handle group with code 347, from
        // AutoCAD 2007 on.
        registerFromDefault("$CMATERIAL", AcVersion.VERSION_ACAD_2007, new DxfHandleGroup((short) 347));

        registerFromDefault("$DIMFXLON", AcVersion.VERSION_ACAD_2007, GROUP_FALSE);
        registerFromDefault("$DIMTXTDIRECTION", AcVersion.VERSION_ACAD_2010, GROUP_FALSE);
        // Ordinal of Associativity.Associative, stored as a byte in group 280.
        registerFromDefault("$DIMASSOC", AcVersion.VERSION_ACAD_2004, new DxfInt8Group((short) 280, (short) Associativity.Associative.ordinal()));
        registerFromDefault("$DIMFXL", AcVersion.VERSION_ACAD_2007, GROUP_FLOAT_0);
        registerFromDefault("$DIMJOGANG", AcVersion.VERSION_ACAD_2007, new DxfFloatGroup((short) 40, 45.));
        registerFromDefault("$DIMTFILL", AcVersion.VERSION_ACAD_2007, GROUP_INT16_0);
        registerFromDefault("$DIMTFILLCLR", AcVersion.VERSION_ACAD_2007, GROUP_INT16_0);
        registerFromDefault("$DIMARCSYM", AcVersion.VERSION_ACAD_2007, GROUP_INT16_0);
        registerFromDefault("$DIMLTYPE", AcVersion.VERSION_ACAD_2007, new DxfStringGroup((short) 6, ""));
        registerFromDefault("$DIMLTEX1", AcVersion.VERSION_ACAD_2007, new DxfStringGroup((short) 6, ""));
        registerFromDefault("$DIMLTEX2", AcVersion.VERSION_ACAD_2007, new DxfStringGroup((short) 6, ""));

        registerFromDefault("$PROJECTNAME", AcVersion.VERSION_ACAD_2004, GROUP_1_STRING_EMPTY);
    }

    private AcVersion version;

}
