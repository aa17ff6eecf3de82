/*
 * Adds the reads that object data needs: a version check, reference resolution, single bits,
 * points, colours and strings.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;

import de.torrino.ac.database.Colour;

import unnamed.ObjectResolver;
import unnamed.Point2;

public interface ObjectDataReader extends ObjectReader {
    boolean isR2010OrLater();

    long resolveReference(ObjectResolver context) throws IOException;

    boolean readBit();

 Point2 readPoint3D();

    Colour readColor() throws IOException;

    String readString() throws IOException;
}
