package de.torrino.ac.database;

/**
 * A named entry with an index attached.
 */
public class NamedIndexEntry {

    /**
     * The entry name.
     */
    private String name;

    /**
     * The IDBUFFER object.
     */
    IdBuffer idBuffer;

    /**
     * The index value.
     */
    private int index;

    /**
     * Copy constructor; the source must have an ID buffer, which is bound later through the copy
     * context as a separate object.
     */
    private NamedIndexEntry(NamedIndexEntry source, CopyContext k) {
        this.name = source.getName();
        this.index = source.index;

        // The buffer is copied as a separate object, not shared with the source entry.
        k.copyObject(source.idBuffer.getHandle(), CreateMode.SeparateCreate, new ReferenceLinker(this));
    }

    /**
     * Creates an entry with the given name.
     *
     * @param name The entry name
     */
    NamedIndexEntry(String name) {
        this.name = name;
    }

    /**
     * Returns the entry name.
     *
     * @return The name
     */
    public String getName()
    { return name; }

    /**
     * Returns the index.
     *
     * @return The index value.
     */
    public int getIndex()
    { return index; }

    /**
     * Sets the index.
     *
     * @param index The new index value.
     */
    void setIndex(int index)
    { this.index = index; }

    /**
     * Returns the IDBUFFER object.
     *
     * @return The IDBUFFER object or <code>null</code> if none is stored.
     */
    public IdBuffer getIdBuffer()
    { return idBuffer; }

    /**
     * Sets the IDBUFFER object.
     *
     * @param c The IDBUFFER object.
     */
    void setIdBuffer(IdBuffer c)
    { idBuffer = c; }
}
