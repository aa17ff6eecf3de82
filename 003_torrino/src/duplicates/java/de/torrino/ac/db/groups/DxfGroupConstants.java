package de.torrino.ac.db.groups;

/**
 * This interface contains the various Dxf Group Types.
 */
public interface DxfGroupConstants {
  /** This is a type for those "group codes" used internally. */
  @SuppressWarnings("unused")
  byte GROUP_TYPE_COMMENT = -1;
  /** This id is for unknown groups */
  @SuppressWarnings("unused")
  byte GROUP_TYPE_UNKNOWN = 0;
  /** This id is for String groups */
  byte GROUP_TYPE_STRING  = 1;
  /** This id is for Keyword groups - actually It's strings anyways. */
  @SuppressWarnings("unused")
  byte GROUP_TYPE_KEYWORD = 2;
  /** This id is for 16-bit integer groups */
  byte GROUP_TYPE_INT16   = 3;
  /** This id is for floating point groups */
  byte GROUP_TYPE_FLOAT   = 4;
  /** This id is for byte array groups */
  @SuppressWarnings("unused")
  byte GROUP_TYPE_BYTEARR = 5;
  /** This id is for 32-bit integer groups */
  byte GROUP_TYPE_INT32   = 6;
  /** This id is for 64-bit integer groups */
  @SuppressWarnings("unused")
  byte GROUP_TYPE_INT64   = 7;
  /** This id is for boolean groups */
  @SuppressWarnings("unused")
  byte GROUP_TYPE_BOOLEAN = 8;
  /** This id is for byte (that means - 8-bit) groups */
  byte GROUP_TYPE_INT8      = 9;
  /** Comment code */
  @Deprecated
  short COMMENT_NUM         = 999;
  /** Comment group */
  short GROUP_COMMENT         = 999;
  /** EED group start */
  short EED_START           = 1000;
  /** AppID-group (EED) */
  short GROUP_EED_APPID     = 1001;
  /** EED-String */
  short GROUP_EED_STRING    = 1000;
  /** EED Container group */
  short GROUP_EED_GROUPING  = 1002;
  /** EED Layer name group */
  short GROUP_EED_LAYER     = 1003;
  /** EED Entity Handle group */
  short GROUP_EED_HANDLE    = 1005;
  /** EED 16-bit integer */
  short GROUP_EED_INT16     = 1070;
  /** @deprecated Please use {@link #GROUP_EED_INT16} instead. */
  @Deprecated
  short GROUP_EED_SHORT_INT = GROUP_EED_INT16;
  /** EED 32-bit integer */
  short GROUP_EED_INT32     = 1071;
  /** @deprecated Please use {@link #GROUP_EED_INT32} instead. */
  @Deprecated
  short GROUP_EED_LONG_INT  = GROUP_EED_INT32;
  /** EED byte array group */
  short GROUP_EED_BYTE_ARRAY = 1004;
  /** EED floating point number */
  short GROUP_EED_FLOAT     = 1040;
  /** EED X component of WCS point */
  short GROUP_EED_POINT_X   = 1010;
  /** EED Y component of WCS point */
  short GROUP_EED_POINT_Y   = 1020;
  /** EED Z component of WCS point */
  short GROUP_EED_POINT_Z   = 1030;
}
