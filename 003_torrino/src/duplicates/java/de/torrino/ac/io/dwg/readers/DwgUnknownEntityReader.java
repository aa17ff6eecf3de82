package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcUnknownEntity;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reads an unknown DWG entity using proxy data.
 */
public class DwgUnknownEntityReader extends DwgEntityReader<AcUnknownEntity> {

    @NotNull
    private final AcClass entityClass;

    /**
     * Creates the reader for the given entity class.
     * @param entityClass the class; must be an entity.
     */
    public DwgUnknownEntityReader(@NotNull AcClass entityClass) {
        // Only entity classes may be used; non-entity classes need a different reader.
        assert entityClass.isAnEntity();
        this.entityClass = entityClass;
    }

    @NotNull
    @Override
    protected AcUnknownEntity create(@NotNull DwgReader reader) {
        // The unknown entity keeps the DXF record name of its class so it can still be identified.
        return new AcUnknownEntity(reader.getDrawing(), entityClass.getClassDxfRecordName());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return entityClass.getClassDxfRecordName();
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcUnknownEntity entity) throws IOException {
        // Only reports the unknown type, telling whether proxy graphics exist; nothing else is
        // left to read.
        reader.getDrawing().warnUnknownEntity(entityClass.getClassDxfRecordName(), entity.getProxyGraphicsData() != null);
        // proxy data was already read
    }

    @NotNull
    @Override
    public String getAcClass() {
        return entityClass.getCppClassName();
    }
}
