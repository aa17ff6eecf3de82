/*
 * Maps the six-byte ASCII tag at the start of each segment to a segment kind. Each constant stores
 * its name's characters as bytes. fromStream reads six bytes and returns the first constant whose
 * tag matches exactly; otherwise it throws, showing the bytes as characters.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;
import java.util.Arrays;

/**
 * Each {@link SegmentHeader section/segment} starts with a tag indicating
 * what data should follow.
 */
enum SegmentType {
  SegmentIndex("segidx"),
  DataIndex("datidx"),
  Data("_data_"),
  SchemaIndex("schidx"),
  SchemaData("schdat"),
  Search("search"),
  Blob01("blob01");


  private final byte[] tag;

  SegmentType(String name) {
    // Checked only with assertions enabled; the loop below always copies six characters.
    assert name.length() == 6;

    tag = new byte[6];
    for (int i = 0; i < 6; ++i) {
      // The cast keeps the low byte of each char, which matches the file bytes for ASCII names.
      tag[i] = (byte) name.charAt(i);
    }
  }

  static SegmentType fromStream(DwgFormatReader r) throws IOException {
    byte[] input = new byte[6];
    r.readFully(input);

    for (SegmentType t : values()) {
      if (Arrays.equals(input, t.tag)) {
        return t;
      }
    }

    StringBuilder sb = new StringBuilder(6);
    for (byte b : input) {
      sb.append((char) b);
    }

    throw new CadRuntimeException(
        "Unknown segment name: " + sb);
  }
}
