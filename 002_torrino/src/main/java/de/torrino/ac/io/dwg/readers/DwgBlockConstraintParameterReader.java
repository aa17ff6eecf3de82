/*
 * Base for constraint parameter readers: after the two-point parameter fields it reads one handle
 * whose resolved value becomes the dependency handle, and subclasses add their own fields after
 * it.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Base reader for all constraint parameters.
 */
abstract class DwgBlockConstraintParameterReader<T extends AcBlockConstraintParameter<T>> extends DwgBlock2PtParameterReader<T>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull T o) throws IOException
    {
        super.readObjectData(reader, ori, o);

        // The handle is resolved through a callback, and the object's own handle value is passed
        // along with the read.
        final long h1 = o.getHandle().getValue();
        reader.readHandleAndAddResolver(h1, o::setDependencyHandle);
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockConstraintParameter";
    }
}
