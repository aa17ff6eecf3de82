/*
 * Reads a section manager: an update flag, then a counted list of handles to section objects. Each
 * handle gets a resolver that runs once the referenced object is known. Sections are therefore
 * added to the manager by those resolvers, not while this method runs.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSectionManager;
import de.torrino.ac.db.AcSectionObject;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for a section manager object.
 *
 * @see AcSectionManager
 */
class DwgSectionManagerReader extends DwgObjectReader<AcSectionManager>
{
    @Override
    public @NotNull String getDxfObjectType()
    {
        return "SECTION_MANAGER";
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbSectionManager";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    protected @NotNull AcSectionManager create(final @NotNull DwgReader reader)
    {
        return new AcSectionManager(reader.getDrawing());
    }

    @Override
    protected void readObjectData(final @NotNull DwgReader reader,
                                  final @NotNull ObjectReadInfo info,
                                  final @NotNull AcSectionManager manager) throws IOException
    {
        // The manager's handle value is passed to each handle read below.
        final long handleValue = manager.getHandle().getValue();
        manager.setRequiringFullUpdate(reader.readBool());
        // A count of zero or less reads no handles.
        final int count = reader.readBitLong();
        for (int i = 0; i < count; i++)
        {
            // Each resolver holds the manager. A handle whose object is not a section object gets
            // a warning naming SECTIONOBJECT and is skipped, so the manager may end up with fewer
            // sections than the count says.
            reader.readHandleAndAddResolver(handleValue, handle -> {
                final AcSectionObject section = handle.getObjectAs(AcSectionObject.class);
                if (section == null)
                {
                    reader.showHandleReferenceWarning(handle, "SECTIONOBJECT");
                }
                else
                {
                    manager.addSection(section);
                }
            });
        }
    }

    @Override
    public @NotNull Class<AcSectionManager> getDecaffClass()
    {
        return AcSectionManager.class;
    }
}
