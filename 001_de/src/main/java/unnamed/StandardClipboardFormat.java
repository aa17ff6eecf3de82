/*
 * Maps four numeric clipboard format codes to constants. fromCode returns null for any other code,
 * and ClipboardFormatName turns that null into an IOException.
 */
package unnamed;

public enum StandardClipboardFormat {
  // CF_BITMAP
  BitMap(2),
  // CF_METAFILEPICT
  MetaFilePict(3),
  // CF_DIB
  DeviceIndependentBitMap(8),
  // CF_ENHMETAFILE
  EnhancedMetaFile(14);

  private final int code;

  StandardClipboardFormat(int code) {
    this.code = code;
  }

  /**
   * The switch repeats the codes given to the constants, so a new constant needs a matching case
   * here.
   */
  public static StandardClipboardFormat fromCode(int code) {
    switch (code) {
      case 2:
        return BitMap;
      case 3:
        return MetaFilePict;
      case 8:
        return DeviceIndependentBitMap;
      case 14:
        return EnhancedMetaFile;
      default:
        return null;
    }
  }
}
