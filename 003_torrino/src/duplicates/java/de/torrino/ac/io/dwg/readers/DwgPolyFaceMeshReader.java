/*
 * Reads polyface mesh headers. It reads the vertex and face capacities, then registers the
 * sequence of following vertex and face entities under this mesh's handle value. The sequence is
 * registered in one of two ways depending on file version. A deferred resolver attaches the
 * closing SEQEND entity once its handle is resolved.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * DWG object reader.
 */
class DwgPolyFaceMeshReader extends DwgEntityReader<AcPolyFaceMesh>
{
	public static final int DWG_OBJECT_TYPE = 0x1d;
	private static final String DXF_OBJECT_TYPE = "POLYLINE(PFACE)";

	@NotNull
	@Override
	protected AcPolyFaceMesh create(@NotNull DwgReader reader)
	{
		return new AcPolyFaceMesh(reader.getDrawing());
	}

	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcPolyFaceMesh faceMesh) throws IOException
	{
		faceMesh.setVertexCapacity(Primitives.unsigned(reader.readBitShort()));
		faceMesh.setFaceCapacity(Primitives.unsigned(reader.readBitShort()));
		// The handle value is the key that ties the sequence members and the SEQEND to this mesh.
		long location = faceMesh.getHandle().getValue();
		// From R2004 the entity count is stored before the handles, so it is read and passed on;
		// older files store first and last handles instead.
		if (reader.isR2004AndNewer())
		{
			ReadHelper.readAndRegisterSequence(location,reader,reader.readBitLong());
		}
		else
		{
			ReadHelper.readAndRegisterSequenceStartEnd(location,reader);
		}
		// The lambda runs later, when the SEQEND handle is resolved, not during this read.
		reader.readHandleAndAddResolver(location, handle -> {
			AcSeqEnd seqend = handle.getObjectAs(AcSeqEnd.class);
			// If the resolved object is not a SEQEND, only an error is logged and the mesh gets no
			// end marker.
			if (seqend == null)
			{
				Debug.error("Not a SEQEND: %0", handle.getObject());
				return;
			}
			faceMesh.addEntity(seqend);
		});
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return DXF_OBJECT_TYPE;
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return "AcDbPolyFace";
	}
}
