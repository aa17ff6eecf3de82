/*
 * Reads OLE frame entities. It creates the instance through the reader's factory, inherits the OLE
 * data parsing from DwgOleBaseReader, and reports its fixed DWG type code through
 * getDwgObjectType.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * DWG object reader.
 */
class DwgOleFrameReader extends DwgOleBaseReader<AcOleFrame>
{
	public static final int DWG_OBJECT_TYPE = 0x2b;

	@NotNull
	@Override
	public AcOleFrame create(@NotNull DwgReader reader)
	{
		return reader.createOleFrame();
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "OLEFRAME";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return "AcDbOleFrame";
	}

    @Override
    public @Nullable Integer getDwgObjectType() {
        // Unlike the OLE2 frame reader shown, this one exposes its type code through this
        // override.
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull Class<AcOleFrame> getDecaffClass() {
        return AcOleFrame.class;
    }
}
