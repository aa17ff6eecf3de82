package de.torrino.ac.io.dwg;

import java.io.IOException;

import de.torrino.ac.database.Colour;

import unnamed.ObjectResolver;
import unnamed.Point2;

public interface ObjectDataReader extends ObjectReader {
    boolean isOpen();

    long readSections(ObjectResolver context) throws IOException;

    boolean isValid();

 Point2 getVersion();

    Colour readDocument() throws IOException;

    String readString() throws IOException;
}
