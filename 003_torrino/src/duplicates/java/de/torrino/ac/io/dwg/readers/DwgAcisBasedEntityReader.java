/*
 * Reads the body data shared by DWG entities whose geometry is an ACIS model: the embedded model,
 * optional cached wire and silhouette data, material mappings and, from R2013, a GUID.
 * readInternalData reads these parts in stream order. readAcisData picks a decoder by format
 * version, and each decoder passes its result to an AcisDataSetter callback, which stores it
 * either on the entity or in the cached silhouette data. Format 1 is chunked SAT text with
 * mirrored characters; format 2 is copied byte by byte until a SAB or SAT end marker is found by
 * collectAfterMark. AcisException from the ACIS library is logged rather than thrown, so the
 * remaining fields are still read.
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
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * This class provides support for reading ACIS data.
 *
 * @param <T> the specific class of the AutoCAD entity.
 */
abstract class DwgAcisBasedEntityReader<T extends AcAcisBasedEntity<T>> extends DwgEntityReader<T> {

  /**
   * Keyword bytes marking the end of older SAB data.
   */
  private static final byte[] SAB_FILE_EXTRO_MARK_OLD = AcisTool.keywordToSabBytes("End-of-ACIS-data");

  /**
   * Keyword bytes marking the end of newer SAB data.
   */
  private static final byte[] SAB_FILE_EXTRO_MARK_NEW = AcisTool.keywordToSabBytes("End-of-ASM-data");

  /**
   * The final bytes of a SAT file.
   */
  private static final byte[] SAT_FILE_EXTRO = Unicode.UC_ASCII.unicodeToBytes("End-of-ACIS-data");

  /**
   * {@inheritDoc}
   */
  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull T entity) throws IOException {
    if (!reader.isR2013AndNewer()) {
      // Before R2013 the ACIS model is stored inline with the entity; a false flag means model
      // data follows and is decoded into the entity's SAT or SAB code.
      boolean anyGood = reader.readBool();
      if (!anyGood) {
        // A dump index of -1 keeps this model out of the debug dump, because dump only runs for an
        // index of zero or more.
        try {
          // SAT data
          readAcisData(reader, objectInfo, -1, new AcisDataSetter() {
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
          // Logged and swallowed so that the wire, material and GUID fields after it are still
          // read.
          Debug.error(e);
        }
      }
    }

    // The cached wire block is optional, but every field inside it must be read in exactly this
    // order to keep the bit stream aligned for the material and GUID fields that follow.
    boolean hasWires = reader.readBool();
    if (hasWires) {
      AcAcisBasedEntity.CachedData data = new AcAcisBasedEntity.CachedData();

      boolean isCenter = reader.readBool();
      if (isCenter) {
        data.setCenter(reader.readBitPoint3D());
      }

      // The iso-line counter is read even when no iso-line wires follow.
      data.setIsoLineCounter(reader.readBitLong());
      boolean hasIsoLines = reader.readBool();
      if (hasIsoLines) {
        int count = reader.readBitLong();
        for (int i = 0; i < count; ++i) {
          data.addIsoLine(readWire(reader));
        }
      }

      // Silhouettes have no presence flag; a count of zero or less reads none.
      int silhouetteCount = reader.readBitLong();
      for (int i = 0; i < silhouetteCount; ++i) {
        AcAcisBasedEntity.CachedData.Silhouette silhouette = readSilhouette(reader);
        data.addSilhouette(silhouette);
      }

      // Same inline ACIS layout as the entity model above, here holding silhouette geometry;
      // Integer.MAX_VALUE as the dump index lets dump write it when ACIS_DUMP is on.
      boolean anyGood = reader.readBool();
      if (!anyGood) {
        try {
          // Silhouette SAT data
          readAcisData(reader, objectInfo, Integer.MAX_VALUE, new AcisDataSetter() {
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

    // From R2007 each material entry is two BitLongs followed by a handle; the handle is resolved
    // later through a resolver keyed by this entity's handle, so the material object need not be
    // loaded yet when this is read.
    if (reader.isR2007AndNewer()) {
      int numMaterials = reader.readBitLong();
      for (int i = 0; i < numMaterials; ++i) {
        final int material1 = reader.readBitLong();
        final int material2 = reader.readBitLong();
        reader.readHandleAndAddResolver(entity.getHandle().getValue(), handle -> {
          AcMaterial material = handle.getObjectAs(AcMaterial.class);
          // A handle to anything other than a MATERIAL is logged and skipped, so the entity simply
          // gets one material fewer.
          if (material == null) {
            Debug.error("Not a MATERIAL: %0", handle.getObject());
            return;
          }
          entity.addMaterial(new AcAcisBasedEntity.Material(material1, material2, material));
        });
      }
    }

    // The leading bit and the trailing BitLong are read only to advance the stream; their values
    // are not kept.
    if (reader.isR2013AndNewer()) {
      reader.readBit();
      entity.setUUID(readGUID(reader));
      reader.readBitLong();
    }

  }

  /**
   * Builds 8-4-4-4-12 hex GUID text from a BitLong, two BitShorts and eight raw bytes. The shorts
   * are masked to 16 bits so that a value of -1 prints as ffff rather than ffffffff; the BitLong
   * needs no mask because %08x prints a negative int as its 32 unsigned bits.
   */
  static String readGUID(@NotNull DwgReader reader) throws IOException {
    final int p1 = reader.readBitLong();
    final int p2 = reader.readBitShort() & 0xffff;
    final int p3 = reader.readBitShort() & 0xffff;
    final int b1 = reader.readBits(8);
    final int b2 = reader.readBits(8);
    final int b3 = reader.readBits(8);
    final int b4 = reader.readBits(8);
    final int b5 = reader.readBits(8);
    final int b6 = reader.readBits(8);
    final int b7 = reader.readBits(8);
    final int b8 = reader.readBits(8);
    return String.format("%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x", p1, p2, p3, b1, b2, b3, b4, b5, b6, b7, b8);
  }

  /**
   * Reads one silhouette: viewport id, viewport point, view direction, silhouette vector and edge
   * flag. A counted list of wires follows only if the ACIS flag is set; otherwise the wire list is
   * an immutable empty list.
   */
  @NotNull
  private static AcAcisBasedEntity.CachedData.Silhouette readSilhouette(DwgReader reader) throws IOException {
    if (reader.isLogging()) {
      reader.log("// Before Silhouette: " + reader.getPosition());
    }
    // R2010 and newer store the viewport id as a BitLongLong; the cast keeps only its low 32 bits.
    int vp_id = reader.isR2010AndNewer() ? (int) reader.readBitLongLong() : reader.readBitLong();
    IPoint3D vp_vector = reader.readBitPoint3D();
    IVector3D view_direction = reader.readBitVector3D();
    IVector3D sil_vector = reader.readBitVector3D();
    boolean is_edge_silhouette = reader.readBool();
    List<AcAcisBasedEntity.CachedData.Wire> acis_silhouette_wires;
    boolean is_acis_silhouette = reader.readBool();
    if (is_acis_silhouette) {
      int acis_sl_wire_list_size = reader.readBitLong();
      acis_silhouette_wires = new ArrayList<>();
      // A count of zero or less adds no wires.
      for (int i = acis_sl_wire_list_size; i > 0; --i) {
        acis_silhouette_wires.add(readWire(reader));
      }
    } else {
      acis_silhouette_wires = Collections.emptyList();
    }
    return new AcAcisBasedEntity.CachedData.Silhouette(
        vp_id,
        vp_vector,
        view_direction,
        sil_vector,
        is_edge_silhouette,
        acis_silhouette_wires
    );
  }

  /**
   * Reads one cached wire. The maximum point count is kept as read, but only num_points points
   * follow in the stream; the transform is present only when its flag is set and is null
   * otherwise.
   */
  @NotNull
  private static AcAcisBasedEntity.CachedData.Wire readWire(@NotNull DwgReader reader) throws IOException {
    // The 8-bit type is cast to byte, so values from 128 to 255 become negative.
    byte type = (byte) reader.readBits(8);
    int selection_mark = reader.readBitLong();
    short color_index = reader.readBitShort();
    int num_points_max = reader.readBitLong();
    int num_points = reader.readBitLong();
    List<IPoint3D> points = new ArrayList<>();
    for(int i = 0; i < num_points; i++) {
      points.add(reader.readBitPoint3D());
    }
    AcAcisBasedEntity.CachedData.Transform transform_matrix = null;
    boolean bTransforms = reader.readBool();
    if (bTransforms) {
      transform_matrix = readTransform(reader);
    }
    return new AcAcisBasedEntity.CachedData.Wire(
      type,
      selection_mark,
      color_index,
      num_points_max,
      points,
      transform_matrix);
  }

  /**
   * The field order is the stream order: three axis vectors, the translation, the scale, then the
   * rotation, reflection and shear flags.
   */
  @NotNull
  private static AcAcisBasedEntity.CachedData.Transform readTransform(DwgReader reader) throws IOException {
    IVector3D matrix_AXIS_X = reader.readBitVector3D();
    IVector3D matrix_AXIS_Y =reader.readBitVector3D();
    IVector3D matrix_AXIS_Z =reader.readBitVector3D();
    IVector3D matrix_TRANSLATION =reader.readBitVector3D();
    double matrix_SCALE_FACTOR =reader.readBitDouble();
    boolean matrix_HAS_ROTATION =reader.readBool();
    boolean matrix_HAS_REFLECTION =reader.readBool();
    boolean matrix_HAS_SHEAR=reader.readBool();
    return new AcAcisBasedEntity.CachedData.Transform(
      matrix_AXIS_X,
      matrix_AXIS_Y,
      matrix_AXIS_Z,
      matrix_TRANSLATION,
      matrix_SCALE_FACTOR,
      matrix_HAS_ROTATION,
      matrix_HAS_REFLECTION,
      matrix_HAS_SHEAR);
  }

  /**
   * Reads a flag that is ignored and the format version, then dispatches: 1 goes to the chunked
   * SAT decoder, 2 to the marker-scanning decoder, and any other value throws AcInternalException.
   */
  private static void readAcisData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, int dumpIndex, @NotNull AcisDataSetter dataSetter) throws IOException, AcisException {
    /* Skip flag */
    reader.readBool();
    short version = reader.readBitShort();
    // 1 = SAT, 2 = SAB (or SAT)
    switch (version) {
      case 1:
        handleFormat1Data(reader, objectInfo, dataSetter, dumpIndex);
        break;
      case 2:
        handleFormat2Data(reader, objectInfo, dataSetter, dumpIndex);
        break;
      default:
        throw new AcInternalException(String.format("Unknown format version %s!", version));
    }
  }

  /**
   * Decodes SAT text stored as length-prefixed chunks: each BitLong gives the size of a chunk, its
   * bytes follow, and a size of zero or less ends the data.
   */
  private static void handleFormat1Data(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcisDataSetter dataSetter, int dumpIndex) throws IOException, AcisException {
    DwgFilePosition end = objectInfo.getEndDataPosition();
    // The bytes left up to the object's end only set the builder's initial capacity.
    StringBuilder builder = new StringBuilder((int) (end.getBytePosition() - reader.getPosition().getBytePosition()));
    byte[] buffer = null;
    int curSize = reader.readBitLong();
    while (curSize > 0) {
      // One buffer is reused across chunks and replaced only when a chunk is larger than any chunk
      // before it.
      if (buffer == null || buffer.length < curSize) {
        buffer = new byte[curSize];
      }
      reader.readBytes(buffer, 0, curSize);
      for (int i = 0; i < curSize; ++i) {
        int ch = Primitives.unsigned(buffer[i]);
        // A tab becomes a space; bytes 33 to 127 are mapped by 159 - ch, so a stored 62 gives 97
        // ('a') and 127 gives a space; all other bytes pass through unchanged as chars.
        if (ch == 9) {
          builder.append(' ');
        } else if (ch > 32 && ch < 128) {
          // printable ascii chars are stored mirrored
          builder.append((char) (159 - ch));
        } else {
          builder.append((char) ch);
        }
      }
      curSize = reader.readBitLong();
    }
    String sat = builder.toString();
    if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
      byte[] data = sat.getBytes(StandardCharsets.UTF_8);
      dump(data, reader.getDrawing().getFilename(), objectInfo.getObject(), dumpIndex, "sat");
    }
    dataSetter.setSatCode(sat);
  }

  /**
   * Format 2 is read without a size field, so its end is found by content: the first bytes are
   * checked against the SAB intros, then bytes are copied up to the matching end marker. The bytes
   * handed on always include both the intro and the marker.
   */
  private static void handleFormat2Data(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcisDataSetter dataSetter, int dumpIndex) throws IOException, AcisException {
    DwgFilePosition end = objectInfo.getEndDataPosition();
    // Read directly, no matter how the data are formatted
    {
      DwgFilePosition pos = reader.getPosition();
      // The bytes left before the object's end decide whether a probe the length of the intro
      // fits.
      long posOffset = end.getBytePosition() - pos.getBytePosition();
      ByteArrayOutputStream baos = new ByteArrayOutputStream((int) posOffset);
      // If no more bytes remain than the intro length, no probe is read and the data are scanned
      // as SAT directly.
      if (posOffset > SabReader.SAB_FILE_INTRO.length) {
        byte[] sabIntro = new byte[SabReader.SAB_FILE_INTRO.length];
        reader.readBytes(sabIntro, 0, sabIntro.length);
        // The classic intro accepts either end keyword; the newer intro accepts only the newer
        // one.
        if (Arrays.equals(SabReader.SAB_FILE_INTRO, sabIntro)) {
          // collect till end
          baos.write(sabIntro);
          if (collectAfterMark(reader, end, new byte[][]{SAB_FILE_EXTRO_MARK_OLD, SAB_FILE_EXTRO_MARK_NEW}, baos)) {
            byte[] sab = baos.toByteArray();
            if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
              dump(sab, reader.getDrawing().getFilename(), objectInfo.getObject(), dumpIndex, "sab");
            }
            dataSetter.setSabCode(sab);
          } else {
            throw new AcInternalException("Missing SAB extro!");
          }
          return;
        } else if (Arrays.equals(SabReader.NEW_SAB_FILE_INTRO, sabIntro)) {
          // collect till end
          baos.write(sabIntro);
          if (collectAfterMark(reader, end, SAB_FILE_EXTRO_MARK_NEW, baos)) {
            byte[] sab = baos.toByteArray();
            if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
              dump(sab, reader.getDrawing().getFilename(), objectInfo.getObject(), dumpIndex, "sab");
            }
            dataSetter.setSabCode(sab);
          } else {
            throw new AcInternalException("Missing SAB extro!");
          }
          return;
        }
        // no intro matched: the probe bytes are the start of the SAT text
        baos.write(sabIntro);
      }
      // Okay, let's give it one more shot: SAT format
      if (collectAfterMark(reader, end, SAT_FILE_EXTRO, baos)) {
        byte[] sat = baos.toByteArray();
        if (AcAcisBasedEntity.ACIS_DUMP && dumpIndex >= 0) {
          dump(sat, reader.getDrawing().getFilename(), objectInfo.getObject(), dumpIndex, "sat");
        }
        // The collected SAT bytes are decoded as ASCII into the text passed to setSatCode.
        dataSetter.setSatCode(Unicode.UC_ASCII.bytesToUnicode(sat, 0, sat.length));
      } else {
        throw new AcInternalException("Missing SAT extro!");
      }
    }
  }

  /**
   * Callback that receives the decoded model, so one decoding path can fill either the entity's
   * own SAT/SAB code or the cached silhouette model; it may throw AcisException when the target
   * parses the data.
   */
  private interface AcisDataSetter {
    void setSatCode(@NotNull String code) throws AcisException;
    void setSabCode(@NotNull byte[] code) throws AcisException;
  }

  /**
   * Debug helper that writes the raw model to a file named
   * drawing_objectType_handle-index.extension. It does nothing without a drawing name or object,
   * and logs any failure as a warning, including an object that fails the cast to AcHandledObject.
   */
  private static void dump(
      @NotNull byte[] sab,
      @Nullable String drawingName,
      @Nullable AcFileObject object,
      int dumpIndex,
      @NotNull String extension
  ) {
    // Debug code
    if (drawingName != null && object != null) {
      try {
        try (FileOutputStream fos = new FileOutputStream(String.format("%s_%s_%s-%d.%s", drawingName, object.getObjectType(), ((AcHandledObject) object).getHandle(), dumpIndex, extension))) {
          fos.write(sab);
        }
      } catch (Throwable t) {
        Debug.warn(t);
      }
    }
  }

  /**
   * Collect bytes until the given marker has been found.
   */
  private static boolean collectAfterMark(
      @NotNull DwgReader reader,
      @NotNull DwgFilePosition end,
      @NotNull byte[] markArray,
      @NotNull ByteArrayOutputStream sabBuffer
  ) throws IOException {
    // Every byte read, the marker included, goes into the buffer. The counter counts consecutive
    // marker bytes matched and drops back to zero on a mismatch; false is returned when the
    // object's end data position is reached first.
    boolean done = false;
    int matchCounter = 0;
    while (reader.getPosition().ceiling().compareTo(end) < 0) {
      int b = reader.readBits(8);
      sabBuffer.write(b);
      if (b == Primitives.unsigned(markArray[matchCounter])) {
        ++matchCounter;
        if (matchCounter == markArray.length) {
          // Complete data block, we're done
          done = true;
          break;
        }
      } else {
        matchCounter = 0;
      }
    }
    return done;
  }

  /**
   * Depending on the stream structure, the last bytes of a SAB file can be marked differently.
   * Collect bytes until one of the markers has been found.
   */
  private static boolean collectAfterMark(
      @NotNull DwgReader reader,
      @NotNull DwgFilePosition end,
      @NotNull byte[][] markArray,
      @NotNull ByteArrayOutputStream sabBuffer
  ) throws IOException {
    // Candidates are the markers that still match the bytes seen so far, and matchCounter is the
    // index the next byte is checked against. With markers {1,2,3} and {1,4}: byte 1 makes both
    // candidates with a counter of 1; byte 4 drops the first, matches the last byte of the second,
    // and true is returned.
    boolean done = false;
    List<byte[]> possibleMarkList = new ArrayList<>(markArray.length);
    int matchCounter = 0;
    while (reader.getPosition().ceiling().compareTo(end) < 0) {
      int b = reader.readBits(8);
      sabBuffer.write(b);
      // With no candidates, a byte starts a new match only if it equals the first byte of some
      // marker.
      if (possibleMarkList.isEmpty()) {
        for (byte[] bytes : markArray) {
          if (b == Primitives.unsigned(bytes[0])) {
            possibleMarkList.add(bytes);
          }
        }
        if (!possibleMarkList.isEmpty()) {
          matchCounter = 1;
        }
      } else {
        for (ListIterator<byte[]> iterator = possibleMarkList.listIterator(); iterator.hasNext(); ) {
          byte[] markBytes = iterator.next();
          if (b != Primitives.unsigned(markBytes[matchCounter])) {
            iterator.remove();
            continue;
          }
          if (matchCounter == markBytes.length - 1) {
            return true;
          }
        }
        // Once every candidate has failed, the counter is left unchanged and the next byte starts
        // over at the first-byte check.
        if (!possibleMarkList.isEmpty()) {
          ++matchCounter;
        }
      }
    }
    return done;
  }
}
