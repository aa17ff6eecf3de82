package de.torrino.ac.db;

import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Interface class defining the constants that can be used with dimension styles.
 */
public interface DimStyleSettings {

    /** DIMADEC */
    String DIM_ANGULAR_DIMENSION_DIGITS = "DIMADEC";

    /** DIMALT */
    String DIM_ALTERNATE_UNIT_DIMENSION = "DIMALT";

    /** DIMALTD */
    String DIM_ALTERNATE_UNIT_DECIMAL_PLACES = "DIMALTD";

    /** DIMALTF */
    String DIM_ALTERNATE_UNIT_SCALE_FACTOR = "DIMALTF";

    /** DIMALTRND */
    String DIM_ALTERNATE_UNIT_ROUNDING = "DIMALTRND";

    /** DIMALTTD */
    String DIM_ALTERNATE_UNIT_TOLERANCE_DECIMAL_PLACES = "DIMALTTD";

    /** DIMALTTZ */
    String DIM_ALTERNATE_UNIT_TOLERANCE_ZERO_HANDLING = "DIMALTTZ";

    /** DIMALTU */
    String DIM_ALTERNATE_UNIT_FORMAT = "DIMALTU";

    /** DIMALTZ */
    String DIM_ALTERNATE_UNIT_ZERO_HANDLING = "DIMALTZ";

    /** DIMAPOST */
    String DIM_ALTERNATE_DIMENSIONING_POSTFIX = "DIMAPOST";

    /** DIMASO */
    String DIM_ASSOCIATIVE_DIMENSIONING_FLAG = "DIMASO";

    /** DIMASZ */
    String DIM_ARROW_SIZE = "DIMASZ";

    /** DIMFIT */
    String DIM_FIT = "DIMFIT";

    /** DIMUNIT */
    String DIM_UNIT = "DIMUNIT";

    /** DIMATFIT */
    String DIM_ARROW_TEXT_FIT = "DIMATFIT";

    /** DIMAUNIT */
    String DIM_ANGULAR_UNIT = "DIMAUNIT";

    /** DIMAZIN */
    String DIM_ANGULAR_ZERO_HANDLING = "DIMAZIN";

    /** DIMBLK */
    String DIM_ARROW_BLOCK_NAME = "DIMBLK";

    /** DIMBLK1 */
    String DIM_FIRST_ARROW_BLOCK_NAME = "DIMBLK1";

    /** DIMBLK2 */
    String DIM_SECOND_ARROW_BLOCK_NAME = "DIMBLK2";

    /** DIMCEN */
    String DIM_CENTER_MARK_SIZE = "DIMCEN";

    /** DIMCLRD */
    String DIM_LINE_COLOR = "DIMCLRD";

    /** DIMCLRE */
    String DIM_EXTENSION_LINE_COLOR = "DIMCLRE";

    /** DIMCLRT */
    String DIM_TEXT_COLOR = "DIMCLRT";

    /** DIMDEC */
    String DIM_DECIMAL_PLACES = "DIMDEC";

    /** DIMDLE */
    String DIM_LINE_EXTENSION = "DIMDLE";

    /** DIMDLI */
    String DIM_LINE_INCREMENT = "DIMDLI";

    /** DIMDSEP */
    String DIM_DECIMAL_SEPARATOR = "DIMDSEP";

    /** DIMEXE */
    String DIM_EXTENSION_LINE_EXTENSION = "DIMEXE";

    /** DIMEXO */
    String DIM_EXTENSION_LINE_OFFSET = "DIMEXO";

    /** DIMGAP */
    String DIM_LINE_GAP = "DIMGAP";

    /** DIMJUST */
    String DIM_TEXT_JUSTIFICATION = "DIMJUST";

    /** DIMLDRBLK */
    String DIM_LEADER_ARROW_BLOCK = "DIMLDRBLK";

    /** DIMLFAC */
    String DIM_LINEAR_SCALE_FACTOR = "DIMLFAC";

    /** DIMLIM */
    String DIM_LIMITS_GENERATION_FLAG = "DIMLIM";

    /** DIMLUNIT */
    String DIM_LINEAR_UNIT_FORMAT = "DIMLUNIT";

    /** DIMLWD */
    String DIM_LINE_WEIGHT = "DIMLWD";

    /** DIMLWE */
    String DIM_EXTENSION_LINE_WEIGHT = "DIMLWE";

    /** DIMFXL */
    String DIM_FIXED_EXTENSION_LINE_LENGTH = "DIMFXL";

    /** DIMFXLON */
    String DIM_USING_FIXED_EXTENSION_LINE_LENGTH = "DIMFXLON";

    /** DIMJOGANG */
    String DIM_JOGGED_RADIUS_TRANSVERSE_ANGLE = "DIMJOGANG";

    /** DIMTFILL */
    String DIM_TEXT_BACKGROUND_FILL_MODE = "DIMTFILL";

    /** DIMTFILLCLR */
    String DIM_TEXT_BACKGROUND_COLOR = "DIMTFILLCLR";

    /** DIMARCSYM */
    String DIM_ARC_SYMBOL_DISPLAY = "DIMARCSYM";

    /** DIMLTYPE */
    String DIM_LINE_TYPE = "DIMLTYPE";

    /** DIMLTEX1 */
    String DIM_FIRST_EXTENSION_LINE_TYPE = "DIMLTEX1";

    /** DIMLTEX2 */
    String DIM_SECOND_EXTENSION_LINE_TYPE = "DIMLTEX2";

    /** DIMTXTDIRECTION */
    String DIM_TEXT_DIRECTION = "DIMTXTDIRECTION";

    /** DIMPOST */
    String DIM_POSTFIX = "DIMPOST";

    /** DIMRND */
    String DIM_ROUND = "DIMRND";

    /** DIMSAH */
    String DIM_SEPARATE_ARROW_BLOCKS_FLAG = "DIMSAH";

    /** DIMSCALE */
    String DIM_SCALE_FACTOR = "DIMSCALE";

    /** DIMSD1 */
    String DIM_SUPPRESS_FIRST_DIMENSION_LINE = "DIMSD1";

    /** DIMSD2 */
    String DIM_SUPPRESS_SECOND_DIMENSION_LINE = "DIMSD2";

    /** DIMSE1 */
    String DIM_SUPPRESS_FIRST_EXTENSION_LINE = "DIMSE1";

    /** DIMSE2 */
    String DIM_SUPPRESS_SECOND_EXTENSION_LINE = "DIMSE2";

    /** DIMSHO */
    String DIM_RECOMPUTE_WHILE_DRAGGING = "DIMSHO";

    /** DIMSOXD */
    String DIM_SUPPRESS_ARROWS_OUTSIDE_EXTENSION = "DIMSOXD";

    /** DIMSTYLE */
    String DIM_STYLE_NAME = "DIMSTYLE";

    /** DIMTAD */
    String DIM_TEXT_ABOVE_LINE = "DIMTAD";

    /** DIMTDEC */
    String DIM_TOLERANCE_DECIMAL_PLACES = "DIMTDEC";

    /** DIMTFAC */
    String DIM_TOLERANCE_SCALE_FACTOR = "DIMTFAC";

    /** DIMTIH */
    String DIM_TEXT_INSIDE_HORIZONTAL = "DIMTIH";

    /** DIMTIX */
    String DIM_TEXT_INSIDE_EXTENSION = "DIMTIX";

    /** DIMTM */
    String DIM_MINUS_TOLERANCE = "DIMTM";

    /** DIMTMOVE */
    String DIM_TEXT_MOVEMENT = "DIMTMOVE";

    /** DIMTOFL */
    String DIM_TEXT_OUTSIDE_EXTENSIONS = "DIMTOFL";

    /** DIMTOH */
    String DIM_TEXT_OUTSIDE_HORIZONTAL = "DIMTOH";

    /** DIMTOL */
    String DIM_GENERATE_TOLERANCES = "DIMTOL";

    /** DIMTOLJ */
    String DIM_TOLERANCE_JUSTIFICATION = "DIMTOLJ";

    /** DIMTP */
    String DIM_PLUS_TOLERANCE = "DIMTP";

    /** DIMTSZ */
    String DIM_TICK_SIZE = "DIMTSZ";

    /** DIMTVP */
    String DIM_TEXT_VERTICAL_POSITION = "DIMTVP";

    /** DIMTXSTY */
    String DIM_TEXT_STYLE = "DIMTXSTY";

    /** DIMTXT */
    String DIM_TEXT_HEIGHT = "DIMTXT";

    /** DIMTZIN */
    String DIM_TOLERANCE_ZERO_HANDLING = "DIMTZIN";

    /** DIMUPT */
    String DIM_CURSOR_UPDATE = "DIMUPT";

    /** DIMZIN */
    String DIM_ZERO_HANDLING = "DIMZIN";

    // ================
    // = DB Pointers  =
    // ================

    /** DIMBLK */
    String DIM_ARROW_BLOCK_HANDLE = "DIMBLK";

    /** DIMBLK1 */
    String DIM_FIRST_ARROW_BLOCK_HANDLE = "DIMBLK1";

    /** DIMBLK2 */
    String DIM_SECOND_ARROW_BLOCK_HANDLE = "DIMBLK2";

    /** DIMFRAC */
    String DIM_FRACTION_FORMAT = "DIMFRAC";

    /**
     * Returns the group for the argument or null if not existing.
     * @param groupCode the group code
     * @return group object or null
     */
    @Nullable DxfGroup getGroup(int groupCode);

    /**
     * Returns the group for the argument or null if not existing.
     * @param dimVariableName the variable name
     * @return group object or null
     */
    @Nullable DxfGroup getGroup(@NotNull String dimVariableName);

    /**
     * Sets the group for the given variable name.
     * @param dimVariableName the variable name
     * @param group group to put
     */
    void setGroup(@NotNull String dimVariableName, @NotNull DxfGroup group);

    /**
     * Sets an option.
     *
     * @param variableName The variable. Must not be <code>null</code>.
     * @param code The DXF group code to use in the group. See {@link AcDimStyle#getGroupCodeForVariable(AcVersion, String)} for
     *          a way to get this.
     * @param value The value.
     * @param <T> The type of the value.
     */
    @SuppressWarnings("unused")
    <T extends AcHandledObject<T> & NamedObject> void setGroup(@NotNull String variableName, short code, @Nullable T value);

}
