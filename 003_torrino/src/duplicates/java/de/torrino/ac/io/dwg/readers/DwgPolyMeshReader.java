/*
 * Reads polygon mesh headers. It reads the type flags, the smoothing type, the M/N control counts
 * and the M/N approximation counts. It then registers the following vertex sequence under the
 * mesh's handle value and installs a deferred resolver that attaches the SEQEND entity once its
 * handle is known.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.db.SmoothingType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * DWG object reader.
 */
class DwgPolyMeshReader extends DwgEntityReader<AcPolyMesh>
{
	public static final int DWG_OBJECT_TYPE = 0x1e;
	private static final String DXF_OBJECT_TYPE = "POLYLINE(MESH)";

	@NotNull
	@Override
	protected AcPolyMesh create(@NotNull DwgReader reader)
	{
		return new AcPolyMesh(reader.getDrawing());
	}

	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcPolyMesh polyMesh) throws IOException
	{
		// The flags are applied through reader.setTypeFlags rather than set directly on the mesh.
		reader.setTypeFlags(polyMesh, AcPolyline.TypeFlags.fromInternal(reader.readBitShort()));
		polyMesh.setSmoothingType(SmoothingType.fromInternal(reader.readBitShort()));
		// The M and N counts are read as signed bit shorts and passed through Primitives.unsigned
		// before being stored.
		polyMesh.setNrCtrlM(Primitives.unsigned(reader.readBitShort()));
		polyMesh.setNrCtrlN(Primitives.unsigned(reader.readBitShort()));
		polyMesh.setNrApproxM(Primitives.unsigned(reader.readBitShort()));
		polyMesh.setNrApproxN(Primitives.unsigned(reader.readBitShort()));
		// The handle value keys both the sequence registration and the SEQEND resolver to this
		// mesh.
		long location = polyMesh.getHandle().getValue();
		// From R2004 on the file stores the entity count first; earlier versions store first and
		// last handles, which readAndRegisterSequenceStartEnd reads.
		if (reader.isR2004AndNewer())
		{
			ReadHelper.readAndRegisterSequence(location, reader, reader.readBitLong());
		}
		else
		{
			ReadHelper.readAndRegisterSequenceStartEnd(location, reader);
		}
		// The resolver runs after the handle is resolved; if the target is not an AcSeqEnd, only
		// an error is logged and nothing is added.
		reader.readHandleAndAddResolver(location, handle -> {
			AcSeqEnd seqend = handle.getObjectAs(AcSeqEnd.class);
			if (seqend == null)
			{
				Debug.error("Not a SEQEND: %0", handle.getObject());
				return;
			}
			polyMesh.addEntity(seqend);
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
		return "AcDbPolygonMesh";
	}
}
