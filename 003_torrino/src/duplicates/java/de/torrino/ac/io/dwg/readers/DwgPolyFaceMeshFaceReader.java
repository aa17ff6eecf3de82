/*
 * Reads polyface mesh face records. Each record holds four bit-short vertex references, stored on
 * the face in the order they are read.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG object reader.
 */
class DwgPolyFaceMeshFaceReader extends DwgEntityReader<AcPolyFaceMesh.Face>
{

	public static final int DWG_OBJECT_TYPE = 0xe;
	private static final String DXF_OBJECT_TYPE = "VERTEX(PFACE FACE)";

	@NotNull
	@Override
	protected AcPolyFaceMesh.Face create(@NotNull DwgReader reader)
	{
		return reader.createPolyFaceMeshFace();
	}

	@Override
	protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcPolyFaceMesh.Face face) throws IOException
	{
		// Java evaluates the arguments left to right, so the four references keep their stream
		// order.
		face.setReferences(reader.readBitShort(),reader.readBitShort(),reader.readBitShort(),reader.readBitShort());
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return DXF_OBJECT_TYPE;
	}

	@NotNull
	@Override
	public String getAcClass()
	{
		return "AcDbFaceRecord";
	}

}
