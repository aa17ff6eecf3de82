package de.torrino.ac.io.dwg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

/**
 * A DWG document that can be read, written and queried for its objects and thumbnail. Every
 * operation may fail with IOException, including getting and setting objects.
 */
public interface DwgDocument
{

    /**
     * Reads the document.
     *
     * @throws IOException if an i/o error occurs
     */
    void read() throws IOException;

    /**
     * Writes the document.
     *
     * @throws IOException if an i/o error occurs
     */
    void write() throws IOException;

    /**
     * Closes the document
     *
     * @throws IOException if an exception occurs on close
     */
    void close() throws IOException;

    /**
     * Flushes the document.
     *
     * @throws IOException if an i/o error occurs
     */
    void flush() throws IOException;

    /**
     * Gets the objects in this document.
     *
     * @return the collection of objects
     * @throws IOException if an i/o error occurs
     */
    Collection<HandleLocation> getObjects() throws IOException;

    /**
     * Sets the objects of this document.
     *
     * @param newModel the collection of objects
     * @throws IOException if an i/o error occurs
     */
    void setObjects(Collection<HandleLocation> newModel) throws IOException;

    /**
     * Gets the thumbnail.
     *
     * @return the thumbnail
     * @throws IOException if an i/o error occurs
     */
    BufferedImage getThumbnail() throws IOException;
}
