/*
 * Decodes raw string bytes; isUtf16 makes readEncodedString count 2-byte units.
 */
package unnamed;

interface StringDecoder {

  StringDecoder DEFAULT_DECODER = new DefaultStringDecoder();

  String decode(byte[] data);
  boolean isUtf16();

}
