/*
 * Defines read and write access to dimension style settings, where each setting is a DxfGroup
 * reached either by its DXF group code or by its DIM variable name, and gathers those variable
 * names as string constants. Name-based and code-based access address the same settings. The
 * javadoc of the typed setGroup overload points to AcDimStyle.getGroupCodeForVariable for turning
 * a name into a code. That mapping takes an AcVersion, so the code for one name can differ between
 * versions.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * An interface which may hold dimension settings
 */
public interface DimStyleSettings
{
    /**
     * Code-based lookup, which may return null. DimStyleOverride in this document first answers
     * from its own parsed overrides and falls back to its superclass for anything it does not
     * hold.
     */
    @Nullable
    DxfGroup getGroup(int code);

    /**
     * Name-based counterpart of getGroup(int), taking a variable name such as the constants
     * declared below. DimStyleOverride converts the name to a code for its version and then
     * delegates to the code lookup.
     */
    @Nullable
    DxfGroup getGroup(@NotNull String variableName);

    /**
     * Sets an option.
     *
     * @param variableName The variable. Must not be <code>null</code>.
     * @param option The value.
     */
    void setGroup(@NotNull String variableName, @NotNull DxfGroup option);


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
    /**
     * Every constant from here on is a string starting with DIM, usable as the variableName
     * argument of getGroup and setGroup.
     */
    @SuppressWarnings("unused")
    String DIM_ANGULAR_DIMENSION_DIGITS = "DIMADEC";
    String DIM_ALTERNATE_UNIT_DIMENSION = "DIMALT";
    String DIM_ALTERNATE_UNIT_DECIMAL_PLACES = "DIMALTD";
    @SuppressWarnings("unused")
    String DIM_ALTERNATE_UNIT_SCALE_FACTOR = "DIMALTF";
    @SuppressWarnings("unused")
    String DIM_ALTERNATE_UNIT_ROUNDING = "DIMALTRND";
    @SuppressWarnings("unused")
    String DIM_ALTERNATE_UNIT_TOLERANCE_DECIMAL_PLACES = "DIMALTTD";
    @SuppressWarnings("unused")
    String DIM_ALTERNATE_UNIT_TOLERANCE_ZERO_HANDLING = "DIMALTTZ";
    String DIM_ALTERNATE_UNIT_FORMAT = "DIMALTU";
    String DIM_ALTERNATE_UNIT_ZERO_HANDLING = "DIMALTZ";
    String DIM_ALTERNATE_DIMENSIONING_POSTFIX = "DIMAPOST";
    String DIM_ASSOCIATIVE_DIMENSIONING_FLAG = "DIMASO";
    String DIM_ARROW_SIZE = "DIMASZ";
    String DIM_FIT = "DIMFIT";
    String DIM_UNIT = "DIMUNIT";
    String DIM_ARROW_TEXT_FIT = "DIMATFIT";
    String DIM_ANGULAR_UNIT = "DIMAUNIT";
    String DIM_ANGULAR_ZERO_HANDLING = "DIMAZIN";
    /**
     * DIMBLK, DIMBLK1 and DIMBLK2 appear again further down under *_HANDLE constants with
     * identical strings.
     */
    String DIM_ARROW_BLOCK_NAME = "DIMBLK";
    String DIM_FIRST_ARROW_BLOCK_NAME = "DIMBLK1";
    String DIM_SECOND_ARROW_BLOCK_NAME = "DIMBLK2";
    String DIM_CENTER_MARK_SIZE = "DIMCEN";
    String DIM_LINE_COLOR = "DIMCLRD";
    String DIM_EXTENSION_LINE_COLOR = "DIMCLRE";
    String DIM_TEXT_COLOR = "DIMCLRT";
    String DIM_DECIMAL_PLACES = "DIMDEC";
    String DIM_LINE_EXTENSION = "DIMDLE";
    String DIM_LINE_INCREMENT = "DIMDLI";
    String DIM_DECIMAL_SEPARATOR = "DIMDSEP";
    String DIM_EXTENSION_LINE_EXTENSION = "DIMEXE";
    String DIM_EXTENSION_LINE_OFFSET = "DIMEXO";
    String DIM_LINE_GAP = "DIMGAP";
    String DIM_TEXT_JUSTIFICATION = "DIMJUST";
    String DIM_LEADER_ARROW_BLOCK = "DIMLDRBLK";
    String DIM_LINEAR_SCALE_FACTOR = "DIMLFAC";
    String DIM_LIMITS_GENERATION_FLAG = "DIMLIM";
    String DIM_LINEAR_UNIT_FORMAT = "DIMLUNIT";
    String DIM_LINE_WEIGHT = "DIMLWD";
    String DIM_EXTENSION_LINE_WEIGHT = "DIMLWE";
    @SuppressWarnings("unused")
    String DIM_FIXED_EXTENSION_LINE_LENGTH = "DIMFXL";
    @SuppressWarnings("unused")
    String DIM_USING_FIXED_EXTENSION_LINE_LENGTH = "DIMFXLON";
    @SuppressWarnings("unused")
    String DIM_JOGGED_RADIUS_TRANSVERSE_ANGLE = "DIMJOGANG";
    @SuppressWarnings("unused")
    String DIM_TEXT_BACKGROUND_FILL_MODE = "DIMTFILL";
    @SuppressWarnings("unused")
    String DIM_TEXT_BACKGROUND_COLOR = "DIMTFILLCLR";
    String DIM_ARC_SYMBOL_DISPLAY = "DIMARCSYM";
    String DIM_LINE_TYPE = "DIMLTYPE";
    String DIM_FIRST_EXTENSION_LINE_TYPE = "DIMLTEX1";
    String DIM_SECOND_EXTENSION_LINE_TYPE = "DIMLTEX2";
    String DIM_TEXT_DIRECTION = "DIMTXTDIRECTION";
    String DIM_POSTFIX = "DIMPOST";
    String DIM_ROUND = "DIMRND";
    @SuppressWarnings("unused")
    String DIM_SEPARATE_ARROW_BLOCKS_FLAG = "DIMSAH";
    @SuppressWarnings("unused")
    String DIM_SCALE_FACTOR = "DIMSCALE";
    String DIM_SUPPRESS_FIRST_DIMENSION_LINE = "DIMSD1";
    String DIM_SUPPRESS_SECOND_DIMENSION_LINE = "DIMSD2";
    String DIM_SUPPRESS_FIRST_EXTENSION_LINE = "DIMSE1";
    String DIM_SUPPRESS_SECOND_EXTENSION_LINE = "DIMSE2";
    String DIM_RECOMPUTE_WHILE_DRAGGING = "DIMSHO";
    String DIM_SUPPRESS_ARROWS_OUTSIDE_EXTENSION = "DIMSOXD";
    String DIM_STYLE_NAME = "DIMSTYLE";
    String DIM_TEXT_ABOVE_LINE = "DIMTAD";
    String DIM_TOLERANCE_DECIMAL_PLACES = "DIMTDEC";
    String DIM_TOLERANCE_SCALE_FACTOR = "DIMTFAC";
    String DIM_TEXT_INSIDE_HORIZONTAL = "DIMTIH";
    String DIM_TEXT_INSIDE_EXTENSION = "DIMTIX";
    String DIM_MINUS_TOLERANCE = "DIMTM";
    String DIM_TEXT_MOVEMENT = "DIMTMOVE";
    @SuppressWarnings("unused")
    String DIM_TEXT_OUTSIDE_EXTENSIONS = "DIMTOFL";
    String DIM_TEXT_OUTSIDE_HORIZONTAL = "DIMTOH";
    String DIM_GENERATE_TOLERANCES = "DIMTOL";
    String DIM_TOLERANCE_JUSTIFICATION = "DIMTOLJ";
    String DIM_PLUS_TOLERANCE = "DIMTP";
    String DIM_TICK_SIZE = "DIMTSZ";
    String DIM_TEXT_VERTICAL_POSITION = "DIMTVP";
    String DIM_TEXT_STYLE = "DIMTXSTY";
    String DIM_TEXT_HEIGHT = "DIMTXT";
    String DIM_TOLERANCE_ZERO_HANDLING = "DIMTZIN";
    @SuppressWarnings("unused")
    String DIM_CURSOR_UPDATE = "DIMUPT";
    String DIM_ZERO_HANDLING = "DIMZIN";
    /**
     * Same string as DIM_ARROW_BLOCK_NAME, as are the next two handle constants with their *_NAME
     * partners, so either constant of a pair reaches the same group through getGroup(String).
     */
    @SuppressWarnings("unused")
    String DIM_ARROW_BLOCK_HANDLE = "DIMBLK";
    @SuppressWarnings("unused")
    String DIM_FIRST_ARROW_BLOCK_HANDLE = "DIMBLK1";
    @SuppressWarnings("unused")
    String DIM_SECOND_ARROW_BLOCK_HANDLE = "DIMBLK2";
    String DIM_FRACTION_FORMAT = "DIMFRAC";
}
