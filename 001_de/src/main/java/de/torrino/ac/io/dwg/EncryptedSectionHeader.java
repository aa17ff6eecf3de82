/*
 * Reads and unmasks the 32-byte header in front of each data page, leaving the stream at the
 * page's compressed bytes.
 */
package de.torrino.ac.io.dwg;

class EncryptedSectionHeader
{
  final int type;
  final int compressedSize;
  final int checksum;
  final int sourceSize;

  EncryptedSectionHeader(DwgFormatReader reader)
  {
    // the header values are XOR masked with a key depending on the stream position
    final int key = 0x4164536B ^ (int) (reader.getStreamPosition()
                                              .getByteOffset());
    // The key is fixed from the offset before the first read. For example, at offset 0x100 it is
    // 0x4164536B ^ 0x100 = 0x4164526B.
    int magic = reader.readUnsignedInt() ^ key;
    assert magic == 0x4163043B;
    type = reader.readUnsignedInt() ^ key;
    compressedSize = reader.readUnsignedInt() ^ key;
    checksum = reader.readUnsignedInt() ^ key;
    sourceSize = reader.readUnsignedInt() ^ key;
    reader.readUnsignedInt();
    reader.readUnsignedInt();
    reader.readUnsignedInt();
  }
}
