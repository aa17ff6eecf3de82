package de.torrino.util.ole;

import org.junit.jupiter.api.Test;
import unnamed.CompoundFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Reads a small compound file assembled by hand: 512 byte sectors (4096 in version 4), a FAT in sector 0,
 * the directory in sector 1, the mini FAT in sector 2, the mini stream in sector 3 and a large stream in
 * sectors 4 to 12.
 */
class OleCompoundFileTest {
  /**
   * SECTOR is the version 3 sector size; FREE, END and FAT are the FAT markers for an unused
   * sector, a chain end and a FAT sector.
   */
  private static final int SECTOR = 512;
  private static final int FREE = -1;
  private static final int END = -2;
  private static final int FAT = -3;

  /**
   * 100 bytes lies under the 4096 byte cutoff and goes to the mini stream; 4600 bytes needs nine
   * 512 byte sectors (4608).
   */
  private static final byte[] CONTENTS = pattern(100, 7);
  private static final byte[] BIG = pattern(4600, 13);

  private static byte[] pattern(int size, int step) {
    final byte[] data = new byte[size];
    for (int i = 0; i < size; ++i) {
      data[i] = (byte) (i * step);
    }
    return data;
  }

  private static ByteBuffer sector(ByteBuffer file, int index, int size) {
    // The header fills the first sector, so sector n starts at (n + 1) * size.
    file.position(size + index * size);
    return file;
  }

  private static void entry(ByteBuffer buf, String name, int type, int left, int right, int child, int start, int size) {
    // An entry is 128 bytes: UTF-16LE name at 0, name length at 64, type at 66, color at 67, left,
    // right and child at 68, 72 and 76, start sector at 116, size at 120.
    final int base = buf.position();
    final byte[] n = name.getBytes(StandardCharsets.UTF_16LE);
    buf.put(n);
    buf.position(base + 64);
    // The length counts the two byte terminator, which stays zero from the allocation.
    buf.putShort((short) (n.length + 2));
    buf.put((byte) type).put((byte) 1);
    buf.putInt(left).putInt(right).putInt(child);
    buf.position(base + 116);
    buf.putInt(start).putInt(size);
    buf.position(base + 128);
  }

  /**
   * @param rootChild directory index of the root's child, 1 for a well formed file
   */
  static byte[] buildFile(int rootChild) {
    return buildFile(rootChild, 3, 9);
  }

  private static byte[] buildFile(int rootChild, int version, int sectorShift) {
    final int size = 1 << sectorShift;
    // One header sector plus the 13 data sectors 0 to 12.
    final ByteBuffer file = ByteBuffer.allocate(size + 13 * size).order(ByteOrder.LITTLE_ENDIAN);
    // header
    file.put(new byte[]{(byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0, (byte) 0xa1, (byte) 0xb1, 0x1a, (byte) 0xe1});
    file.position(24);
    // At offset 24: minor version, major version, byte order mark 0xfffe, sector shift, and mini
    // sector shift 6 for 64 byte mini sectors.
    file.putShort((short) 0x3e).putShort((short) version).putShort((short) 0xfffe).putShort((short) sectorShift).putShort((short) 6);
    file.position(44);
    file.putInt(1);       // FAT sectors
    file.putInt(1);       // first directory sector
    file.putInt(0);
    file.putInt(4096);    // mini stream cutoff
    file.putInt(2);       // first mini FAT sector
    file.putInt(1);       // mini FAT sectors
    file.putInt(END);     // first DIFAT sector
    file.putInt(0);
    file.putInt(0);       // DIFAT: FAT in sector 0
    // The header holds 109 DIFAT slots; only the first is used.
    for (int i = 1; i < 109; ++i) {
      file.putInt(FREE);
    }
    // FAT
    sector(file, 0, size);
    // Sector 0 is the FAT itself, 1 to 3 are single sector chains, and 4 to 12 chain into one
    // another for the large stream.
    final int[] fat = {FAT, END, END, END, 5, 6, 7, 8, 9, 10, 11, 12, END};
    for (int i = 0; i < size / 4; ++i) {
      file.putInt(i < fat.length ? fat[i] : FREE);
    }
    // directory
    sector(file, 1, size);
    // The root's mini stream starts in sector 3 and holds 128 bytes, the two 64 byte mini sectors
    // that CONTENTS' 100 bytes need.
    entry(file, "Root Entry", 5, -1, -1, rootChild, 3, 128);
    // CONTENTS starts at mini sector 0 and has Big, entry 2, as its right sibling.
    entry(file, "CONTENTS", 2, -1, 2, -1, 0, CONTENTS.length);
    entry(file, "Big", 2, -1, -1, -1, 4, BIG.length);
    // mini FAT
    sector(file, 2, size);
    for (int i = 0; i < size / 4; ++i) {
      // Mini sector 0 chains to 1, which ends the chain.
      file.putInt(i == 0 ? 1 : i == 1 ? END : FREE);
    }
    // mini stream, then the large stream
    sector(file, 3, size).put(CONTENTS);
    sector(file, 4, size).put(BIG);
    return file.array();
  }

  @Test
  void readsPathsAndStreams() throws IOException {
    final OleCompoundFile ocf = new OleCompoundFile(ByteBuffer.wrap(buildFile(1)));
    final List<String> paths = ocf.getPaths();
    // The paths do not come in directory order: /Big precedes /CONTENTS.
    assertEquals(Arrays.asList("/Big", "/CONTENTS"), paths);
    assertArrayEquals(CONTENTS, ocf.getContents());
    assertArrayEquals(BIG, ocf.getStreamData("Big"));
    assertNull(ocf.getStreamData("/Missing"));
    assertFalse(ocf.exists("/Missing"));

    // the viewer's own reader of OLE frames takes the same header fields
    final CompoundFile cf = new CompoundFile(ByteBuffer.wrap(buildFile(1)));
    assertArrayEquals(CONTENTS, cf.readStream("/CONTENTS"));
    assertArrayEquals(BIG, cf.readStream("/Big"));
  }

  @Test
  void readsAVersion4FileWith4096ByteSectors() throws IOException {
    // the header takes the whole first sector, so sector 0 starts at 4096
    final byte[] file = buildFile(1, 4, 12);
    assertArrayEquals(BIG, new OleCompoundFile(ByteBuffer.wrap(file)).getStreamData("Big"));
    assertArrayEquals(BIG, new CompoundFile(ByteBuffer.wrap(file)).readStream("/Big"));
  }

  @Test
  void readsEntriesAfterAnUnusedOne() throws IOException {
    // the directory entry of a deleted stream is left unused (type 0) before the live ones
    final byte[] file = buildFile(2);
    // Offset 512 + 512 is directory sector 1; plus 128 reaches entry 1, and plus 66 its type byte.
    file[SECTOR + SECTOR + 128 + 66] = 0;
    assertArrayEquals(BIG, new OleCompoundFile(ByteBuffer.wrap(file)).getStreamData("Big"));
    assertArrayEquals(BIG, new CompoundFile(ByteBuffer.wrap(file)).readStream("/Big"));
  }

  @Test
  void rejectsBrokenFiles() {
    final byte[] noMagic = buildFile(1);
    noMagic[0] = 0;
    assertThrows(IOException.class, () -> new OleCompoundFile(ByteBuffer.wrap(noMagic)));
    // the root's child is the root itself: the directory tree would loop
    assertThrows(IllegalStateException.class, () -> new OleCompoundFile(ByteBuffer.wrap(buildFile(0))));
  }
}
