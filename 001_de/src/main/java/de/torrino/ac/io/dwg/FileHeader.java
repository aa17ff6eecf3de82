/*
 * Decodes a header byte array as consecutive little-endian 64-bit values and stores the first 34
 * in the fields, in declaration order. R2007DocumentReader reads only the page map and section map
 * values, using them to locate and decode those two maps; the reserved fields are kept but not
 * read there.
 */
package de.torrino.ac.io.dwg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

class FileHeader {
    final long
            reservedA, reservedB, reservedC,
            pageMapFactor, reservedE,
            reservedF, reservedG, pageMapOffset,
            reservedI, reservedJ, pageMapSize, pageMapUncompressedSize,
            reservedM, reservedN, reservedO,
            reservedP, reservedQ, reservedR,
            reservedS, reservedT, reservedU,
            reservedV, sectionMapSize, reservedX,
            sectionMapId, sectionMapUncompressedSize, reservedAA,
            sectionMapFactor, reservedCC, reservedDD,
            reservedEE, reservedFF, reservedGG,
            reservedHH;

    FileHeader(byte[] data) {
        // The array needs at least 272 bytes (34 × 8), because fewer makes a get throw
        // BufferUnderflowException. Bytes past the 34th value are ignored.
        final LongBuffer longs = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
        reservedA = longs.get();
        reservedB = longs.get();
        reservedC = longs.get();
        pageMapFactor = longs.get();
        reservedE = longs.get();
        reservedF = longs.get();
        reservedG = longs.get();
        pageMapOffset = longs.get();
        reservedI = longs.get();
        reservedJ = longs.get();
        pageMapSize = longs.get();
        pageMapUncompressedSize = longs.get();
        reservedM = longs.get();
        reservedN = longs.get();
        reservedO = longs.get();
        reservedP = longs.get();
        reservedQ = longs.get();
        reservedR = longs.get();
        reservedS = longs.get();
        reservedT = longs.get();
        reservedU = longs.get();
        reservedV = longs.get();
        // Field order fixes each byte offset. For example, sectionMapSize is the 23rd value, so it
        // sits at byte 176.
        sectionMapSize = longs.get();
        reservedX = longs.get();
        sectionMapId = longs.get();
        sectionMapUncompressedSize = longs.get();
        reservedAA = longs.get();
        sectionMapFactor = longs.get();
        reservedCC = longs.get();
        reservedDD = longs.get();
        reservedEE = longs.get();
        reservedFF = longs.get();
        reservedGG = longs.get();
        reservedHH = longs.get();
    }
}
