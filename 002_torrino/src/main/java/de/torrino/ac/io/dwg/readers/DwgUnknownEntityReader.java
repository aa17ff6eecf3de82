/*
 * Reads entities whose class has no dedicated reader. One instance is built for each AcClass, and
 * all of its names come from that class record. readEntityData reads no fields of its own; it only
 * reports the unknown entity to the drawing, noting whether proxy graphics data is present.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcUnknownEntity;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgUnknownEntityReader extends DwgEntityReader<AcUnknownEntity> {

    @NotNull
    final private AcClass entityClass;

    public DwgUnknownEntityReader(@NotNull final AcClass entityClass) {
        // The assertion checks only when assertions are enabled; callers must pass a class that
        // describes an entity.
        assert entityClass.isAnEntity();
        this.entityClass = entityClass;
    }

    @NotNull
    @Override
    public AcUnknownEntity create(@NotNull final DwgReader reader) {
        return new AcUnknownEntity(reader.getDrawing(), this.entityClass.getClassDxfRecordName());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return entityClass.getClassDxfRecordName();
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        // Unknown entities have no fixed DWG type code, so null is returned.
        return null;
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo objectReadInfo, @NotNull final AcUnknownEntity entity) throws IOException {
        // Whether the entity has proxy graphics is checked at the time this method runs, and that
        // result is passed to the drawing's warning.
        reader.getDrawing().warnUnknownEntity(entityClass.getClassDxfRecordName(), entity.getProxyGraphicsData() != null);
    }

    @NotNull
    @Override
    public String getAcClass() {
        return entityClass.getCppClassName();
    }

    @NotNull
    @Override
    public Class<AcUnknownEntity> getDecaffClass() {
        return AcUnknownEntity.class;
    }
}
