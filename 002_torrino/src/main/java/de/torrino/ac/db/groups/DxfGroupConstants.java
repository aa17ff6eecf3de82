/*
 * Gathers the group type tags that the group classes test in their constructors, plus the numeric
 * codes for comment and extended data groups. Several names share one code, such as 1070 for the
 * 16-bit, boolean and short integer names, so which alias is used makes no difference to the
 * value.
 */
package de.torrino.ac.db.groups;

public interface DxfGroupConstants
{
	// group types
	byte GROUP_TYPE_COMMENT = (byte) 0xff;  // pseudo-group type
	byte GROUP_TYPE_UNKNOWN = 0;
	byte GROUP_TYPE_STRING = 1;
	byte GROUP_TYPE_KEYWORD = 2;
	byte GROUP_TYPE_INT16 = 3;
	byte GROUP_TYPE_FLOAT = 4;
	byte GROUP_TYPE_BYTEARR = 5;
	byte GROUP_TYPE_INT32 = 6;
	byte GROUP_TYPE_INT64 = 7;
	byte GROUP_TYPE_BOOLEAN = 8;
	byte GROUP_TYPE_INT8 = 9;

	// Special group numbers
	@Deprecated
	short COMMENT_NUM = 999;
	/**
	 * Same number as the deprecated COMMENT_NUM.
	 */
	short GROUP_COMMENT = 999;

	// EED group numbers
	short EED_START = (short) 1000;
	short GROUP_EED_APPID = (short) 1001;
	/**
	 * Same number as EED_START.
	 */
	short GROUP_EED_STRING = (short) 1000;
	short GROUP_EED_GROUPING = (short) 1002;
	short GROUP_EED_LAYER = (short) 1003;     // Layer name
	short GROUP_EED_HANDLE = (short) 1005;  // Handle

	// group numbers expecting ints
	short GROUP_EED_INT16 = (short) 1070;
	short GROUP_EED_BOOLEAN = (short) 1070;
	@Deprecated
	short GROUP_EED_SHORT_INT = (short) 1070;
	short GROUP_EED_INT32 = (short) 1071;
	@Deprecated
	short GROUP_EED_LONG_INT = (short) 1071;
	short GROUP_EED_BYTE_ARRAY = (short) 1004;

	// group numbers expecting doubles
	short GROUP_EED_FLOAT = (short) 1040;
	short GROUP_EED_DISTANCE = (short) 1041;
	short GROUP_EED_SCALE = (short) 1042;

	// group numbers expecting points
	short GROUP_EED_POINT_X = (short) 1010;
	short GROUP_EED_POINT_Y = (short) 1020;
	short GROUP_EED_POINT_Z = (short) 1030;

	short GROUP_EED_WORLD_POINT_X = (short) 1011;
	short GROUP_EED_WORLD_POINT_Y = (short) 1021;
	short GROUP_EED_WORLD_POINT_Z = (short) 1031;

	short GROUP_EED_WORLD_DISPLACEMENT_X = (short) 1012;
	short GROUP_EED_WORLD_DISPLACEMENT_Y = (short) 1022;
	short GROUP_EED_WORLD_DISPLACEMENT_Z = (short) 1032;

	short GROUP_EED_WORLD_DIRECTION_X = (short) 1013;
	short GROUP_EED_WORLD_DIRECTION_Y = (short) 1023;
	short GROUP_EED_WORLD_DIRECTION_Z = (short) 1033;


}
