/*
 * Reads polygon mesh vertices. The instance comes from the reader's factory, and the point data is
 * read by DwgBasicVertex3DReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * DWG object reader.
 */
class DwgPolyMeshVertexReader extends DwgBasicVertex3DReader<AcPolyMesh.Vertex>
{
	public static final int DWG_OBJECT_TYPE = 0xc;
	private static final String DXF_OBJECT_TYPE = "VERTEX(MESH)";


	@NotNull
	@Override
	protected AcPolyMesh.Vertex create(@NotNull DwgReader reader)
	{
		return reader.createPolyMeshVertex();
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
		return "AcDbPolygonMeshVertex";
	}
}
