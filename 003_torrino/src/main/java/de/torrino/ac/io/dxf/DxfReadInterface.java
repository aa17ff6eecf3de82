package de.torrino.ac.io.dxf;

import de.torrino.annotation.NotNull;

/**
 * Reading side of a DXF object: the reader hands each group to one of the setGroup overloads by
 * value type, then calls finishRead once the object's groups are done. The constants are i18n
 * message keys, not message texts.
 */
public interface DxfReadInterface {
	/** i18n error message (Format: type) */
	String I18N_ERR_LINE_FORMAT = "err!Read";
	/** i18n error message (vertex after polyline) */
	String I18N_ERR_VERTEX_MISSING = "err!VertexAfterPolyline";
	/** i18n error message (illegal value in Header) */
	String I18N_ERR_HEADER_ENTRY = "err!InHeader";
	/** i18n error message (illegal value in Thumbnail) */
	String I18N_ERR_THUMBNAIL_ENTRY = "err!InThumbNailImage";
	/** i18n error message (unsupported codepage string) */
	String I18N_ERR_UNSUPPORTED_CODEPAGE = "err!UnsupportedCodepage";
	/** i18n error message (Invalid group code) */
	String I18N_ERR_INVALID_GROUP = "err!InvalidGroup";
	/** i18n error message (Unexpected group code) */
	String I18N_ERR_UNEXPECTED_GROUP = "err!UnexpectedGroup";
	/** i18n error message (Syntax error) */
	String I18N_ERR_SYNTAX = "err!Syntax";
	/** i18n error message (Format error) */
	String I18N_ERR_FORMAT = "err!Format";
	/** i18n error message (Block in block) */
	String I18N_ERR_NESTED_BLOCKS = "err!Nested";
	/** i18n error message (Unexpected EOF) */
	String I18N_ERR_EOF = "err!EOF";
	/** i18n error message (Unexpected entry in BLOCKS section) */
	String I18N_ERR_UNEXPECTED_BLOCKS_ITEM = "err!BlocksNoBlock";
	/** i18n error message (Unexpected entry in CLASSES section) */
	String I18N_ERR_UNEXPECTED_CLASS_ITEM = "err!ClassesNoClass";
	/** i18n error message (Unexpected group code in EED data) */
	String I18N_ERR_UNEXPECTED_EED_GROUP = "err!eedNotSimple";
	/** i18n error message (Group code out of sequence in EED data) */
	String I18N_ERR_EED_GROUP_MISMATCH = "err!eedGroupMismatch";
	/** i18n error message (Wrong type in EED data) */
	String I18N_ERR_EED_TYPE_MISMATCH = "err!eedTypeMismatch";
	/** i18n error message (Entity not allowed here) */
	String I18N_ERR_ENTITY_MISPLACED = "err!EntityNotAllowedHere";
	/** i18n error message (type format invalid) */
	String I18N_ERR_DS_INVALID_VALUE = "err!DsInvalidValue";
	/** i18n error message (type missing) */
	String I18N_ERR_DS_MISSING_TYPE = "err!DsMissingType";
	/** i18n error message (unknown type) */
	String I18N_ERR_DS_UNKNOWN_TYPE = "err!DsUnknownType";

	/**
	 * Sets a {@code short} group
	 * @param groupCode the group code
	 * @param value the group value
	 * @return {@code true} if the group was understood, {@code false} otherwise
	 */
	boolean setGroup(short groupCode, short value, @NotNull DxfReadState state);

	/**
	 * Sets an {@code int} group
	 * @param groupCode the group code
	 * @param value the group value
	 * @return {@code true} if the group was understood, {@code false} otherwise
	 */
	boolean setGroup(short groupCode, int value, @NotNull DxfReadState state);

	/**
	 * Sets a {@code long} group
	 * @param groupCode the group code
	 * @param value the group value
	 * @return {@code true} if the group was understood, {@code false} otherwise
	 */
	boolean setGroup(short groupCode, long value, @NotNull DxfReadState state);

	/**
	 * Sets a {@code double} group
	 * @param groupCode the group code
	 * @param value the group value
	 * @return {@code true} if the group was understood, {@code false} otherwise
	 */
	boolean setGroup(short groupCode, double value, @NotNull DxfReadState state);

	/**
	 * Sets a {@code String} group
	 * @param groupCode the group code
	 * @param value the group value
	 * @return {@code true} if the group was understood, {@code false} otherwise
	 */
	boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state);

	/**
	 * Sets a hexadecimal group
	 * @param groupCode the group code
	 * @param bytes data
	 * @return {@code true} if the group was understood, {@code false} otherwise
	 */
	boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState state);

	/**
	 * Called after the last group of this object has been passed in, so values that depend on
	 * several groups can be completed here.
	 */
	boolean finishRead(@NotNull DxfReadState state);
}
