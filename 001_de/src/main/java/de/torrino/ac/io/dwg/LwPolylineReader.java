/*
 * Decodes lightweight polyline entity data into an LwPolyline. The constructor wraps a byte array
 * in a bit stream that uses the document's code page decoder. readPolyline reads, in a fixed order
 * through ObjectReader, a flag short, the optional scalar properties, the per-vertex counts, then
 * the coordinates, bulges, vertex flags and widths. The document's version decides whether the
 * vertex coordinates are stored raw or read with the previous vertex's values as defaults.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.database.PolylineFlags;
import de.torrino.ac.database.Vertex;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads LW polylines from a byte stream.
 */
public class LwPolylineReader extends BaseReader {
    /** The affected document (needed to determine the version). */
    private final Document document;

    /**
     * Constructs the reader.
     * @param document the affected document
     * @param data the entity data
     * @throws EOFException if the data cannot be positioned at its start
     */
    public LwPolylineReader(final Document document, final byte[] data) throws EOFException {
        // The bit stream spans the whole array, from bit 0 to data.length * 8.
        super(new BitStream(new StreamHolder(new ByteArraySource(data), FontFormatType.of(document.getCodePage().getDecoder())), 0, data.length * 8));
        this.document = document;
    }

    /**
     * Returns {@code true} if the data for the LW-polyline vertices is in raw coordinates.
     * @return {@code true} if data is in raw coordinates
     * @see #readDoubleWithDefault(double)
     * @see #readBitDouble()
     */
    @Override
    public boolean hasRawCoordinates() {
        // Only versions that isBetween places in the R13 to R13b range store vertex coordinates
        // raw.
        return document.getVersion().isBetween(DrawingVersion.R13, DrawingVersion.R13b);
    }

    /**
     * Reads a LWPOLYLINE from the given data.
     * @param reader the reader to work with
     * @param polyline the polyline to modify
     */
    public static void readPolyline(final ObjectReader reader, final LwPolyline polyline) {
        final short flagBits = reader.readBitShort();
        // Bit 0x0200 sets Closed and bit 0x0100 sets ContinuousLineType, while bits 4, 8, 2 and 1
        // gate the optional values that follow, which must be read in this order to stay aligned
        // with the stream.
        polyline.setFlags(PolylineFlags.NONE.set(PolylineFlags.Closed, (flagBits & 0x0200) != 0)
                .set(PolylineFlags.ContinuousLineType, (flagBits & 0x0100) != 0));
        if ((flagBits & 4) != 0) {
            polyline.setConstantWidth(reader.readBitDouble());
        }
        if ((flagBits & 8) != 0) {
            polyline.setElevation(reader.readBitDouble());
        }
        if ((flagBits & 2) != 0) {
            polyline.setThickness(reader.readBitDouble());
        }
        if ((flagBits & 1) != 0) {
            polyline.setUpwardDir(reader.readVector3D());
        }
        final int numbers = reader.readBitLong();
        // A negative count ends the read, because it cannot drive the vertex loops.
        if (numbers < 0) {
            throw new CadRuntimeException("Illegal vertex count!");
        }
        final int bulges;
        if ((flagBits & 0x0010) != 0) {
            bulges = reader.readBitLong();
            // A count that differs from the vertex count is only logged, and the later loop still
            // reads that many values from the stream.
            if (bulges != numbers) {
                Debug.c("Difference between #vertices %0 and #bulges %1", numbers, bulges);
            }
        } else {
            bulges = 0;
        }
        final int idNumbers;
        if ((flagBits & 0x0400) != 0) {
            idNumbers = reader.readBitLong();
            if (idNumbers != numbers) {
                Debug.c("Difference between #vertices %0 and #vertexIds %1", numbers, idNumbers);
            }
        } else {
            idNumbers = 0;
        }
        final int widths;
        if ((flagBits & 0x0020) != 0) {
            widths = reader.readBitLong();
            if (widths != numbers) {
                Debug.c("Difference between #vertices %0 and #widths %1", numbers, widths);
            }
        } else {
            widths = 0;
        }
        final List<Vertex> vertexList = new ArrayList<>();
        // In raw mode every x and y pair is read in full. Otherwise only the first vertex is raw,
        // and each later coordinate uses the previous vertex's value as its default.
        if (reader.hasRawCoordinates()) {
            for (int i = 0; i < numbers; i++) {
                final double x = reader.readRawDouble();
                final double y = reader.readRawDouble();
                vertexList.add(new Vertex(x, y));
            }
        } else if (numbers > 0) {
            double x = reader.readRawDouble();
            double y = reader.readRawDouble();
            vertexList.add(new Vertex(x, y));
            for (int i = 1; i < numbers; i++) {
                x = reader.readDoubleWithDefault(x);
                y = reader.readDoubleWithDefault(y);
                vertexList.add(new Vertex(x, y));
            }
        }
        final Vertex[] vertices = vertexList.toArray(new Vertex[0]);

        // Every counted bulge is read even when there is no vertex for it, which keeps the stream
        // aligned, but the extra values are discarded.
        for (int i = 0; i < bulges; i++) {
            final double bulge = reader.readBitDouble();
            if (i < vertices.length) {
                final Vertex v = vertices[i];
                // Replaces the vertex with zero widths and the read bulge, before the flags and
                // widths are applied.
                vertices[i] = new Vertex(v.getX(), v.getY(), 0, 0, bulge);
            }
        }
        for (int i = 0; i < idNumbers; i++) {
            final int vertexFlags = reader.readBitLong();
            if (i < vertices.length) {
                // Flags are set on the existing object, while the bulge and width loops replace
                // the vertex with a new one.
                vertices[i].setVertexFlags(vertexFlags);
            }
        }
        for (int i = 0; i < widths; i++) {
            final double startWidth = reader.readBitDouble();
            final double endWidth = reader.readBitDouble();
            if (i < vertices.length) {
                final Vertex v = vertices[i];
                // Carries over the bulge and vertex flags set earlier, so this loop has to run
                // last or it would lose them.
                vertices[i] = new Vertex(v.getX(), v.getY(), startWidth, endWidth, v.getBulge(), v.getVertexFlags());
            }
        }
        polyline.setVertices(vertices);
    }
}
