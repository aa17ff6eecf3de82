package de.torrino.ac.database;

/**
 * Something that takes the line type a handle resolves to.
 */
public interface LineTypeSink {
    /**
     * Sets the line type.
     *
     * @param lineType the line type (LTYPE record)
     */
    void setLineType(LinetypeTableRecord lineType);
}
