package de.torrino.ac.db;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.db.groups.DxfPoint2DGroup;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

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
}
