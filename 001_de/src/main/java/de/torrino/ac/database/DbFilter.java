package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;

/**
 * Base of the filter objects (library AcFilter): the object data is followed by the AcDbFilter
 * marker and the marker of the concrete filter class.
 */
public abstract class DbFilter<T extends DbFilter<T>> extends EntityBase<T> {

    protected DbFilter(Document document) {
        super(document);
    }

    /**
     * @return the class name of the concrete filter, e.g. "AcDbSpatialFilter"
     */
    public abstract String getFilterName();

    @Override
    public String getSubclassMarker() {
        return getFilterName();
    }

    @Override
    public void writeFields(CountingWriter writer) {
        // Common object data comes first, then AcDbFilter, then the concrete marker. This is the
        // layout named in the class comment.
        write(writer, false);
        writeSubclassMarker(writer, "AcDbFilter");
        writeSubclassMarker(writer, getFilterName());
    }
}
