/*
 * Reads a group object. The group comes from DwgReader.createGroup rather than a constructor, and
 * is then filled with its description, two short-coded flags and a counted list of member handles.
 * Those handles are resolved into entities and appended to the group.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Specialized reader for group objects
 */
class DwgGroupReader extends DwgObjectReader<AcGroup> {
    /**
     * The internally used object type: {@value}
     */
    public static final int DWG_OBJECT_TYPE = 0x48;

    static final String AC_CLASS = "AcDbGroup";

    @Override
    @NotNull
    protected AcGroup create(@NotNull DwgReader dwgReader) {
        return dwgReader.createGroup();
    }

    /**
     * Any nonzero short sets the anonymous or selectable flag, so 1 or 2 give true and only 0
     * gives false.
     */
    @Override
    protected void readInternalData(@NotNull DwgReader dwgReader, @NotNull AcGroup object) throws IOException {
        // Description (text)
        object.setDescription(dwgReader.readVariableText());

        // Anonymous group
        object.setAnonymous(dwgReader.readBitShort() != 0);

        // Selectable group
        object.setSelectable(dwgReader.readBitShort() != 0);

        // Member entities
        final int numberOfMemberEntities = dwgReader.readBitLong();
        // The group's own handle value is the pivot for each member handle read.
        final long pivotHandle = object.getHandle().getValue();
        for (int i = 0; i < numberOfMemberEntities; ++ i) {
            dwgReader.readHandleAndAddResolver(pivotHandle, handle -> {
                final AcEntity entity = handle.getObjectAs(AcEntity.class);
                // Handles that do not resolve to an AcEntity are logged as an error and skipped,
                // so the member list holds only entities.
                if (entity == null) {
                    Debug.error("Not an entity: %0!", handle.getObject());
                    return;
                }
                object.getEntities().add(entity);
            });
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "GROUP";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
