/*
 * Reads polyface mesh vertices. It gets the instance from the reader's factory and inherits the 3D
 * vertex parsing from DwgBasicVertex3DReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * DWG object reader.
 */
class DwgPolyFaceMeshVertexReader extends DwgBasicVertex3DReader<AcPolyFaceMesh.Vertex>
{
	public static final int DWG_OBJECT_TYPE = 0xd;
	private static final String DXF_OBJECT_TYPE = "VERTEX(PFACE)";


	@NotNull
	@Override
	protected AcPolyFaceMesh.Vertex create(@NotNull DwgReader reader)
	{
		return reader.createPolyFaceMeshVertex();
	}

	@NotNull
	@Override
	public String getAcClass()
	{
		// The same class name is returned by DwgPolyMeshVertexReader.
		return "AcDbPolygonMeshVertex";
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return DXF_OBJECT_TYPE;
	}
}
