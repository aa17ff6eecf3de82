package de.torrino.ac.db;
import de.torrino.ac.AcException;
import de.torrino.ac.AcReporter;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.db.groups.DxfKeywordGroup;
import de.torrino.ac.db.groups.DxfPoint2DGroup;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.ac.JulianDate;
import de.torrino.util.debug.Debug;
import java.awt.Shape;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The HEADER section of a drawing. Holds the constants and shared group
 * objects used for the header variables: variable names, group codes,
 * default values and preset group instances.
 */
public class AcHeader extends AcSection implements DimStyleSettings, HeaderMetaData
{

    /**
     * The OBSCURED_COLOR_BYENTITY flag, denoting to use the color of the
     * entity
     */
    public static final short OBSCURED_COLOR_BYENTITY = 0x0000;

    /**
     * The INTERSECTION_COLOR_BYLAYER flag, denoting to use the color of the
     * layer
     */
    public static final short INTERSECTION_COLOR_BYLAYER = 0x0000;

    /**
     * The INTERSECTION_COLOR_BYBLOCK flag, denoting to use the color of the
     * block
     */
    public static final short INTERSECTION_COLOR_BYBLOCK = 0x0100;

    /**
     * The INTERSECTION_COLOR_BYENTITY flag, denoting to use the color of the
     * entity
     */
    public static final short INTERSECTION_COLOR_BYENTITY = 0x0101;

    /**
     * The variable tag, introducing variable names
     */
    public static final char VARIABLE_TAG = '$';

    /**
     * The variable prefix, introducing variable names
     */
    public static final String VARIABLE_PREFIX = Character.toString(VARIABLE_TAG);
    /**
     * This names the section itself and is written without VARIABLE_TAG. Variable names inside the
     * section start with the tag instead.
     */
    public static final String SECTION_NAME = "HEADER";
    /**
     * A comma plus one space is placed between entries of a keyword list, e.g. "a, b, c".
     */
    public static final String KEYWORD_SEPARATOR = ", ";

    /**
     * Code 2 carries the section name, so this group is the pair (2, "HEADER") that opens the
     * section. Every reference points to this one instance.
     */
    public static final DxfGroup HEADER_SECTION_START_GROUP =
            new DxfStringGroup((short) 2, SECTION_NAME);
    /**
     * Sentinel magnitude for the empty extents below. It is used with both signs: +1.0e+20 for the
     * minimum and −1.0e+20 for the maximum.
     */
    private static final double INVALID = 1.0e+20;

    // Standard group codes
    public static final short STD_CODE_STRING = 1;
    /**
     * This has the same value 2 as STD_CODE_UCS and as the code of HEADER_SECTION_START_GROUP. A
     * group code alone cannot say which one is meant; the variable name it belongs to decides.
     */
    public static final short STD_CODE_DIMSTYLE = 2;
    public static final short STD_CODE_STYLE = 7;
    /**
     * This shares the value 2 with STD_CODE_DIMSTYLE. A switch on group codes can hold only one
     * case label for both, because a second label with the same constant value does not compile.
     */
    public static final short STD_CODE_UCS = 2;
    public static final short STD_CODE_LTYPE = 6;
    public static final short STD_CODE_LAYER = 8;
    public static final short STD_CODE_COLOR = 62;
    /**
     * Code 70 also serves as the 16-bit integer code. GROUP_INT16_0, GROUP_INT16_1 and
     * GROUP_INT16_BYENTITY use it, and so do CODE_ACADMAINTVER and CODE_ATTMODE.
     */
    public static final short STD_CODE_SHORTFLAG = 70; // also: Int16
    /**
     * This is the base code for points; the Y and Z codes sit 10 and 20 above it (10, 20, 30).
     * Every point group in this class is built with only this base code.
     */
    public static final short STD_CODE_X_COORD = 10;
    public static final short STD_CODE_Y_COORD = 20;
    public static final short STD_CODE_Z_COORD = 30;
    public static final short STD_CODE_FLOAT = 40;
    public static final short STD_CODE_ANGLE = 50;
    /**
     * Code 280 holds an 8-bit integer, yet DxfInt8Group is still handed its value as a short, as
     * GROUP_BYTE_0 and GROUP_BYTE_1 show.
     */
    public static final short STD_CODE_BYTE = 280;  // also: Int8

    /**
     * This starts at +INVALID on all three axes, so it lies above INVALID_EXTMAX everywhere and
     * the pair describes an inverted, empty box. Taking the per-axis minimum with any point below
     * 1.0e+20 replaces each value, so the first real point sets the minimum directly.
     */
    public static final DxfPoint3DGroup INVALID_EXTMIN =
            new DxfPoint3DGroup(STD_CODE_X_COORD, INVALID, INVALID, INVALID);
    /**
     * This mirrors INVALID_EXTMIN at −1.0e+20, so taking the per-axis maximum with any point above
     * that replaces each value. Checking min > max on any axis tells this empty state apart from a
     * real box, which may be a single point with min == max.
     */
    public static final DxfPoint3DGroup INVALID_EXTMAX =
            new DxfPoint3DGroup(STD_CODE_X_COORD, -INVALID, -INVALID, -INVALID);

    /**
     * This is the zero point under base code 10. It differs from GROUP_POINT2_ZERO only in
     * carrying three coordinates instead of two; the code is the same.
     */
    public static final DxfPoint3DGroup GROUP_POINT3_ZERO = new DxfPoint3DGroup(STD_CODE_X_COORD, IPoint3D.ZERO);
    /**
     * This is the two-coordinate zero point under base code 10, so only the X and Y codes apply to
     * it.
     */
    public static final DxfPoint2DGroup GROUP_POINT2_ZERO = new DxfPoint2DGroup(STD_CODE_X_COORD, IPoint2D.ZERO);
    /**
     * Unit axis directions are stored as point groups under code 10, so a direction and a position
     * share one group type.
     */
    public static final DxfPoint3DGroup GROUP_VECTOR_X = new DxfPoint3DGroup(STD_CODE_X_COORD, IVector3D.X_AXIS);
    public static final DxfPoint3DGroup GROUP_VECTOR_Y = new DxfPoint3DGroup(STD_CODE_X_COORD, IVector3D.Y_AXIS);
    public static final DxfPoint3DGroup GROUP_VECTOR_Z = new DxfPoint3DGroup(STD_CODE_X_COORD, IVector3D.Z_AXIS);
    /**
     * This is the value 0 under code 70. GROUP_FALSE below refers to this same instance.
     */
    public static final DxfInt16Group GROUP_INT16_0 = new DxfInt16Group(STD_CODE_SHORTFLAG, (short) 0);
    /**
     * This is the value 1 under code 70. GROUP_TRUE below refers to this same instance.
     */
    public static final DxfInt16Group GROUP_INT16_1 = new DxfInt16Group(STD_CODE_SHORTFLAG, (short) 1);
    /**
     * This is an alias of GROUP_INT16_0, not a copy. Flags given this way are 16-bit integers 0 or
     * 1 under code 70, unlike GROUP_290_FALSE, which is a boolean under code 290. Choosing the
     * wrong one changes the group code, not just the value type.
     */
    public static final DxfInt16Group GROUP_FALSE = GROUP_INT16_0;
    /**
     * This is an alias of GROUP_INT16_1, with the same code 70 as GROUP_FALSE.
     */
    public static final DxfInt16Group GROUP_TRUE = GROUP_INT16_1;
    /**
     * Code 50 marks an angle. This group and GROUP_FLOAT_0 both hold 0.0, but they are not
     * interchangeable because their codes differ (50 against 40).
     */
    public static final DxfFloatGroup GROUP_ANGLE_0 = new DxfFloatGroup(STD_CODE_ANGLE, 0.0);
    /**
     * A plain floating-point 0.0 under code 40.
     */
    public static final DxfFloatGroup GROUP_FLOAT_0 = new DxfFloatGroup(STD_CODE_FLOAT, 0.0);
    /**
     * A plain floating-point 1.0 under code 40, for variables whose default is a unit factor or
     * scale.
     */
    public static final DxfFloatGroup GROUP_FLOAT_1 = new DxfFloatGroup(STD_CODE_FLOAT, 1.0);
    /**
     * The three empty-string defaults differ only in their codes, 1, 2 and 7. Pick the one whose
     * code matches the variable it stands for.
     */
    public static final DxfStringGroup GROUP_1_STRING_EMPTY = new DxfStringGroup(STD_CODE_STRING, "");
    /**
     * Code 2 here is STD_CODE_DIMSTYLE, which has the same value as STD_CODE_UCS, so this group
     * also fits an empty UCS name.
     */
    public static final DxfStringGroup GROUP_2_STRING_EMPTY = new DxfStringGroup(STD_CODE_DIMSTYLE, "");
    /**
     * This is the empty string under code 7, the text style code.
     */
    public static final DxfStringGroup GROUP_7_STRING_EMPTY = new DxfStringGroup(STD_CODE_STYLE, "");
    /**
     * This is the byte value 0 under code 280, passed as a short.
     */
    public static final DxfInt8Group GROUP_BYTE_0 = new DxfInt8Group(STD_CODE_BYTE, (short) 0);
    /**
     * This is the byte value 1 under code 280, passed as a short.
     */
    public static final DxfInt8Group GROUP_BYTE_1 = new DxfInt8Group(STD_CODE_BYTE, (short) 1);
    /**
     * This is a boolean group under code 290, given as a literal rather than through a STD_CODE_
     * constant. It is not interchangeable with GROUP_FALSE, which uses code 70.
     */
    public static final DxfBooleanGroup GROUP_290_FALSE = new DxfBooleanGroup((short) 290, false);
    /**
     * This is the true counterpart under the same code 290, distinct from GROUP_TRUE under code
     * 70.
     */
    public static final DxfBooleanGroup GROUP_290_TRUE = new DxfBooleanGroup((short) 290, true);
    /**
     * The literal 70 equals STD_CODE_SHORTFLAG. The value 0x0101 is 257 and comes from
     * INTERSECTION_COLOR_BYENTITY, not from OBSCURED_COLOR_BYENTITY, which is 0. 257 fits a short,
     * whose range ends at 32767.
     */
    public static final DxfInt16Group GROUP_INT16_BYENTITY = new DxfInt16Group((short) 70, AcHeader.INTERSECTION_COLOR_BYENTITY);
    /** Header Variable $ACADVER */
    public static final String VAR_ACADVER = "$ACADVER";
    /** Code for Header Variable $ACADVER */
    public static final short CODE_ACADVER = 1;
    /** Header Variable $ACADMAINTVER */
    public static final String VAR_ACADMAINTVER = "$ACADMAINTVER";
    /** Code for Header Variable $ACADMAINTVER */
    public static final short CODE_ACADMAINTVER = 70;
    /** Default value for Header Variable $ACADMAINTVER */
    public static final short DEFAULT_VALUE_ACADMAINTVER = 0;
    /** Header Variable $ATTMODE */
    public static final String VAR_ATTMODE = "$ATTMODE";
    /** Code for Header Variable $ATTMODE */
    public static final short CODE_ATTMODE = 70;
    /** Header Variable $DWGCODEPAGE */
    public static final String VAR_DWGCODEPAGE = "$DWGCODEPAGE";
    /** Code for Header Variable $DWGCODEPAGE */
    public static final short CODE_DWGCODEPAGE = 3;

    /** Header Variable $EXTMAX */
    public static final String VAR_EXTMAX = "$EXTMAX";
    /** Code for Header Variable $EXTMAX */
    public static final short CODE_EXTMAX_X = STD_CODE_X_COORD;
    /** Code for Header Variable $EXTMAX */
    public static final short CODE_EXTMAX_Y = STD_CODE_Y_COORD;
    /** Code for Header Variable $EXTMAX */
    public static final short CODE_EXTMAX_Z = STD_CODE_Z_COORD;
    /** Header Variable $EXTMIN */
    public static final String VAR_EXTMIN = "$EXTMIN";
    /** Code for Header Variable $EXTMIN */
    public static final short CODE_EXTMIN_X = STD_CODE_X_COORD;
    /** Code for Header Variable $EXTMIN */
    public static final short CODE_EXTMIN_Y = STD_CODE_Y_COORD;
    /** Code for Header Variable $EXTMIN */
    public static final short CODE_EXTMIN_Z = STD_CODE_Z_COORD;
    /** Header Variable $LIMMIN */
    public static final String VAR_LIMMIN = "$LIMMIN";
    /** Header Variable $LIMMAX */
    public static final String VAR_LIMMAX = "$LIMMAX";
    /** Header Variable $ORTHOMODE */
    public static final String VAR_ORTHOMODE = "$ORTHOMODE";
    /** Header Variable $REGENMODE */
    public static final String VAR_REGENMODE = "$REGENMODE";
    /** Header Variable $QTEXTMODE */
    public static final String VAR_QTEXTMODE = "$QTEXTMODE";
    /** Header Variable $MIRRTEXT */
    public static final String VAR_MIRRTEXT = "$MIRRTEXT";
    /** Header Variable $DRAGMODE */
    public static final String VAR_DRAGMODE = "$DRAGMODE";
    /** Header Variable $OSMODE */
    public static final String VAR_OSMODE = "$OSMODE";
    /** Header Variable $TEXTSIZE */
    public static final String VAR_TEXTSIZE = "$TEXTSIZE";
    /** Header Variable $TRACEWID */
    public static final String VAR_TRACEWID = "$TRACEWID";
    /** Header Variable $TEXTSTYLE */
    public static final String VAR_TEXTSTYLE = "$TEXTSTYLE";
    /** Header Variable $CLAYER */
    public static final String VAR_CLAYER = "$CLAYER";
    /** Header Variable $CELTYPE */
    public static final String VAR_CELTYPE = "$CELTYPE";
    /** Header Variable $CECOLOR */
    public static final String VAR_CECOLOR = "$CECOLOR";
    /** Header Variable $CELTSCALE */
    public static final String VAR_CELTSCALE = "$CELTSCALE";
    /** Header Variable $DELOBJ */
    public static final String VAR_DELOBJ = "$DELOBJ";
    /** Header Variable $DISPSILH */
    public static final String VAR_DISPSILSH = "$DISPSILH";
    /** Header Variable $LUNITS */
    public static final String VAR_LUNITS = "$LUNITS";
    /** Header Variable $LUPREC */
    public static final String VAR_LUPREC = "$LUPREC";
    /** Header Variable $SKETCHINC */
    public static final String VAR_SKETCHINC = "$SKETCHINC";
    /** Header Variable $FILLETRAD */
    public static final String VAR_FILLETRAD = "$FILLETRAD";
    /** Header Variable $AUNITS */
    public static final String VAR_AUNITS = "$AUNITS";
    /** Header Variable $AUPREC */
    public static final String VAR_AUPREC = "$AUPREC";
    /** Header Variable $MENU */
    public static final String VAR_MENU = "$MENU";
    /** Header Variable $ELEVATION */
    public static final String VAR_ELEVATION = "$ELEVATION";
    /** Header Variable $PELEVATION */
    public static final String VAR_PELEVATION = "$PELEVATION";
    /** Header Variable $THICKNESS */
    public static final String VAR_THICKNESS = "$THICKNESS";
    /** Header Variable $LIMCHECK */
    public static final String VAR_LIMCHECK = "$LIMCHECK";
    /** Header Variable $BLIPMODE */
    public static final String VAR_BLIPMODE = "$BLIPMODE";
    /** Header Variable $CHAMFERA */
    public static final String VAR_CHAMFERA = "$CHAMFERA";
    /** Header Variable $CHAMFERB */
    public static final String VAR_CHAMFERB = "$CHAMFERB";
    /** Header Variable $CHAMFERC */
    public static final String VAR_CHAMFERC = "$CHAMFERC";
    /** Header Variable $CHAMFERD */
    public static final String VAR_CHAMFERD = "$CHAMFERD";
    /** Header Variable $SKPOLY */
    public static final String VAR_SKPOLY = "$SKPOLY";
    /** Header Variable $TDCREATE */
    public static final String VAR_TDCREATE = "$TDCREATE";
    /** Header Variable $TDUCREATE */
    public static final String VAR_TDUCREATE = "$TDUCREATE";
    /** Header Variable $TDUPDATE */
    public static final String VAR_TDUPDATE = "$TDUPDATE";
    /** Header Variable $TDUUPDATE */
    public static final String VAR_TDUUPDATE = "$TDUUPDATE";
    /** Header Variable $TDINDWG */
    public static final String VAR_TDINDWG = "$TDINDWG";
    /** Header Variable $TDUSRTIMER */
    public static final String VAR_TDUSRTIMER = "$TDUSRTIMER";
    /** Header Variable $USRTIMER */
    public static final String VAR_USRTIMER = "$USRTIMER";
    /** Header Variable $ANGBASE */
    public static final String VAR_ANGBASE = "$ANGBASE";
    /** Header Variable $ANGDIR */
    public static final String VAR_ANGDIR = "$ANGDIR";
    /** Header Variable $PLINEWID */
    public static final String VAR_PLINEWID = "$PLINEWID";
    /** Header Variable $COORDS */
    public static final String VAR_COORDS = "$COORDS";
    /** Header Variable $SPLINETYPE */
    public static final String VAR_SPLINETYPE = "$SPLINETYPE";
    /** Header Variable $SPLINESEGS */
    public static final String VAR_SPLINESEGS = "$SPLINESEGS";
    /** Header Variable $ATTDIA */
    public static final String VAR_ATTDIA = "$ATTDIA";
    /** Header Variable $ATTREQ */
    public static final String VAR_ATTREQ = "$ATTREQ";
    /** Header Variable $SURFTAB1 */
    public static final String VAR_SURFTAB1 = "$SURFTAB1";
    /** Header Variable $SURFTAB2 */
    public static final String VAR_SURFTAB2 = "$SURFTAB2";
    /** Header Variable $SURFTYPE */
    public static final String VAR_SURFTYPE = "$SURFTYPE";
    /** Header Variable $SURFU */
    public static final String VAR_SURFU = "$SURFU";
    /** Header Variable $SURFV */
    public static final String VAR_SURFV = "$SURFV";
    /** Header Variable $UCSNAME */
    public static final String VAR_UCSNAME = "$UCSNAME";
    /** Header Variable $UCSORG */
    public static final String VAR_UCSORG = "$UCSORG";
    /** Header Variable $UCSXDIR */
    public static final String VAR_UCSXDIR = "$UCSXDIR";
    /** Header Variable $UCSYDIR */
    public static final String VAR_UCSYDIR = "$UCSYDIR";
    /** Header Variable $PUCSNAME */
    public static final String VAR_PUCSNAME = "$PUCSNAME";
    /** Header Variable $PUCSORG */
    public static final String VAR_PUCSORG = "$PUCSORG";
    /** Header Variable $PUCSXDIR */
    public static final String VAR_PUCSXDIR = "$PUCSXDIR";
    /** Header Variable $PUCSYDIR */
    public static final String VAR_PUCSYDIR = "$PUCSYDIR";
    /** Header Variable $USERI1 */
    public static final String VAR_USERI1 = "$USERI1";
    /** Header Variable $USERI2 */
    public static final String VAR_USERI2 = "$USERI2";
    /** Header Variable $USERI3 */
    public static final String VAR_USERI3 = "$USERI3";
    /** Header Variable $USERI4 */
    public static final String VAR_USERI4 = "$USERI4";
    /** Header Variable $USERI5 */
    public static final String VAR_USERI5 = "$USERI5";
    /** Header Variable $USERR1 */
    public static final String VAR_USERR1 = "$USERR1";
    /** Header Variable $USERR2 */
    public static final String VAR_USERR2 = "$USERR2";
    /** Header Variable $USERR3 */
    public static final String VAR_USERR3 = "$USERR3";
    /** Header Variable $USERR4 */
    public static final String VAR_USERR4 = "$USERR4";
    /** Header Variable $USERR5 */
    public static final String VAR_USERR5 = "$USERR5";
    /** Header Variable $WORLDVIEW */
    public static final String VAR_WORLDVIEW = "$WORLDVIEW";
    /** Header Variable $SHADEDGE */
    public static final String VAR_SHADEDGE = "$SHADEDGE";
    /** Header Variable $SHADEDIF */
    public static final String VAR_SHADEDIF = "$SHADEDIF";
    /** Header Variable $MAXACTVP */
    public static final String VAR_MAXACTVP = "$MAXACTVP";
    /** Header Variable $PLIMCHECK */
    public static final String VAR_PLIMCHECK = "$PLIMCHECK";
    /** Header Variable $PLIMMIN */
    public static final String VAR_PLIMMIN = "$PLIMMIN";
    /** Header Variable $PLIMMAX */
    public static final String VAR_PLIMMAX = "$PLIMMAX";
    /** Header Variable $UNITMODE */
    public static final String VAR_UNITMODE = "$UNITMODE";
    /** Header Variable $VISRETAIN */
    public static final String VAR_VISRETAIN = "$VISRETAIN";
    /** Header Variable $PLINEGEN */
    public static final String VAR_PLINEGEN = "$PLINEGEN";
    /** Header Variable $PSLTSCALE */
    public static final String VAR_PSLTSCALE = "$PSLTSCALE";
    /** Header Variable $TREEDEPTH */
    public static final String VAR_TREEDEPTH = "$TREEDEPTH";
    /** Header Variable $PICKSTYLE */
    public static final String VAR_PICKSTYLE = "$PICKSTYLE";
    /** Header Variable $CMLSTYLE */
    public static final String VAR_CMLSTYLE = "$CMLSTYLE";
    /** Header Variable $CMLJUST */
    public static final String VAR_CMLJUST = "$CMLJUST";
    /** Header Variable $CMLSCALE */
    public static final String VAR_CMLSCALE = "$CMLSCALE";
    /** Header Variable $PROXYGRAPHICS */
    public static final String VAR_PROXYGRAPHICS = "$PROXYGRAPHICS";
    /** Header Variable $MEASUREMENT */
    public static final String VAR_MEASUREMENT = "$MEASUREMENT";

    /* Dimension styles */

    /** Header Variable $DIMADEC */
    public static final String VAR_DIMADEC = VARIABLE_PREFIX + "DIMADEC";
    /** Header Variable $DIMALT */
    public static final String VAR_DIMALT = VARIABLE_PREFIX + "DIMALT";
    /** Header Variable $DIMALTD */
    public static final String VAR_DIMALTD = VARIABLE_PREFIX + "DIMALTD";
    /** Header Variable $DIMALTF */
    public static final String VAR_DIMALTF = VARIABLE_PREFIX + "DIMALTF";
    /** Header Variable $DIMALTRND */
    public static final String VAR_DIMALTRND = VARIABLE_PREFIX + "DIMALTRND";
    /** Header Variable $DIMALTTD */
    public static final String VAR_DIMALTTD = VARIABLE_PREFIX + "DIMALTTD";
    /** Header Variable $DIMALTTZ */
    public static final String VAR_DIMALTTZ = VARIABLE_PREFIX + "DIMALTTZ";
    /** Header Variable $DIMALTU */
    public static final String VAR_DIMALTU = VARIABLE_PREFIX + "DIMALTU";
    /** Header Variable $DIMALTZ */
    public static final String VAR_DIMALTZ = VARIABLE_PREFIX + "DIMALTZ";
    /** Header Variable $DIMAPOST */
    public static final String VAR_DIMAPOST = VARIABLE_PREFIX + "DIMAPOST";
    /** Header Variable $DIMASO */
    public static final String VAR_DIMASO = VARIABLE_PREFIX + "DIMASO";
    /** Header Variable $DIMASZ */
    public static final String VAR_DIMASZ = VARIABLE_PREFIX + "DIMASZ";
    /** Header Variable $DIMFIT */
    public static final String VAR_DIMFIT = VARIABLE_PREFIX + "DIMFIT";
    /** Header Variable $DIMUNIT */
    public static final String VAR_DIMUNIT = VARIABLE_PREFIX + "DIMUNIT";
    /** Header Variable $DIMATFIT */
    public static final String VAR_DIMATFIT = VARIABLE_PREFIX + "DIMATFIT";
    /** Header Variable $DIMAUNIT */
    public static final String VAR_DIMAUNIT = VARIABLE_PREFIX + "DIMAUNIT";
    /** Header Variable $DIMAZIN */
    public static final String VAR_DIMAZIN = VARIABLE_PREFIX + "DIMAZIN";
    /** Header Variable $DIMBLK */
    public static final String VAR_DIMBLK = VARIABLE_PREFIX + "DIMBLK";
    /** Header Variable $DIMBLK1 */
    public static final String VAR_DIMBLK1 = VARIABLE_PREFIX + "DIMBLK1";
    /** Header Variable $DIMBLK2 */
    public static final String VAR_DIMBLK2 = VARIABLE_PREFIX + "DIMBLK2";
    /** Header Variable $DIMCEN */
    public static final String VAR_DIMCEN = VARIABLE_PREFIX + "DIMCEN";
    /** Header Variable $DIMCLRD */
    public static final String VAR_DIMCLRD = VARIABLE_PREFIX + "DIMCLRD";
    /** Header Variable $DIMCLRE */
    public static final String VAR_DIMCLRE = VARIABLE_PREFIX + "DIMCLRE";
    /** Header Variable $DIMCLRT */
    public static final String VAR_DIMCLRT = VARIABLE_PREFIX + "DIMCLRT";
    /** Header Variable $DIMDEC */
    public static final String VAR_DIMDEC = VARIABLE_PREFIX + "DIMDEC";
    /** Header Variable $DIMDLE */
    public static final String VAR_DIMDLE = VARIABLE_PREFIX + "DIMDLE";
    /** Header Variable $DIMDLI */
    public static final String VAR_DIMDLI = VARIABLE_PREFIX + "DIMDLI";
    /** Header Variable $DIMDSEP */
    public static final String VAR_DIMDSEP = VARIABLE_PREFIX + "DIMDSEP";
    /** Header Variable $DIMEXE */
    public static final String VAR_DIMEXE = VARIABLE_PREFIX + "DIMEXE";
    /** Header Variable $DIMEXO */
    public static final String VAR_DIMEXO = VARIABLE_PREFIX + "DIMEXO";
    /** Header Variable $DIMGAP */
    public static final String VAR_DIMGAP = VARIABLE_PREFIX + "DIMGAP";
    /** Header Variable $DIMJUST */
    public static final String VAR_DIMJUST = VARIABLE_PREFIX + "DIMJUST";
    /** Header Variable $DIMLDRBLK */
    public static final String VAR_DIMLDRBLK = VARIABLE_PREFIX + "DIMLDRBLK";
    /** Header Variable $DIMLFAC */
    public static final String VAR_DIMLFAC = VARIABLE_PREFIX + "DIMLFAC";
    /** Header Variable $DIMLIM */
    public static final String VAR_DIMLIM = VARIABLE_PREFIX + "DIMLIM";
    /** Header Variable $DIMLUNIT */
    public static final String VAR_DIMLUNIT = VARIABLE_PREFIX + "DIMLUNIT";
    /** Header Variable $DIMLWD */
    public static final String VAR_DIMLWD = VARIABLE_PREFIX + "DIMLWD";
    /** Header Variable $DIMLWE */
    public static final String VAR_DIMLWE = VARIABLE_PREFIX + "DIMLWE";
    /** Header Variable $DIMPOST */
    public static final String VAR_DIMPOST = VARIABLE_PREFIX + "DIMPOST";
    /** Header Variable $DIMRND */
    public static final String VAR_DIMRND = VARIABLE_PREFIX + "DIMRND";
    /** Header Variable $DIMSAH */
    public static final String VAR_DIMSAH = VARIABLE_PREFIX + "DIMSAH";
    /** Header Variable $DIMSCALE */
    public static final String VAR_DIMSCALE = VARIABLE_PREFIX + "DIMSCALE";
    /** Header Variable $DIMSD1 */
    public static final String VAR_DIMSD1 = VARIABLE_PREFIX + "DIMSD1";
    /** Header Variable $DIMSD2 */
    public static final String VAR_DIMSD2 = VARIABLE_PREFIX + "DIMSD2";
    /** Header Variable $DIMSE1 */
    public static final String VAR_DIMSE1 = VARIABLE_PREFIX + "DIMSE1";
    /** Header Variable $DIMSE2 */
    public static final String VAR_DIMSE2 = VARIABLE_PREFIX + "DIMSE2";
    /** Header Variable $DIMSHO */
    public static final String VAR_DIMSHO = VARIABLE_PREFIX + "DIMSHO";
    /** Header Variable $DIMSOXD */
    public static final String VAR_DIMSOXD = VARIABLE_PREFIX + "DIMSOXD";
    /** Header Variable $DIMSTYLE */
    public static final String VAR_DIMSTYLE = VARIABLE_PREFIX + "DIMSTYLE";
    /** Header Variable $DIMTAD */
    public static final String VAR_DIMTAD = VARIABLE_PREFIX + "DIMTAD";
    /** Header Variable $DIMTDEC */
    public static final String VAR_DIMTDEC = VARIABLE_PREFIX + "DIMTDEC";
    /** Header Variable $DIMTFAC */
    public static final String VAR_DIMTFAC = VARIABLE_PREFIX + "DIMTFAC";
    /** Header Variable $DIMTIH */
    public static final String VAR_DIMTIH = VARIABLE_PREFIX + "DIMTIH";
    /** Header Variable $DIMTIX */
    public static final String VAR_DIMTIX = VARIABLE_PREFIX + "DIMTIX";
    /** Header Variable $DIMTM */
    public static final String VAR_DIMTM = VARIABLE_PREFIX + "DIMTM";
    /** Header Variable $DIMTMOVE */
    public static final String VAR_DIMTMOVE = VARIABLE_PREFIX + "DIMTMOVE";
    /** Header Variable $DIMTOFL */
    public static final String VAR_DIMTOFL = VARIABLE_PREFIX + "DIMTOFL";
    /** Header Variable $DIMTOH */
    public static final String VAR_DIMTOH = VARIABLE_PREFIX + "DIMTOH";
    /** Header Variable $DIMTOL */
    public static final String VAR_DIMTOL = VARIABLE_PREFIX + "DIMTOL";
    /** Header Variable $DIMTOLJ */
    public static final String VAR_DIMTOLJ = VARIABLE_PREFIX + "DIMTOLJ";
    /** Header Variable $DIMTP */
    public static final String VAR_DIMTP = VARIABLE_PREFIX + "DIMTP";
    /** Header Variable $DIMTSZ */
    public static final String VAR_DIMTSZ = VARIABLE_PREFIX + "DIMTSZ";
    /** Header Variable $DIMTVP */
    public static final String VAR_DIMTVP = VARIABLE_PREFIX + "DIMTVP";
    /** Header Variable $DIMTXSTY */
    public static final String VAR_DIMTXSTY = VARIABLE_PREFIX + "DIMTXSTY";
    /** Header Variable $DIMTXT */
    public static final String VAR_DIMTXT = VARIABLE_PREFIX + "DIMTXT";
    /** Header Variable $DIMTZIN */
    public static final String VAR_DIMTZIN = VARIABLE_PREFIX + "DIMTZIN";
    /** Header Variable $DIMUPT */
    public static final String VAR_DIMUPT = VARIABLE_PREFIX + "DIMUPT";
    /** Header Variable $DIMZIN */
    public static final String VAR_DIMZIN = VARIABLE_PREFIX + "DIMZIN";
    /** Header Variable $DIMFRAC */
    public static final String VAR_DIMFRAC = VARIABLE_PREFIX + "DIMFRAC";

    /** Header Variable $CMATERIAL */
    public static final String VAR_CMATERIAL = "$CMATERIAL";
    /** Code for Header Variable $CMATERIAL */
    public static final short CODE_CMATERIAL = 347;
    /** Header Variable $PSVPSCALE */
    public static final String VAR_PSVPSCALE = "$PSVPSCALE";

    /** Header Variable $TITLE */
    public static final String VAR_TITLE = "$TITLE";
    /** Header Variable SUBJECT */
    public static final String VAR_SUBJECT = "SUBJECT";
    /** Header Variable $AUTHOR */
    public static final String VAR_AUTHOR = "$AUTHOR";
    /** Header Variable $KEYWORDS */
    public static final String VAR_KEYWORDS = "$KEYWORDS";
    /** Header Variable $COMMENTS */
    public static final String VAR_COMMENTS = "$COMMENTS";

    /** Header Variable $LASTSAVEDBY */
    public static final String VAR_LASTSAVEDBY = "$LASTSAVEDBY";
    /** Header Variable $FINGERPRINTGUID */
    public static final String VAR_FINGERPRINTGUID = "$FINGERPRINTGUID";
    /** Header Variable $VERSIONGUID */
    public static final String VAR_VERSIONGUID = "$VERSIONGUID";

    /** Header Variable $LONGITUDE */
    public static final String VAR_LONGITUDE = "$LONGITUDE";
    /** Header Variable $LATITUDE */
    public static final String VAR_LATITUDE = "$LATITUDE";
    /** Header Variable $NORTHDIRECTION */
    public static final String VAR_NORTHDIRECTION = "$NORTHDIRECTION";

    /** Header Variable $PEXTMAX */
    public static final String VAR_PEXTMAX = "$PEXTMAX";
    /** Code for Header Variable $PEXTMAX */
    public static final short CODE_PEXTMAX_X = STD_CODE_X_COORD;
    /** Code for Header Variable $PEXTMAX */
    public static final short CODE_PEXTMAX_Y = STD_CODE_Y_COORD;
    /** Code for Header Variable $PEXTMAX */
    public static final short CODE_PEXTMAX_Z = STD_CODE_Z_COORD;
    /** Header Variable $PEXTMIN */
    public static final String VAR_PEXTMIN = "$PEXTMIN";
    /** Code for Header Variable $PEXTMIN */
    public static final short CODE_PEXTMIN_X = STD_CODE_X_COORD;
    /** Code for Header Variable $PEXTMIN */
    public static final short CODE_PEXTMIN_Y = STD_CODE_Y_COORD;

    private interface VarGroupByVersionProvider
    {
        @Nullable
        VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial);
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
    /** Lazily evaluated version, reset when {@code $ACADVER} changes. */
    private AcVersion version;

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

    /**
     * Ignores the version; only the imperial/metric choice selects the group. The one-argument
     * constructor uses the same group for both.
     */
    private static class IndifferentVarGroupByVersionProvider implements VarGroupByVersionProvider
    {
        @NotNull
        private final VarGroup groupImperial;
        @NotNull
        private final VarGroup groupMetric;

        public IndifferentVarGroupByVersionProvider(@NotNull VarGroup groupImperial, @NotNull VarGroup groupMetric)
        {
            this.groupImperial = groupImperial;
            this.groupMetric = groupMetric;
        }

        private IndifferentVarGroupByVersionProvider(@NotNull VarGroup group)
        {
            this(group, group);
        }

        @Nullable
        @Override
        public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial)
        {
            return imperial ? groupImperial : groupMetric;
        }
    }

    /**
     * Builds a new group on every call, so each header gets the Julian date of the moment it asks,
     * not a date fixed at registration.
     */
    private static class IndifferentCurrentDateVarGroupByVersionProvider implements VarGroupByVersionProvider
    {
        @NotNull
        private final String varName;

        public IndifferentCurrentDateVarGroupByVersionProvider(@NotNull String varName)
        {
            this.varName = varName;
        }

        @Nullable
        @Override
        public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial)
        {
            return new VarGroup(varName, new DxfFloatGroup((short) 40, JulianDate.getCurrentJulianDate()));
        }
    }

    private static void registerIndifferentDefault(@NotNull String varName, @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentVarGroupByVersionProvider(new VarGroup(varName, defaultGroup)));
    }

    private static void registerIndifferentDefault(@NotNull String varName, @NotNull DxfGroup imperialDefaultGroup,
                                                   @NotNull DxfGroup metricDefaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentVarGroupByVersionProvider(
                new VarGroup(varName, imperialDefaultGroup), new VarGroup(varName, metricDefaultGroup)));
    }

    private static void registerPeriodDefault(@NotNull String varName,
                                              @NotNull AcVersion sinceVersion, @NotNull AcVersion untilVersion,
                                              @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new FromToVarGroupByVersionProvider(
                sinceVersion, untilVersion, new VarGroup(varName, defaultGroup)));
    }

    private static void registerFromDefault(@NotNull String varName, @NotNull AcVersion applicableFrom, @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new SwitchVarGroupByVersionProvider(
                applicableFrom, null, new VarGroup(varName, defaultGroup)));
    }

    private static void registerFromDefault(@NotNull String varName, @NotNull AcVersion applicableFrom,
                                            @NotNull DxfGroup defaultGroup, @NotNull DxfGroup fallbackGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new SwitchVarGroupByVersionProvider(
                applicableFrom, null, null, new VarGroup(varName, defaultGroup), new VarGroup(
                varName, fallbackGroup)));
    }

    private static void registerUntilDefault(@NotNull String varName, @NotNull AcVersion applicableUntilExclusive, @NotNull DxfGroup defaultGroup)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new SwitchVarGroupByVersionProvider(
                applicableUntilExclusive, new VarGroup(varName, defaultGroup), null));
    }

    private static void registerIndifferentDateNow(@NotNull String varName)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentCurrentDateVarGroupByVersionProvider(varName));
    }

    private static void registerFromDateNow(@NotNull String varName, @NotNull AcVersion applicableFrom)
    {
        DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.put(varName, new IndifferentCurrentDateVarGroupByVersionProvider(varName));
    }

    @NotNull
    static AcHeader createDefaultHeaderSection(@NotNull Drawing drawing, @NotNull AcVersion acadVersion, @NotNull AcSettings settings)
    {
        final AcHeader header = new AcHeader(drawing);
        final boolean imperial = settings.getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;
        // $ACADVER is set and the version field assigned before the defaults, because the
        // providers and isDefinedInVersion depend on the target version.
        header.setVariableValue("$ACADVER", new DxfStringGroup((short) 1, acadVersion.toString()));
        header.version = acadVersion;
        for (Map.Entry<String, VarGroupByVersionProvider> e : DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.entrySet())
        {
            // A null group means the variable has no default for this version, so it is left out
            // of the header.
            final VarGroup varGroup = e.getValue().getVarGroup(acadVersion, imperial);
            if (varGroup != null)
            {
                header.setVariable(varGroup);
            }
        }
        // The code page from the settings replaces any registered default, but only for versions
        // that define $DWGCODEPAGE.
        if (isDefinedInVersion("$DWGCODEPAGE", acadVersion))
        {
            header.setGroup("$DWGCODEPAGE", new DxfStringGroup((short) 3, settings.getDefaultCodePage().getDxfName()));
        }
        // New headers start their handle seed at 0x100 (256).
        header.setHandleSeed(0x100);
        return header;
    }

    /*package*/ AcHeader(@NotNull Drawing drawing)
    {
        super(drawing, "HEADER");
        this.variableMap = new LinkedHashMap<>();
    }

    /**
     * Returns the map's live values view, not a copy. Later changes to the header show through it.
     */
    public Collection<VarGroup> getVariables()
    {
        return variableMap.values();
    }

    @Override
    public void read(@NotNull DxfGroupAccess dga) throws AcException
    {
        String currentVar = "";
        Point3D point = null;
        boolean hasY = false;
        boolean hasZ = false;
        final AcReporter logger = getDrawing();
        do
        {
            final DxfGroup group = dga.readGroup();
            switch (group.getCode())
            {
                case 0:
                    if ("ENDSEC".equals(group.getContentAsString()))
                    {
                        // Same flush as for a new code 9. The last variable before ENDSEC would
                        // otherwise lose its point.
                        if (point != null)
                        {
                            if (hasZ)
                            {
                                this.addVariable(currentVar, new DxfPoint3DGroup((short) 10, point));
                            } else if (hasY)
                            {
                                this.addVariable(currentVar, new DxfPoint2DGroup((short) 10, point.x, point.y));
                            } else
                            {
                                this.addVariable(currentVar, new DxfFloatGroup((short) 10, point.x));
                            }
                        }
                        return;
                    }
                    else
                    {
                        int offset = 0;
                        // With the "GerberRepair" property set, a repeated SECTION/HEADER start
                        // inside the header is skipped instead of failing. This costs one extra
                        // group read.
                        if ((getDrawing().getAdditionalProperties().get("GerberRepair") != null) && "SECTION".equals(group.getContentAsString()))
                        {
                            dga.read();
                            if ((dga.getCode() == 2) && "HEADER".equals(dga.valToKeyword()))
                            {
                                break; // ignore that section start, we are in a header
                            }
                            // One group is two lines (code and value). After the extra read, the
                            // reader is one group past the line at fault.
                            offset = 2; // so the line number points to the line with the mismatch
                        }
                        throw new AcException("err!InHeader", group.getContentAsString(), dga.getLineNr() - offset);
                    }

                case 1:
                    this.addVariable(currentVar, group);
                    if (currentVar.equals("$ACADVER"))
                    {
                        logger.showStatus("   $ACADVER="+group.getContentAsString());
                        // Clears the stored version so getVersion(logger) cannot return one from
                        // before this $ACADVER group. The reader is switched at once, so all
                        // following groups are decoded for that version.
                        this.version = null;
                        dga.setVersion(this.getVersion(logger));
                    }
                    break;

                case 3:
                    this.addVariable(currentVar, group);
                    if (currentVar.equals("$DWGCODEPAGE"))
                    {
                        logger.showStatus("   $DWGCODEPAGE=" + group.getContentAsString());
                        // reset caches
                        this.codePage = null;
                        final AcCodePage codePage = getCodePage();
                        // test for unsupported encoding
                        if (codePage != AcCodePage.CODEPAGE_UNSET
                                && "?<UNSUPPORTED ENCODING>?".equals(codePage.getMapper().bytesToUnicode(new byte[]{69, 78, 68, 83, 69, 70}, 0, 6)))
                        {
                            this.codePage = AcCodePage.CODEPAGE_UNSET;
                        }
                        // mark unsupported
                        if (codePage == AcCodePage.CODEPAGE_UNSET)
                        {
                            logger.showWarningRes("err!UnsupportedCodepage",
                                    group.getContentAsString(), String.valueOf(dga.getLineNr()));
                        }
                    }
                    break;

                // A new name flushes the point gathered from codes 10/20/30 for the previous
                // variable. Only x gives a float group, x and y give a 2D point, and any z gives a
                // 3D point even without y. The flags are then reset so the next variable starts
                // clean.
                case 9:
                    if (point != null)
                    {
                        if (hasZ)
                        {
                            this.addVariable(currentVar, new DxfPoint3DGroup((short) 10, point));
                        } else if (hasY)
                        {
                            this.addVariable(currentVar, new DxfPoint2DGroup((short) 10, point.x, point.y));
                        } else
                        {
                            this.addVariable(currentVar, new DxfFloatGroup((short) 10, point.x));
                        }
                        point = null;
                        hasY = false;
                        hasZ = false;
                    }
                    currentVar = group.getContentAsString();
                    break;

                case 10:
                    if (point == null)
                    {
                        point = new Point3D();
                    }
                    point.x = dga.valToDouble();
                    break;

                case 20:
                    if (point == null)
                    {
                        point = new Point3D();
                    }
                    hasY = true;
                    point.y = dga.valToDouble();
                    break;

                case 30:
                    if (point == null)
                    {
                        point = new Point3D();
                    }
                    hasZ = true;
                    point.z = dga.valToDouble();
                    break;

                // Codes 40 and 70 share the default path: every code not handled above is stored
                // unchanged under the current variable name.
                case 40:
                case 70:
                default:
                    this.addVariable(currentVar, group);
                    break;
            }
        } while (true); // continue until ENDSEC
    }

    @SuppressWarnings("return.type.incompatible")
    @Nullable
    private DxfGroup getDefaultGroupFor(@NotNull String varName)
    {
        final String v = canonize(varName);
        final VarGroupByVersionProvider rule = DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.get(v);
        if (rule != null)
        {
            final VarGroup varGroup = rule.getVarGroup(this.getVersion(), this.isUsingImperialMetrics());
            if (varGroup != null)
            {
                return varGroup.getGroup();
            }
        }
        return null;
    }

    @Nullable
    private IPoint2D getDefaultPoint2DFor(@NotNull String varName)
    {
        final DxfGroup g = getDefaultGroupFor(varName);
        if (g instanceof DxfPoint2DGroup)
        {
            return ((DxfPoint2DGroup) g).getValue();
        }
        return null;
    }

    @Nullable
    private IPoint3D getDefaultPoint3DFor(@NotNull String varName)
    {
        final DxfGroup g = getDefaultGroupFor(varName);
        if (g instanceof DxfPoint3DGroup)
        {
            return ((DxfPoint3DGroup) g).getValue();
        }
        return null;
    }

    @NotNull
    public AcCodePage getCodePage()
    {
        if (codePage == null)
        {
            // From UTF_8_VERSION on, the text encoding is always UTF-8, whatever $DWGCODEPAGE
            // says.
            if (getVersion().isSameOrNewer(AcVersion.UTF_8_VERSION))
            {
                // newer versions always use UTF-8
                codePage = AcCodePage.CODEPAGE_UTF_8;
            }
            else
            {
                codePage = getCodePage(getStringVar("$DWGCODEPAGE"));
            }
        }
        return codePage;
    }

    /**
     * The variable is always written. The cache is only updated for versions before UTF_8_VERSION,
     * because newer ones stay UTF-8.
     */
    public void setDrawingCodePage(@NotNull AcCodePage codePage)
    {
        setVariable("$DWGCODEPAGE", new DxfStringGroup((short) 3, codePage.getDxfName()));
        if (!getVersion().isSameOrNewer(AcVersion.UTF_8_VERSION))
            this.codePage = codePage;
    }

    /**
     * Reads $DWGCODEPAGE directly, bypassing the cache and the UTF-8 rule. For newer versions this
     * can differ from getCodePage().
     */
    @NotNull
    public AcCodePage getDrawingCodePage()
    {
        return getCodePage(getStringVar("$DWGCODEPAGE"));
    }

    /**
     * Convert a codepage name to the associated code page.
     *
     * @param var the name of the CODEPAGE-var
     * @param defaultCodePage fallback code page
     * @return the associated code page
     */
    @NotNull
    public static AcCodePage getCodePage(@NotNull String var, @NotNull AcCodePage defaultCodePage)
    {
        return AcCodePage.getCodePage(var, defaultCodePage);
    }

    /**
     * Convert a codepage name to the associated code page.
     *
     * @param var the name of the CODEPAGE-var
     * @return the associated code page
     */
    @NotNull
    public static AcCodePage getCodePage(String var)
    {
        return AcCodePage.getCodePage(var, AcCodePage.CODEPAGE_UNSET);
    }

    @Nullable
    public IPoint2D getMinimalModelLimit()
    {
        return getPoint2DVar("$LIMMIN");
    }

    public void setMinimalModelLimit(@NotNull IPoint2D minimalModelLimit)
    {
        setVariable("$LIMMIN", new DxfPoint2DGroup((short) 10, minimalModelLimit));
    }

    @Nullable
    public IPoint2D getMaximalModelLimit()
    {
        return getPoint2DVar("$LIMMAX");
    }

    public void setMaximalModelLimit(@NotNull IPoint2D maximalModelLimit)
    {
        setVariable("$LIMMAX", new DxfPoint2DGroup((short) 10, maximalModelLimit));
    }

    @Nullable
    public IPoint2D getMinimalPaperLimit()
    {
        return getPoint2DVar("$PLIMMIN");
    }

    public void setMinimalPaperLimit(@NotNull IPoint2D minimalPaperLimit)
    {
        setVariable("$PLIMMIN", new DxfPoint2DGroup((short) 10, minimalPaperLimit));
    }

    @Nullable
    public IPoint2D getMaximalPaperLimit()
    {
        return getPoint2DVar("$PLIMMAX");
    }

    public void setMaximalPaperLimit(@NotNull IPoint2D maximalPaperLimit)
    {
        setVariable("$PLIMMAX", new DxfPoint2DGroup((short) 10, maximalPaperLimit));
    }

    public boolean isOrthogonalMode()
    {
        return getBooleanVar("$ORTHOMODE", false);
    }

    public void setOrthogonalMode(boolean orthogonalMode)
    {
        setBooleanVariable("$ORTHOMODE", orthogonalMode);
    }

    public boolean isAutomaticRegeneration()
    {
        return getBooleanVar("$REGENMODE", true);
    }

    public void setAutomaticRegeneration(boolean automaticRegeneration)
    {
        setBooleanVariable("$REGENMODE", automaticRegeneration);
    }

    public boolean isFilling()
    {
        return getBooleanVar("$FILLMODE", true);
    }

    public void setFilling(boolean use)
    {
        setBooleanVariable("$FILLMODE", use);
    }

    public boolean isQuickTextMode()
    {
        return getBooleanVar("$QTEXTMODE", false);
    }

    public void setQuickTextMode(boolean quickTextMode)
    {
        setBooleanVariable("$QTEXTMODE", quickTextMode);
    }

    public boolean isTextMirroringEnabled()
    {
        return getBooleanVar("$MIRRTEXT", true);
    }

    public void setTextMirroringEnabled(boolean enabled)
    {
        setBooleanVariable("$MIRRTEXT", enabled);
    }

    public double getLineTypeScale()
    {
        return getFloatVarCanonized("$LTSCALE", 1);
    }

    public void setLineTypeScale(double scale)
    {
        setVariable("$LTSCALE", new DxfFloatGroup((short) 40, scale));
    }

    public boolean isUsingPaperLineTypeScale()
    {
        // When the variable is absent, the default follows the unit system: true for imperial,
        // false for metric.
        return getBooleanVar("$PSLTSCALE", isUsingImperialMetrics());
    }

    public void setUsingPaperLineTypeScale(boolean use)
    {
        setBooleanVariable("$PSLTSCALE", use);
    }

    @NotNull
    public DragMode getDragMode()
    {
        return getEnumVar("$DRAGMODE", DragMode.values(), 2);
    }

    public void setDragMode(@NotNull DragMode dragMode)
    {
        // The ordinal is stored, so reordering the DragMode constants changes the values written
        // and read back.
        setVariable("$DRAGMODE", new DxfInt16Group((short) 70, (short) dragMode.ordinal()));
    }

    @NotNull
    public EnumBitMask<ObjectSnapFlags> getObjectSnapMode()
    {
        final short value = getShortVarCanonized("$OSMODE", 0);
        // Zero is mapped to the shared NONE mask without decoding.
        return (value == 0) ? ObjectSnapFlags.NONE : ObjectSnapFlags.fromInternal(value);
    }

    public void setObjectSnapMode(@NotNull EnumBitMask<ObjectSnapFlags> snapFlags)
    {
        // Only the low 16 bits of the mask survive the cast to short. For example, a bit value of
        // 0x10000 is written as 0.
        setVariable("$OSMODE", new DxfInt16Group((short) 70, (short) snapFlags.getBitMask().low32()));
    }

    @NotNull
    public AttributeVisibility getAttributeVisibility()
    {
        return getEnumVar("$ATTMODE", AttributeVisibility.values(), 1);
    }

    public void setAttributeVisibility(@NotNull AttributeVisibility visibility)
    {
        // Stored as the ordinal, the same as $DRAGMODE.
        setVariable("$ATTMODE", new DxfInt16Group((short) 70, (short) visibility.ordinal()));
    }

    public double getCurrentTextSize()
    {
        // Default when absent: 0.2 for imperial, 2.5 for metric.
        return getFloatVarCanonized("$TEXTSIZE", isUsingImperialMetrics() ? 0.2 : 2.5);
    }

    public void setCurrentTextSize(double textSize)
    {
        setVariable("$TEXTSIZE", new DxfFloatGroup((short) 40, textSize));
    }

    public double getCurrentTraceWidth()
    {
        // Default when absent: 0.05 for imperial, 1.0 for metric.
        return getFloatVarCanonized("$TRACEWID", isUsingImperialMetrics() ? 0.05 : 1.0);
    }

    public void setCurrentTraceWidth(double traceWidth)
    {
        setVariable("$TRACEWID", new DxfFloatGroup((short) 40, traceWidth));
    }

    /**
     * Falls back to the drawing's default text style when $TEXTSTYLE is missing or names no style
     * of this drawing.
     */
    @NotNull
    public AcTextStyle getCurrentTextStyle()
    {
        @SuppressWarnings("dereference.of.nullable")
        final String textStyleName = getStringVarCanonized("$TEXTSTYLE");
        if (textStyleName != null)
        {
            final AcTextStyle style = getDrawing().getTextStyle(textStyleName);
            if (style != null)
            {
                return style;
            }
        }
        return getDrawing().getDefaultTextStyle();
    }

    public void setCurrentTextStyle(@NotNull AcTextStyle textStyle)
    {
        // The style must belong to this drawing, so the stored name can later be resolved against
        // it.
        checkSameDrawing(textStyle);
        setVariable("$TEXTSTYLE", new DxfStringGroup((short) 7, textStyle.getName()));
    }

    /**
     * Falls back to the drawing's default layer when $CLAYER is missing or names no layer of this
     * drawing.
     */
    @NotNull
    public AcLayer getCurrentLayer()
    {
        @SuppressWarnings("dereference.of.nullable")
        final String layerName = getStringVarCanonized("$CLAYER");
        if (layerName != null)
        {
            final AcLayer layer = getDrawing().getLayer(layerName);
            if (layer != null)
            {
                return layer;
            }
        }
        return getDrawing().getDefaultLayer();
    }

    public void setCurrentLayer(@NotNull AcLayer layer)
    {
        checkSameDrawing(layer);
        setVariable("$CLAYER", new DxfStringGroup((short) 8, layer.getName()));
    }

    /**
     * Falls back to the drawing's default line type when $CELTYPE is missing or unknown.
     */
    @NotNull
    public AcLineType getCurrentLineType()
    {
        @SuppressWarnings("dereference.of.nullable")
        final String lineTypeName = getStringVarCanonized("$CELTYPE");
        if (lineTypeName != null)
        {
            final AcLineType lineType = getDrawing().getLineType(lineTypeName);
            if (lineType != null)
            {
                return lineType;
            }
        }
        return getDrawing().getDefaultLineType();
    }

    public void setCurrentLineType(@NotNull AcLineType lineType)
    {
        checkSameDrawing(lineType);
        setVariable("$CELTYPE", new DxfStringGroup((short) 6, lineType.getName()));
    }

    public short getCurrentColorIndex()
    {
        return getShortVarCanonized("$CECOLOR", 256);
    }

    public void setCurrentColorIndex(short colorIndex)
    {
        setVariable("$CECOLOR", new DxfInt16Group((short) 62, colorIndex));
    }

    public double getCurrentEntityLineTypeScale()
    {
        return getFloatVarCanonized("$CELTSCALE", 1);
    }

    public void setCurrentEntityLineTypeScale(double entityLineTypeScale)
    {
        setVariable("$CELTSCALE", new DxfFloatGroup((short) 40, entityLineTypeScale));
    }

    @NotNull
    public DeleteTemporaryObjectsBehavior getDeleteTemporaryObjectsBehavior()
    {
        // Values that fromInternal does not recognise give Retain.
        return DeleteTemporaryObjectsBehavior.fromInternal(getShortVarCanonized("$DELOBJ", 0),
                DeleteTemporaryObjectsBehavior.Retain);
    }

    public void setDeleteTemporaryObjectsBehavior(@NotNull DeleteTemporaryObjectsBehavior behavior)
    {
        setVariable("$DELOBJ", new DxfInt16Group((short) 70, behavior.getInternalValue()));
    }

    public boolean isDisplayingSilhouettes()
    {
        return getBooleanVar("$DISPSILH", false);
    }

    public void setDisplayingSilhouetteCurves(boolean displayingSilhouetteCurves)
    {
        setBooleanVariable("$DISPSILH", displayingSilhouetteCurves);
    }

	@NotNull
	public LinearUnitsDisplay getLinearUnitsDisplay() {
		// Unknown stored codes map to the default (Decimal) instead of throwing.
		return LinearUnitsDisplay.fromInternal(
            getShortVarCanonized("$LUNITS", DEFAULT_LINEAR_UNITS_DISPLAY.getInternalValue()),
            DEFAULT_LINEAR_UNITS_DISPLAY
        );
	}

	public void setLinearUnitsDisplay(@NotNull LinearUnitsDisplay display) {
		setVariable("$LUNITS", new DxfInt16Group((short) 70, display.getInternalValue()));
	}

	public short getLinearUnitsPrecision() {
		// The default depends on the measurement system: 2 for imperial, 4 otherwise.
		return getShortVarCanonized("$LUPREC", isUsingImperialMetrics() ? (short)2 : (short)4);
	}

	public void setLinearUnitsPrecision(short precision) {
		// The accepted range is 0 to 8 inclusive. Anything outside it throws before the header is
		// touched.
		if (precision < 0 || precision > 8)
			throw new IllegalArgumentException("precision has to be between 0 and 8");

		setVariable("$LUPREC", new DxfInt16Group((short) 70, precision));
	}

	public double getSketchingIncrement() {
		// The default is 0.1 for imperial drawings and 1 otherwise.
		return getFloatVarCanonized("$SKETCHINC", isUsingImperialMetrics() ? 0.1 : 1);
	}

	public void setSketchingIncrement(double value) {
		setVariable("$SKETCHINC", new DxfFloatGroup((short) 40, value));
	}

	public double getFilletRadius() {
		return getFloatVarCanonized("$FILLETRAD", 0);
	}

	public void setFilletRadius(double value) {
		setVariable("$FILLETRAD", new DxfFloatGroup((short) 40, value));
	}

	@NotNull
	public AngularUnits getAngularUnits() {
		short shortVarCanonized = getShortVarCanonized("$AUNITS", (short)0);
		AngularUnits[] allUnits = AngularUnits.values();
		// Values outside the enum range fall back to DecimalDegrees instead of failing.
		if (shortVarCanonized >= 0 && shortVarCanonized < allUnits.length) {
			return allUnits[shortVarCanonized];
		} else {
			return AngularUnits.DecimalDegrees;
		}
	}

	public void setAngularUnits(@NotNull AngularUnits units) {
		// The enum ordinal is the stored value, so reordering AngularUnits changes what is written
		// and how existing files are read.
		setVariable("$AUNITS", new DxfInt16Group((short) 70, (short)units.ordinal()));
	}

	public short getAngularUnitsPrecision() {
		return getShortVarCanonized("$AUPREC", (short)0);
	}

	public void setAngularUnitsPrecision(short precision) {
		if (precision < 0 || precision > 8)
			throw new IllegalArgumentException("precision has to be between 0 and 8");

		setVariable("$AUPREC", new DxfInt16Group((short) 70, precision));
	}

	@NotNull
	public String getMenuFile() {
		String stringVarCanonized = getStringVarCanonized("$MENU");
		// When $MENU is absent, "." is returned so the result is never null.
		return stringVarCanonized != null ? stringVarCanonized : ".";
	}

	public void setMenuFile(@NotNull String menuFile) {
		setVariable("$MENU", new DxfStringGroup((short) 1, menuFile));
	}

	public double getCurrentModelElevation() {
		return getFloatVarCanonized("$ELEVATION", 0);
	}

	public void setCurrentModelElevation(double value) {
		setVariable("$ELEVATION", new DxfFloatGroup((short) 40, value));
	}

	public double getCurrentPaperElevation() {
		return getFloatVarCanonized("$PELEVATION", 0);
	}

	public void setCurrentPaperElevation(double value) {
		setVariable("$PELEVATION", new DxfFloatGroup((short) 40, value));
	}

	public double getCurrentThickness() {
		return getFloatVarCanonized("$THICKNESS", 0);
	}

	public void setCurrentThickness(double value) {
		setVariable("$THICKNESS", new DxfFloatGroup((short) 40, value));
	}

	public boolean isLimitsCheckEnabled() {
		return getBooleanVar("$LIMCHECK", false);
	}

	public void setLimitsCheckEnabled(boolean enabled) {
		setBooleanVariable("$LIMCHECK", enabled);
	}

	public boolean isShowingBlips() {
		return getBooleanVar("$BLIPMODE", true);
	}

	public void setShowingBlips(boolean showing) {
		setBooleanVariable("$BLIPMODE", showing);
	}

	public double getFirstChamferDistance() {
		return getFloatVarCanonized("$CHAMFERA", 0);
	}

	public void setFirstChamferDistance(double value) {
		setVariable("$CHAMFERA", new DxfFloatGroup((short) 40, value));
	}

	public double getSecondChamferDistance() {
		return getFloatVarCanonized("$CHAMFERB", 0);
	}

	public void setSecondChamferDistance(double value) {
		setVariable("$CHAMFERB", new DxfFloatGroup((short) 40, value));
	}

	public double getChamferLength() {
		return getFloatVarCanonized("$CHAMFERC", 0);
	}

	public void setChamferLength(double value) {
		setVariable("$CHAMFERC", new DxfFloatGroup((short) 40, value));
	}

	@NotNull
	public Angle getChamferAngle() {
		// $CHAMFERD is kept in radians, while $ANGBASE below is kept in degrees, so the two cannot
		// share conversion code.
		return Angle.radians(getFloatVarCanonized("$CHAMFERD", 0));
	}

	public void setChamferAngle(@NotNull Angle angle) {
		setVariable("$CHAMFERD", new DxfFloatGroup((short) 40, angle.radians()));
	}

	public boolean isSketchingPolylines() {
		return getBooleanVar("$SKPOLY", false);
	}

	public void setSketchingPolylines(boolean enabled) {
		setBooleanVariable("$SKPOLY", enabled);
	}

	@Override
	@Nullable
	public Date getCreationDate() {
		// A stored 0 means "unset" and maps to null, so no date can be stored as Julian day 0.
		double floatVarCanonized = getFloatVarCanonized("$TDCREATE", 0);
		return floatVarCanonized == 0 ? null : JulianDate.toGregorianDate(floatVarCanonized);
	}

	/**
	 * Unlike getCreationDate(), this getter has a side effect: when $TDCREATE is 0 it writes the
	 * current time into the header. Two calls therefore return the same instant, not two different
	 * "now" values.
	 */
	@NotNull
	public Date getCreationDateOrNow() {
		double floatVarCanonized = getFloatVarCanonized("$TDCREATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setCreationDate(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setCreationDate(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDCREATE", new DxfFloatGroup((short) 40, julianDate));
	}

	/**
	 * Same write-on-read rule as getCreationDateOrNow(), but for $TDUCREATE. There is no
	 * side-effect-free variant for this variable.
	 */
	@NotNull
	public Date getCreationDateUT() {
		double floatVarCanonized = getFloatVarCanonized("$TDUCREATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setCreationDateUT(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setCreationDateUT(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDUCREATE", new DxfFloatGroup((short) 40, julianDate));
	}

	@Override
	@Nullable
	public Date getLastModificationDate() {
		double floatVarCanonized = getFloatVarCanonized("$TDUPDATE", 0);
		return floatVarCanonized == 0 ? null : JulianDate.toGregorianDate(floatVarCanonized);
	}

	/**
	 * Writes the current time into $TDUPDATE when it is 0. getLastModificationDate() reads the
	 * same variable but returns null instead of writing.
	 */
	@NotNull
	public Date getLatestChangeDate() {
		double floatVarCanonized = getFloatVarCanonized("$TDUPDATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setLatestChangeDate(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setLatestChangeDate(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDUPDATE", new DxfFloatGroup((short) 40, julianDate));
	}

	/**
	 * Touches only $TDUPDATE; $TDUUPDATE needs updateLatestChangeDateUT().
	 */
	public void updateLatestChangeDate() {
		setLatestChangeDate(new Date());
	}

	/**
	 * Same write-on-read rule as getLatestChangeDate(), but for $TDUUPDATE only.
	 */
	@NotNull
	public Date getLatestChangeDateUT() {
		double floatVarCanonized = getFloatVarCanonized("$TDUUPDATE", 0);
		if (floatVarCanonized == 0) {
			Date now = new Date();
			setLatestChangeDateUT(now);
			return now;
		} else {
			return JulianDate.toGregorianDate(floatVarCanonized);
		}
	}

	public void setLatestChangeDateUT(@NotNull Date date) {
		double julianDate = JulianDate.toJulianDate(date);
		setVariable("$TDUUPDATE", new DxfFloatGroup((short) 40, julianDate));
	}

	public void updateLatestChangeDateUT() {
		setLatestChangeDateUT(new Date());
	}

	@Override
	public long getTotalEditingTimeMS() {
		// $TDINDWG is in days; 1 day is 86,400,000 ms, so 1.5 days gives 129,600,000 ms. The
		// factor is a double literal, so the product is computed in floating point and rounded
		// only once.
		return Math.round(getDrawingWorkDurationDays() * 24*60*60*1000.0);
	}

	public double getDrawingWorkDurationDays() {
		return getFloatVarCanonized("$TDINDWG", 0);
	}

	public void setDrawingWorkDurationDays(double value) {
		setVariable("$TDINDWG", new DxfFloatGroup((short) 40, value));
	}

	public double getUserTimerDurationDays() {
		return getFloatVarCanonized("$TDUSRTIMER", 0);
	}

	public void setUserTimerDurationDays(double value) {
		setVariable("$TDUSRTIMER", new DxfFloatGroup((short) 40, value));
	}

	public boolean isUserTimerActive() {
		return getBooleanVar("$USRTIMER", true);
	}

	public void setUserTimerActive(boolean active) {
		setBooleanVariable("$USRTIMER", active);
	}

	@NotNull
	public Angle getAngleDisplayBase() {
		// $ANGBASE is stored in degrees with group code 50, unlike the radians used for $CHAMFERD.
		return Angle.degrees(getFloatVarCanonized("$ANGBASE", 0));
	}

	public void setAngleDisplayBase(@NotNull Angle angle) {
		setVariable("$ANGBASE", new DxfFloatGroup((short) 50, angle.degrees()));
	}

	public boolean isInverseAngleDisplay() {
		return getBooleanVar("$ANGDIR", false);
	}

	public void setInverseAngleDisplay(boolean inverse) {
		setBooleanVariable("$ANGDIR", inverse);
	}

	@NotNull
	public PointDisplay getPointDisplayMode() {
		return PointDisplay.fromInternal(getIntVar("$PDMODE", 0));
	}

	public void setPointDisplayMode(@NotNull PointDisplay display) {
		setVariable("$PDMODE", new DxfInt16Group((short) 70, display.getValue()));
	}

	public double getPointDisplaySize() {
		return getFloatVarCanonized("$PDSIZE", 0.0);
	}

	public void setPointDisplaySize(double value) {
		setVariable("$PDSIZE", new DxfFloatGroup((short) 40, value));
	}

	@Nullable
	public Shape getPointDisplayShape() {
		// The result may be null, depending on the point display mode and size.
		return getPointDisplayMode().getPointShape(getPointDisplaySize());
	}

	public double getCurrentPolylineWidth() {
		return getFloatVarCanonized("$PLINEWID", 0.0);
	}

	public void setCurrentPolylineWidth(double value) {
		setVariable("$PLINEWID", new DxfFloatGroup((short) 40, value));
	}

	@NotNull
	public CoordinateDisplay getCoordinateDisplay() {
		return getEnumVar("$COORDS", CoordinateDisplay.values(), 1);
	}

	public void setCoordinateDisplay(@NotNull CoordinateDisplay display) {
		// The stored code depends on the drawing's version, so the same enum constant can be
		// written as different numbers.
		setVariable("$COORDS", new DxfInt16Group((short) 70, display.getValueFor(getVersion())));
	}

	public boolean isShowingFrames() {
		return getBooleanVar("$SPLFRAME", false);
	}

	public void setShowingFrames(boolean showing) {
		setBooleanVariable("$SPLFRAME", showing);
	}

	@NotNull
	public SmoothingType getCurrentSplineSmoothingType() {
		// A missing variable defaults to BSpline3.
		return SmoothingType.fromInternal(getShortVarCanonized("$SPLINETYPE", SmoothingType.BSpline3.getInternalValue()));
	}

	public void setCurrentSplineSmoothingType(@NotNull SmoothingType type) {
		// Only BSpline2 and BSpline3 are always stored. Undefined is stored only while the drawing
		// is inactive, and Bezier is always rejected. The surface setter below does accept Bezier,
		// so the two setters differ.
		switch (type) {
			case BSpline2:
			case BSpline3:
				break;
			case Undefined:
			case Bezier:
				// undefined is only accepted while the drawing is not active
				if (type == SmoothingType.Undefined && !getDrawing().isActive())
					break;
				throw new IllegalArgumentException("Not allowed as type: " + type);
			default:
				// Any other constant returns without storing anything and without an exception,
				// leaving $SPLINETYPE unchanged.
				return;
		}
		setVariable("$SPLINETYPE", new DxfInt16Group((short) 70, type.getInternalValue()));
	}

	public short getCurrentSplineSegments() {
		return getShortVarCanonized("$SPLINESEGS", (short) 8);
	}

	public void setCurrentSplineSegments(short segments) {
		setVariable("$SPLINESEGS", new DxfInt16Group((short) 70, segments));
	}

	public boolean isDisplayingAttributeDialog() {
		return getBooleanVar("$ATTDIA", false);
	}

	public void setDisplayingAttributeDialog(boolean displaying) {
		setBooleanVariable("$ATTDIA", displaying);
	}

	public boolean isRequestingAttributes() {
		return getBooleanVar("$ATTREQ", true);
	}

	public void setRequestingAttributes(boolean requesting) {
		setBooleanVariable("$ATTREQ", requesting);
	}

	/**
	 * From R13 on this always returns true, whatever $HANDLING holds.
	 */
	public boolean isOutputtingHandlesToDxf() {
		return getVersion().isR13orNewer() || getBooleanVar("$HANDLING", false);
	}

	public void setOutputtingHandlesToDxf(boolean output) {
		// For R13 or newer the call is a no-op, because the getter ignores $HANDLING there anyway.
		if (!getVersion().isR13orNewer()) {
			setBooleanVariable("$HANDLING", output);
		}
	}

	public short getCurrentSurfaceTabulationCount1() {
		return getShortVarCanonized("$SURFTAB1", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceTabulationCount1(short count) {
		setVariable("$SURFTAB1", new DxfInt16Group((short) 70, count));
	}

	public short getCurrentSurfaceTabulationCount2() {
		return getShortVarCanonized("$SURFTAB2", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceTabulationCount2(short count) {
		setVariable("$SURFTAB2", new DxfInt16Group((short) 70, count));
	}

	@NotNull
	public SmoothingType getCurrentSurfaceSmoothingType() {
		return SmoothingType.fromInternal(getShortVarCanonized("$SURFTYPE", SmoothingType.BSpline3.getInternalValue()));
	}

	public void setCurrentSurfaceSmoothingType(@NotNull SmoothingType type) {
		// Undefined is rejected while the drawing is active; otherwise it falls through and is
		// stored like the other types. Constants not listed here are silently ignored.
		switch (type) {
			case Undefined:
				if (getDrawing().isActive())
					throw new IllegalArgumentException("Not allowed as type: " + type);
				// fall through
			case Bezier:
			case BSpline2:
			case BSpline3:
				setVariable("$SURFTYPE", new DxfInt16Group((short) 70, type.getInternalValue()));
				break;
			default:
		}
	}

	public short getCurrentSurfaceSegmentsU() {
		return getShortVarCanonized("$SURFU", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceSegmentsU(short segments) {
		setVariable("$SURFU", new DxfInt16Group((short) 70, segments));
	}

	public short getCurrentSurfaceSegmentsV() {
		return getShortVarCanonized("$SURFV", DEFAULT_SURFTAB.getValue());
	}

	public void setCurrentSurfaceSegmentsV(short segments) {
		setVariable("$SURFV", new DxfInt16Group((short) 70, segments));
	}

	@Nullable
	public AcUCS getCurrentModelUserCoordinateSystem() {
		String stringVarCanonized = getStringVarCanonized("$UCSNAME");
		// Both a missing and an empty name mean "no UCS". The setter writes "" for null, so the
		// null value survives a round trip.
		if (stringVarCanonized != null && !stringVarCanonized.isEmpty()) {
			return getDrawing().getUserCoordinateSystem(stringVarCanonized);
		}
		return null;
	}

	public void setCurrentModelUserCoordinateSystem(@Nullable AcUCS ucs) {
		String name;
		if (ucs == null) {
			name = "";
		} else {
			// On read the name is looked up in this drawing, so a UCS from another drawing is
			// checked here rather than stored by name.
			checkSameDrawing(ucs);
			name = ucs.getName();
		}
		setVariable("$UCSNAME", new DxfStringGroup((short) 2, name));
	}

	@NotNull
	public IPoint3D getCurrentModelUserCoordinateOrigin() {
		return getPoint3DVar("$UCSORG", IPoint3D.ZERO);
	}

	public void setCurrentModelUserCoordinateOrigin(@NotNull IPoint3D origin) {
        setVariable("$UCSORG", new DxfPoint3DGroup((short)10, origin));
	}

	@NotNull
	public IVector3D getCurrentModelUserCoordinateXAxis() {
		return getVector3DVar("$UCSXDIR", IVector3D.X_AXIS);
	}

	public void setCurrentModelUserCoordinateXAxis(@NotNull IVector3D axis) {
        setVariable("$UCSXDIR", new DxfPoint3DGroup((short)10, axis));
	}

	@NotNull
	public IVector3D getCurrentModelUserCoordinateYAxis() {
		return getVector3DVar("$UCSYDIR", IVector3D.Y_AXIS);
	}

	public void setCurrentModelUserCoordinateYAxis(@NotNull IVector3D axis) {
        setVariable("$UCSYDIR", new DxfPoint3DGroup((short)10, axis));
	}

	@Nullable
	public AcUCS getCurrentPaperUserCoordinateSystem() {
		String stringVarCanonized = getStringVarCanonized("$PUCSNAME");
		if (stringVarCanonized != null && !stringVarCanonized.isEmpty()) {
			return getDrawing().getUserCoordinateSystem(stringVarCanonized);
		}
		return null;
	}

	public void setCurrentPaperUserCoordinateSystem(@Nullable AcUCS ucs) {
		String name;
		if (ucs == null) {
			name = "";
		} else {
			// Same-drawing check as for the model UCS, because the name is resolved against this
			// drawing on read.
			checkSameDrawing(ucs);
			name = ucs.getName();
		}
		setVariable("$PUCSNAME", new DxfStringGroup((short) 2, name));
	}

	@NotNull
	public IPoint3D getCurrentPaperUserCoordinateOrigin() {
		return getPoint3DVar("$PUCSORG", IPoint3D.ZERO);
	}

	public void setCurrentPaperUserCoordinateOrigin(@NotNull IPoint3D origin) {
        setVariable("$PUCSORG", new DxfPoint3DGroup((short)10, origin));
	}

	@NotNull
	public IVector3D getCurrentPaperUserCoordinateXAxis() {
		return getVector3DVar("$PUCSXDIR", IVector3D.X_AXIS);
	}

	public void setCurrentPaperUserCoordinateXAxis(@NotNull IVector3D axis) {
        setVariable("$PUCSXDIR", new DxfPoint3DGroup((short)10, axis));
	}

	@NotNull
	public IVector3D getCurrentPaperUserCoordinateYAxis() {
		return getVector3DVar("$PUCSYDIR", IVector3D.Y_AXIS);
	}

	public void setCurrentPaperUserCoordinateYAxis(@NotNull IVector3D axis) {
        setVariable("$PUCSYDIR", new DxfPoint3DGroup((short)10, axis));
	}

	public short getIntegerUserVariable1() {
		return getShortVarCanonized("$USERI1", (short) 0);
	}

	public void setIntegerUserVariable1(short value) {
		setVariable("$USERI1", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable2() {
		return getShortVarCanonized("$USERI2", (short) 0);
	}

	public void setIntegerUserVariable2(short value) {
		setVariable("$USERI2", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable3() {
		return getShortVarCanonized("$USERI3", (short) 0);
	}

	public void setIntegerUserVariable3(short value) {
		setVariable("$USERI3", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable4() {
		return getShortVarCanonized("$USERI4", (short) 0);
	}

	public void setIntegerUserVariable4(short value) {
		setVariable("$USERI4", new DxfInt16Group((short) 70, value));
	}

	public short getIntegerUserVariable5() {
		return getShortVarCanonized("$USERI5", (short) 0);
	}

	public void setIntegerUserVariable5(short value) {
		setVariable("$USERI5", new DxfInt16Group((short) 70, value));
	}

	public double getRealUserVariable1() {
		return getFloatVarCanonized("$USERR1", 0);
	}

	public void setRealUserVariable1(double value) {
		setVariable("$USERR1", new DxfFloatGroup((short) 40, value));
	}

	public double getRealUserVariable2() {
		return getFloatVarCanonized("$USERR2", 0);
	}

	public void setRealUserVariable2(double value) {
		setVariable("$USERR2", new DxfFloatGroup((short) 40, value));
	}

	public double getRealUserVariable3() {
		return getFloatVarCanonized("$USERR3", 0);
	}

  public void setRealUserVariable3(double value) {
	setVariable("$USERR3", new DxfFloatGroup((short) 40, value));
  }

  public double getRealUserVariable4() {
	return getFloatVarCanonized("$USERR4", 0.);
  }

  public void setRealUserVariable4(double value) {
	setVariable("$USERR4", new DxfFloatGroup((short) 40, value));
  }

  public double getRealUserVariable5() {
	return getFloatVarCanonized("$USERR5", 0.);
  }

  public void setRealUserVariable5(double value) {
	setVariable("$USERR5", new DxfFloatGroup((short) 40, value));
  }

  public boolean isInputInWorldCoordinateSystem() {
	return getBooleanVar("$WORLDVIEW", true);
  }

  public void setInputInWorldCoordinateSystem(boolean value) {
	setBooleanVariable("$WORLDVIEW", value);
  }

  @NotNull
  public ShadingBehavior getShadingBehavior() {
	return getEnumVar("$SHADEDGE", ShadingBehavior.values(), ShadingBehavior.FlatFacesNoEdges.ordinal());
  }

  public void setShadingBehavior(@NotNull ShadingBehavior shading) {
	setVariable("$SHADEDGE", new DxfInt16Group((short) 70, (short) shading.ordinal()));
  }

  public short getShadingDiffuseLightPercentage() {
	return getShortVarCanonized("$SHADEDIF", 70);
  }

  public void setShadingDiffuseLightPercentage(int percentage) {
	// Clamped to 0..100, so -5 is stored as 0 and 150 as 100.
	if (percentage < 0) {
	  percentage = 0;
	} else if (percentage > 100) {
	  percentage = 100;
	}
	setVariable("$SHADEDIF", new DxfInt16Group((short) 70, (short) percentage));
  }

  public short getMaximumNumberOfActiveViewports() {
	// A missing or negative value falls back by version: 16 before R13, 48 from R13 until 2000,
	// and 64 from 2000 on.
	short result = getShortVarCanonized("$MAXACTVP", -1);
	if (result < 0) {
	  AcVersion version = getVersion();
	  if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
		result = 16;
	  } else if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
		result = 48;
	  } else {
		result = 64;
	  }
	}
	return result;
  }

  public void setMaximumNumberOfActiveViewports(short value) {
	setVariable("$MAXACTVP", new DxfInt16Group((short) 70, value));
  }

  @NotNull
  public UnitMode getUnitDisplayMode() {
	// Unknown internal values fall back to Report.
	return UnitMode.fromInternal(getShortVarCanonized("$UNITMODE", 0),
								 UnitMode.Report);
  }

  public void setUnitDisplayMode(@NotNull UnitMode mode) {
	setVariable("$UNITMODE", new DxfInt16Group((short) 70, (short) mode.ordinal()));
  }

  public boolean isPreferringLocalVisibilityRetainment() {
	return getBooleanVar("$VISRETAIN", false);
  }

  public void setPreferringLocalVisibilityRetainment(boolean value) {
	setBooleanVariable("$VISRETAIN", value);
  }

  public boolean isMappingPolyLineTypesContinuously() {
	return getBooleanVar("$PLINEGEN", false);
  }

  public void setMappingPolyLineTypesContinuously(boolean value) {
	setBooleanVariable("$PLINEGEN", value);
  }

  public short getSearchTreeDepth() {
	return getShortVarCanonized("$TREEDEPTH", 3020);
  }

  public void setSearchTreeDepth(short value) {
	setVariable("$TREEDEPTH", new DxfInt16Group((short) 70, value));
  }

  @NotNull
  public EnumBitMask<PickStyleFlags> getPickStyle() {
	return PickStyleFlags.fromInternal(getShortVarCanonized("$PICKSTYLE", 1));
  }

  public void setPickStyle(@NotNull EnumBitMask<PickStyleFlags> value) {
	// Only the low 32 bits of the mask are kept, then cast to short.
	setVariable("$PICKSTYLE", new DxfInt16Group((short) 70, (short) value.getBitMask().low32()));
  }

  @Nullable
  public AcMLineStyle getCurrentMultiLineStyle() {
	String styleName = getStringVarCanonized("$CMLSTYLE");
	// Null when $CMLSTYLE is absent; otherwise the name is resolved in the owning drawing.
	return styleName != null ? getDrawing().getMultiLineStyle(styleName) : null;
  }

  public void setCurrentMultiLineStyle(@NotNull AcMLineStyle style) {
	// Checked before storing, so the stored name refers to a style of this drawing.
	checkSameDrawing(style);
	setVariable("$CMLSTYLE", new DxfKeywordGroup((short) 2, style.getName()));
  }

  @NotNull
  public MultiLineJustification getCurrentMultiLineJustification() {
	return getEnumVar("$CMLJUST", MultiLineJustification.values(), 0);
  }

  public void setCurrentMultiLineJustification(@NotNull MultiLineJustification justification) {
	setVariable("$CMLJUST", new DxfInt16Group((short) 70, (short) justification.ordinal()));
  }

  public double getCurrentMultiLineScale() {
	return getFloatVarCanonized("$CMLSCALE", 1.);
  }

  public void setCurrentMultiLineScale(double value) {
	setVariable("$CMLSCALE", new DxfFloatGroup((short) 40, value));
  }

  @NotNull
  public ProxyGraphicsMode getProxyGraphicsMode() {
	return ProxyGraphicsMode.fromInternal(getShortVarCanonized("$PROXYGRAPHICS", 1),
										  ProxyGraphicsMode.Save);
  }

  public void setProxyGraphicsMode(@NotNull ProxyGraphicsMode mode) {
	setVariable("$PROXYGRAPHICS", new DxfInt16Group((short) 70, (short) mode.ordinal()));
  }

  public boolean isUsingMetricPatternsAndLineStyles() {
	return getBooleanVar("$MEASUREMENT", true);
  }

  public void setUsingMetricPatternsAndLineStyles(boolean value) {
	setBooleanVariable("$MEASUREMENT", value);
  }


  public boolean isCreatingAssociativeDimensions() {
	return getBooleanVar(VAR_DIMASO);
  }

  public void setCreatingAssociativeDimensions(boolean value) {
	setBooleanVariable(VAR_DIMASO, value);
  }

  public short getArrowTextFit() {
	return getIntVar(VAR_DIMFIT);
  }

  /**
   * From AutoCAD 2000 on, DIMFIT is never stored. The value is split into DIMATFIT and DIMTMOVE
   * instead: 0 to 3 map to the overflow handling of the same internal value with MoveLineWithText,
   * 4 maps to BestFit with AddLeader, and 5 maps to BestFit with MoveFreely. Any other value
   * changes nothing beyond the warning.
   */
  public void setArrowTextFit(short newValue) {
	if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  Debug.warn("Forwarding obsolete setting %0 for %1", newValue, "DIMFIT");
	  switch (newValue) {
		case 0:
		case 1:
		case 2:
		case 3:
		  setDimensionOverflowHandling(DimensionOverflowHandling.fromInternal(newValue,
			  DimensionOverflowHandling.DEFAULT));
		  setDimensionTextMovement(DimensionTextMovement.MoveLineWithText);
		  break;
		case 4:
		  setDimensionOverflowHandling(DimensionOverflowHandling.BestFit);
		  setDimensionTextMovement(DimensionTextMovement.AddLeader);
		  break;
		case 5:
		  setDimensionOverflowHandling(DimensionOverflowHandling.BestFit);
		  setDimensionTextMovement(DimensionTextMovement.MoveFreely);
		  break;
	  }
	  return;
	}

	// Older versions still get the value stored; the warning is the only consequence.
	if (!version.isR13orNewer()) {
	  Debug.warn("Setting %0 for old version not supporting it!", "DIMATFIT");
	}

	setVariable(VAR_DIMFIT, new DxfInt16Group((short) 70, newValue));
  }

  @NotNull
  public DimensionOverflowHandling getDimensionOverflowHandling() {
	// R13 up to before 2000 has no DIMATFIT, so the value comes from DIMFIT. An unknown DIMFIT
	// value gives BestFit.
	if (version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  // pre-2000 version
	  DimensionOverflowHandling fit =
		  DimensionOverflowHandling.fromInternal(getArrowTextFit());
	  return fit != null ? fit : DimensionOverflowHandling.BestFit;
	} else {
	  // Index 3 is the default when DIMATFIT is missing or out of range.
	  return getEnumVar(VAR_DIMATFIT, DimensionOverflowHandling.values(), 3);
	}
  }

  public void setDimensionOverflowHandling(@NotNull DimensionOverflowHandling fit) {
	// Older versions get a warning, but the value is stored anyway.
	if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  Debug.warn("Setting %0 for old version not supporting it!", "DIMATFIT");
	}
	setVariable(VAR_DIMATFIT, new DxfInt16Group((short) 70, (short) fit.ordinal()));
  }

  @NotNull
  public DimensionTextMovement getDimensionTextMovement() {
	// Between R13 and 2000, DIMFIT 4 means AddLeader, 5 means MoveFreely, and everything else,
	// including a missing value, means MoveLineWithText.
	if (version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  // pre-2000 version
	  switch (getArrowTextFit()) {
		case 4:
		  return DimensionTextMovement.AddLeader;
		case 5:
		  return DimensionTextMovement.MoveFreely;
		default:
		  return DimensionTextMovement.MoveLineWithText;
	  }
	} else {
	  return getEnumVar(VAR_DIMTMOVE, DimensionTextMovement.values(), 2);
	}
  }

  public void setDimensionTextMovement(@NotNull DimensionTextMovement tmove) {
	// Older versions get a warning, but the value is stored anyway.
	if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
	  Debug.warn("Setting %0 for old version not supporting it!", "DIMTMOVE");
	}
	setVariable(VAR_DIMTMOVE, new DxfInt16Group((short) 70, (short) tmove.ordinal()));
  }

  /**
   * Reads an int16 enum ordinal. The default must be a valid index. A stored value outside
   * 0..values.length-1 is logged and replaced by the default, so this never throws for bad file
   * data.
   */
  @NotNull
  private <T extends Enum<T>> T getEnumVar(@NotNull String key, T[] values, int defaultValue) {
	assert defaultValue >= 0 && defaultValue < values.length;
	int index = getShortVarCanonized(key, defaultValue);
	if (index < 0 || index >= values.length) {
	  Debug.warn("Index for %0 is outside of possible range: %1", key, index);
	  index = defaultValue;
	}
	return values[index];
  }


  private void addVariable(@NotNull String name, @NotNull DxfGroup value) {
	VarGroup varGroup = new VarGroup(name, value);
	variableMap.put(name, varGroup);
  }

  /**
   * Prepends "$" when absent and upper-cases, so "dimaso" and "$dimaso" both become "$DIMASO".
   */
  @NotNull
  private static String canonize(@NotNull String name) {
	if (!name.startsWith(VARIABLE_PREFIX)) {
	  return VARIABLE_PREFIX+name.toUpperCase();
	} else {
	  return name.toUpperCase();
	}
  }


  public void setVariable(@NotNull String name, @NotNull DxfGroup value) {
	setVariable(new VarGroup(name, value));
  }

  private void setBooleanVariable(@NotNull String name, boolean value) {
	setVariable(new VarGroup(name, value ? GROUP_TRUE : GROUP_FALSE));
  }

  /**
   * The map key is the VarGroup's canonized name, so a later set replaces the earlier one.
   * LinkedHashMap keeps the first insertion position on replacement.
   */
  public void setVariable(@NotNull VarGroup group) {
	String name = group.getVariableName();
	variableMap.put(name, group);
  }

  @Nullable
  public VarGroup getVariable(@NotNull String name) {
	return variableMap.get(canonize(name));
  }

  @Nullable
  public String getStringVar(@NotNull String key) {
	return getStringVarCanonized(canonize(key));
  }

  private String getStringVarCanonized(String key) {
	DxfGroup g = getVariableValue(key);
	return g != null ? g.getContentAsString() : null;
  }

  /**
   * The key is passed on without canonizing, so it must already start with "$" and be upper case.
   */
  public short getIntVar(@NotNull String key, int defaultValue) {
	return getShortVarCanonized(key, defaultValue);
  }

  public short getIntVar(@NotNull String key) {
	return getIntVar(key, 0);
  }

  public boolean getBooleanVar(@NotNull String key, boolean defaultValue) {
	DxfGroup g = getGroup(key);
	return g != null ? g.booleanValue() : defaultValue;
  }

  /**
   * The key is passed on without canonizing, as in getIntVar.
   */
  public double getFloatVar(@NotNull String key, double defaultValue) {
	return getFloatVarCanonized(key, defaultValue);
  }

  public boolean getBooleanVar(@NotNull String key) {
	return getBooleanVar(key, false);
  }

  private short getByteVarCanonized(@NotNull String key, int defaultValue) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfInt8Group) g).getValue();
	  } catch (ClassCastException e) {
		Debug.warn(e);
	  }
	}
	return (short) defaultValue;
  }

  /**
   * The key must already be canonical. A missing variable or one stored with another group type
   * yields the default, cast to short; a type mismatch is logged.
   */
  private short getShortVarCanonized(@NotNull String key, int defaultValue) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfInt16Group) g).getValue();
	  } catch (ClassCastException e) {
		Debug.warn(e);
	  }
	}
	return (short) defaultValue;
  }

  private double getFloatVarCanonized(@NotNull String key, double defaultValue) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfFloatGroup) g).getValue();
	  } catch (ClassCastException e) {
		Debug.warn(e);
	  }
	}
	return defaultValue;
  }

  /**
   * A 2D point is accepted and widened to 3D. A missing variable or any other group type gives
   * null.
   */
  @Nullable
  private IPoint3D getPoint3DVarCanonized(@NotNull String key) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfPoint3DGroup) g).getValue();
	  } catch (ClassCastException e) {
		try {
		  IPoint2D p2 = ((DxfPoint2DGroup) g).getValue();
		  return new ImmutablePoint3D(p2);
		} catch (ClassCastException e1) {
		  Debug.warn(e);
		}
	  }
	}
	return null;
  }

  @NotNull
  public IPoint3D getPoint3DVar(@NotNull String key, @NotNull IPoint3D defaultValue) {
	IPoint3D point = getPoint3DVarCanonized(key);
	return point == null ? defaultValue : point;
  }

  public IVector3D getVector3DVar(@NotNull String key, @NotNull IVector3D defaultValue) {
	IPoint3D point = getPoint3DVarCanonized(key);
	return point == null ? defaultValue : new ImmutableVector3D(point);
  }

  /**
   * A 3D point is accepted and converted. Other group types give null without any warning.
   */
  private IPoint2D getPoint2DVarCanonized(@NotNull String key) {
	DxfGroup g = getVariableValue(key);
	if (g != null) {
	  try {
		return ((DxfPoint2DGroup) g).getValue();
	  } catch (ClassCastException e) {
		try {
		  IPoint3D p3 = ((DxfPoint3DGroup) g).getValue();
		  return new ImmutablePoint2D(p3);
		} catch (ClassCastException ignored) {
		}
	  }
	}
	return null;
  }

  private IPoint2D getPoint2DVar(@NotNull String key) {
	IPoint2D point = getPoint2DVarCanonized(key);
	return point == null ? getDefaultPoint2DFor(key) : point;
  }

  private IPoint3D getPoint3DVar(@NotNull String key) {
	IPoint3D point = getPoint3DVarCanonized(key);
	return point == null ? getDefaultPoint3DFor(key) : point;
  }

  @NotNull
  public IPoint2D getPoint2DVar(@NotNull String key, @NotNull IPoint2D defaultValue) {
	IPoint2D point = getPoint2DVarCanonized(key);
	return point == null ? defaultValue : point;
  }

  /**
   * Canonizes the key first, so any case and an optional "$" are accepted.
   */
  public boolean isDefinedVariable(String key) {
	return variableMap.containsKey(canonize(key));
  }

  @Nullable
  public String getACADVER() {
	return getStringVarCanonized("$ACADVER");
  }

  public short getATTMODE() {
	return getShortVarCanonized("$ATTMODE", 1);
  }

  @Nullable
  public String getDWGCODEPAGE() {
	return getStringVarCanonized("$DWGCODEPAGE");
  }

  /*
  Von der Zeichnung benutzter maximaler Zeichnungsbereich (in WCS)
  (3D Punkt)
   */
  public IPoint3D getEXTMAX() {
	// Null when the variable is missing or not a point group.
	return getPoint3DVarCanonized("$EXTMAX");
  }

  /*
  Von der Zeichnung benutzter minimaler Zeichnungsbereich (in WCS)
  (3D Punkt)
   */
  public IPoint3D getEXTMIN() {
	return getPoint3DVarCanonized("$EXTMIN");
  }

  /*
  Maximaler, f. Zeichnung benutzter, Koordinatenbereich im Paper Space (in WCS)
  (3D Punkt)
   */
  public IPoint3D getPEXTMAX() {
	return getPoint3DVarCanonized("$PEXTMAX");
  }

  /*
  Minimaler, f. Zeichnung benutzter, Koordinatenbereich im Paper Space (in WCS)
  (3D Punkt)
   */
  public IPoint3D getPEXTMIN() {
	return getPoint3DVarCanonized("$PEXTMIN");
  }

  /*
  Füllmodus (ob gefüllte oder durchsichtige Flächen gezeichnet werden)
  mögliche Werte: 1 (gefüllt), 0 (durchsichtig)
   */
  public boolean getFILLMODE() {
	// A missing value counts as 1; any non-zero value gives true.
	return getShortVarCanonized("$FILLMODE", 1) != 0;
  }

  /*
  Einfügebasis in Koordinaten des Zeichnungsmodells
   */
  public IPoint3D getINSBASE() {
	return getPoint3DVarCanonized("$INSBASE");
  }

  public IPoint3D getPINSBASE() {
	return getPoint3DVarCanonized("$PINSBASE");
  }

  /*
  Einfügebasis in Koordinaten des Zeichnungsmodells
 */
  @NotNull
  public IPoint3D getModelInsertionBase() {
	// Falls back to the origin when $INSBASE is missing.
	return getPoint3DVar("$INSBASE", IPoint3D.ZERO);
  }

  public void setModelInsertionBase(@NotNull IPoint3D value) {
	setVariable("$INSBASE", new DxfPoint3DGroup((short) 10, value));
  }

  @NotNull
  public IPoint3D getPaperInsertionBase() {
	return getPoint3DVar("$PINSBASE", IPoint3D.ZERO);
  }

  public void setPaperInsertionBase(@NotNull IPoint3D value) {
	setVariable("$PINSBASE", new DxfPoint3DGroup((short) 10, value));
  }

  /*
  Default-Darstellung für Punkte
   */
  @Deprecated
  public short getPDMODE() {
	return getShortVarCanonized("$PDMODE", 0);
  }

  /*
  Default-Größe der Darstellung von Punkten
   */
  @Deprecated
  public double getPDSIZE() {
	return getFloatVarCanonized("$PDSIZE", 0.);
  }

  /*
  Skalierungsfaktor für Linientypen
   */
  public double getLTSCALE() {
	return getFloatVarCanonized("$LTSCALE", 1.);
  }

  /*
  Mach die Flächenränder sichtbar (für nachfolgende B-spline Flächen)
  mögliche Werte: 1 (sichtbar), 0 (nicht sichtbar)
   */
  public boolean getSPLFRAME() {
	return getBooleanVar("$SPLFRAME", false);
  }

  /*
  Steuert die Objektsortierung für diese Zeichnung
  Ohne gesetzten Wert wird nach allen Kriterien sortiert.
   */
  @NotNull
  public EnumBitMask<EntitySortingFlags> getEntitySortingFlags() {
	// Stored as an int8 group. -1 marks a missing or mistyped value and means sort by all
	// criteria; a stored -1 reads the same way.
	short flags = getByteVarCanonized("$SORTENTS", -1);
	if (flags == -1) {
	  return EntitySortingFlags.SORTING_ALL;
	}
	return EntitySortingFlags.fromInternal(flags);
  }

  public void setEntitySortingFlags(@NotNull EnumBitMask<EntitySortingFlags> flags) {
	// Only the low 32 bits of the mask are kept, then cast to short.
	setVariable("$SORTENTS", new DxfInt8Group((short) 280, (short) flags.getBitMask().low32()));
  }

  /*
  Schaltet zwischen Modell- und Papersbereich um.
  mögliche Werte: 1 (Modell), 0 (Paper)
   */
  public boolean getTILEMODE() {
	// True only for a stored 0. A missing value reads as 1 and so gives false.
	return getShortVarCanonized("$TILEMODE", 1) == 0;
  }

  /*
   * Default line weight for models
   */
  public short getDefaultLineWeight() {
	return getShortVarCanonized("$CELWEIGHT", 0);
  }

  public void setDefaultLineWeight(short lineWeight) {
	// A disallowed weight is only logged and is still stored under group code 370.
	if (!LineWeight.isAllowedValue(lineWeight)) {
	  Debug.warn("Not allowed line weight enum value: %0", lineWeight);
	}
	setVariable("$CELWEIGHT", new DxfInt16Group((short) 370, lineWeight));
  }

    // ***********************************************************
    // *                     Generic Access                      *
    // ***********************************************************

    /**
     * Get the header variable as generic data group.
     * <p>
     * The name must be the full internal name starting with a
     * "$"-sign.
     *
     * @param name the header variable name
     *
     * @return the value group if present, or {@code null}
     */
    @Nullable
    public DxfGroup getVariableValue(@NotNull String name) {
        // The lookup uses the canonized form, the same key setVariableValue stores under, so
        // differently spelled names reach one entry.
        VarGroup vg = variableMap.get(canonize(name));
        return vg != null ? vg.getGroup() : null;
    }

    /**
     * Sets the header variable as generic data group.
     * <p>
     * The name must be the full internal name starting with a
     * "$"-sign.
     *
     * @param name  the header variable name
     * @param value the value group to set
     */
    void setVariableValue(@NotNull String name, @NotNull DxfGroup value) {
        String canonizedName = canonize(name);

        // A new VarGroup replaces any previous one for this name, so there is at most one entry
        // per canonized name.
        VarGroup vg = new VarGroup(canonizedName, value);
        // Replacing an existing key keeps its original position in a LinkedHashMap, so updating a
        // variable never changes the order in which write() emits it.
        variableMap.put(canonizedName, vg);

        // clear fast, lazy access to Code Page and Version
        if ("$DWGCODEPAGE".equals(canonizedName)) {
            codePage = null;
        } else if ("$ACADVER".equals(canonizedName)) {
            version = null;
        }
    }

    // ***********************************************************
    // *              Access to Common Attributes                *
    // ***********************************************************

    /**
     * Gets the line cap style.
     *
     * @return the line cap style
     */
    @NotNull
    public LineCaps getLineCaps() {
        return LineCaps.fromInternal(getShortVarCanonized("$ENDCAPS", 0), LineCaps.Flat);
    }

    /**
     * Sets the style at the end of the polyline segments.
     *
     * @param newVal the desired line cap style
     */
    public void setLineCaps(@NotNull LineCaps newVal) {
        // The ordinal is stored as the internal value, so the declaration order of the enum
        // constants must match the codes in the file. A missing variable reads as 0.
        setVariable("$ENDCAPS", new DxfInt16Group((short) 280, (short) newVal.ordinal()));
    }

    /**
     * Gets the join style.
     *
     * @return the join style
     */
    @NotNull
    public JoinStyle getJoinStyle() {
        return JoinStyle.fromInternal(getShortVarCanonized("$JOINSTYLE", 0), JoinStyle.None);
    }

    /**
     * Sets the style at the joints of the polyline segments.
     *
     * @param newVal the desired join style
     */
    public void setJoinStyle(@NotNull JoinStyle newVal) {
        setVariable("$JOINSTYLE", new DxfInt16Group((short) 280, (short) newVal.ordinal()));
    }

    /**
     * Checks whether the line weight is shown.
     *
     * @return {@code true} if line weight is displayed, {@code false} otherwise.
     */
    public boolean isDisplayingLineWeight() {
        return getBooleanVar("$LWDISPLAY", false);
    }

    /**
     * Sets, whether the line weight is shown.
     *
     * @param newVal {@code true} if line weight is displayed, {@code false} otherwise.
     */
    public void setDisplayingLineWeight(boolean newVal) {
        setVariable("$LWDISPLAY", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Checks whether this drawing is opened for external reference editing (XREF).
     *
     * @return {@code true} external reference editing is allowed, {@code false} if not.
     */
    public boolean isExternalEditingAllowed() {
        return getBooleanVar("$XEDIT", false);
    }

    /**
     * Sets whether this drawing is opened for external reference editing (XREF).
     *
     * @param newVal {@code true} external reference editing is allowed, {@code false} if not.
     */
    public void setExternalEditingAllowed(boolean newVal) {
        setVariable("$XEDIT", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Checks, whether entities can contain extended symbols in their names.
     * <p>
     * If the header variable is not set, the default is {@code true} for
     * AutoCAD 2000 and newer, and {@code false} for older versions.
     *
     * @return {@code true} if entities can contain extended symbols in their names
     */
    public boolean isAllowingExtendedNames() {
        // The default depends on the format version. This may parse and cache $ACADVER on first
        // use.
        return getBooleanVar("$EXTNAMES", getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000));
    }

    /**
     * @param newVal {@code true} if entities can contain extended symbols in their names
     */
    public void setAllowingExtendedNames(boolean newVal) {
        setVariable("$EXTNAMES", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Gets the plot style mode.
     *
     * @return the plot style mode.
     */
    @NotNull
    public PlotStyleMode getPlotStyleMode() {
        return PlotStyleMode.fromInternal(getShortVarCanonized("$PSTYLEMODE", 1), PlotStyleMode.Color);
    }

    /**
     * Sets the plot style mode.
     *
     * @param newVal the desired plot style mode.
     */
    public void setPlotStyleMode(@NotNull PlotStyleMode newVal) {
        setVariable("$PSTYLEMODE", new DxfInt16Group((short) 290, (short) newVal.ordinal()));
    }

    /**
     * Checks whether this drawing was created as OLE object.
     *
     * @return {@code true} if is was created as OLE object, {@code false} if not.
     */
    public boolean isOleStartup() {
        return getBooleanVar("$OLESTARTUP", false);
    }

    /**
     * Sets whether this drawing was created as OLE object.
     *
     * @param newVal {@code true} if is was created as OLE object, {@code false} if not.
     */
    public void setOleStartup(boolean newVal) {
        setVariable("$OLESTARTUP", new DxfBooleanGroup((short) 290, newVal));
    }

    /**
     * Gets the default insertion units.
     *
     * @return the default insertion units.
     */
    @NotNull
    public BlockUnits getDefaultInsertionUnits() {
        // A missing variable reads as 0.
        return BlockUnits.fromInternal(getShortVarCanonized("$INSUNITS", 0), BlockUnits.Unitless);
    }

    /**
     * Sets the default insertion units.
     *
     * @param newVal the default insertion units.
     */
    public void setDefaultInsertionUnits(@NotNull BlockUnits newVal) {
        // The ordinal is stored as the internal code with group code 70.
        setVariable("$INSUNITS", new DxfInt16Group((short) 70, (short) newVal.ordinal()));
    }

    /**
     * Gets the default plot style assignment.
     *
     * @return the default plot style assignment.
     */
    @NotNull
    public PlotStyleAssignment getDefaultPlotStyleAssignment() {
        return PlotStyleAssignment.fromInternal(getShortVarCanonized("$CEPSNTYPE", 0), PlotStyleAssignment.ByLayer);
    }

    /**
     * Sets the default plot style assignment.
     *
     * @param newVal the default plot style assignment.
     */
    public void setDefaultPlotStyleAssignment(@NotNull PlotStyleAssignment newVal) {
        // The ordinal is stored with group code 380.
        setVariable("$CEPSNTYPE", new DxfInt16Group((short) 380, (short) newVal.ordinal()));
    }

    /**
     * Gets the current plot style.
     *
     * @return the current plot style if present, {@code null} otherwise.
     */
    @Nullable
    public AcHandledObject<?> getDefaultPlotStyle() {
        // Resolves the stored handle to an object. The result is null when none is found.
        return getObject("$CEPSNID", AcHandledObject.class);
    }

    /**
     * Sets the current plot style.
     * @param newVal the desired plot style.
     */
    public void setDefaultPlotStyle(@Nullable AcHandledObject<?> newVal) {
        // Written with handle group code 390.
        setObject("$CEPSNID", (short) 390, newVal);
    }

    /**
     * Checks whether the drawing format is R13 or newer.
     *
     * @return {@code true} if the version is R13 or newer
     */
    public boolean isR13orNewer() {
        return getVersion().isR13orNewer();
    }

    /**
     * Gets the format version of the drawing.
     *
     * @return the AutoCAD version. Will be {@link AcVersion#VERSION_ACAD_R12},
     *     if the version stored in {@code $ACADVER} is unknown.
     *
     * @see #getMaintenanceVerson()
     */
    @NotNull
    @Override
    public AcVersion getVersion() {
        // Passes no reporter, so nothing is reported here. Because the result is cached, a later
        // call with a reporter reports nothing unless $ACADVER was set in between.
        return getVersion(null);
    }

    /**
     * Gets the maintenance version of the drawing.
     * <p>
     * The maintenance version is used to distinguish between versions
     * which share the same format version.
     *
     * @return the maintenance version
     */
    public int getMaintenanceVerson() {
        return getIntVar("$ACADMAINTVER", 0);
    }

    /**
     * Sets the maintenance version of the drawing.
     *
     * @param newVal the maintenance version
     */
    public void setMaintenanceVersion(int newVal) {
        // The cast keeps only the low 16 bits. For example, 70000 is stored as 4464, and values
        // above 32767 up to 65535 become negative.
        setVariable("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) newVal));
    }

    /**
     * Gets the format version of the drawing.
     *
     * @param reporter the optional reporter to report status and
     *                 warnings.
     *
     * @return the version. Will be {@link AcVersion#VERSION_ACAD_R12},
     *     if the version stored in {@code $ACADVER} is unknown.
     */
    @NotNull
    private AcVersion getVersion(@Nullable AcReporter reporter) {
        // The cache holds until setVariableValue stores $ACADVER, which resets the field to null.
        // An unknown version is cached as the R12 fallback, so its warning appears at most once
        // per cached value.
        if (version == null) {
            version = AcVersion.getVersion(getACADVER());
            if (version == null) {
                // Unknown $ACADVER strings fall back to R12 instead of leaving the version null,
                // which keeps the @NotNull contract.
                version = AcVersion.VERSION_ACAD_R12;
                if (reporter != null) {
                    // The raw $ACADVER string is reported next to the chosen fallback version.
                    reporter.showWarningRes("warnUnknownVersion", getACADVER(), version,
                            version.getAutocadRelease());
                }
            } else if (version.isTooNew()) {
                if (reporter != null) {
                    reporter.showWarningRes("warnVersionTooNew", getACADVER(), version,
                            version.getAutocadRelease());
                }
            } else if (reporter != null) {
                String info = I18n.format("msgVersion", version, version.getAutocadRelease());
                // Indented by three spaces when shown as a status line.
                reporter.showStatus("   " + info);
            }
        }
        return version;
    }

    /**
     * Checks whether paper space is active.
     *
     * @return the value of {@code $TILEMODE}
     */
    public boolean isPaperSpaceActive() {
        return getTILEMODE();
    }

    /**
     * Sets whether paper space is active.
     *
     * @param newVal the new value of {@code $TILEMODE}
     */
    public void setPaperSpaceActive(boolean newVal) {
        setBooleanVariable("$TILEMODE", newVal);
    }

    // ***********************************************************
    // *                         Writing                         *
    // ***********************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The order is fixed: preamble, then every variable in insertion order, then the
        // end-of-section marker.
        writePreamble(writer);

        for (VarGroup vg : variableMap.values()) {
            vg.write(writer);
        }

        writeEndsec(writer);
    }

    // ***********************************************************
    // *                        Model Space                      *
    // ***********************************************************

    /**
     * Gets the bounding box of the model, defined through {@link #getEXTMIN()}
     * and {@link #getEXTMAX()}.
     *
     * @return the model bounding box if existing, {@code null} if not.
     *         If the extents are invalid, the returned box is empty.
     *
     * @see #setModelBounds(Bounds3D)
     */
    @Nullable
    public Bounds3D getModelBounds() {
        IPoint3D minExt = getEXTMIN();
        IPoint3D maxExt = getEXTMAX();
        // If either extent is absent the result is null. Only when both are present is an empty
        // box used to mark invalid extents.
        if (minExt == null || maxExt == null) {
            return null;
        }
        BoundingBox3D result = new BoundingBox3D();
        // validity check
        if (minExt.getX() <= maxExt.getX() && minExt.getY() <= maxExt.getY() && minExt.getZ() <= maxExt.getZ()) {
            result.add(minExt);
            result.add(maxExt);
        }
        return result;
    }

    /**
     * Sets the bounding box of the model. The result will be stored in {@code $EXTMIN}
     * and {@code $EXTMAX}.
     *
     * @param modelBounds the bounds to store. Invalid bounds result in
     *            dummy extent points.
     *
     * @see #getModelBounds()
     */
    public void setModelBounds(@NotNull Bounds3D modelBounds) {
        if (modelBounds.isValid()) {
            // Valid bounds store their corners directly. Invalid ones store the sentinels so the
            // getter returns an empty box.
            setVariable("$EXTMIN", new DxfPoint3DGroup((short) 10, modelBounds.getMinimalCorner()));
            setVariable("$EXTMAX", new DxfPoint3DGroup((short) 10, modelBounds.getMaximalCorner()));
        } else {
            setVariable("$EXTMIN", INVALID_EXTMIN);
            setVariable("$EXTMAX", INVALID_EXTMAX);
        }
    }

    /**
     * Gets whether the model placed on the paper is checked to exceed
     * the available paper.
     *
     * @return {@code true} check, {@code false} don't check
     */
    public boolean isCheckingPaperLimits() {
        return getBooleanVar("$PLIMCHECK", false);
    }

    /**
     * Sets, whether the model placed on the paper is checked to exceed
     * the available paper.
     *
     * @param newVal {@code true} check, {@code false} don't check
     */
    public void setCheckingPaperLimits(boolean newVal) {
        setBooleanVariable("$PLIMCHECK", newVal);
    }

    // ***********************************************************
    // *                        Paper Space                      *
    // ***********************************************************

    /**
     * Gets the bounding box of the paper, defined through {@link #getPEXTMIN()}
     * and {@link #getPEXTMAX()}.
     *
     * @return the paper bounding box if existing, {@code null} if not.
     *         If the extents are invalid, the returned box is empty.
     *
     * @see #setPaperBounds(Bounds3D)
     */
    @Nullable
    public Bounds3D getPaperBounds() {
        IPoint3D minExt = getPEXTMIN();
        IPoint3D maxExt = getPEXTMAX();
        if (minExt == null || maxExt == null) {
            return null;
        }
        BoundingBox3D result = new BoundingBox3D();
        // validity check
        if (minExt.getX() <= maxExt.getX() && minExt.getY() <= maxExt.getY() && minExt.getZ() <= maxExt.getZ()) {
            result.add(minExt);
            result.add(maxExt);
        }
        return result;
    }

    /**
     * Sets the bounding box of the paper. The result will be stored in {@code $PEXTMIN}
     * and {@code $PEXTMAX}.
     *
     * @param paperBounds the bounds to store. Invalid bounds result in
     *            zero extent points.
     *
     * @see #getPaperBounds()
     */
    public void setPaperBounds(@NotNull Bounds3D paperBounds) {
        if (paperBounds.isValid()) {
            setVariable("$PEXTMIN", new DxfPoint3DGroup((short) 10, paperBounds.getMinimalCorner()));
            setVariable("$PEXTMAX", new DxfPoint3DGroup((short) 10, paperBounds.getMaximalCorner()));
        } else {
            // The zero corners read back as an origin-only box, not as an empty one.
            setVariable("$PEXTMIN", GROUP_POINT3_ZERO);
            setVariable("$PEXTMAX", GROUP_POINT3_ZERO);
        }
    }

    // ***********************************************************
    // *   Access to attributes without counterpart in object    *
    // ***********************************************************

    /**
     * Gets the handle seed, i.e. the next handle to be used for new objects.
     *
     * @return the handle seed. Will be 0, if not set.
     */
    public long getHandleSeed() {
        String sVal = getStringVar("$HANDSEED");
        // The seed is stored as a hex string, so a missing variable reads as 0. setHandleSeed
        // writes 255 as "ff", which is stored as the $HANDSEED string.
        return sVal == null ? 0 : AcHandle.parseHandle(sVal);
    }

    /**
     * Sets the handle seed.
     *
     * @param theNewSeed the new handle seed
     */
    public void setHandleSeed(long theNewSeed) {
        setVariable("$HANDSEED",
                new DxfStringGroup((short) 5, Long.toString(theNewSeed, 16)));
    }

    // ***********************************************************
    // *                  Dimension Attributes                   *
    // ***********************************************************

    /**
     * Returns whether the measurements of dimension objects change
     * during their interactive creation and editing, as opposed
     * to when they are complete.
     *
     * @return {@code true} if the measurement is adjusted as the
     *                      dimension is being relocated, {@code false}
     *                      if the measurement updates when it is complete.
     *                      If not set, the default is {@code true} for
     *                      imperial drawings.
     *
     * @see #setRecomputingDimensionsWhileDragging(boolean)
     */
    public boolean isRecomputingDimensionsWhileDragging() {
        // If $DIMSHO is unset, the default follows whether the drawing uses imperial metrics.
        return getBooleanVar(VAR_DIMSHO, isUsingImperialMetrics());
    }

    /**
     * Sets whether the measurements of dimension objects change
     * during their interactive creation and editing, as opposed
     * to when they are complete.
     *
     * @param newVal {@code true} to dynamically update the measurements
     *               when entering or editing dimensions; {@code false} to
     *               only update the measurements when the dimension is
     *               complete
     *
     * @see #isRecomputingDimensionsWhileDragging()
     */
    public void setRecomputingDimensionsWhileDragging(boolean newVal) {
        setBooleanVariable(VAR_DIMSHO, newVal);
    }

    /**
     * Gets the current dimension style.
     *
     * @return currently used dimension style, or {@code null} if unset or unnamed
     *
     * @see #setCurrentDimensionStyle(AcDimStyle)
     */
    @Nullable
    public AcDimStyle getCurrentDimensionStyle() {
        String currDimStyleName = getStringVarCanonized(VAR_DIMSTYLE);
        // Absent, empty and "*UNNAMED" (in any case) all mean no named style. The setter writes
        // "*UNNAMED" for null, so null round-trips.
        if (currDimStyleName == null
                || currDimStyleName.isEmpty()
                || "*UNNAMED".equalsIgnoreCase(currDimStyleName)) {
            return null;
        }
        return getDrawing().getDimensionStyle(currDimStyleName);
    }

    /**
     * Sets the current dimension style on this drawing. The style must
     * belong to this drawing.
     *
     * @param newVal the new dimension style of this drawing,
     *               or {@code null} for an unnamed style.
     * @see #getCurrentDimensionStyle()
     */
    public void setCurrentDimensionStyle(@Nullable AcDimStyle newVal) {
        String newName;
        if (newVal == null) {
            newName = "*UNNAMED";
        } else {
            // The style is stored only by name and is resolved against this drawing on read, so it
            // has to come from this drawing.
            checkSameDrawing(newVal);
            newName = newVal.getName();
        }
        setVariable(VAR_DIMSTYLE, new DxfStringGroup((short) 2, newName));
    }

    /**
     * Gets the default text style used in dimensions.
     *
     * @return the default dimension text style.
     */
    @Nullable
    public AcTextStyle getCurrentDimensionTextStyle() {
        String desiredTextStyleName = getStringVarCanonized(VAR_DIMTXSTY);
        if (desiredTextStyleName == null || desiredTextStyleName.isEmpty()) {
            return null;
        }
        return getDrawing().getTextStyle(desiredTextStyleName);
    }

    /**
     * Sets the text style used as default for dimensions.
     *
     * @param newVal the new text style in {@link #VAR_DIMTXSTY}.
     */
    public void setCurrentDimensionTextStyle(@Nullable AcTextStyle newVal) {
        String newName;
        if (newVal == null) {
            // Null is stored as an empty name, which getCurrentDimensionTextStyle reads back as
            // null.
            newName = "";
        } else {
            checkSameDrawing(newVal);
            newName = newVal.getName();
        }
        setVariable(VAR_DIMTXSTY, new DxfStringGroup((short) 7, newName));
    }

    // ***********************************************************
    // *                     Drawing Meta Data                   *
    // ***********************************************************

    /**
     * Gets the drawing title.
     *
     * @return the drawing title
     */
    @Nullable
    @Override
    public String getTitle() {
        String result = getStringVarCanonized("$TITLE");
        // An empty string counts as unset, so setTitle("") reads back as null. The other metadata
        // getters below behave the same way.
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the drawing title.
     *
     * @param title the drawing title
     */
    public void setTitle(@NotNull String title) {
        setVariable("$TITLE", new DxfStringGroup((short) 1, title));
    }

    /**
     * Gets the drawing's subject.
     *
     * @return the subject
     */
    @Nullable
    @Override
    public String getSubject() {
        String result = getStringVarCanonized("SUBJECT");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the drawing's subject.
     *
     * @param subject the subject
     */
    public void setSubject(@NotNull String subject) {
        setVariable("SUBJECT", new DxfStringGroup((short) 1, subject));
    }

    /**
     * Gets the author of the drawing.
     *
     * @return the author
     */
    @Nullable
    @Override
    public String getAuthor() {
        String result = getStringVarCanonized("$AUTHOR");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the author of the drawing.
     *
     * @param author the author
     */
    public void setAuthor(@NotNull String author) {
        setVariable("$AUTHOR", new DxfStringGroup((short) 1, author));
    }

    /**
     * Gets the keywords of the drawing.
     *
     * @return the keywords
     */
    @Nullable
    @Override
    public String getKeywords() {
        String result = getStringVarCanonized("$KEYWORDS");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the keywords of the drawing.
     *
     * @param keywords the keywords
     */
    public void setKeywords(@NotNull String keywords) {
        setVariable("$KEYWORDS", new DxfStringGroup((short) 1, keywords));
    }

    /**
     * Gets the comments of the drawing.
     *
     * @return the comments
     */
    @Nullable
    @Override
    public String getComments() {
        String result = getStringVarCanonized("$COMMENTS");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the comments of the drawing.
     *
     * @param comments the comments
     */
    public void setComments(@NotNull String comments) {
        setVariable("$COMMENTS", new DxfStringGroup((short) 1, comments));
    }

    /**
     * Gets the name of whoever last saved the drawing.
     *
     * @return the name of the last saver
     */
    @Nullable
    @Override
    public String getLastSavedBy() {
        String result = getStringVarCanonized("$LASTSAVEDBY");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the name of whoever last saved the drawing.
     *
     * @param lastSavedBy the name of the last saver
     */
    public void setLastSavedBy(@NotNull String lastSavedBy) {
        setVariable("$LASTSAVEDBY", new DxfStringGroup((short) 1, lastSavedBy));
    }

    /**
     * Gets the fingerprint GUID of the drawing.
     *
     * @return the fingerprint GUID of the drawing
     */
    @Nullable
    @Override
    public String getFingerPrintGUID() {
        String result = getStringVarCanonized("$FINGERPRINTGUID");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the fingerprint GUID of the drawing.
     *
     * @param guid the fingerprint GUID of the drawing
     */
    public void setFingerPrintGUID(@NotNull String guid) {
        setVariable("$FINGERPRINTGUID", new DxfStringGroup((short) 2, guid));
    }

    /**
     * Gets the version GUID of the drawing.
     *
     * @return the version GUID of the drawing
     */
    @Nullable
    @Override
    public String getVersionGUID() {
        String result = getStringVarCanonized("$VERSIONGUID");
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Sets the version GUID of the drawing.
     *
     * @param guid the version GUID of the drawing
     */
    public void setVersionGUID(@NotNull String guid) {
        setVariable("$VERSIONGUID", new DxfStringGroup((short) 2, guid));
    }

    /**
     * Gets the latitude of the reference point.
     * @return latitude, or {@code null} if not set
     */
    @Nullable
    @Override
    public Double getLatitude() {
        // The presence check separates an unset variable (null) from a stored 0.0, which is a
        // valid latitude.
        return variableMap.containsKey("$LATITUDE")
                ? getFloatVar("$LATITUDE", 0.0)
                : null;
    }

    /**
     * Sets the latitude of the reference point.
     * @param latitude latitude
     */
    public void setLatitude(double latitude) {
        setVariable("$LATITUDE", new DxfFloatGroup((short) 40, latitude));
    }

    /**
     * Gets the longitude of the reference point.
     * @return longitude, or {@code null} if not set
     */
    @Nullable
    @Override
    public Double getLongitude() {
        return variableMap.containsKey("$LONGITUDE")
                ? getFloatVar("$LONGITUDE", 0.0)
                : null;
    }

    /**
     * Sets the longitude of the reference point.
     * @param longitude longitude
     */
    public void setLongitude(double longitude) {
        setVariable("$LONGITUDE", new DxfFloatGroup((short) 40, longitude));
    }

    /**
     * Gets the north direction reference angle.
     *
     * @return north direction reference angle, or {@code null} if not set
     */
    @Nullable
    @Override
    public Angle getNorthDirection() {
        // The stored value is in radians. It is null only when no group is present.
        return getGroup("$NORTHDIRECTION") == null ? null :
                Angle.radians(getFloatVar("$NORTHDIRECTION", 0.0));
    }

    /**
     * Sets the north direction reference angle.
     *
     * @param northDirection north direction reference angle
     */
    public void setNorthDirection(@NotNull Angle northDirection) {
        setVariable("$NORTHDIRECTION", new DxfFloatGroup((short) 40,
                northDirection.radians()));
    }

    /**
     * Gets the material which is currently associated to each entity of the drawing.
     *
     * @return the current material or {@code null} if not present.
     */
    @Nullable
    public AcMaterial getCurrentMaterial() {
        return getObject("$CMATERIAL", AcMaterial.class);
    }

    /**
     * Sets the material which is currently associated to each entity of the drawing.
     *
     * @param material the material to set as current. Set to {@code null} to erase it.
     */
    public void setCurrentMaterial(@Nullable AcMaterial material) {
        // Written with handle group code 347.
        setObject("$CMATERIAL", (short) 347, material);
    }

    /**
     * Gets the scale factor for newly created paper space viewports. It controls
     * the zoom level in the viewport.
     *
     * @return the factor
     */
    public double getDefaultViewportScaleFactor() {
        // An unset variable reads as 0.0.
        return getFloatVar("$PSVPSCALE", 0.0);
    }

    /**
     * Sets the scale factor for newly created paper space viewports. It controls
     * the zoom level in the viewport.
     *
     * @param newVal the factor
     */
    public void setDefaultViewportScaleFactor(double newVal) {
        setVariable("$PSVPSCALE", new DxfFloatGroup((short) 40, newVal));
    }

    /**
     * Gets the orthogonal UCS setting for model space viewport.
     *
     * @return the ortho UCS reference
     */
    @Nullable
    public AcUCS getModelUcsOrthoRef() {
        try {
            // The cast throws if the stored group is not a string group. That case is logged and
            // treated like an absent variable.
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$UCSORTHOREF");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the orthogonal UCS setting for model space viewport.
     *
     * @param newVal the ortho UCS reference or {@code null} to erase it.
     *
     * @see #setPaperUcsOrthoRef(AcUCS)
     * @see #setModelUcsBase(AcUCS)
     */
    public void setModelUcsOrthoRef(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        // Null is stored as an empty name, not removed. The getter then resolves that empty name
        // through the drawing's UCS lookup.
        setGroup("$UCSORTHOREF", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the orthogonal UCS setting for paper space viewport.
     *
     * @return the ortho UCS reference
     */
    @Nullable
    public AcUCS getPaperUcsOrthoRef() {
        try {
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$PUCSORTHOREF");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the orthogonal UCS setting for paper space viewport.
     *
     * @param newVal the ortho UCS reference or {@code null} to erase it.
     *
     * @see #setModelUcsOrthoRef(AcUCS)
     * @see #setPaperUcsBase(AcUCS)
     */
    public void setPaperUcsOrthoRef(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        setGroup("$PUCSORTHOREF", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the base UCS based on orthogonal UCS for model space viewport.
     *
     * @return the base UCS reference
     */
    @Nullable
    public AcUCS getModelUcsBase() {
        try {
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$UCSBASE");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the base UCS based on orthogonal UCS for model space viewport.
     *
     * @param newVal the base UCS reference or {@code null} to erase it.
     *
     * @see #setModelUcsOrthoRef(AcUCS)
     * @see #setPaperUcsOrthoRef(AcUCS)
     */
    public void setModelUcsBase(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        setGroup("$UCSBASE", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the base UCS based on orthogonal UCS for paper space viewport.
     *
     * @return the base UCS reference
     */
    @Nullable
    public AcUCS getPaperUcsBase() {
        try {
            DxfStringGroup nameGroup = (DxfStringGroup) getGroup("$PUCSBASE");
            if (nameGroup == null) {
                return null;
            }
            String name = nameGroup.getContentAsString();
            return getDrawing().getUserCoordinateSystem(name);
        } catch (ClassCastException e) {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Sets the base UCS based on orthogonal UCS for paper space viewport.
     *
     * @param newVal the base UCS reference or {@code null} to erase it.
     *
     * @see #setPaperUcsOrthoRef(AcUCS)
     * @see #setModelUcsBase(AcUCS)
     */
    public void setPaperUcsBase(@Nullable AcUCS newVal) {
        checkSameDrawing(newVal);
        setGroup("$PUCSBASE", new DxfStringGroup((short) 2, newVal != null ? newVal.getName() : ""));
    }

    /**
     * Gets the orthographic type of model space viewport.
     *
     * @return the orthographic type
     */
    @NotNull
    public AcUCS.OrthographicType getModelUcsOrthographicType() {
        // A missing variable reads as 0 before conversion to the enum.
        return AcUCS.OrthographicType.fromInternal(getShortVarCanonized("$UCSORTHOVIEW", 0));
    }

    /**
     * Sets the orthographic type of model space viewport.
     *
     * @param type the orthographic type.
     *
     * @see #setModelUcsOrthoRef(AcUCS)
     * @see #setModelUcsBase(AcUCS)
     */
    public void setModelUcsOrthographicType(@NotNull AcUCS.OrthographicType type) {
        // The ordinal is stored, so the enum order must match the stored codes.
        setGroup("$UCSORTHOVIEW", new DxfInt16Group((short) 70, (short) type.ordinal()));
    }

    /**
     * Gets the orthographic type of paper space viewport.
     *
     * @return the orthographic type
     */
    @NotNull
    public AcUCS.OrthographicType getPaperUcsOrthographicType() {
        return AcUCS.OrthographicType.fromInternal(getShortVarCanonized("$PUCSORTHOVIEW", 0));
    }

    /**
     * Sets the orthographic type of paper space viewport.
     *
     * @param type the orthographic type.
     *
     * @see #setPaperUcsOrthoRef(AcUCS)
     * @see #setPaperUcsBase(AcUCS)
     */
    public void setPaperUcsOrthographicType(@NotNull AcUCS.OrthographicType type) {
        setGroup("$PUCSORTHOVIEW", new DxfInt16Group((short) 70, (short) type.ordinal()));
    }

    /**
     * Gets the point which is the origin of the model space UCS for the top orthographic view.
     *
     * @return origin
     */
    @NotNull
    public IPoint3D getModelUcsOriginTop() {
        // An unset variable yields the origin.
        return getPoint3D("$UCSORGTOP", Point3D.ZERO);
    }

	/**
	 * Sets the upper point of the model UCS.
	 *
	 * @param point the upper point.
	 */
	public void setModelUcsOriginTop(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGTOP", point);
	}

	/**
	 * Gets the lower point of the model UCS.
	 *
	 * @return the lower point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginBottom() {
		return getPoint3D("$UCSORGBOTTOM", Point3D.ZERO);
	}

	/**
	 * Sets the lower point of the model UCS.
	 *
	 * @param point the lower point.
	 */
	public void setModelUcsOriginBottom(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGBOTTOM", point);
	}

	/**
	 * Gets the left point of the model UCS.
	 *
	 * @return the left point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginLeft() {
		return getPoint3D("$UCSORGLEFT", Point3D.ZERO);
	}

	/**
	 * Sets the left point of the model UCS.
	 *
	 * @param point the left point.
	 */
	public void setModelUcsOriginLeft(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGLEFT", point);
	}

	/**
	 * Gets the right point of the model UCS.
	 *
	 * @return the right point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginRight() {
		return getPoint3D("$UCSORGRIGHT", Point3D.ZERO);
	}

	/**
	 * Sets the right point of the model UCS.
	 *
	 * @param point the right point.
	 */
	public void setModelUcsOriginRight(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGRIGHT", point);
	}

	/**
	 * Gets the front point of the model UCS.
	 *
	 * @return the front point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginFront() {
		return getPoint3D("$UCSORGFRONT", Point3D.ZERO);
	}

	/**
	 * Sets the front point of the model UCS.
	 *
	 * @param point the front point.
	 */
	public void setModelUcsOriginFront(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGFRONT", point);
	}

	/**
	 * Gets the back point of the model UCS.
	 *
	 * @return the back point
	 */
	@NotNull
	public IPoint3D getModelUcsOriginBack() {
		return getPoint3D("$UCSORGBACK", Point3D.ZERO);
	}

	/**
	 * Sets the back point of the model UCS.
	 *
	 * @param point the back point.
	 */
	public void setModelUcsOriginBack(@NotNull IPoint3D point) {
		setPoint3D("$UCSORGBACK", point);
	}


	/**
	 * Gets the upper point of the paper space UCS.
	 *
	 * @return the upper point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginTop() {
		return getPoint3D("$PUCSORGTOP", Point3D.ZERO);
	}

	/**
	 * Sets the upper point of the paper space UCS.
	 *
	 * @param point the upper point.
	 */
	public void setPaperUcsOriginTop(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGTOP", point);
	}

	/**
	 * Gets the lower point of the paper space UCS.
	 *
	 * @return the lower point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginBottom() {
		return getPoint3D("$PUCSORGBOTTOM", Point3D.ZERO);
	}

	/**
	 * Sets the lower point of the paper space UCS.
	 *
	 * @param point the lower point.
	 */
	public void setPaperUcsOriginBottom(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGBOTTOM", point);
	}

	/**
	 * Gets the left point of the paper space UCS.
	 *
	 * @return the left point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginLeft() {
		return getPoint3D("$PUCSORGLEFT", Point3D.ZERO);
	}

	/**
	 * Sets the left point of the paper space UCS.
	 *
	 * @param point the left point.
	 */
	public void setPaperUcsOriginLeft(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGLEFT", point);
	}

	/**
	 * Gets the right point of the paper space UCS.
	 *
	 * @return the right point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginRight() {
		return getPoint3D("$PUCSORGRIGHT", Point3D.ZERO);
	}

	/**
	 * Sets the right point of the paper space UCS.
	 *
	 * @param point the right point.
	 */
	public void setPaperUcsOriginRight(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGRIGHT", point);
	}

	/**
	 * Gets the front point of the paper space UCS.
	 *
	 * @return the front point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginFront() {
		return getPoint3D("$PUCSORGFRONT", Point3D.ZERO);
	}

	/**
	 * Sets the front point of the paper space UCS.
	 *
	 * @param point the front point.
	 */
	public void setPaperUcsOriginFront(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGFRONT", point);
	}

	/**
	 * Gets the back point of the paper space UCS.
	 *
	 * @return the back point
	 */
	@NotNull
	public IPoint3D getPaperUcsOriginBack() {
		return getPoint3D("$PUCSORGBACK", Point3D.ZERO);
	}

	/**
	 * Sets the back point of the paper space UCS.
	 *
	 * @param point the back point.
	 */
	public void setPaperUcsOriginBack(@NotNull IPoint3D point) {
		setPoint3D("$PUCSORGBACK", point);
	}


	////
	//// Metadata
	////


	/**
	 * Returns the hyperlink base.
	 *
	 * @return stored content or {@code null} if not present.
	 */
	@Override
	@Nullable
	public String getHyperlinkBase() {
		return getStringVar("$HYPERLINKBASE");
	}

	/**
	 * Sets the hyperlink base.
	 *
	 * @param text the new string.
	 */
	public void setHyperlinkBase(@NotNull String text) {
		setGroup("$HYPERLINKBASE", new DxfStringGroup((short) 1, text));
	}

	/**
	 * Returns the current drawing stylesheet.
	 *
	 * @return stored content; empty string as default.
	 */
	@NotNull
	public String getStylesheet() {
		String stringVar = getStringVar("$STYLESHEET");
		// An absent stylesheet is reported as an empty string, never null.
		return stringVar != null ? stringVar : "";
	}

	/**
	 * Sets the current drawing stylesheet.
	 *
	 * @param text the new string.
	 */
	public void setStylesheet(@NotNull String text) {
		setGroup("$STYLESHEET", new DxfStringGroup((short) 1, text));
	}

	/**
	 * Returns the name of the project.
	 *
	 * @return stored content or {@code null} if not present.
	 */
	@Override
	@Nullable
	public String getProjectName() {
		return getStringVar("$PROJECTNAME");
	}

	/**
	 * Sets the name of the project.
	 *
	 * @param text the new text.
	 */
	public void setProjectName(@NotNull String text) {
		setGroup("$PROJECTNAME", new DxfStringGroup((short) 1, text));
	}


	////
	//// DimStyleSettings
	////


	/**
	 * Returns the level of associativity for dimensions.
	 *
	 * @return the associativity level.
	 */
	@NotNull
	public Associativity getDimensionCreationAssociativity() {
		// The enum ordinal is the stored value, so the order of Associativity constants must match
		// the file values. The same holds for LinePattern below.
		return Associativity.fromInternal(getShortVarCanonized("$DIMASSOC", 0), Associativity.Exploded);
	}

	/**
	 * Sets the level of associativity for dimensions.
	 *
	 * @param associativity the new associativity level.
	 */
	public void setDimensionCreationAssociativity(@NotNull Associativity associativity) {
		setVariable("$DIMASSOC", new DxfInt16Group((short) 280, (short) associativity.ordinal()));
	}

	/**
	 * Returns the line pattern to use for the display of obscured lines.
	 *
	 * @return the line pattern.
	 */
	@NotNull
	public LinePattern getObscuredLinePattern() {
		return LinePattern.fromInternal(getByteVarCanonized("$OBSLTYPE", 0), LinePattern.Off);
	}

	/**
	 * Sets the line pattern to use for the display of obscured lines.
	 *
	 * @param pattern the new line pattern.
	 */
	public void setObscuredLinePattern(@NotNull LinePattern pattern) {
		// Unlike $DIMASSOC this is written as an 8-bit group, though both use code 280.
		setVariable("$OBSLTYPE", new DxfInt8Group((short) 280, (short) pattern.ordinal()));
	}

	/**
	 * Returns the line pattern for the frame of external references.
	 */
	@NotNull
	public LinePattern getClipFrameLinePattern() {
		// From 2010 the value is a byte pattern with default 1 (Solid). Before that it is a
		// boolean with default true, which also maps to Solid.
		if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
			return LinePattern.fromInternal(getByteVarCanonized("$XCLIPFRAME", 1), LinePattern.Solid);
		} else {
			return getBooleanVar("$XCLIPFRAME", true) ? LinePattern.Solid : LinePattern.Off;
		}
	}

	/**
	 * Sets the line pattern for the frame of external references.
	 * Older versions only store whether the frame is visible.
	 */
	public void setClipFrameLinePattern(@NotNull LinePattern pattern) {
		// Both encodings are stored so the right one is available for either side of 2010. The old
		// boolean is true for every pattern except Off, so any pattern other than Off comes back
		// as Solid in older versions.
		setVariable(new SwitchingVarGroup("$XCLIPFRAME", AcVersion.VERSION_ACAD_2010,
				new DxfBooleanGroup((short) 290, pattern != LinePattern.Off),
				new DxfInt8Group((short) 280, (short) pattern.ordinal())));
	}

	public int getHaloGap() {
		return getShortVarCanonized("$HALOGAP", 0);
	}

	public void setHaloGap(int gap) {
		// Only the low 8 bits are kept, e.g. 300 becomes 44 and -1 becomes 255.
		setVariable("$HALOGAP", new DxfInt16Group((short) 280, (short) (gap & 255)));
	}

	public int getObscuredColorIndex() {
		return getShortVarCanonized("$OBSCOLOR", 0);
	}

	public void setObscuredColorIndex(int colorIndex) {
		setVariable("$OBSCOLOR", new DxfInt16Group((short) 70, (short) colorIndex));
	}

	public short getIntersectionColorIndex() {
		return getShortVarCanonized("$INTERSECTIONCOLOR", 257);
	}

	public void setIntersectionColorIndex(int colorIndex) {
		// Values outside 0..257 are replaced by 257, which is also the default when reading.
		if (colorIndex < 0 || colorIndex > 257) {
			colorIndex = 257;
		}

		setGroup("$INTERSECTIONCOLOR", new DxfInt16Group((short) 70, (short) colorIndex));
	}

	@NotNull
	public LinePattern getIntersectionDisplayLinePattern() {
		return LinePattern.fromInternal(getByteVarCanonized("$INTERSECTIONDISPLAY", 0), LinePattern.Off);
	}

	public void setIntersectionDisplayLinePattern(@NotNull LinePattern pattern) {
		setVariable("$INTERSECTIONDISPLAY", new DxfInt8Group((short) 280, (short) pattern.ordinal()));
	}

	//
	// private routines
	//

	@NotNull
	public IPoint3D getPoint3D(@NotNull String variableName, @NotNull IPoint3D defaultValue) {
		// A group of the wrong type is logged and treated as absent, so callers always get a
		// point.
		try {
			//noinspection ConstantConditions
			DxfPoint3DGroup group = (DxfPoint3DGroup) getGroup(variableName);
			if (group == null) {
				return defaultValue;
			}
			return group.getValue();
		} catch (ClassCastException e) {
			Debug.error(e);
			return defaultValue;
		}
	}

	private void setPoint3D(@NotNull String variableName, @NotNull IPoint3D point) {
		setGroup(variableName, new DxfPoint3DGroup((short) 10, point));
	}

	@Nullable
	private <T extends AcHandledObject<?>> T getObject(@NotNull String variableName, @NotNull Class<T> type) {
		// A missing group, an empty handle or a group of the wrong type all yield null rather than
		// an exception.
		try {
			DxfHandleGroup group = (DxfHandleGroup) getGroup(variableName);
			if (group == null) {
				return null;
			}
			AcHandle handle = group.getContent();
			if (handle == null) {
				return null;
			}
			return handle.getObjectAs(type);
		} catch (ClassCastException e) {
			Debug.error(e);
			return null;
		}
	}

	@SuppressWarnings("SameParameterValue")
	private void setObject(@NotNull String variableName, short code, @Nullable AcHandledObject<?> handled) {
		setGroup(variableName, new DxfHandleGroup(code, handled));
	}

	//
	// abstract methods from parent
	//

	@Override
	@NotNull AcSection createBasicClone(@NotNull Drawing drawing, @NotNull CloneContext context) {
		// Returns an empty header for the target drawing. Variables, code page and version are
		// filled in by deepCopyFrom.
		return new AcHeader(drawing);
	}

	/**
	 * Deep-copies the content of the specified section to the current section.
	 * Handle variables are updated once the referenced objects are cloned.
	 *
	 * @param temp    the section to copy.
	 * @param context the clone context.
	 */
	@Override
	void deepCopyFrom(@NotNull AcSection temp, @NotNull CloneContext context) {
		super.deepCopyFrom(temp, context);

		AcHeader oldSection = (AcHeader) temp;

		// Handle variables cannot keep the source handle, since it points into the source drawing.
		// Each gets an empty handle group now. If the handle resolves, a clone listener adds the
		// variable again with the new handle once the referenced object is cloned. Handles that do
		// not resolve stay empty.
		oldSection.variableMap.values().forEach(oldVarGroup -> {
			if (oldVarGroup.getGroup().getType() == DxfGroup.HANDLE) {
				AcHandle oldHandle = oldSection.getDrawing().getHandle(AcHandle.parseHandle(oldVarGroup.getGroup().getContentAsString()));
				if (oldHandle != null) { // only register if the handle is present
					context.addCloneListener(oldHandle, CloneContext.CloneCreation.DontCreate, (oldRefHandle, newHandle) ->
							addVariable(oldVarGroup.getVariableName(), new DxfHandleGroup(oldVarGroup.getGroup().getCode(), newHandle)));
				}
				// Added whether or not a listener was registered, so the variable is always
				// present in the copy even when its target is never cloned.
				addVariable(oldVarGroup.getVariableName(), new DxfHandleGroup(oldVarGroup.getGroup().getCode()));
			} else {
				// Non-handle groups are passed on as the same group object, not rebuilt.
				addVariable(oldVarGroup.getVariableName(), oldVarGroup.getGroup());
			}
		});

		// copy meta data
		codePage = oldSection.codePage;
		version = oldSection.version;

		// make sure $HANDLING is present
		if (oldSection.getVariableValue("$HANDLING") == null) {
			addVariable("$HANDLING", new DxfInt16Group((short) 70, (short) (oldSection.isR13orNewer() ? 1 : 0)));
		}
	}

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
		variableMap.values().forEach(varGroup -> varGroup.collectProperties(consumer));
	}


	////
	//// DxfContainer
	////


	/**
	 * Returns the DXF group with the given group code.
	 *
	 * @param groupCode the group code.
	 * @return the group, or {@code null} if not found.
	 */
	@Nullable
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	@Override
	public DxfGroup getGroup(int groupCode) {
		// Group codes are mapped to variable names through the dimension style table for this
		// header's version. Codes without a mapping give null.
		String varName = AcDimStyle.getVariableForGroupCode(getVersion(), groupCode);
		return varName != null ? getGroup(varName) : null;
	}

	/**
	 * Returns the DXF group with given group name.
	 *
	 * @param varName the variable name.
	 * @return the group, or {@code null} if not found.
	 */
	@Nullable
	@Override
	public DxfGroup getGroup(@NotNull String varName) {
		VarGroup var = getVariable(varName);
		return var != null ? var.getGroup() : null;
	}

	@Override
	public void setGroup(@NotNull String varName, @NotNull DxfGroup group) {
		setVariable(varName, group);
	}

	@Override
	public <T extends AcHandledObject<T> & NamedObject> void setGroup(@NotNull String varName, short code, @Nullable T text) {
		// A null object is stored as an empty name.
		setVariable(varName, new DxfStringGroup(code, text != null ? text.getName() : ""));
	}

	/**
	 * Selects between the imperial and metric default variants.
	 */
	private boolean isUsingImperialMetrics() {
		return getDrawing().getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;
	}

	/**
	 * Holds two encodings of one variable. Non-static because getGroup() needs the owning header's
	 * version.
	 */
	private class SwitchingVarGroup extends VarGroup {
		@NotNull
		private final AcVersion switchVersion;
		@NotNull
		private final DxfGroup newGroup;

		public SwitchingVarGroup(@NotNull String name, @NotNull AcVersion switchVersion, @NotNull DxfGroup group, @NotNull DxfGroup newGroup) {
			super(name, group);
			this.switchVersion = switchVersion;
			this.newGroup = newGroup;
		}

		@Override
		public void write(@NotNull DxfWriter writer) throws AcException {
			writer.write(9, getVariableName());
			if (writer.getVersion().isSameOrNewer(switchVersion)) {
				newGroup.write(writer);
			} else {
				super.getGroup().write(writer);
			}
		}

		@NotNull
		@Override
		public DxfGroup getGroup() {
			// Reading uses the header's own version, which can differ from the encoding a writer
			// picks.
			return AcHeader.this.getVersion().isSameOrNewer(switchVersion) ? newGroup : super.getGroup();
		}
	}

	private static class SwitchVarGroupByVersionProvider implements VarGroupByVersionProvider {
		@NotNull
		private final AcVersion changeVersion;
		@Nullable
		private final VarGroup beforeGroupImperial, beforeGroupMetric, sameAndAfterGroupImperial, sameAndAfterGroupMetric;

		public SwitchVarGroupByVersionProvider(@NotNull AcVersion changeVersion,
											   @Nullable VarGroup beforeGroupImperial, @Nullable VarGroup beforeGroupMetric,
											   @Nullable VarGroup sameAndAfterGroupImperial, @Nullable VarGroup sameAndAfterGroupMetric) {
			this.beforeGroupImperial = beforeGroupImperial;
			this.changeVersion = changeVersion;
			this.beforeGroupMetric = beforeGroupMetric;
			this.sameAndAfterGroupImperial = sameAndAfterGroupImperial;
			this.sameAndAfterGroupMetric = sameAndAfterGroupMetric;
		}

		public SwitchVarGroupByVersionProvider(@NotNull AcVersion changeVersion, @Nullable VarGroup beforeGroup, @Nullable VarGroup sameAndAfterGroup) {
			this(changeVersion, beforeGroup, beforeGroup, sameAndAfterGroup, sameAndAfterGroup);
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// The change version itself already gets the "same and after" groups. A null group
			// means the variable does not exist for that combination.
			return version.isSameOrNewer(changeVersion)
					? imperial ? sameAndAfterGroupImperial : sameAndAfterGroupMetric
					: imperial ? beforeGroupImperial : beforeGroupMetric;
		}
	}

	private static class FromToVarGroupByVersionProvider implements VarGroupByVersionProvider {
		@NotNull
		private final AcVersion startVersion, endVersion;
		@NotNull
		private final VarGroup varGroupImperial, varGroupMetric;

		public FromToVarGroupByVersionProvider(@NotNull AcVersion startVersion, @NotNull AcVersion endVersion, @NotNull VarGroup varGroupImperial, @NotNull VarGroup varGroupMetric) {
			this.endVersion = endVersion;
			this.startVersion = startVersion;
			this.varGroupImperial = varGroupImperial;
			this.varGroupMetric = varGroupMetric;
		}

		public FromToVarGroupByVersionProvider(@NotNull AcVersion startVersion, @NotNull AcVersion endVersion, @NotNull VarGroup varGroup) {
			this(startVersion, endVersion, varGroup, varGroup);
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Both ends are inclusive: defined from startVersion through endVersion, null outside
			// that range.
			return (version.isSameOrNewer(startVersion) && !version.isNewer(endVersion))
					? (imperial ? varGroupImperial : varGroupMetric)
					: null;
		}
	}

	private static class FromCurrentDateVarGroupByVersionProvider extends IndifferentCurrentDateVarGroupByVersionProvider {
		@NotNull
		private final AcVersion startVersion;

		public FromCurrentDateVarGroupByVersionProvider(@NotNull String varName, @NotNull AcVersion startVersion) {
			super(varName);
			this.startVersion = startVersion;
		}

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Returns null before startVersion, so the date variable is absent in older versions.
			return version.isSameOrNewer(startVersion) ? super.getVarGroup(version, imperial) : null;
		}
	}

	private static class AcadMaintVerVarGroupByVersionProvider implements VarGroupByVersionProvider {
		private static final VarGroup MAINT_VERSION_OLD = new VarGroup("$ACADMAINTVER", GROUP_INT16_0);
		private static final VarGroup MAINT_VERSION_2000 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 20));
		private static final VarGroup MAINT_VERSION_2004 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 104));
		private static final VarGroup MAINT_VERSION_2007 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 50));
		private static final VarGroup MAINT_VERSION_2010 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 206));
		private static final VarGroup MAINT_VERSION_2013 = new VarGroup("$ACADMAINTVER", new DxfInt16Group((short) 70, (short) 106));

		@Nullable
		@Override
		public VarGroup getVarGroup(@NotNull AcVersion version, boolean imperial) {
			// Versions before 2000 and versions flagged too new both fall back to the value 0 in
			// MAINT_VERSION_OLD. The nested checks test from the oldest threshold inward, so the
			// newest matching threshold wins.
			if (!version.isTooNew() && version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
				if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
					if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
						if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
							if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
								return MAINT_VERSION_2013;
							} else {
								return MAINT_VERSION_2010;
							}
						} else {
							return MAINT_VERSION_2007;
						}
					} else {
						return MAINT_VERSION_2004;
					}
				} else {
					return MAINT_VERSION_2000;
				}
			}
			return MAINT_VERSION_OLD;
		}
	}

	public static boolean isDefinedInVersion(@NotNull String varName, @NotNull AcVersion version) {
		String canonized = canonize(varName);
		// The name is canonized first to match the keys of the default mapping.
		VarGroupByVersionProvider varGroupProvider = DEFAULT_VAR_GROUP_BY_VERSION_MAPPING.get(canonized);
		// Only the metric variant is consulted. A variable counts as defined when its provider
		// yields a group for this version.
		return varGroupProvider != null && varGroupProvider.getVarGroup(version, false) != null;
	}

	public boolean isDefinedInCurrentVersion(@NotNull String varName) {
		return isDefinedInVersion(varName, getVersion());
	}
}
