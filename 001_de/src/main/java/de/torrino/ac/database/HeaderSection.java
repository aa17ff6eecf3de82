/*
 * Keeps a drawing's header variables as named group values in an insertion-ordered map, which is
 * filled either with version- and unit-dependent defaults by create or from a DXF group stream by
 * readSection, and is written back in map order by visitTable. A static table built once at class
 * load maps each variable name to a selector. Given the drawing version and whether imperial units
 * apply, the selector yields the default entry, or null when the variable has no place in that
 * version. Typed setters wrap values in group values with fixed group codes and go through
 * setVariable, while getters normalize the name, cast the stored value and fall back to a default
 * when the value is missing or of another type. The drawing version and code page are derived
 * lazily from $ACADVER and $DWGCODEPAGE and cached, and putVariable and readSection clear those
 * caches when the variables are replaced. Dimension variables are also reachable by group code
 * through the StyleOverrides methods.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.autocad.LoadContext;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Angle;
import unnamed.BooleanElement;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.Int8Value;
import unnamed.CollectionUtil;
import unnamed.DxfReader;
import unnamed.CountingWriter;
import unnamed.GroupValue;
import unnamed.EnumFlags;
import unnamed.FloatElement;
import unnamed.ObjectValue;
import unnamed.Int16Value;
import unnamed.JulianDate;
import unnamed.KeywordGroupValue;
import unnamed.Point2dValue;
import unnamed.Vec3;
import unnamed.Vector3;
import unnamed.Point3dValue;
import unnamed.Quaternion;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point22;
import unnamed.ModelEvent;
import unnamed.StringGroupValue;

/**
 * The HEADER section, holding the drawing variables.
 */
public class HeaderSection extends Section implements StyleOverrides {
    /**
     * The single-character prefix of header variable names; normalizeName adds it when absent, so
     * "ltscale" and "$LTSCALE" reach the same key.
     */
    public static final String DOLLAR = Character.toString('$');

    // defaults
    public static final Point3dValue MAX_EXTENT_DEFAULT = new Point3dValue((short) 10, 1E20, 1E20, 1E20);
    /**
     * The two extent defaults are used crosswise: $EXTMIN gets MAX_EXTENT_DEFAULT (+1E20 on every
     * axis) and $EXTMAX gets this one (-1E20). A fresh or reset drawing therefore has min above
     * max, and getExtents turns that into an empty bounding box instead of a huge one.
     */
    public static final Point3dValue MIN_EXTENT_DEFAULT = new Point3dValue((short) 10, -1E20, -1E20, -1E20);
    public static final Point3dValue ORIGIN_POINT = new Point3dValue((short) 10, Point3.ORIGIN);
    public static final Point2dValue ZERO_POINT_2D = new Point2dValue((short) 10, Point2.ORIGIN);
    public static final Point3dValue UNIT_X = new Point3dValue((short) 10, Vec3.UNIT_X);
    public static final Point3dValue UNIT_Y = new Point3dValue((short) 10, Vec3.UNIT_Y);
    public static final Point3dValue UNIT_Z = new Point3dValue((short) 10, Vec3.UNIT_Z);
    /**
     * Shared flag values under group 70; setFlag and many defaults store these same instances
     * rather than new ones.
     */
    public static final Int16Value FLAG_OFF = new Int16Value((short) 70, (short) 0);
    public static final Int16Value FLAG_ON = new Int16Value((short) 70, (short) 1);
    /**
     * FALSE_FLAG and TRUE_FLAG are the very same objects as FLAG_OFF and FLAG_ON, only named for
     * boolean use.
     */
    public static final Int16Value FALSE_FLAG = HeaderSection.FLAG_OFF;
    public static final Int16Value TRUE_FLAG = HeaderSection.FLAG_ON;
    /**
     * Angles use group 50 while plain doubles use group 40, so ZERO_ANGLE and ZERO_DOUBLE differ
     * only in their group code.
     */
    public static final FloatElement ZERO_ANGLE = new FloatElement((short) 50, 0.0);
    public static final FloatElement ZERO_DOUBLE = new FloatElement((short) 40, 0.0);
    public static final FloatElement ONE_DOUBLE = new FloatElement((short) 40, 1.0);
    public static final StringGroupValue EMPTY_TEXT = new StringGroupValue((short) 1, "");
    public static final StringGroupValue EMPTY_NAME = new StringGroupValue((short) 2, "");
    public static final StringGroupValue EMPTY_STYLE_NAME = new StringGroupValue((short) 7, "");
    /**
     * Group 280 short values, kept apart from the group 290 booleans below; the variables that use
     * them are fixed to one of the two forms in the static block.
     */
    public static final Int16Value SHORT_ZERO_280 = new Int16Value((short) 280, (short) 0);
    public static final Int16Value SHORT_ONE_280 = new Int16Value((short) 280, (short) 1);
    public static final BooleanElement FALSE_BOOL_290 = new BooleanElement((short) 290, false);
    public static final BooleanElement TRUE_BOOL_290 = new BooleanElement((short) 290, true);
    /**
     * An Int16 under group 70, used as the default of $OBSCOLOR and $INTERSECTIONCOLOR;
     * setIntersectionColor falls back to the same 257 for out-of-range input.
     */
    public static final Int16Value COLOR_257 = new Int16Value((short) 70, (short) 257);

    /**
     * Each name is built from DOLLAR and is upper case, so it is already in normalized form and
     * can key both VARIABLE_HANDLERS and VARIABLES directly, for example "$DIMSCALE".
     */
    public static final String DIMADEC_NAME = HeaderSection.DOLLAR + "DIMADEC";
    public static final String DIMALT_NAME = HeaderSection.DOLLAR + "DIMALT";
    public static final String DIMALTD_NAME = HeaderSection.DOLLAR + "DIMALTD";
    public static final String DIMALTF_NAME = HeaderSection.DOLLAR + "DIMALTF";
    public static final String DIMALTRND_NAME = HeaderSection.DOLLAR + "DIMALTRND";
    public static final String DIMALTTD_NAME = HeaderSection.DOLLAR + "DIMALTTD";
    public static final String DIMALTTZ_NAME = HeaderSection.DOLLAR + "DIMALTTZ";
    public static final String DIMALTU_NAME = HeaderSection.DOLLAR + "DIMALTU";
    public static final String DIMALTZ_NAME = HeaderSection.DOLLAR + "DIMALTZ";
    public static final String DIMAPOST_NAME = HeaderSection.DOLLAR + "DIMAPOST";
    public static final String DIMASO_NAME = HeaderSection.DOLLAR + "DIMASO";
    public static final String DIMASZ_NAME = HeaderSection.DOLLAR + "DIMASZ";
    public static final String DIMFIT_NAME = HeaderSection.DOLLAR + "DIMFIT";
    public static final String DIMUNIT_NAME = HeaderSection.DOLLAR + "DIMUNIT";
    public static final String DIMATFIT_NAME = HeaderSection.DOLLAR + "DIMATFIT";
    public static final String DIMAUNIT_NAME = HeaderSection.DOLLAR + "DIMAUNIT";
    public static final String DIMAZIN_NAME = HeaderSection.DOLLAR + "DIMAZIN";
    public static final String DIMBLK_NAME = HeaderSection.DOLLAR + "DIMBLK";
    public static final String DIMBLK1_NAME = HeaderSection.DOLLAR + "DIMBLK1";
    public static final String DIMBLK2_NAME = HeaderSection.DOLLAR + "DIMBLK2";
    public static final String DIMCEN_NAME = HeaderSection.DOLLAR + "DIMCEN";
    public static final String DIMCLRD_NAME = HeaderSection.DOLLAR + "DIMCLRD";
    public static final String DIMCLRE_NAME = HeaderSection.DOLLAR + "DIMCLRE";
    public static final String DIMCLRT_NAME = HeaderSection.DOLLAR + "DIMCLRT";
    public static final String DIMDEC_NAME = HeaderSection.DOLLAR + "DIMDEC";
    public static final String DIMDLE_NAME = HeaderSection.DOLLAR + "DIMDLE";
    public static final String DIMDLI_NAME = HeaderSection.DOLLAR + "DIMDLI";
    public static final String DIMDSEP_NAME = HeaderSection.DOLLAR + "DIMDSEP";
    public static final String DIMEXE_NAME = HeaderSection.DOLLAR + "DIMEXE";
    public static final String DIMEXO_NAME = HeaderSection.DOLLAR + "DIMEXO";
    public static final String DIMGAP_NAME = HeaderSection.DOLLAR + "DIMGAP";
    public static final String DIMJUST_NAME = HeaderSection.DOLLAR + "DIMJUST";
    public static final String DIMLDRBLK_NAME = HeaderSection.DOLLAR + "DIMLDRBLK";
    public static final String DIMLFAC_NAME = HeaderSection.DOLLAR + "DIMLFAC";
    public static final String DIMLIM_NAME = HeaderSection.DOLLAR + "DIMLIM";
    public static final String DIMLUNIT_NAME = HeaderSection.DOLLAR + "DIMLUNIT";
    public static final String DIMLWD_NAME = HeaderSection.DOLLAR + "DIMLWD";
    public static final String DIMLWE_NAME = HeaderSection.DOLLAR + "DIMLWE";
    public static final String DIMPOST_NAME = HeaderSection.DOLLAR + "DIMPOST";
    public static final String DIMRND_NAME = HeaderSection.DOLLAR + "DIMRND";
    public static final String DIMSAH_NAME = HeaderSection.DOLLAR + "DIMSAH";
    public static final String DIMSCALE_NAME = HeaderSection.DOLLAR + "DIMSCALE";
    public static final String DIMSD1_NAME = HeaderSection.DOLLAR + "DIMSD1";
    public static final String DIMSD2_NAME = HeaderSection.DOLLAR + "DIMSD2";
    public static final String DIMSE1_NAME = HeaderSection.DOLLAR + "DIMSE1";
    public static final String DIMSE2_NAME = HeaderSection.DOLLAR + "DIMSE2";
    public static final String DIMSHO_NAME = HeaderSection.DOLLAR + "DIMSHO";
    public static final String DIMSOXD_NAME = HeaderSection.DOLLAR + "DIMSOXD";
    public static final String DIMSTYLE_NAME = HeaderSection.DOLLAR + "DIMSTYLE";
    public static final String DIMTAD_NAME = HeaderSection.DOLLAR + "DIMTAD";
    public static final String DIMTDEC_NAME = HeaderSection.DOLLAR + "DIMTDEC";
    public static final String DIMTFAC_NAME = HeaderSection.DOLLAR + "DIMTFAC";
    public static final String DIMTIH_NAME = HeaderSection.DOLLAR + "DIMTIH";
    public static final String DIMTIX_NAME = HeaderSection.DOLLAR + "DIMTIX";
    public static final String DIMTM_NAME = HeaderSection.DOLLAR + "DIMTM";
    public static final String DIMTMOVE_NAME = HeaderSection.DOLLAR + "DIMTMOVE";
    public static final String DIMTOFL_NAME = HeaderSection.DOLLAR + "DIMTOFL";
    public static final String DIMTOH_NAME = HeaderSection.DOLLAR + "DIMTOH";
    public static final String DIMTOL_NAME = HeaderSection.DOLLAR + "DIMTOL";
    public static final String DIMTOLJ_NAME = HeaderSection.DOLLAR + "DIMTOLJ";
    public static final String DIMTP_NAME = HeaderSection.DOLLAR + "DIMTP";
    public static final String DIMTSZ_NAME = HeaderSection.DOLLAR + "DIMTSZ";
    public static final String DIMTVP_NAME = HeaderSection.DOLLAR + "DIMTVP";
    public static final String DIMTXSTY_NAME = HeaderSection.DOLLAR + "DIMTXSTY";
    public static final String DIMTXT_NAME = HeaderSection.DOLLAR + "DIMTXT";
    public static final String DIMTZIN_NAME = HeaderSection.DOLLAR + "DIMTZIN";
    public static final String DIMUPT_NAME = HeaderSection.DOLLAR + "DIMUPT";
    public static final String DIMZIN_NAME = HeaderSection.DOLLAR + "DIMZIN";
    public static final String DIMFRAC_NAME = HeaderSection.DOLLAR + "DIMFRAC";

    /**
     * Only read for the $LUNITS default, through its numeric code.
     */
    private static final LinearUnitType UNITS_DEFAULT = LinearUnitType.Decimal;

    /**
     * 39 written in base 16 gives "27"; create replaces this default at once with
     * setHandSeed(256), which stores "100".
     */
    private static final String HANDSEED_DEFAULT = Long.toString(39L, 16);
    /**
     * One shared default for $SURFTAB1, $SURFTAB2, $SURFU and $SURFV.
     */
    private static final Int16Value SURF_TAB_DEFAULT = new Int16Value((short) 70, (short) 6);

    /**
     * Filled once in the static block and only read afterwards. Insertion order is the order in
     * which create adds defaults, and so the order of a new drawing's header on output. Putting a
     * name a second time replaces its rule but keeps its original position, as LinkedHashMap does
     * for existing keys.
     */
    private static final LinkedHashMap<String, EntrySelector> VARIABLE_HANDLERS = new LinkedHashMap<>();

    /**
     * Per-document store, keyed by the name exactly as passed to setVariable or storeVariable,
     * while the public getters normalize the name before lookup. The order of first insertion is
     * the order visitTable writes, and replacing a value keeps its place.
     */
    private final LinkedHashMap<String, NamedEntry> VARIABLES;

    /**
     * Null means "derive again from $DWGCODEPAGE on next getCodePage"; it is volatile, so a reset
     * in one thread is seen by the next read in another.
     */
    private volatile CodePage cachedCodePage = null;
    /**
     * Null means "parse $ACADVER again"; create sets it directly, and putVariable and readSection
     * clear it.
     */
    private DrawingVersion cachedVersion;

    static {
        // The maintenance-version rule is inserted first, so in a new drawing it comes right after
        // $ACADVER, which create stores before walking the handlers.
        VARIABLE_HANDLERS.put("$ACADMAINTVER", new AcadMaintVersionRule());
        // The default page name is CodePage.DEFAULT's name; create then overwrites it with the
        // settings' code page whenever the variable exists for the target version.
        defineFor("$DWGCODEPAGE", DrawingVersion.R12, new StringGroupValue((short) 3, CodePage.DEFAULT.getName()));
        defineFor("$TITLE", DrawingVersion.R2004, EMPTY_TEXT);
        defineFor("$SUBJECT", DrawingVersion.R2004, EMPTY_TEXT);
        defineFor("$AUTHOR", DrawingVersion.R2004, EMPTY_TEXT);
        defineFor("$KEYWORDS", DrawingVersion.R2004, EMPTY_TEXT);
        defineFor("$COMMENTS", DrawingVersion.R2004, EMPTY_TEXT);
        defineFor("$LASTSAVEDBY", DrawingVersion.R2004, EMPTY_TEXT);
        // defineChoice variables get the same entry in every version.
        defineChoice("$INSBASE", ORIGIN_POINT);
        // Crosswise on purpose: the minimum corner defaults to +1E20 and the maximum corner to
        // -1E20, giving the empty-extents state described at the constants.
        defineChoice("$EXTMIN", MAX_EXTENT_DEFAULT);
        defineChoice("$EXTMAX", MIN_EXTENT_DEFAULT);
        defineChoice("$LIMMIN", new Point2dValue((short) 10, Point2.ORIGIN));
        // The imperial flag in create picks the limit: an imperial drawing gets 12 x 9, a metric
        // one 420 x 297.
        defineFor("$LIMMAX", new Point2dValue((short) 10, new Point22(12.0, 9.0)), new Point2dValue((short) 10, new Point22(420.0, 297.0)));
        defineChoice("$ORTHOMODE", FALSE_FLAG);
        defineChoice("$REGENMODE", TRUE_FLAG);
        defineChoice("$FILLMODE", TRUE_FLAG);
        defineChoice("$QTEXTMODE", FALSE_FLAG);
        defineFor("$MIRRTEXT", DrawingVersion.R2_5, FALSE_FLAG);
        defineSelectorSingle("$DRAGMODE", DrawingVersion.R2004, new Int16Value((short) 70, (short) ScaleMode.Always.ordinal()));
        defineChoice("$LTSCALE", ONE_DOUBLE);
        defineSelectorSingle("$OSMODE", DrawingVersion.R2004, FLAG_OFF);
        defineChoice("$ATTMODE", FLAG_ON);
        defineFor("$TEXTSIZE", new FloatElement((short) 40, 0.2), new FloatElement((short) 40, 2.5));
        defineFor("$TRACEWID", new FloatElement((short) 40, 0.05), new FloatElement((short) 40, 1.0));
        defineChoice("$TEXTSTYLE", new StringGroupValue((short) 7, "Standard"));
        defineChoice("$CLAYER", new StringGroupValue((short) 8, "0"));
        defineFor("$CELTYPE", DrawingVersion.R2_5, new KeywordGroupValue((short) 6, "ByLayer"));
        defineFor("$CECOLOR", DrawingVersion.R2_5, new Int16Value((short) 62, (short) 256));
        defineFor("$CELTSCALE", DrawingVersion.R13, new FloatElement((short) 40, 1.0));
        // Entries with both a since and an until version go to ConditionalRule, here R13 to R14.
        defineFor("$DELOBJ", DrawingVersion.R13, DrawingVersion.R14, TRUE_FLAG);
        defineFor("$DISPSILH", DrawingVersion.R13, FALSE_FLAG);
        defineChoice(DIMSCALE_NAME, ONE_DOUBLE);
        defineFor(DIMASZ_NAME, new FloatElement((short) 40, 0.18), new FloatElement((short) 40, 2.5));
        defineFor(DIMEXO_NAME, new FloatElement((short) 40, 0.0625), new FloatElement((short) 40, 0.625));
        defineFor(DIMDLI_NAME, new FloatElement((short) 40, 0.38), new FloatElement((short) 40, 3.75));
        defineFor(DIMRND_NAME, DrawingVersion.R2_5, ZERO_DOUBLE);
        defineFor(DIMDLE_NAME, DrawingVersion.R2_5, ZERO_DOUBLE);
        defineFor(DIMEXE_NAME, new FloatElement((short) 40, 0.18), new FloatElement((short) 40, 1.25));
        defineChoice(DIMTP_NAME, ZERO_DOUBLE);
        defineChoice(DIMTM_NAME, ZERO_DOUBLE);
        defineFor(DIMTXT_NAME, new FloatElement((short) 40, 0.18), new FloatElement((short) 40, 2.5));
        defineFor(DIMCEN_NAME, new FloatElement((short) 40, 0.09), new FloatElement((short) 40, 2.5));
        defineChoice(DIMTSZ_NAME, ZERO_DOUBLE);
        defineChoice(DIMTOL_NAME, FALSE_FLAG);
        defineChoice(DIMLIM_NAME, FALSE_FLAG);
        defineFor(DIMTIH_NAME, TRUE_FLAG, FALSE_FLAG);
        defineFor(DIMTOH_NAME, TRUE_FLAG, FALSE_FLAG);
        defineChoice(DIMSE1_NAME, FALSE_FLAG);
        defineChoice(DIMSE2_NAME, FALSE_FLAG);
        defineChoice(DIMTAD_NAME, TRUE_FLAG);
        // A versioned entry can still carry an imperial/metric pair: 0 for imperial and 8 for
        // metric, both from R2_5 on.
        defineFor(DIMZIN_NAME, DrawingVersion.R2_5, FLAG_OFF, new Int16Value((short) 70, (short) 8));
        defineFor(DIMBLK_NAME, DrawingVersion.R2_5, EMPTY_TEXT);
        defineChoice(DIMASO_NAME, TRUE_FLAG);
        defineFor(DIMSHO_NAME, DrawingVersion.R2_6, TRUE_FLAG);
        defineFor(DIMPOST_NAME, DrawingVersion.R2_6, EMPTY_TEXT);
        defineFor(DIMAPOST_NAME, DrawingVersion.R2_6, EMPTY_TEXT);
        defineFor(DIMALT_NAME, DrawingVersion.R2_6, FALSE_FLAG);
        defineFor(DIMALTD_NAME, DrawingVersion.R2_6, new Int16Value((short) 70, (short) 2), new Int16Value((short) 70, (short) 3));
        // The metric value is the reciprocal of the imperial one: 25.4 × 0.03937007874016 ≈ 1.
        defineFor(DIMALTF_NAME, DrawingVersion.R2_6, new FloatElement((short) 40, 25.4), new FloatElement((short) 40, 0.03937007874016));
        defineFor(DIMLFAC_NAME, DrawingVersion.R2_6, ONE_DOUBLE);
        defineFor(DIMTOFL_NAME, DrawingVersion.R10, FALSE_FLAG, TRUE_FLAG);
        defineFor(DIMTVP_NAME, DrawingVersion.R10, ZERO_DOUBLE);
        defineFor(DIMTIX_NAME, DrawingVersion.R10, FALSE_FLAG);
        defineFor(DIMSOXD_NAME, DrawingVersion.R10, FALSE_FLAG);
        defineFor(DIMSAH_NAME, DrawingVersion.R10, FALSE_FLAG);
        defineFor(DIMBLK1_NAME, DrawingVersion.R10, EMPTY_TEXT);
        defineFor(DIMBLK2_NAME, DrawingVersion.R10, EMPTY_TEXT);
        // Style names use KeywordGroupValue under group 2, unlike the plain StringGroupValue used
        // for $TEXTSTYLE.
        defineFor(DIMSTYLE_NAME, DrawingVersion.R11, new KeywordGroupValue((short) 2, "STANDARD"), new KeywordGroupValue((short) 2, "ISO-25"));
        defineFor(DIMCLRD_NAME, DrawingVersion.R11, FLAG_OFF);
        defineFor(DIMCLRE_NAME, DrawingVersion.R11, FLAG_OFF);
        defineFor(DIMCLRT_NAME, DrawingVersion.R11, FLAG_OFF);
        defineFor(DIMTFAC_NAME, DrawingVersion.R11, ONE_DOUBLE);
        defineFor(DIMGAP_NAME, DrawingVersion.R11, new FloatElement((short) 40, 0.09), new FloatElement((short) 40, 0.625));
        defineFor(DIMJUST_NAME, DrawingVersion.R13, FLAG_OFF);
        defineFor(DIMSD1_NAME, DrawingVersion.R13, FALSE_FLAG);
        defineFor(DIMSD2_NAME, DrawingVersion.R13, FALSE_FLAG);
        // Several defaults are enum ordinals, here and for DimTextPlacement, ShadeEdgeMode,
        // DrawingUnit and DimFitMode. Reordering the constants of such an enum changes the number
        // written for a new drawing, and the matching setters use ordinal() as well.
        defineFor(DIMTOLJ_NAME, DrawingVersion.R13, new Int16Value((short) 70, (short) VerticalToleranceJustification.Bottom.ordinal()),
                new Int16Value((short) 70, (short) VerticalToleranceJustification.Middle.ordinal()));
        defineFor(DIMTZIN_NAME, DrawingVersion.R13, FLAG_OFF, new Int16Value((short) 70, (short) 8));
        defineFor(DIMALTZ_NAME, DrawingVersion.R13, FLAG_OFF);
        defineFor(DIMALTTZ_NAME, DrawingVersion.R13, FLAG_OFF);
        defineFor(DIMFIT_NAME, DrawingVersion.R13, DrawingVersion.R14, new Int16Value((short) 70, (short) 4));
        defineFor(DIMUPT_NAME, DrawingVersion.R13, FALSE_FLAG);
        defineFor(DIMUNIT_NAME, DrawingVersion.R13, DrawingVersion.R14, new Int16Value((short) 70, (short) 2));
        defineFor(DIMDEC_NAME, DrawingVersion.R13, new Int16Value((short) 70, (short) 4), new Int16Value((short) 70, (short) 2));
        defineFor(DIMTDEC_NAME, DrawingVersion.R13, new Int16Value((short) 70, (short) 4), new Int16Value((short) 70, (short) 2));
        defineFor(DIMALTU_NAME, DrawingVersion.R13, new Int16Value((short) 70, LinearUnitType.DEFAULT.getCode()));
        defineFor(DIMALTTD_NAME, DrawingVersion.R13, new Int16Value((short) 70, (short) 2), new Int16Value((short) 70, (short) 3));
        defineFor(DIMTXSTY_NAME, DrawingVersion.R13, new StringGroupValue((short) 7, "Standard"));
        defineFor(DIMAUNIT_NAME, DrawingVersion.R13, FLAG_OFF);
        defineFor(DIMADEC_NAME, DrawingVersion.R2000, FLAG_OFF);
        defineFor(DIMALTRND_NAME, DrawingVersion.R2000, ZERO_DOUBLE);
        defineFor(DIMAZIN_NAME, DrawingVersion.R2000, FLAG_OFF);
        defineFor(DIMDSEP_NAME, DrawingVersion.R2000, new Int16Value((short) 70, (short) 46), new Int16Value((short) 70, (short) 44));
        defineFor(DIMATFIT_NAME, DrawingVersion.R2000, new Int16Value((short) 70, (short) DimTextPlacement.BestFit.ordinal()));
        defineFor(DIMFRAC_NAME, DrawingVersion.R2000, FLAG_OFF);
        defineFor(DIMLDRBLK_NAME, DrawingVersion.R2000, EMPTY_TEXT);
        defineFor(DIMLUNIT_NAME, DrawingVersion.R2000, new Int16Value((short) 70, LinearUnitType.DEFAULT.getCode()));
        defineFor(DIMLWD_NAME, DrawingVersion.R2000, new Int16Value((short) 70, (short) -2));
        defineFor(DIMLWE_NAME, DrawingVersion.R2000, new Int16Value((short) 70, (short) -2));
        defineFor(DIMTMOVE_NAME, DrawingVersion.R2000, FLAG_OFF);
        defineChoice("$LUNITS", new Int16Value((short) 70, UNITS_DEFAULT.getCode()));
        defineFor("$LUPREC", new Int16Value((short) 70, (short) 2), new Int16Value((short) 70, (short) 4));
        defineFor("$SKETCHINC", new FloatElement((short) 40, 0.1), new FloatElement((short) 40, 1.0));
        defineChoice("$FILLETRAD", ZERO_DOUBLE);
        defineChoice("$AUNITS", FLAG_OFF);
        defineChoice("$AUPREC", FLAG_OFF);
        defineFor("$MENU", DrawingVersion.R2_0, new StringGroupValue((short) 1, "."));
        defineFor("$ELEVATION", DrawingVersion.R2_0, ZERO_DOUBLE);
        defineFor("$PELEVATION", DrawingVersion.R11, ZERO_DOUBLE);
        defineFor("$THICKNESS", DrawingVersion.R2_0, ZERO_DOUBLE);
        defineFor("$LIMCHECK", DrawingVersion.R2_0, FALSE_FLAG);
        defineFor("$BLIPMODE", DrawingVersion.R2_0, DrawingVersion.R14, TRUE_FLAG);
        defineFor("$CHAMFERA", DrawingVersion.R2_0, ZERO_DOUBLE);
        defineFor("$CHAMFERB", DrawingVersion.R2_0, ZERO_DOUBLE);
        defineFor("$CHAMFERC", DrawingVersion.R13, ZERO_DOUBLE);
        defineFor("$CHAMFERD", DrawingVersion.R13, ZERO_DOUBLE);
        defineFor("$SKPOLY", DrawingVersion.R2_5, FALSE_FLAG);
        // Date variables are handed to StringValueRule with just their name; the version argument
        // is not passed on.
        defineDate("$TDCREATE", DrawingVersion.R2_5);
        defineDate("$TDUCREATE", DrawingVersion.R2000);
        defineDate("$TDUPDATE", DrawingVersion.R2_5);
        defineDate("$TDUUPDATE", DrawingVersion.R2000);
        defineFor("$TDINDWG", DrawingVersion.R2_5, ZERO_DOUBLE);
        defineFor("$TDUSRTIMER", DrawingVersion.R2_5, ZERO_DOUBLE);
        defineFor("$USRTIMER", DrawingVersion.R2_5, TRUE_FLAG);
        defineFor("$ANGBASE", DrawingVersion.R2_5, ZERO_ANGLE);
        defineFor("$ANGDIR", DrawingVersion.R2_5, FALSE_FLAG);
        defineFor("$PDMODE", DrawingVersion.R2_5, FLAG_OFF);
        defineFor("$PDSIZE", DrawingVersion.R2_5, ZERO_DOUBLE);
        defineChoice("$PLINEWID", ZERO_DOUBLE);
        defineFor("$COORDS", DrawingVersion.R2_5, DrawingVersion.R14, FLAG_ON);
        defineFor("$SPLFRAME", DrawingVersion.R9, FLAG_OFF);
        defineFor("$SPLINETYPE", DrawingVersion.R10, new Int16Value((short) 70, SplineType.DEFAULT.getCode()));
        defineFor("$SPLINESEGS", DrawingVersion.R9, new Int16Value((short) 70, (short) 8));
        defineFor("$ATTDIA", DrawingVersion.R9, DrawingVersion.R14, FALSE_FLAG);
        defineFor("$ATTREQ", DrawingVersion.R9, DrawingVersion.R14, TRUE_FLAG);
        // $HANDLING has its own rule class, so its default and version range come from that class
        // and not from the define helpers.
        VARIABLE_HANDLERS.put("$HANDLING", new HandlingRule());
        // This default is overwritten in every drawing built by create, which calls
        // setHandSeed(256) after the loop.
        defineFor("$HANDSEED", DrawingVersion.R10, new StringGroupValue((short) 5, HANDSEED_DEFAULT));
        defineFor("$SURFTAB1", DrawingVersion.R10, SURF_TAB_DEFAULT);
        defineFor("$SURFTAB2", DrawingVersion.R10, SURF_TAB_DEFAULT);
        defineFor("$SURFTYPE", DrawingVersion.R10, new Int16Value((short) 70, SplineType.DEFAULT.getCode()));
        defineFor("$SURFU", DrawingVersion.R10, SURF_TAB_DEFAULT);
        defineFor("$SURFV", DrawingVersion.R10, SURF_TAB_DEFAULT);
        defineFor("$UCSBASE", DrawingVersion.R2000, EMPTY_NAME);
        defineFor("$UCSNAME", DrawingVersion.R10, EMPTY_NAME);
        defineFor("$UCSORG", DrawingVersion.R10, ORIGIN_POINT);
        defineFor("$UCSXDIR", DrawingVersion.R10, UNIT_X);
        defineFor("$UCSYDIR", DrawingVersion.R10, UNIT_Y);
        defineFor("$UCSORTHOREF", DrawingVersion.R2000, EMPTY_NAME);
        defineFor("$UCSORTHOVIEW", DrawingVersion.R2000, FLAG_OFF);
        // Defines the six per-view model-space UCS origins with the same R2000 version and origin
        // default; the raw Iterator needs the cast on each element.
        for (Iterator iterator = CollectionUtil.asList(new String[]{"$UCSORGTOP", "$UCSORGBOTTOM", "$UCSORGLEFT", "$UCSORGRIGHT",
                "$UCSORGFRONT", "$UCSORGBACK"}).iterator(); iterator.hasNext();) {
            String variableName = (String) iterator.next();
            defineFor(variableName, DrawingVersion.R2000, ORIGIN_POINT);
        }
        defineFor("$PUCSBASE", DrawingVersion.R2000, EMPTY_NAME);
        defineFor("$PUCSNAME", DrawingVersion.R11, EMPTY_NAME);
        defineFor("$PUCSORG", DrawingVersion.R11, ORIGIN_POINT);
        defineFor("$PUCSXDIR", DrawingVersion.R11, UNIT_X);
        defineFor("$PUCSYDIR", DrawingVersion.R11, UNIT_Y);
        defineFor("$PUCSORTHOREF", DrawingVersion.R2000, EMPTY_NAME);
        defineFor("$PUCSORTHOVIEW", DrawingVersion.R2000, FLAG_OFF);
        // The same six view origins again, this time for the paper-space UCS.
        for (Iterator iterator = CollectionUtil.asList(new String[]{"$PUCSORGTOP", "$PUCSORGBOTTOM", "$PUCSORGLEFT",
                "$PUCSORGRIGHT", "$PUCSORGFRONT", "$PUCSORGBACK"}).iterator(); iterator.hasNext();) {
            String variableName = (String) iterator.next();
            defineFor(variableName, DrawingVersion.R2000, ORIGIN_POINT);
        }
        defineFor("$USERI1", DrawingVersion.R10, FLAG_OFF);
        defineFor("$USERI2", DrawingVersion.R10, FLAG_OFF);
        defineFor("$USERI3", DrawingVersion.R10, FLAG_OFF);
        defineFor("$USERI4", DrawingVersion.R10, FLAG_OFF);
        defineFor("$USERI5", DrawingVersion.R10, FLAG_OFF);
        defineFor("$USERR1", DrawingVersion.R10, ZERO_DOUBLE);
        defineFor("$USERR2", DrawingVersion.R10, ZERO_DOUBLE);
        defineFor("$USERR3", DrawingVersion.R10, ZERO_DOUBLE);
        defineFor("$USERR4", DrawingVersion.R10, ZERO_DOUBLE);
        defineFor("$USERR5", DrawingVersion.R10, ZERO_DOUBLE);
        defineChoice("$WORLDVIEW", TRUE_FLAG);
        defineFor("$SHADEDGE", DrawingVersion.R11, new Int16Value((short) 70, (short) ShadeEdgeMode.FlatFacesNoEdges.ordinal()));
        // Group 70 with the value 70, not a flag.
        defineFor("$SHADEDIF", DrawingVersion.R11, new Int16Value((short) 70, (short) 70));
        defineFor("$TILEMODE", DrawingVersion.R11, TRUE_FLAG);
        // $MAXACTVP, like $ACADMAINTVER, $HANDLING and $XCLIPFRAME, is put directly with its own
        // rule object instead of a define helper.
        VARIABLE_HANDLERS.put("$MAXACTVP", new MaxActiveViewportsRule());
        defineFor("$PINSBASE", DrawingVersion.R11, ORIGIN_POINT);
        defineFor("$PLIMCHECK", DrawingVersion.R11, FALSE_FLAG);
        defineFor("$PEXTMIN", DrawingVersion.R11, ORIGIN_POINT);
        defineFor("$PEXTMAX", DrawingVersion.R11, ORIGIN_POINT);
        defineFor("$PLIMMIN", DrawingVersion.R11, ZERO_POINT_2D);
        defineFor("$PLIMMAX", DrawingVersion.R11, new Point2dValue((short) 10, new Point22(12.0, 9.0)));
        defineFor("$UNITMODE", DrawingVersion.R11, FLAG_OFF);
        defineFor("$VISRETAIN", DrawingVersion.R11, TRUE_FLAG);
        defineFor("$PLINEGEN", DrawingVersion.R12, FALSE_FLAG);
        defineFor("$PSLTSCALE", DrawingVersion.R12, TRUE_FLAG);
        defineFor("$TREEDEPTH", DrawingVersion.R12, new Int16Value((short) 70, (short) 3020));
        defineFor("$PICKSTYLE", DrawingVersion.R13, DrawingVersion.R14, FLAG_ON);
        defineFor("$CMLSTYLE", DrawingVersion.R13, new KeywordGroupValue((short) 2, "Standard"));
        defineFor("$CMLJUST", DrawingVersion.R13, FLAG_OFF);
        defineFor("$CMLSCALE", DrawingVersion.R13, new FloatElement((short) 40, 1.0), new FloatElement((short) 40, 20.0));
        defineFor("$PROXYGRAPHICS", DrawingVersion.R13, FLAG_ON);
        defineFor("$MEASUREMENT", DrawingVersion.R13, TRUE_FLAG);
        defineFor("$LATITUDE", DrawingVersion.R2007, ZERO_DOUBLE);
        defineFor("$LONGITUDE", DrawingVersion.R2007, ZERO_DOUBLE);
        defineFor("$NORTHDIRECTION", DrawingVersion.R2007, ZERO_DOUBLE);
        // The current line weight uses group 370 and defaults to -1; setCurrentLineWeight writes
        // the same group.
        defineFor("$CELWEIGHT", DrawingVersion.R2000, new Int16Value((short) 370, (short) -1));
        defineFor("$ENDCAPS", DrawingVersion.R2000, new Int16Value((short) 280, (short) 0));
        defineFor("$JOINSTYLE", DrawingVersion.R2000, new Int16Value((short) 280, (short) 0));
        defineFor("$LWDISPLAY", DrawingVersion.R2000, new BooleanElement((short) 290, false));
        defineFor("$INSUNITS", DrawingVersion.R2000, new Int16Value((short) 70, (short) DrawingUnit.Inches.ordinal()),
                new Int16Value((short) 70, (short) DrawingUnit.Millimeters.ordinal()));
        defineFor("$HYPERLINKBASE", DrawingVersion.R2000, EMPTY_TEXT);
        defineFor("$STYLESHEET", DrawingVersion.R2000, EMPTY_TEXT);
        defineFor("$XEDIT", DrawingVersion.R2000, new BooleanElement((short) 290, true));
        defineFor("$CEPSNTYPE", DrawingVersion.R2000, new Int16Value((short) 380, (short) 0));
        // The object reference defaults are created with only a group code and no object;
        // setPlotStyle and setCurrentMaterial replace them through setReference with the same
        // group codes 390 and 347.
        defineFor("$CEPSNID", DrawingVersion.R2004, new ObjectValue((short) 390));
        defineFor("$PSTYLEMODE", DrawingVersion.R2000, new Int16Value((short) 290, (short) 1));
        defineFor("$FINGERPRINTGUID", DrawingVersion.R2000, EMPTY_NAME);
        defineFor("$VERSIONGUID", DrawingVersion.R2000, EMPTY_NAME);
        defineFor("$EXTNAMES", DrawingVersion.R2000, new BooleanElement((short) 290, true));
        defineFor("$PSVPSCALE", DrawingVersion.R2000, ZERO_DOUBLE);
        defineFor("$OLESTARTUP", DrawingVersion.R2000, new BooleanElement((short) 290, false));
        // The default mask is all DrawMode bits, which matches what getSortEntities returns when
        // the variable is missing.
        defineFor("$SORTENTS", DrawingVersion.R2004, new Int8Value((short) 280, (short) DrawMode.allModes.getBits().toInt()));
        defineFor("$INDEXCTL", DrawingVersion.R2004, SHORT_ZERO_280);
        defineFor("$HIDETEXT", DrawingVersion.R2004, SHORT_ONE_280);
        // $XCLIPFRAME has its own rule; setXClipFrame later stores a ConditionalEntry for it
        // instead of a plain value.
        VARIABLE_HANDLERS.put("$XCLIPFRAME", new XClipFrameRule());
        defineFor("$HALOGAP", DrawingVersion.R2004, SHORT_ZERO_280);
        defineFor("$OBSCOLOR", DrawingVersion.R2004, COLOR_257);
        defineFor("$OBSLTYPE", DrawingVersion.R2004, SHORT_ZERO_280);
        defineFor("$INTERSECTIONDISPLAY", DrawingVersion.R2004, SHORT_ZERO_280);
        defineFor("$INTERSECTIONCOLOR", DrawingVersion.R2004, COLOR_257);
        defineFor("$CMATERIAL", DrawingVersion.R2007, new ObjectValue((short) 347));
        defineFor("$DIMFXLON", DrawingVersion.R2007, FALSE_FLAG);
        defineFor("$DIMTXTDIRECTION", DrawingVersion.R2010, FALSE_FLAG);
        // Stored as an 8-bit value under group 280, as setDimAssoc does with an Int16; the ordinal
        // of DimFitMode.Associative is the default.
        defineFor("$DIMASSOC", DrawingVersion.R2004, new Int8Value((short) 280, (short) DimFitMode.Associative.ordinal()));
        defineFor("$PROJECTNAME", DrawingVersion.R2004, EMPTY_TEXT);
    }

    /** Defines a variable which exists in all versions with the same default. */
    private static void defineChoice(String variableName, GroupValue value) {
        VARIABLE_HANDLERS.put(variableName, new ChoiceRule(new NamedEntry(variableName, value)));
    }

    /** Defines a variable which exists in all versions with an imperial and a metric default. */
    private static void defineFor(String variableName, GroupValue imperialValue, GroupValue metricValue) {
        VARIABLE_HANDLERS.put(variableName, new ChoiceRule(new NamedEntry(variableName, imperialValue), new NamedEntry(variableName, metricValue)));
    }

    /** Defines a variable which only exists in a range of versions. */
    private static void defineFor(String variableName, DrawingVersion since, DrawingVersion until, GroupValue value) {
        VARIABLE_HANDLERS.put(variableName, new ConditionalRule(since, until, new NamedEntry(variableName, value)));
    }

    /** Defines a variable which exists since the given version. */
    private static void defineFor(String variableName, DrawingVersion since, GroupValue value) {
        VARIABLE_HANDLERS.put(variableName, new QuadSelector(since, null, new NamedEntry(variableName, value)));
    }

    /** Defines a variable which exists since the given version with an imperial and a metric default. */
    private static void defineFor(String variableName, DrawingVersion since, GroupValue imperialValue, GroupValue metricValue) {
        VARIABLE_HANDLERS.put(variableName, new QuadSelector(since, null, null, new NamedEntry(variableName, imperialValue), new NamedEntry(variableName, metricValue)));
    }

    /** Defines a variable which only exists before the given version. */
    private static void defineSelectorSingle(String variableName, DrawingVersion until, GroupValue value) {
        VARIABLE_HANDLERS.put(variableName, new QuadSelector(until, new NamedEntry(variableName, value), null));
    }

    /**
     * The default value is built by StringValueRule from the name.
     */
    private static void defineDate(String variableName, DrawingVersion since) {
        VARIABLE_HANDLERS.put(variableName, new StringValueRule(variableName));
    }

    /**
     * Builds the header for a new document in three steps. First it stores $ACADVER, then it walks
     * every handler in table order and stores the entry chosen for this version and unit system,
     * and finally it patches the code page and hand seed. A selector returning null leaves the
     * variable out, so a drawing only holds the variables its version defines. For example, an R12
     * imperial drawing gets $LIMMAX 12 x 9 and no $TITLE, which starts at R2004.
     */
    static HeaderSection create(Document document, DrawingVersion cachedVersion, LoadContext settings) {
        HeaderSection style = new HeaderSection(document);
        // Any unit setting other than Imperial selects the metric defaults.
        boolean imperial = settings.getUnits() == MetricEnvironment.Imperial;
        // putVariable clears cachedVersion, so the cache has to be assigned on the next line,
        // after this call and not before it.
        style.putVariable("$ACADVER", new StringGroupValue((short) 1, cachedVersion.toString()));
        style.cachedVersion = cachedVersion;
        for (Map.Entry entry : VARIABLE_HANDLERS.entrySet()) {
            // The raw Map.Entry needs the cast; each selector decides on version and unit flag
            // alone.
            NamedEntry namedEntry = ((EntrySelector) entry.getValue()).select(cachedVersion, imperial);
            if (namedEntry != null) {
                style.setVariable(namedEntry);
            }
        }
        // The page from the load settings replaces the table default only when $DWGCODEPAGE exists
        // for this version. This goes through setStyle, which does not clear cachedCodePage; the
        // cache is still null in a freshly built header.
        if (isDefined("$DWGCODEPAGE", cachedVersion)) {
            style.setStyle("$DWGCODEPAGE", new StringGroupValue((short) 3, settings.getCodePage().getName()));
        }
        // The seed is stored as a hexadecimal string, so 256 becomes "100".
        style.setHandSeed(256L);
        return style;
    }

    /**
     * Starts with an empty variable map and no version; create or readSection must fill it before
     * version-dependent methods give meaningful results.
     */
    HeaderSection(Document document) {
        super(document, "HEADER");
        VARIABLES = new LinkedHashMap<>();
    }

    /**
     * Reads groups until ENDSEC. Each group 9 names a variable, and the groups after it are stored
     * under that name exactly as read, with a later group replacing an earlier one for the same
     * name. Coordinates in groups 10, 20 and 30 are gathered into one point and stored when the
     * next name or ENDSEC arrives. For example, $INSBASE followed by 10=1, 20=2 and 30=0 becomes a
     * 3D point (1,2,0), and with only 10 and 20 a 2D point. Any other group 0 ends reading with an
     * AppException.
     */
    @Override
    void readSection(DxfReader reader) throws AppException {
        // Groups that come before the first group 9 are stored under the empty name.
        String variableName = "";
        // The pending point and the two flags tell, at flush time, how many coordinates were seen;
        // the flags are ints used as 0/1.
        Vector3 point = null;
        int hasY = 0;
        int hasZ = 0;
        Document context = getContext();
        while (true) {
            GroupValue element = reader.readObject();
            switch (element.getGroupCode()) {
                case 0:
                    {
                        // The last variable's point is still pending here; without this flush it
                        // would be lost.
                        if ("ENDSEC".equals(element.asString())) {
                            if (point != null) {
                                if (hasZ != 0) {
                                    storeVariable(variableName, new Point3dValue((short) 10, point));
                                } else if (hasY != 0) {
                                    storeVariable(variableName, new Point2dValue((short) 10, point.x, point.y));
                                } else {
                                    // With only an x value the result is a FloatElement under
                                    // group 10, which getPoint cannot turn into a point and
                                    // answers with null.
                                    storeVariable(variableName, new FloatElement((short) 10, point.x));
                                }
                            }
                            return;
                        }
                        // Line numbers to subtract when the look-ahead below has already consumed
                        // groups before the error is thrown.
                        int lineOffset = 0;
                        // tolerate a repeated HEADER section start when repairing broken files
                        if (getContext().getProperties().get("GerberRepair") != null && "SECTION".equals(element.asString())) {
                            // Reads one group ahead; if it is group 2 naming HEADER, the repeated
                            // section start is skipped and reading goes on as if nothing had
                            // happened.
                            reader.advance();
                            if (reader.getGroupCode() == 2 && "HEADER".equals(reader.readString())) {
                                continue;
                            }
                            // The look-ahead moved the reader past the SECTION group, and
                            // subtracting 2 makes the reported line point back at the SECTION
                            // itself.
                            lineOffset = 2;
                        }
                        // Reports the group's text and the line, so an unexpected SECTION or
                        // anything else at group 0 ends the header read with an error.
                        throw new AppException("err!InHeader", element.asString(), Integer.valueOf(reader.getLineNumber() - lineOffset));
                    }
                case 1:
                    // Group 1 carries $ACADVER among others. The version cache is dropped so that
                    // getVersion(context) parses the new string and prints its message or warning,
                    // and the resolved version is handed to the reader's listener.
                    storeVariable(variableName, element);
                    if (variableName.equals("$ACADVER")) {
                        context.print("   $ACADVER=" + element.asString());
                        cachedVersion = null;
                        reader.attachListener(getVersion(context));
                    }
                    continue;
                case 3:
                    // Group 3 carries $DWGCODEPAGE. The code-page cache is reset and rebuilt at
                    // once, so the new page is in effect from here on.
                    storeVariable(variableName, element);
                    if (variableName.equals("$DWGCODEPAGE")) {
                        context.print("   $DWGCODEPAGE=" + element.asString());
                        cachedCodePage = null;
                        // From R2007 on, getCodePage answers UTF8 whatever name was just read, so
                        // the checks below then see UTF8.
                        CodePage codePage = getCodePage();
                        // Decodes a fixed six-byte probe. If the decoder answers with the
                        // unsupported-encoding marker string, the page is cached as UNDEFINED,
                        // although the local variable keeps the page just resolved.
                        if (codePage != CodePage.UNDEFINED && "?<UNSUPPORTED ENCODING>?"
                                .equals(codePage.getDecoder().bytesToUnicode(new byte[]{69, 78, 68, 83, 69, 70}, 0, 6))) {
                            cachedCodePage = CodePage.UNDEFINED;
                        }
                        // An unknown page name only produces a warning with the name and line;
                        // reading continues with the cache left at UNDEFINED.
                        if (codePage == CodePage.UNDEFINED) {
                            context.warn("err!UnsupportedCodepage", element.asString(), String.valueOf(reader.getLineNumber()));
                        }
                    }
                    continue;
                case 9:
                    // A new name closes the previous variable: its pending point is stored and the
                    // flags are reset so coordinates never carry over to the next variable.
                    if (point != null) {
                        if (hasZ != 0) {
                            storeVariable(variableName, new Point3dValue((short) 10, point));
                        } else if (hasY != 0) {
                            storeVariable(variableName, new Point2dValue((short) 10, point.x, point.y));
                        } else {
                            storeVariable(variableName, new FloatElement((short) 10, point.x));
                        }
                        point = null;
                        hasY = 0;
                        hasZ = 0;
                    }
                    // The name is used unchanged as the key for the groups that follow.
                    variableName = element.asString();
                    continue;
                case 10:
                    // Any of 10, 20 or 30 may arrive first; the point is created on the first of
                    // them and missing coordinates stay at Vector3's initial values.
                    if (point == null) {
                        point = new Vector3();
                    }
                    point.x = element.asDouble();
                    continue;
                case 20:
                    if (point == null) {
                        point = new Vector3();
                    }
                    // Seeing group 20 marks the point as at least 2D; group 30 below marks it 3D,
                    // which wins at flush time.
                    hasY = 1;
                    point.y = element.asDouble();
                    continue;
                case 30:
                    if (point == null) {
                        point = new Vector3();
                    }
                    hasZ = 1;
                    point.z = element.asDouble();
                    continue;
                case 40:
                    // Groups 40, 70 and any other code are all stored the same way, replacing
                    // whatever the current name held before.
                    storeVariable(variableName, element);
                    continue;
                case 70:
                    storeVariable(variableName, element);
                    continue;
                default:
                    storeVariable(variableName, element);
                    continue;
            }
        }
    }

    /**
     * From R2007 on, the result is always UTF8, whatever $DWGCODEPAGE says. The cache is cleared
     * only by putVariable and by read; a plain setVariable of $DWGCODEPAGE leaves the old cached
     * value in place.
     */
    public CodePage getCodePage() {
        if (cachedCodePage == null) {
            if (getVersion().isAtLeast(DrawingVersion.R2007)) {
                cachedCodePage = CodePage.UTF8;
            } else {
                // Below R2007 the stored name is resolved through toCodePage, so an unknown name
                // caches UNDEFINED until the cache is cleared again.
                cachedCodePage = toCodePage(getStringValue("$DWGCODEPAGE"));
            }
        }
        return cachedCodePage;
    }

    /**
     * The declared name is always written. The cache is updated only below R2007, because newer
     * versions stay UTF8.
     */
    public void setCodePage(CodePage cachedCodePage) {
        // The parameter shadows the field of the same name; this.cachedCodePage below is the
        // field.
        setVariable("$DWGCODEPAGE", new StringGroupValue((short) 3, cachedCodePage.getName()));
        if (!getVersion().isAtLeast(DrawingVersion.R2007)) {
            this.cachedCodePage = cachedCodePage;
        }
    }

    /**
     * Unlike getCodePage this is neither cached nor version dependent, so R2007+ drawings can
     * report a page other than UTF8 here.
     */
    public CodePage getDeclaredCodePage() {
        return toCodePage(getStringValue("$DWGCODEPAGE"));
    }

    public static CodePage toCodePage(String name) {
        // Unknown names resolve to CodePage.UNDEFINED instead of failing.
        return CodePage.fromName(name, CodePage.UNDEFINED);
    }

    public void setLimMin(ModelEvent point) {
        // The limit setters store 2D points under group 10, matching the Point2dValue defaults of
        // $LIMMIN, $LIMMAX, $PLIMMIN and $PLIMMAX.
        setVariable("$LIMMIN", new Point2dValue((short) 10, point));
    }

    public void setLimMax(ModelEvent point) {
        setVariable("$LIMMAX", new Point2dValue((short) 10, point));
    }

    public void setPaperLimMin(ModelEvent point) {
        setVariable("$PLIMMIN", new Point2dValue((short) 10, point));
    }

    public void setPaperLimMax(ModelEvent point) {
        setVariable("$PLIMMAX", new Point2dValue((short) 10, point));
    }

    public void setOrthoMode(boolean on) {
        // Boolean setters go through setFlag, which stores the shared TRUE_FLAG or FALSE_FLAG,
        // group 70 with 1 or 0.
        setFlag("$ORTHOMODE", on);
    }

    public void setRegenMode(boolean on) {
        setFlag("$REGENMODE", on);
    }

    public boolean isFillMode() {
        // A missing $FILLMODE reads as on, the same as the table default.
        return getBoolean("$FILLMODE", true);
    }

    public void setFillMode(boolean on) {
        setFlag("$FILLMODE", on);
    }

    public void setQTextMode(boolean on) {
        setFlag("$QTEXTMODE", on);
    }

    public void setMirrText(boolean on) {
        setFlag("$MIRRTEXT", on);
    }

    public void setLtScale(double value) {
        setVariable("$LTSCALE", new FloatElement((short) 40, value));
    }

    public void setPsLtScale(boolean on) {
        setFlag("$PSLTSCALE", on);
    }

    public void setDragMode(ScaleMode mode) {
        // The stored number is the enum ordinal, so it depends on the declaration order of
        // ScaleMode.
        setVariable("$DRAGMODE", new Int16Value((short) 70, (short) mode.ordinal()));
    }

    public void setOsMode(EnumFlags<SnapPoint> flags) {
        // The flag bits are narrowed to a short, so only the low 16 bits of the mask are stored.
        setVariable("$OSMODE", new Int16Value((short) 70, (short) flags.getBits().toInt()));
    }

    public void setAttMode(EntityVisibility mode) {
        setVariable("$ATTMODE", new Int16Value((short) 70, (short) mode.ordinal()));
    }

    public void setTextSize(double value) {
        setVariable("$TEXTSIZE", new FloatElement((short) 40, value));
    }

    public void setTraceWidth(double value) {
        setVariable("$TRACEWID", new FloatElement((short) 40, value));
    }

    public void setTextStyle(TextStyle style) {
        // The style is checked to belong to this document first; only its entry name is stored,
        // not a reference to the object.
        DbObjectBase.checkSameDocument(getContext(), style);
        setVariable("$TEXTSTYLE", new StringGroupValue((short) 7, style.getEntryName()));
    }

    public void setCurrentLayer(LayerRecord layer) {
        DbObjectBase.checkSameDocument(getContext(), layer);
        setVariable("$CLAYER", new StringGroupValue((short) 8, layer.getEntryName()));
    }

    /**
     * Falls back to the document's default layer when $CLAYER is missing or names no layer of
     * this document.
     */
    public LayerRecord getCurrentLayer() {
        String layerName = getStringValue("$CLAYER");
        if (layerName != null) {
            LayerRecord layer = getContext().getLayerEntry(layerName);
            if (layer != null) {
                return layer;
            }
        }
        return getContext().getDefaultLayer();
    }

    public void setCurrentLineType(LinetypeTableRecord lineType) {
        DbObjectBase.checkSameDocument(getContext(), lineType);
        // Line types are stored by entry name under group 6, the same group the table default
        // uses.
        setVariable("$CELTYPE", new StringGroupValue((short) 6, lineType.getEntryName()));
    }

    public void setCurrentColor(short color) {
        setVariable("$CECOLOR", new Int16Value((short) 62, color));
    }

    public void setCurrentLineTypeScale(double value) {
        setVariable("$CELTSCALE", new FloatElement((short) 40, value));
    }

    public void setDelObj(DeleteMode mode) {
        // DeleteMode supplies its own code instead of an ordinal.
        setVariable("$DELOBJ", new Int16Value((short) 70, mode.getCode()));
    }

    public void setDispSilh(boolean on) {
        setFlag("$DISPSILH", on);
    }

    public void setLinearUnits(LinearUnitType type) {
        setVariable("$LUNITS", new Int16Value((short) 70, type.getCode()));
    }

    public void setLinearPrecision(short precision) {
        // Only 0 to 8 inclusive are stored; 9 or -1 throws and leaves the old value in place.
        if (precision >= 0 && precision <= 8) {
            setVariable("$LUPREC", new Int16Value((short) 70, precision));
            return;
        }
        throw new IllegalArgumentException("precision has to be between 0 and 8");
    }

    public void setSketchIncrement(double value) {
        setVariable("$SKETCHINC", new FloatElement((short) 40, value));
    }

    public void setFilletRadius(double value) {
        setVariable("$FILLETRAD", new FloatElement((short) 40, value));
    }

    public void setAngularUnits(AngleUnit type) {
        setVariable("$AUNITS", new Int16Value((short) 70, (short) type.ordinal()));
    }

    public void setAngularPrecision(short precision) {
        // Same 0 to 8 range check as setLinearPrecision, applied to $AUPREC.
        if (precision >= 0 && precision <= 8) {
            setVariable("$AUPREC", new Int16Value((short) 70, precision));
            return;
        }
        throw new IllegalArgumentException("precision has to be between 0 and 8");
    }

    public void setMenu(String menu) {
        setVariable("$MENU", new StringGroupValue((short) 1, menu));
    }

    public void setElevation(double value) {
        setVariable("$ELEVATION", new FloatElement((short) 40, value));
    }

    public void setPaperElevation(double value) {
        setVariable("$PELEVATION", new FloatElement((short) 40, value));
    }

    public void setThickness(double value) {
        setVariable("$THICKNESS", new FloatElement((short) 40, value));
    }

    public void setLimCheck(boolean on) {
        setFlag("$LIMCHECK", on);
    }

    public void setBlipMode(boolean on) {
        setFlag("$BLIPMODE", on);
    }

    public void setChamferA(double value) {
        setVariable("$CHAMFERA", new FloatElement((short) 40, value));
    }

    public void setChamferB(double value) {
        setVariable("$CHAMFERB", new FloatElement((short) 40, value));
    }

    public void setChamferC(double value) {
        setVariable("$CHAMFERC", new FloatElement((short) 40, value));
    }

    public void setChamferAngle(Angle angle) {
        // The chamfer angle is stored in radians as a plain group 40 double.
        setVariable("$CHAMFERD", new FloatElement((short) 40, angle.getRadians()));
    }

    public void setSketchPolylines(boolean on) {
        setFlag("$SKPOLY", on);
    }

    public void setCreationDate(Date date) {
        // The date is converted to a Julian day number and stored as a double, both here and in
        // setUpdateDate.
        double julian = JulianDate.toJulianDay(date);
        setVariable("$TDCREATE", new FloatElement((short) 40, julian));
    }

    public void setUpdateDate(Date date) {
        double julian = JulianDate.toJulianDay(date);
        setVariable("$TDUPDATE", new FloatElement((short) 40, julian));
    }

    public void setTimeInDrawing(double value) {
        setVariable("$TDINDWG", new FloatElement((short) 40, value));
    }

    public void setUserTimer(double value) {
        setVariable("$TDUSRTIMER", new FloatElement((short) 40, value));
    }

    public void setUserTimerOn(boolean on) {
        setFlag("$USRTIMER", on);
    }

    public void setAngleBase(Angle angle) {
        // The base angle is stored in radians under the angle group 50.
        setVariable("$ANGBASE", new FloatElement((short) 50, angle.getRadians()));
    }

    public void setAngleDirection(boolean clockwise) {
        // Passing true stores 1, meaning clockwise.
        setFlag("$ANGDIR", clockwise);
    }

    public PointDisplayStyle getPointDisplayMode() {
        // A missing or non-Int16 $PDMODE reads as 0 before conversion.
        return PointDisplayStyle.fromCode(getShort("$PDMODE", 0));
    }

    public void setPointDisplayMode(PointDisplayStyle mode) {
        setVariable("$PDMODE", new Int16Value((short) 70, mode.getCode()));
    }

    public double getPointDisplaySize() {
        return getDouble("$PDSIZE", 0.0);
    }

    public void setPointDisplaySize(double value) {
        setVariable("$PDSIZE", new FloatElement((short) 40, value));
    }

    public void setPolylineWidth(double value) {
        setVariable("$PLINEWID", new FloatElement((short) 40, value));
    }

    public void setCoordinateDisplay(ReferenceFrame display) {
        // The numeric code is chosen for the current drawing version, so the same enum constant
        // can be stored as different numbers in different versions.
        setVariable("$COORDS", new Int16Value((short) 70, display.codeFor(getVersion())));
    }

    public boolean isSplineFrame() {
        return getBoolean("$SPLFRAME", false);
    }

    public void setSplineFrame(boolean on) {
        setFlag("$SPLFRAME", on);
    }

    public void setSplineType(SplineType type) {
        // Bezier is rejected in every case. Undefined is accepted only while the document is not
        // yet loaded and is rejected afterwards. BSpline2 and BSpline3 are stored, and any other
        // constant returns at once without changing anything.
        switch (type) {
            case Undefined:
            case Bezier:
                if (type == SplineType.Undefined && !getContext().isLoaded()) {
                    break;
                }
                throw new IllegalArgumentException("Not allowed as type: " + type);
            case BSpline2:
            case BSpline3:
                break;
            default:
                return;
        }
        setVariable("$SPLINETYPE", new Int16Value((short) 70, type.getCode()));
    }

    public void setSplineSegments(short segments) {
        setVariable("$SPLINESEGS", new Int16Value((short) 70, segments));
    }

    public void setAttributeDialog(boolean on) {
        setFlag("$ATTDIA", on);
    }

    public void setAttributeRequest(boolean on) {
        setFlag("$ATTREQ", on);
    }

    public void setSurfaceTab1(short value) {
        setVariable("$SURFTAB1", new Int16Value((short) 70, value));
    }

    public void setSurfaceTab2(short value) {
        setVariable("$SURFTAB2", new Int16Value((short) 70, value));
    }

    public void setSurfaceType(SplineType type) {
        // Undefined throws once the document is loaded and otherwise falls through and is stored
        // like Bezier, BSpline2 and BSpline3. Unlike setSplineType, Bezier is accepted here, and
        // other constants are ignored.
        switch (type) {
            case Undefined:
                if (getContext().isLoaded()) {
                    throw new IllegalArgumentException("Not allowed as type: " + type);
                }
            case Bezier:
            case BSpline2:
            case BSpline3:
                setVariable("$SURFTYPE", new Int16Value((short) 70, type.getCode()));
                break;
            default:
                break;
        }
    }

    public void setSurfaceU(short value) {
        setVariable("$SURFU", new Int16Value((short) 70, value));
    }

    public void setSurfaceV(short value) {
        setVariable("$SURFV", new Int16Value((short) 70, value));
    }

    public void setUcs(Ucs ucs) {
        String name;
        // Passing null clears the current UCS by storing an empty name; a non-null UCS must belong
        // to this document.
        if (ucs == null) {
            name = "";
        } else {
            DbObjectBase.checkSameDocument(getContext(), ucs);
            name = ucs.getEntryName();
        }
        setVariable("$UCSNAME", new StringGroupValue((short) 2, name));
    }

    public void setUcsOrigin(Point2 point) {
        setVariable("$UCSORG", new Point3dValue((short) 10, point));
    }

    public void setUcsXDir(Vec3 direction) {
        setVariable("$UCSXDIR", new Point3dValue((short) 10, direction));
    }

    public void setUcsYDir(Vec3 direction) {
        setVariable("$UCSYDIR", new Point3dValue((short) 10, direction));
    }

    public void setPaperUcs(Ucs ucs) {
        String name;
        // Same null handling as setUcs, for the paper-space UCS name.
        if (ucs == null) {
            name = "";
        } else {
            DbObjectBase.checkSameDocument(getContext(), ucs);
            name = ucs.getEntryName();
        }
        setVariable("$PUCSNAME", new StringGroupValue((short) 2, name));
    }

    public void setPaperUcsOrigin(Point2 point) {
        setVariable("$PUCSORG", new Point3dValue((short) 10, point));
    }

    public void setPaperUcsXDir(Vec3 direction) {
        setVariable("$PUCSXDIR", new Point3dValue((short) 10, direction));
    }

    public void setPaperUcsYDir(Vec3 direction) {
        setVariable("$PUCSYDIR", new Point3dValue((short) 10, direction));
    }

    public void setUserI1(short value) {
        setVariable("$USERI1", new Int16Value((short) 70, value));
    }

    public void setUserI2(short value) {
        setVariable("$USERI2", new Int16Value((short) 70, value));
    }

    public void setUserI3(short value) {
        setVariable("$USERI3", new Int16Value((short) 70, value));
    }

    public void setUserI4(short value) {
        setVariable("$USERI4", new Int16Value((short) 70, value));
    }

    public void setUserI5(short value) {
        setVariable("$USERI5", new Int16Value((short) 70, value));
    }

    public void setUserR1(double value) {
        setVariable("$USERR1", new FloatElement((short) 40, value));
    }

    public void setUserR2(double value) {
        setVariable("$USERR2", new FloatElement((short) 40, value));
    }

    public void setUserR3(double value) {
        setVariable("$USERR3", new FloatElement((short) 40, value));
    }

    public void setUserR4(double value) {
        setVariable("$USERR4", new FloatElement((short) 40, value));
    }

    public void setUserR5(double value) {
        setVariable("$USERR5", new FloatElement((short) 40, value));
    }

    public void setWorldView(boolean on) {
        setFlag("$WORLDVIEW", on);
    }

    public void setShadeEdge(ShadeEdgeMode mode) {
        setVariable("$SHADEDGE", new Int16Value((short) 70, (short) mode.ordinal()));
    }

    public void setShadeDiffuse(int percent) {
        // Clamps to 0..100 before the short cast, so 150 is stored as 100 and -5 as 0.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        setVariable("$SHADEDIF", new Int16Value((short) 70, (short) percent));
    }

    public void setMaxActiveViewports(short count) {
        setVariable("$MAXACTVP", new Int16Value((short) 70, count));
    }

    public void setUnitMode(IoKind mode) {
        setVariable("$UNITMODE", new Int16Value((short) 70, (short) mode.ordinal()));
    }

    public void setVisRetain(boolean on) {
        setFlag("$VISRETAIN", on);
    }

    public void setPolylineGen(boolean on) {
        setFlag("$PLINEGEN", on);
    }

    public void setTreeDepth(short depth) {
        setVariable("$TREEDEPTH", new Int16Value((short) 70, depth));
    }

    public void setPickStyle(EnumFlags<SelectionMode> flags) {
        setVariable("$PICKSTYLE", new Int16Value((short) 70, (short) flags.getBits().toInt()));
    }

    public void setMultilineStyle(MlineStyle style) {
        DbObjectBase.checkSameDocument(getContext(), style);
        // Multiline styles are stored by getName, not getEntryName, as a keyword value under group
        // 2.
        setVariable("$CMLSTYLE", new KeywordGroupValue((short) 2, style.getName()));
    }

    public void setMultilineJustification(MLineJustification justification) {
        setVariable("$CMLJUST", new Int16Value((short) 70, (short) justification.ordinal()));
    }

    public void setMultilineScale(double value) {
        setVariable("$CMLSCALE", new FloatElement((short) 40, value));
    }

    public void setProxyGraphics(SaveMode mode) {
        setVariable("$PROXYGRAPHICS", new Int16Value((short) 70, (short) mode.ordinal()));
    }

    public void setDimAssociative(boolean on) {
        setFlag(DIMASO_NAME, on);
    }

    /** Stores a value under the name exactly as given. */
    private void storeVariable(String variableName, GroupValue value) {
        // Used by readSection only. The name is not normalized and no cache is cleared, which is
        // why readSection resets the version and code-page caches itself.
        NamedEntry entry = new NamedEntry(variableName, value);
        VARIABLES.put(variableName, entry);
    }

    /** Upper-cases the name and prefixes it with a dollar sign if missing. */
    static String normalizeName(String variableName) {
        // For example "dimscale" becomes "$DIMSCALE" and "$ltscale" becomes "$LTSCALE"; a null
        // name throws NullPointerException from startsWith.
        if (!variableName.startsWith(DOLLAR)) {
            return DOLLAR + variableName.toUpperCase();
        }
        return variableName.toUpperCase();
    }

    public void setVariable(String variableName, GroupValue value) {
        setVariable(new NamedEntry(variableName, value));
    }

    private void setFlag(String variableName, boolean on) {
        // Both outcomes store shared constant entries' values, group 70 with 1 or 0.
        setVariable(new NamedEntry(variableName, on ? TRUE_FLAG : FALSE_FLAG));
    }

    public void setVariable(NamedEntry entry) {
        // The key is the entry's name exactly as given, so names should already be normalized for
        // the getters to find them. No cache is touched here; only putVariable and readSection
        // reset them.
        String variableName = entry.getName();
        VARIABLES.put(variableName, entry);
    }

    public NamedEntry getNamedEntry(String variableName) {
        // Normalizes before lookup, so any capitalization with or without the dollar finds the
        // entry; returns null when absent.
        return VARIABLES.get(normalizeName(variableName));
    }

    public String getStringValue(String variableName) {
        // Returns null when the variable is missing, otherwise the value's string form whatever
        // its type.
        return stringOf(normalizeName(variableName));
    }

    private String stringOf(String variableName) {
        GroupValue value = getElement(variableName);
        if (value != null) {
            return value.asString();
        }
        return null;
    }

    public short getShort(String variableName, int defaultValue) {
        // The int default is narrowed to a short, so 70000 would come back as 4464.
        return getInt16(variableName, defaultValue);
    }

    public boolean getBoolean(String variableName, boolean defaultValue) {
        // Any stored value type is accepted and converted through asBoolean; only a missing entry
        // yields the default.
        GroupValue value = getStyleByName(variableName);
        if (value != null) {
            return value.asBoolean();
        }
        return defaultValue;
    }

    /**
     * Only an Int8Value is read; any other stored type is logged and the default returned, as with
     * getInt16 and getDouble.
     */
    private short getInt8(String variableName, int defaultValue) {
        GroupValue value = getElement(variableName);
        if (value != null) {
            try {
                return ((Int8Value) value).getShortValue();
            } catch (ClassCastException e) {
                Debug.error(e);
            }
        }
        return (short) defaultValue;
    }

    private short getInt16(String variableName, int defaultValue) {
        GroupValue value = getElement(variableName);
        if (value != null) {
            try {
                return ((Int16Value) value).getShortValue();
            } catch (ClassCastException e) {
                Debug.error(e);
            }
        }
        return (short) defaultValue;
    }

    private double getDouble(String variableName, double defaultValue) {
        GroupValue value = getElement(variableName);
        if (value != null) {
            try {
                return ((FloatElement) value).getDouble();
            } catch (ClassCastException e) {
                Debug.error(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Tries a 3D point first, then a 2D point promoted to 3D; anything else logs the first cast
     * error and yields null, as does a missing entry.
     */
    private Point3 getPoint(String variableName) {
        GroupValue value = getElement(variableName);
        if (value != null) {
            try {
                return new Point3(((Point3dValue) value).getPoint());
            } catch (ClassCastException e) {
                try {
                    ModelEvent point2 = ((Point2dValue) value).getPoint();
                    return new Point3(point2);
                } catch (ClassCastException e2) {
                    Debug.error(e);
                    return null;
                }
            }
        }
        return null;
    }

    public Point3 getPoint(String variableName, Point3 defaultValue) {
        Point3 point = getPoint(variableName);
        // Falls back to the given default only when getPoint yields null, whether missing or of
        // another type.
        return point == null ? defaultValue : point;
    }

    public String getAcadVersion() {
        // Passes the already normalized name straight to stringOf; null when $ACADVER was never
        // stored.
        return stringOf("$ACADVER");
    }

    public short getAttributeMode() {
        // A missing or non-Int16 $ATTMODE reads as 1.
        return getInt16("$ATTMODE", 1);
    }

    public Point3 getExtentsMax() {
        // Null when the variable is missing or is not a point.
        return getPoint("$EXTMAX");
    }

    public Point3 getExtentsMin() {
        return getPoint("$EXTMIN");
    }

    public Point3 getInsertionBase() {
        return getPoint("$INSBASE", Point3.ORIGIN);
    }

    public void setInsertionBase(Point2 point) {
        setVariable("$INSBASE", new Point3dValue((short) 10, point));
    }

    public void setPaperInsertionBase(Point2 point) {
        setVariable("$PINSBASE", new Point3dValue((short) 10, point));
    }

    public double getLtScale() {
        return getDouble("$LTSCALE", 1.0);
    }

    public EnumFlags<DrawMode> getSortEntities() {
        // -1 is the sentinel for missing or mistyped, and it maps to every DrawMode; any other
        // value is decoded as a mask.
        short mask = getInt8("$SORTENTS", -1);
        if (mask == -1) {
            return DrawMode.allModes;
        }
        return DrawMode.fromCode(mask);
    }

    public void setSortEntities(EnumFlags<DrawMode> flags) {
        setVariable("$SORTENTS", new Int8Value((short) 280, (short) flags.getBits().toInt()));
    }

    public boolean isPaperSpace() {
        // A missing $TILEMODE defaults to 1, so the drawing then counts as model space.
        return getInt16("$TILEMODE", 1) == 0;
    }

    public void setCurrentLineWeight(short lineWeight) {
        // A non-standard weight is only logged; the value is stored anyway.
        if (!LineWeights.isStandardWeight(lineWeight)) {
            Debug.error("Not allowed line weight enum value: %0", Short.valueOf(lineWeight));
        }
        setVariable("$CELWEIGHT", new Int16Value((short) 370, lineWeight));
    }

    public void setEndCaps(LineEndStyle endCaps) {
        setVariable("$ENDCAPS", new Int16Value((short) 280, (short) endCaps.ordinal()));
    }

    public void setJoinStyle(TerminatorStyle joinStyle) {
        setVariable("$JOINSTYLE", new Int16Value((short) 280, (short) joinStyle.ordinal()));
    }

    public boolean isLineWeightDisplay() {
        return getBoolean("$LWDISPLAY", false);
    }

    public void setLineWeightDisplay(boolean on) {
        setVariable("$LWDISPLAY", new BooleanElement((short) 290, on));
    }

    public void setXEdit(boolean on) {
        setVariable("$XEDIT", new BooleanElement((short) 290, on));
    }

    public void setExtendedNames(boolean on) {
        setVariable("$EXTNAMES", new BooleanElement((short) 290, on));
    }

    public void setPlotStyleMode(ColorKind mode) {
        // Color maps to 1 and any other kind to 0, stored as an Int16 under group 290.
        setVariable("$PSTYLEMODE", new Int16Value((short) 290, (short) (mode == ColorKind.Color ? 1 : 0)));
    }

    public void setOleStartup(boolean on) {
        setVariable("$OLESTARTUP", new BooleanElement((short) 290, on));
    }

    public void setInsertionUnits(DrawingUnit units) {
        setVariable("$INSUNITS", new Int16Value((short) 70, (short) units.ordinal()));
    }

    public void setPlotStyleType(ColorMethod type) {
        setVariable("$CEPSNTYPE", new Int16Value((short) 380, (short) type.ordinal()));
    }

    public void setPlotStyle(EntityBase<?> plotStyle) {
        setReference("$CEPSNID", (short) 390, plotStyle);
    }

    public GroupValue getElement(String variableName) {
        // Normalizes the name, so it finds values stored under normalized keys; returns null for a
        // missing entry.
        NamedEntry entry = VARIABLES.get(normalizeName(variableName));
        return entry != null ? entry.getContent() : null;
    }

    /** Stores a value under the normalized name and drops the caches depending on it. */
    void putVariable(String variableName, GroupValue value) {
        // Unlike setVariable, the key is normalized and the matching cache is dropped, so the next
        // getCodePage or getVersion recomputes from the new value.
        String normalized = normalizeName(variableName);
        NamedEntry entry = new NamedEntry(normalized, value);
        VARIABLES.put(normalized, entry);
        if (normalized.equals("$DWGCODEPAGE")) {
            cachedCodePage = null;
        } else if (normalized.equals("$ACADVER")) {
            cachedVersion = null;
        }
    }

    public boolean isExtendedVersion() {
        // R13 and later count as extended.
        return getVersion().isR13OrLater();
    }

    public DrawingVersion getVersion() {
        // Without a context no message or warning is printed, even when the version has to be
        // guessed.
        return getVersion((Document) null);
    }

    public void setMaintenanceVersion(int version) {
        setVariable("$ACADMAINTVER", new Int16Value((short) 70, (short) version));
    }

    private DrawingVersion getVersion(Document context) {
        // Parsed only when the cache is empty; later calls return the cached version without
        // reading $ACADVER again.
        if (cachedVersion == null) {
            cachedVersion = DrawingVersion.fromAcadVer(getAcadVersion());
            // A missing or unknown version string falls back to R12, with a warning only when a
            // context is given.
            if (cachedVersion == null) {
                cachedVersion = DrawingVersion.R12;
                if (context != null) {
                    context.warn("warnUnknownVersion", getAcadVersion(), cachedVersion, cachedVersion.getReleaseName());
                }
            } else if (cachedVersion.isFuture()) {
                if (context != null) {
                    context.warn("warnVersionTooNew", getAcadVersion(), cachedVersion, cachedVersion.getReleaseName());
                }
            } else if (context != null) {
                // A known, supported version is only announced, and only when a context is given.
                String message = I18n.format("msgVersion", cachedVersion, cachedVersion.getReleaseName());
                context.print("   " + message);
            }
        }
        return cachedVersion;
    }

    public boolean isTileModeOff() {
        return isPaperSpace();
    }

    public void setTileMode(boolean on) {
        setFlag("$TILEMODE", on);
    }

    @Override
    public void visitTable(CountingWriter writer) {
        writeHeader(writer);
        // Entries are written in map order, so a new drawing's variables follow the static table
        // order with $ACADVER first.
        for (NamedEntry entry : VARIABLES.values()) {
            entry.write(writer);
        }
        writeFooter(writer);
    }

    /**
     * The rotation of the 3D view looking along the header's view direction ($VIEWDIR, pointing
     * from the target to the viewer) with the world z axis up: the rows of its matrix are the
     * view's x axis (world z cross direction), its y axis and the direction. The plan view (no
     * rotation) when the direction is missing or zero.
     */
    public Quaternion getViewRotation() {
        GroupValue value = getElement("$VIEWDIR");
        // A missing $VIEWDIR, or one not stored as a 3D point, gives the identity rotation.
        if (!(value instanceof Point3dValue)) {
            return new Quaternion();
        }
        Point2 dir = ((Point3dValue) value).getPoint();
        double length = Math.sqrt(dir.getX() * dir.getX() + dir.getY() * dir.getY() + dir.getZ() * dir.getZ());
        // A zero vector has no direction to build axes from.
        if (length == 0) {
            return new Quaternion();
        }
        // The normalized direction becomes the third row of the rotation matrix.
        double zx = dir.getX() / length, zy = dir.getY() / length, zz = dir.getZ() / length;
        // World z cross direction gives (-zy, zx, 0); its z component is always 0, which is why
        // the terms below that would use it appear as 0.
        double xx = -zy, xy = zx;
        double xLength = Math.sqrt(xx * xx + xy * xy);
        // When the direction is almost parallel to z the cross product vanishes and cannot be
        // normalized.
        if (xLength < 1E-12) {
            // Looking along the z axis: the world x axis stays the view's x axis.
            xx = 1;
            xy = 0;
        } else {
            xx /= xLength;
            xy /= xLength;
        }
        // The y row is the direction crossed with the x row, so the three rows form a right-handed
        // orthonormal matrix.
        double yx = -zz * xy, yy = zz * xx, yz = zx * xy - zy * xx;
        double x, y, z, w;
        // Standard matrix-to-quaternion conversion: the branch with the largest diagonal term
        // keeps the square root well away from zero. For direction (0,0,1) the x row is (1,0,0)
        // and y row (0,1,0), so the trace is 3, f = 0.25 and the result is the identity (0,0,0,1).
        double trace = xx + yy + zz;
        if (trace > 0) {
            double f = 0.5 / Math.sqrt(trace + 1);
            w = 0.25 / f;
            x = (zy - yz) * f;
            y = (0 - zx) * f;
            z = (yx - xy) * f;
        } else if (xx > yy && xx > zz) {
            double f = 2 * Math.sqrt(1 + xx - yy - zz);
            w = (zy - yz) / f;
            x = 0.25 * f;
            y = (xy + yx) / f;
            z = zx / f;
        } else if (yy > zz) {
            double f = 2 * Math.sqrt(1 + yy - xx - zz);
            w = (0 - zx) / f;
            x = (xy + yx) / f;
            y = 0.25 * f;
            z = (yz + zy) / f;
        } else {
            double f = 2 * Math.sqrt(1 + zz - xx - yy);
            w = (yx - xy) / f;
            x = zx / f;
            y = (yz + zy) / f;
            z = 0.25 * f;
        }
        // q and -q are the same rotation; the one with w >= 0 is returned.
        return w < 0 ? new Quaternion(-x, -y, -z, -w) : new Quaternion(x, y, z, w);
    }

    /**
     * Null when either corner is missing or not a point. When min exceeds max on any axis, as with
     * the crosswise defaults, an empty box is returned instead of one spanning both corners.
     */
    public Clip getExtents() {
        Point3 min = getExtentsMin();
        Point3 max = getExtentsMax();
        if (min != null && max != null) {
            BoundingBox bounds = new BoundingBoxImpl();
            if (min.getX() <= max.getX() && min.getY() <= max.getY() && min.getZ() <= max.getZ()) {
                bounds.add(min);
                bounds.add(max);
            }
            return bounds;
        }
        return null;
    }

    public void setExtents(Clip bounds) {
        // An invalid box writes the crosswise defaults back, so a later getExtents again yields an
        // empty box.
        if (bounds.isValid()) {
            setVariable("$EXTMIN", new Point3dValue((short) 10, bounds.getMin()));
            setVariable("$EXTMAX", new Point3dValue((short) 10, bounds.getMax()));
        } else {
            setVariable("$EXTMIN", MAX_EXTENT_DEFAULT);
            setVariable("$EXTMAX", MIN_EXTENT_DEFAULT);
        }
    }

    public void setPaperLimCheck(boolean on) {
        setFlag("$PLIMCHECK", on);
    }

    public void setPaperExtents(Clip bounds) {
        // Unlike setExtents, an invalid box sets both paper corners to the origin, which
        // getExtents-style checks would read as a box of zero size rather than an empty one.
        if (bounds.isValid()) {
            setVariable("$PEXTMIN", new Point3dValue((short) 10, bounds.getMin()));
            setVariable("$PEXTMAX", new Point3dValue((short) 10, bounds.getMax()));
        } else {
            setVariable("$PEXTMIN", ORIGIN_POINT);
            setVariable("$PEXTMAX", ORIGIN_POINT);
        }
    }

    public void setHandSeed(long handSeed) {
        // The seed is stored in base 16 under group 5, for example 4095 becomes "fff".
        setVariable("$HANDSEED", new StringGroupValue((short) 5, Long.toString(handSeed, 16)));
    }

    public void setDimShowDragged(boolean on) {
        setFlag(DIMSHO_NAME, on);
    }

    public void setDimensionStyle(DimStyle style) {
        String name;
        // A null style is stored as "*UNNAMED"; a non-null one must belong to this document.
        if (style != null) {
            DbObjectBase.checkSameDocument(getContext(), style);
            name = style.getEntryName();
        } else {
            name = "*UNNAMED";
        }
        setVariable(DIMSTYLE_NAME, new StringGroupValue((short) 2, name));
    }

    public void setTitle(String title) {
        setVariable("$TITLE", new StringGroupValue((short) 1, title));
    }

    public void setSubject(String subject) {
        setVariable("$SUBJECT", new StringGroupValue((short) 1, subject));
    }

    public void setAuthor(String author) {
        setVariable("$AUTHOR", new StringGroupValue((short) 1, author));
    }

    public void setKeywords(String keywords) {
        setVariable("$KEYWORDS", new StringGroupValue((short) 1, keywords));
    }

    public void setComments(String comments) {
        setVariable("$COMMENTS", new StringGroupValue((short) 1, comments));
    }

    public void setLastSavedBy(String name) {
        setVariable("$LASTSAVEDBY", new StringGroupValue((short) 1, name));
    }

    public void setFingerprintGuid(String guid) {
        setVariable("$FINGERPRINTGUID", new StringGroupValue((short) 2, guid));
    }

    public void setVersionGuid(String guid) {
        setVariable("$VERSIONGUID", new StringGroupValue((short) 2, guid));
    }

    public void setLatitude(double value) {
        setVariable("$LATITUDE", new FloatElement((short) 40, value));
    }

    public void setLongitude(double value) {
        setVariable("$LONGITUDE", new FloatElement((short) 40, value));
    }

    public void setNorthDirection(Angle angle) {
        // North direction is stored in degrees, while $ANGBASE and $CHAMFERD are stored in
        // radians.
        setVariable("$NORTHDIRECTION", new FloatElement((short) 40, angle.getDegrees()));
    }

    public void setCurrentMaterial(Material material) {
        setReference("$CMATERIAL", (short) 347, material);
    }

    public void setPaperViewportScale(double value) {
        setVariable("$PSVPSCALE", new FloatElement((short) 40, value));
    }

    public void setUcsOrthoRef(Ucs ucs) {
        DbObjectBase.checkSameDocument(getContext(), ucs);
        // setStyle simply forwards to setVariable, so these names must be given in normalized form
        // like the other setters; a null UCS stores an empty name.
        setStyle("$UCSORTHOREF", new StringGroupValue((short) 2, ucs != null ? ucs.getEntryName() : ""));
    }

    public void setPaperUcsOrthoRef(Ucs ucs) {
        DbObjectBase.checkSameDocument(getContext(), ucs);
        setStyle("$PUCSORTHOREF", new StringGroupValue((short) 2, ucs != null ? ucs.getEntryName() : ""));
    }

    public void setUcsBase(Ucs ucs) {
        DbObjectBase.checkSameDocument(getContext(), ucs);
        setStyle("$UCSBASE", new StringGroupValue((short) 2, ucs != null ? ucs.getEntryName() : ""));
    }

    public void setPaperUcsBase(Ucs ucs) {
        DbObjectBase.checkSameDocument(getContext(), ucs);
        setStyle("$PUCSBASE", new StringGroupValue((short) 2, ucs != null ? ucs.getEntryName() : ""));
    }

    public void setUcsOrthoView(OrthoType view) {
        // The stored number is the OrthoType ordinal.
        setStyle("$UCSORTHOVIEW", new Int16Value((short) 70, (short) view.ordinal()));
    }

    public void setPaperUcsOrthoView(OrthoType view) {
        setStyle("$PUCSORTHOVIEW", new Int16Value((short) 70, (short) view.ordinal()));
    }

    public void setUcsOrgTop(Point2 point) {
        // The view origin setters all store 3D points through setPoint.
        setPoint("$UCSORGTOP", point);
    }

    public void setUcsOrgBottom(Point2 point) {
        setPoint("$UCSORGBOTTOM", point);
    }

    public void setUcsOrgLeft(Point2 point) {
        setPoint("$UCSORGLEFT", point);
    }

    public void setUcsOrgRight(Point2 point) {
        setPoint("$UCSORGRIGHT", point);
    }

    public void setUcsOrgFront(Point2 point) {
        setPoint("$UCSORGFRONT", point);
    }

    public void setUcsOrgBack(Point2 point) {
        setPoint("$UCSORGBACK", point);
    }

    public void setPaperUcsOrgTop(Point2 point) {
        setPoint("$PUCSORGTOP", point);
    }

    public void setPaperUcsOrgBottom(Point2 point) {
        setPoint("$PUCSORGBOTTOM", point);
    }

    public void setPaperUcsOrgLeft(Point2 point) {
        setPoint("$PUCSORGLEFT", point);
    }

    public void setPaperUcsOrgRight(Point2 point) {
        setPoint("$PUCSORGRIGHT", point);
    }

    public void setPaperUcsOrgFront(Point2 point) {
        setPoint("$PUCSORGFRONT", point);
    }

    public void setPaperUcsOrgBack(Point2 point) {
        setPoint("$PUCSORGBACK", point);
    }

    public void setHyperlinkBase(String base) {
        setStyle("$HYPERLINKBASE", new StringGroupValue((short) 1, base));
    }

    public void setStyleSheet(String styleSheet) {
        setStyle("$STYLESHEET", new StringGroupValue((short) 1, styleSheet));
    }

    public void setProjectName(String name) {
        setStyle("$PROJECTNAME", new StringGroupValue((short) 1, name));
    }

    public void setDimAssoc(DimFitMode associativity) {
        setVariable("$DIMASSOC", new Int16Value((short) 280, (short) associativity.ordinal()));
    }

    public void setObscuredLineType(LinePattern mode) {
        setVariable("$OBSLTYPE", new Int8Value((short) 280, (short) mode.ordinal()));
    }

    public void setXClipFrame(LinePattern mode) {
        // Both forms are handed to the entry together with R2010 and this header: a boolean under
        // 290 that is true unless the pattern is Off, and the ordinal under 280. Choosing between
        // them is left to ConditionalEntry.
        setVariable(new ConditionalEntry(this, "$XCLIPFRAME", DrawingVersion.R2010, new BooleanElement((short) 290, mode != LinePattern.Off),
                new Int16Value((short) 280, (short) mode.ordinal())));
    }

    public void setHaloGap(int gap) {
        // Only the low 8 bits are kept, so 300 is stored as 44 and -1 as 255.
        setVariable("$HALOGAP", new Int16Value((short) 280, (short) (gap & 0xff)));
    }

    /**
     * Stored under group 70 as given, so 256 (ByLayer) and 257 keep their values.
     */
    public void setObscuredColor(int color) {
        setVariable("$OBSCOLOR", new Int16Value((short) 70, (short) color));
    }

    public void setIntersectionColor(int color) {
        // Values outside 0..257 fall back to 257, so 300 is stored as 257 while 256 is kept.
        if (color < 0 || color > 257) {
            color = 257;
        }
        setStyle("$INTERSECTIONCOLOR", new Int16Value((short) 70, (short) color));
    }

    public void setIntersectionDisplay(LinePattern mode) {
        setVariable("$INTERSECTIONDISPLAY", new Int8Value((short) 280, (short) mode.ordinal()));
    }

    private void setPoint(String variableName, Point2 point) {
        // Shared by the twelve view origin setters; stored as a 3D point under group 10.
        setStyle(variableName, new Point3dValue((short) 10, point));
    }

    private void setReference(String variableName, short groupCode, DbObject<?> object) {
        // Wraps the object in a reference value with the given group code, 390 for the plot style
        // and 347 for the material.
        setStyle(variableName, new ObjectValue(groupCode, object));
    }

    @Override
    public void collect(Collection<Node> references) {
        // Gathers the references of every stored entry, in map order, into the caller's
        // collection.
        for (NamedEntry entry : VARIABLES.values()) {
            entry.collect(references);
        }
    }

    @Override
    public GroupValue getStyle(int groupCode) {
        // Translates a group code into a dimension variable name for the current version; a code
        // with no such name yields null.
        String variableName = DimStyle.nameFor(getVersion(), groupCode);
        return variableName != null ? getStyleByName(variableName) : null;
    }

    @Override
    public GroupValue getStyleByName(String variableName) {
        // Lookup normalizes the name, so the DIM*_NAME constants and plain names such as
        // "dimscale" both work.
        NamedEntry entry = getNamedEntry(variableName);
        return entry != null ? entry.getContent() : null;
    }

    @Override
    public void setStyle(String variableName, GroupValue value) {
        // Goes through setVariable, so no cache is cleared even for $DWGCODEPAGE or $ACADVER.
        setVariable(variableName, value);
    }

    public static boolean isDefined(String variableName, DrawingVersion version) {
        // A name without a handler, such as $ACADVER, which create stores directly, reports false.
        // The imperial flag is passed as false because only existence matters here, not which
        // default is chosen.
        String normalized = normalizeName(variableName);
        EntrySelector handler = VARIABLE_HANDLERS.get(normalized);
        return handler != null && handler.select(version, false) != null;
    }

    public boolean isDefined(String variableName) {
        // Uses this drawing's current version, so the answer can change after $ACADVER is replaced
        // and the cache cleared.
        return isDefined(variableName, getVersion());
    }
}
