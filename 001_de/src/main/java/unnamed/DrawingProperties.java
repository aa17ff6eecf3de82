/*
 * Parses a fixed-layout record from a buffer: two 32-byte Latin-1 strings, two unsigned 16-bit
 * values, an unused 16-bit value, the size of a trailing block and a presence bit mask. Then come
 * the optional fields, with fixed words skipped between them, and finally the trailing bytes. An
 * optional field is read only when its mask bit is set; otherwise it gets a default and consumes
 * no bytes. The reads follow the byte layout, so moving any line shifts every later field.
 */
package unnamed;

import de.torrino.util.measure.Measure;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class DrawingProperties {

  private static final Measure defaultMeasure = Measure.of(0.1);

  private final String name;
  private final String label;

  private final int width;
  private final int height;
  private final PaperOrientation horizontalAlign;
  private final PaperSize verticalAlign;
  private final int spacing;
  private final int indent;
  private final int scale;
  private final int columns;
  private final int offset;
  private final int rotation;
  private final PrintColorMode wrapMode;
  private final DuplexMode anchor;
  private final int depth;
  private final FontType fontType;
  private final boolean visible;
  private final PaperOrientation orientation;

  private final ProfileSource leftEdge;
  private final RenderingIntentCode topEdge;
  private final MediaTypeCode rightEdge;
  private final HalftoneType bottomEdge;

  private final byte[] extra;

  DrawingProperties(final ByteBuffer sbb) throws UnsupportedEncodingException {
    this.name = readFixedString(sbb);
    this.label = readFixedString(sbb);

    this.width = CompoundUtils.readUnsignedShort(sbb);
    this.height = CompoundUtils.readUnsignedShort(sbb);

    // This 16-bit value is read and thrown away.
    CompoundUtils.readUnsignedShort(sbb);

    // extraSize is used only at the end to size the trailing block.
    final int extraSize = CompoundUtils.readUnsignedShort(sbb);

    // bit mask telling which of the optional values are present
    final int presence = sbb.getInt();

    // Each of these mask bits guards one 16-bit read, in this exact order.
    this.horizontalAlign = (presence & 0x00000001) != 0 ? PaperOrientation.fromInt(CompoundUtils.readUnsignedShort(sbb)) : PaperOrientation.Undefined;
    this.verticalAlign = (presence & 0x00000002) != 0 ? PaperSize.fromIndex(CompoundUtils.readUnsignedShort(sbb)) : PaperSize.Undefined;
    this.spacing = (presence & 0x00000004) != 0 ? CompoundUtils.readUnsignedShort(sbb) : 0;
    this.indent = (presence & 0x00000008) != 0 ? CompoundUtils.readUnsignedShort(sbb) : 0;
    // When their bits are clear, scale defaults to 100 and columns to 1, while most other numbers
    // default to 0.
    this.scale = (presence & 0x00000010) != 0 ? CompoundUtils.readUnsignedShort(sbb) : 100;
    this.columns = (presence & 0x00000100) != 0 ? CompoundUtils.readUnsignedShort(sbb) : 1;
    this.offset = (presence & 0x00000200) != 0 ? CompoundUtils.readUnsignedShort(sbb) : 0;
    // This value is read as a signed short, so a value above 0x7FFF comes out negative, unlike the
    // unsigned reads around it.
    this.rotation = (presence & 0x00000400) != 0 ? (int) sbb.getShort() : 0;
    this.wrapMode = (presence & 0x00000800) != 0 ? PrintColorMode.fromInt(CompoundUtils.readUnsignedShort(sbb)) : PrintColorMode.Undefined;
    this.anchor = (presence & 0x00001000) != 0 ? DuplexMode.fromInt(CompoundUtils.readUnsignedShort(sbb)) : DuplexMode.Undefined;
    this.depth = (presence & 0x00002000) != 0 ? CompoundUtils.readUnsignedShort(sbb) : 0;
    this.fontType = (presence & 0x00004000) != 0 ? FontType.fromIndex(CompoundUtils.readUnsignedShort(sbb)) : FontType.Undefined;
    // The value is false when the bit is clear; when the bit is set, any non-zero short means
    // true.
    this.visible = (presence & 0x00008000) != 0 && (sbb.getShort() != 0);

    // These fixed words are consumed whatever the mask says.
    sbb.getShort();
    sbb.getInt();
    sbb.getInt();
    sbb.getInt();

    // Bit 0x40 is tested only here, after the fixed words, and its value is read as a full int32.
    this.orientation = (presence & 0x00000040) != 0 ? PaperOrientation.fromInt(sbb.getInt()) : PaperOrientation.Undefined;

    sbb.getInt();

    // Each of the high mask bits 0x02000000 to 0x10000000 guards one int32 read.
    this.leftEdge = (presence & 0x02000000) != 0 ? ProfileSource.fromInt(sbb.getInt()) : ProfileSource.UNDEFINED;
    this.topEdge = (presence & 0x04000000) != 0 ? RenderingIntentCode.fromInt(sbb.getInt()) : RenderingIntentCode.UNDEFINED;
    this.rightEdge = (presence & 0x08000000) != 0 ? MediaTypeCode.fromInt(sbb.getInt()) : MediaTypeCode.UNDEFINED;
    this.bottomEdge = (presence & 0x10000000) != 0 ? HalftoneType.fromInt(sbb.getInt()) : HalftoneType.UNDEFINED;

    // Four more int32 words are consumed and discarded before the trailing block.
    sbb.getInt();
    sbb.getInt();
    sbb.getInt();
    sbb.getInt();

    // A zero size reuses the shared empty array instead of allocating one.
    if (extraSize != 0) {
      this.extra = new byte[extraSize];
      sbb.get(this.extra);
    } else {
      this.extra = EmptyArrays.EMPTY_BYTES;
    }
  }

  /**
   * The method always consumes exactly 32 bytes, then decodes up to the first NUL, or all 32 bytes
   * if there is none, as ISO-8859-1.
   */
  private static String readFixedString(final ByteBuffer sbb) throws UnsupportedEncodingException {
    final byte[] bytes = new byte[32];
    sbb.get(bytes);
    int i = 0;
    while ((i < 32) && (bytes[i] != 0)) {
      i += 1;
    }
    //noinspection HardCodedStringLiteral
    return new String(bytes, 0, i, "ISO8859-1");
  }
}
