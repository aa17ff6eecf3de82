/*
 * Reads the part of a DWG entity record that all ACIS-based entities share: modeler data, optional
 * cached wireframe and silhouette data, and, from R2007 on, material references, plus a GUID from
 * R2013 on. readEntityData drives the sequence. readAcisData picks one of two encodings by a
 * version short and hands the result to an AcisDataSetter, so the same code can fill either the
 * entity or its cached silhouette data. The encoded bytes are bounded by ObjectReadInfo's
 * end-of-data position, and collectAfterMark scans byte by byte for a closing keyword, copying
 * every byte it passes.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcAcisBasedEntity;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisTool;
import de.torrino.acis.SabReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Base class for readers of ACIS-based entities.
 */
abstract class DwgAcisBasedEntityReader<T extends AcAcisBasedEntity<T>> extends DwgEntityReader<T> {

  /**
   * Closing keywords for binary ACIS data: the classic binary header accepts either keyword, while
   * the newer header accepts only the newer one.
   */
  private static final byte[] SAB_FILE_EXTRO_MARK_OLD = AcisTool.keywordToSabBytes("End-of-ACIS-data");
  private static final byte[] SAB_FILE_EXTRO_MARK_NEW = AcisTool.keywordToSabBytes("End-of-ASM-data");
  /**
   * Closing keyword of text ACIS data, stored as ASCII bytes.
   */
  private static final byte[] SAT_FILE_EXTRO = Unicode.UC_ASCII.unicodeToBytes("End-of-ACIS-data");


  // The ACIS data is stored either as standard text (SAT) or binary (SAB) format.

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull T entity) throws IOException {
    boolean isSat;
    // Before R2013 a leading bit decides whether modeler data follows here; from R2013 on, this
    // method reads no modeler data at all.
    if (!reader.isR2013AndNewer()) {
      // If older than AutoCAD 2013
      isSat = reader.readBool();
      if (!isSat) {
        try {
          // A dumpIndex of -1 keeps this block out of the dump files, because the format handlers
          // only dump for indices of zero or more.
          readAcisData(reader, objectReadInfo, -1, new AcisDataSetter() {
            @Override
            public void setSatCode(@NotNull String satCode) throws AcisException {
              entity.setSatCode(satCode);
            }

            @Override
            public void setSabCode(@NotNull byte[] sabCode) throws AcisException {
              entity.setSabCode(sabCode);
            }
          });
        } catch (AcisException e) {
          // An AcisException from the setter is logged and reading goes on with the cached data,
          // so one bad body does not stop the drawing from loading; IOExceptions still propagate.
          Debug.error(e);
        }
      }
    }


    // The cached block holds an optional center point, the iso-line count, an optional list of
    // wires, and then the silhouettes, each list preceded by its own count.
    boolean hasCachedData = reader.readBool();
    if (hasCachedData) {
      AcAcisBasedEntity.CachedData data = new AcAcisBasedEntity.CachedData();
      boolean hasStartCapDefined = reader.readBool();
      if (hasStartCapDefined) {
        data.setCenter(reader.readBitPoint3D());
      }
      // The iso-curve count is stored as read and does not depend on how many wires the loop below
      // adds.
      int iso_counter = reader.readBitLong();              // iso curve count
      data.setIsoLineCounter(iso_counter);
      boolean hasWireDefined = reader.readBool();          // wireFrame data present
      if (hasWireDefined) {
        int wire_count = reader.readBitLong();             // number of wireframe curves
        for (int i = 0; i < wire_count; i++) {
          data.addIsoLine(readWire(reader));
        }
      }
      int num_silhouette = reader.readBitLong();           // number of silhouettes
      for (int i = 0; i < num_silhouette; i++) {
        data.addSilhouette(readSilhouette(reader));
      }
      // The silhouette ACIS data uses the same flag and reader as the body above, but its setter
      // parses the data into an AcisFile; the dump index Integer.MAX_VALUE lets it be dumped under
      // a file name distinct from other blocks.
      isSat = reader.readBool();
      if (!isSat) {
        try {
          readAcisData(reader, objectReadInfo, Integer.MAX_VALUE, new AcisDataSetter() {
            @Override
            public void setSatCode(@NotNull String satCode) throws AcisException {
              data.setSilhouetteData(AcisFile.createFromSAT(satCode));
            }

            @Override
            public void setSabCode(@NotNull byte[] sabCode) throws AcisException {
              data.setSilhouetteData(AcisFile.createFromSAB(sabCode));
            }
          });
        } catch (AcisException e) {
          Debug.error(e);
        }
      }
    }

    // Each material entry holds a type, a map mode and a handle. The lambda captures both ints, so
    // the Material is built only when the handle is resolved, and a handle that resolves to
    // something other than an AcMaterial is logged and dropped.
    if (reader.isR2007AndNewer()) {
      int mat_b_present = reader.readBitLong();          // number of materials
      for (int i = 0; i < mat_b_present; i++) {
        int mat_mat_type = reader.readBitLong();         // material type
        int mat_map_type = reader.readBitLong();         // map mode
        reader.readHandleAndAddResolver(entity.getHandle().getValue(),
                                        h -> {
                                          @Nullable AcMaterial objectAs = h.getObjectAs(AcMaterial.class);
                                          if (objectAs == null) {
                                            Debug.error("Not a MATERIAL: %0", h.getObject());
                                            return;
                                          }
                                          entity.addMaterial(new AcAcisBasedEntity.Material(mat_mat_type, mat_map_type, objectAs));
                                        });
      }

      if (reader.isR2013AndNewer()) {
        // All three reads must stay even though two results are discarded, because each one
        // advances the bit position for whatever is read next.
        reader.readBit();                                // flag, not used
        entity.setUUID(readGUID(reader));
        reader.readBitLong();                            // not used
      }
    }
  }

  /**
   * Formats the 16 GUID bytes in the 8-4-4-4-12 hex layout. The two shorts are masked with 0xFFFF
   * so a negative short prints as four digits: -1 becomes ffff rather than ffffffff. For example,
   * dword 0x12345678, words 0x9abc and 0xdef0, and bytes 01 to 08 give
   * 12345678-9abc-def0-0102-030405060708.
   */
  @NotNull
  static String readGUID(@NotNull DwgReader reader) throws IOException {
    int guidDwordA = reader.readBitLong();
    int guidWordB = reader.readBitShort() & 0xFFFF;
    int guidWordC = reader.readBitShort() & 0xFFFF;
    int guidByteD = reader.readBits(8);
    int guidByteE = reader.readBits(8);
    int guidByteF = reader.readBits(8);
    int guidByteG = reader.readBits(8);
    int guidByteH = reader.readBits(8);
    int guidByteI = reader.readBits(8);
    int guidByteJ = reader.readBits(8);
    int guidByteK = reader.readBits(8);
    return String.format("%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                         guidDwordA, guidWordB, guidWordC,
                         guidByteD, guidByteE, guidByteF, guidByteG, guidByteH, guidByteI, guidByteJ, guidByteK);
  }

  @NotNull
  private static AcAcisBasedEntity.CachedData.Silhouette readSilhouette(DwgReader reader) throws IOException {
    if (reader.isLogging()) {
      reader.log("// Before Silhouette: " + reader.getPosition());
    }
    // From R2010 on, the rendering ID is a bit-long-long narrowed to int, which keeps only its low
    // 32 bits; older files store a bit long.
    int renderingID = reader.isR2010AndNewer() ? (int) reader.readBitLongLong() : reader.readBitLong();
    IPoint3D vp = reader.readBitPoint3D();    // view point
    IVector3D viewDir = reader.readBitVector3D();
    IVector3D upVector = reader.readBitVector3D();
    // Two separate bits follow the up vector: the first is only stored, while the second decides
    // whether a wire count and wires follow; without wires, the immutable empty list is used.
    boolean hasWireFrameDefinition = reader.readBool();
    List<AcAcisBasedEntity.CachedData.Wire> wires;
    if (reader.readBool()) {
      int numWires = reader.readBitLong();
      wires = new ArrayList<>();
      for (int i = 0; i < numWires; i++) {
        wires.add(readWire(reader));
      }
    } else {
      wires = Collections.emptyList();
    }
    return new AcAcisBasedEntity.CachedData.Silhouette(renderingID, vp, viewDir, upVector, hasWireFrameDefinition, wires);
  }

  @NotNull
  private static AcAcisBasedEntity.CachedData.Wire readWire(@NotNull DwgReader reader) throws IOException {
    // The fields come in a fixed order: an 8-bit density type, the iso-curve pointer, the data
    // size, the color, then pointCount 3D points, where a count of zero or less leaves the list
    // empty.
    byte densityType = (byte) reader.readBits(8);
    int isoCurvePtr = reader.readBitLong();
    short dataSize = reader.readBitShort();
    int color = reader.readBitLong();
    int pointCount = reader.readBitLong();
    List<IPoint3D> points = new ArrayList<>();
    for (int j = 0; j < pointCount; j++) {
      points.add(reader.readBitPoint3D());
    }
    // The transform is optional and stays null when its flag bit is clear, so code using Wire must
    // accept a null transform.
    AcAcisBasedEntity.CachedData.Transform trafo = null;
    if (reader.readBool()) {
      trafo = readTransform(reader);
    }
    return new AcAcisBasedEntity.CachedData.Wire(densityType,
                                                 isoCurvePtr, dataSize, color,
                                                 points,
                                                 trafo);
  }

  /**
   * Reads three axis vectors, a translation, a scale and three flags in this fixed order, with no
   * presence bit of its own; callers check the optional flag before calling it.
   */
  @NotNull
  private static AcAcisBasedEntity.CachedData.Transform readTransform(DwgReader reader) throws IOException {
    IVector3D xAxis = reader.readBitVector3D();
    IVector3D yAxis = reader.readBitVector3D();
    IVector3D zAxis = reader.readBitVector3D();
    IVector3D translation = reader.readBitVector3D();
    double scale = reader.readBitDouble();
    boolean hasRotation = reader.readBool();
    boolean hasReflection = reader.readBool();
    boolean hasShear = reader.readBool();
    return new AcAcisBasedEntity.CachedData.Transform(xAxis, yAxis, zAxis, translation, scale, hasRotation, hasReflection, hasShear);
  }

  private static void readAcisData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, int dumpIndex, @NotNull AcisDataSetter setter) throws IOException, AcisException {
    // The leading bit is read and ignored; the short after it selects the encoding, and any value
    // other than 1 or 2 throws AcInternalException.
    reader.readBool();
    short version = reader.readBitShort();
    switch (version) {
      case 1:
        handleFormat1Data(reader, info, setter, dumpIndex);
        break;
      case 2:
        handleFormat2Data(reader, info, setter, dumpIndex);
        break;
      default:
        throw new AcInternalException(String.format("Unknown format version %s!", version));
    }
  }

  private static void handleFormat1Data(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcisDataSetter setter, int dumpIndex) throws IOException, AcisException {
    // endPos bounds the whole object, so the distance from startPos to endPos is an upper limit
    // for the text length and serves as the builder's initial capacity.
    DwgFilePosition endPos = info.getEndDataPosition();
    DwgFilePosition startPos = reader.getPosition();

    // obfuscated data
    // Create the buffer with the capacity of the data
    StringBuilder sab = new StringBuilder((int) (endPos.getBytePosition() - startPos.getBytePosition()));

    // The data comes as a chain of blocks, each preceded by its byte length. A length of zero or
    // less ends the chain, and a length reaching past the object's end is rejected before any
    // buffer is allocated.
    int buffsize = reader.readBitLong();
    byte[] buffer = null;
    while (buffsize > 0) {
      if (buffsize > endPos.getBytePosition() - reader.getPosition().getBytePosition()) {
        throw new AcInternalException(String.format("ACIS data block size %d exceeds object data!", buffsize));
      }
      // The buffer is reused and only ever grows, so in each pass only its first buffsize bytes
      // are valid.
      if (buffer == null || buffer.length < buffsize) {
        buffer = new byte[buffsize];
      }
      reader.readBytes(buffer, 0, buffsize);

      // There's some obfuscation here, but it's easy to deal with
      for (int j = 0; j < buffsize; j++) {
        // Each byte maps to one char: 9 becomes a space, bytes 33 to 127 become 159 minus the byte
        // (100 becomes 59, 127 becomes 32), and all other bytes, including 32 itself, pass through
        // unchanged.
        int value = Primitives.unsigned(buffer[j]);
        if (value == 9) {
          sab.append(' ');
        } else if (value > 32 && value < 128) {
          value = 159 - value;
          sab.append((char) value);
        } else {
          sab.append((char) value);
        }
      }
      buffsize = reader.readBitLong();
    }
    String satCode = sab.toString();
    // Only when the global dump switch is on and the index is non-negative is the text also
    // written to a file; it is encoded as UTF-8, so chars above 127 take two bytes in that file.
    if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
      dump(satCode.getBytes(StandardCharsets.UTF_8), reader.getDrawing().getFilename(), info.getObject(), dumpIndex, "sat");
    }
    setter.setSatCode(satCode);
  }

  private static void handleFormat2Data(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcisDataSetter setter, int dumpIndex) throws IOException, AcisException {
    DwgFilePosition endPos = info.getEndDataPosition();
    DwgFilePosition startPos = reader.getPosition();

    // length is the number of bytes left in the object. When it is no larger than the binary
    // header, no header test is made and the data goes straight to the text search.
    long length = endPos.getBytePosition() - startPos.getBytePosition();
    ByteArrayOutputStream out = new ByteArrayOutputStream((int) length);
    if (length > SabReader.SAB_FILE_INTRO.length) {
      byte[] probeBytes = new byte[SabReader.SAB_FILE_INTRO.length];
      reader.readBytes(probeBytes, 0, probeBytes.length);
      // Probe bytes go to the output after the intro test, since the keyword search
      // continues after them.
      if (Arrays.equals(SabReader.SAB_FILE_INTRO, probeBytes)) {
        // probably standard SAB
        out.write(probeBytes);
        // With the classic binary header, the search accepts either closing keyword, and the
        // collected bytes include both the header and the keyword.
        if (collectAfterMark(reader, endPos, new byte[][] {SAB_FILE_EXTRO_MARK_OLD, SAB_FILE_EXTRO_MARK_NEW}, out)) {
          byte[] satBuffer = out.toByteArray();
          if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
            dump(satBuffer, reader.getDrawing().getFilename(), info.getObject(), dumpIndex, "sab");
          }
          setter.setSabCode(satBuffer);
          return;
        } else {
          throw new AcInternalException("Missing SAB extro!");
        }
      }
      if (Arrays.equals(SabReader.NEW_SAB_FILE_INTRO, probeBytes)) {
        // probably new SAB format
        out.write(probeBytes);
        // With the newer header, only the newer closing keyword ends the data.
        if (collectAfterMark(reader, endPos, SAB_FILE_EXTRO_MARK_NEW, out)) {
          byte[] satBuffer = out.toByteArray();
          if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
            dump(satBuffer, reader.getDrawing().getFilename(), info.getObject(), dumpIndex, "sab");
          }
          setter.setSabCode(satBuffer);
          return;
        } else {
          throw new AcInternalException("Missing SAB extro!");
        }
      }
      // no intro matched: the probe bytes are the start of the SAT text
      out.write(probeBytes);
    }

    // this is not a SAB or very short SAB => read SAT

    if (collectAfterMark(reader, endPos, SAT_FILE_EXTRO, out)) {
      byte[] satBuffer = out.toByteArray();
      if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
        dump(satBuffer, reader.getDrawing().getFilename(), info.getObject(), dumpIndex, "sat");
      }
      // The text keeps its closing keyword and is converted byte by byte as ASCII.
      setter.setSatCode(Unicode.UC_ASCII.bytesToUnicode(satBuffer, 0, satBuffer.length));
      return;
    }
    // Reaching the end of the object without finding the keyword means the data is incomplete, so
    // the setter is never called.
    throw new AcInternalException("Missing SAT extro!");
  }

  /**
   * Writes the bytes to a path built from the drawing filename, object type, handle, dump index
   * and extension. An empty buffer, a missing filename or a missing object means nothing is
   * written, and any failure only logs a warning.
   */
  private static void dump(@NotNull byte[] satBuffer, @Nullable String filename, @Nullable AcFileObject object, int dumpIndex, @NotNull String ext) {
    if (satBuffer.length == 0) {
      return;
    }
    if (filename == null || object == null) {
      return;
    }
    try (OutputStream out = Files.newOutputStream(Paths.get(String.format("%s_%s_%s-%d.%s", filename, object.getObjectType(), ((AcHandledObject) object).getHandle(), dumpIndex, ext)))) {
      out.write(satBuffer);
    } catch (Throwable t) {
      Debug.warn(t);
    }
  }

  /**
   * Collects the data from the current position up to and including the marker.
   *
   * @param reader      the source
   * @param endPosition end position of the data stream
   * @param marker      byte array containing the marker data
   * @param out         stream receiving the collected data
   * @return {@code true} if the marker was found, {@code false} otherwise
   * @throws IOException if anything goes wrong while reading
   */
  private static boolean collectAfterMark(@NotNull DwgReader reader, @NotNull DwgFilePosition endPosition, @NotNull byte[] marker, @NotNull ByteArrayOutputStream out) throws IOException {
    // matchIndex counts how many leading marker bytes the latest bytes have matched, and a byte
    // that breaks the run resets it to zero. For example, marker "End" on the input "xEnd" goes 0,
    // 1, 2, 3, so it is found with all four bytes in out. The loop stops at the first full match
    // or once the rounded-up position reaches endPosition.
    int matchIndex = 0;
    boolean found = false;
    while (reader.getPosition().ceiling().compareTo(endPosition) < 0) {
      int b = reader.readBits(8);
      out.write(b);
      if (b != Primitives.unsigned(marker[matchIndex])) {
        matchIndex = 0;
        continue;
      }
      matchIndex++;
      if (matchIndex == marker.length) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Collects the data from the current position up to and including one of the markers.
   *
   * @param reader      the source
   * @param endPosition end position of the data stream
   * @param markers     array of alternative markers
   * @param out         stream receiving the collected data
   * @return {@code true} if a marker was found, {@code false} otherwise
   * @throws IOException if anything goes wrong while reading
   */
  private static boolean collectAfterMark(@NotNull DwgReader reader, @NotNull DwgFilePosition endPosition, @NotNull byte[][] markers, @NotNull ByteArrayOutputStream out) throws IOException {
    // currentMarkers holds the markers still consistent with the bytes since the last start. When
    // it is empty, the next byte selects every marker whose first byte equals it, and each later
    // byte removes the markers that disagree at matchIndex. The method returns true as soon as a
    // remaining marker is matched through its last byte, and false if the object ends first.
    List<byte[]> currentMarkers = new ArrayList<>(markers.length);
    int matchIndex = 0;
    boolean found = false;
    while (reader.getPosition().ceiling().compareTo(endPosition) < 0) {
      int b = reader.readBits(8);
      out.write(b);
      if (currentMarkers.isEmpty()) {
        for (byte[] marker : markers) {
          if (b == Primitives.unsigned(marker[0])) {
            currentMarkers.add(marker);
          }
        }
        if (!currentMarkers.isEmpty()) {
          matchIndex = 1;
        }
        continue;
      }

      for (ListIterator<byte[]> iterator = currentMarkers.listIterator(); iterator.hasNext(); ) {
        byte[] marker = iterator.next();
        if (b != Primitives.unsigned(marker[matchIndex])) {
          iterator.remove();
          continue;
        }
        if (matchIndex == marker.length - 1) {
          return true;
        }
      }
      if (!currentMarkers.isEmpty()) {
        matchIndex++;
      }
    }
    return found;
  }

  /**
   * Lets readAcisData deliver its result without knowing the target: readEntityData stores it in
   * the entity for the body and in CachedData for silhouettes. Both methods may throw
   * AcisException, which the callers log.
   */
  private interface AcisDataSetter {

    void setSatCode(@NotNull String satCode) throws AcisException;

    void setSabCode(@NotNull byte[] sabCode) throws AcisException;

  }

}
