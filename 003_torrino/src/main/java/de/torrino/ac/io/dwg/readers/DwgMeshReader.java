/*
 * Reads subdivision mesh entities. It reads a version, a blend-crease flag and a subdivision
 * level, then the vertex, face, edge and crease lists. Each count is checked against the bits left
 * in the object's data before anything is allocated or looped over, and an AcInternalException is
 * thrown on a bad value.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcMesh;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * DWG object reader.
 */
public class DwgMeshReader extends DwgEntityReader<AcMesh>
{
	public static final String AC_CLASS = "AcDbSubDMesh";

	@Override
	@NotNull
	public AcMesh create(@NotNull DwgReader reader)
	{
		return new AcMesh(reader.getDrawing());
	}

	@Override
	public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcMesh mesh) throws IOException
	{
		mesh.setVersionNumber(reader.readBitShort());
		mesh.setBlendCrease(reader.readBool());
		mesh.setSubDivisionLevels(reader.readBitLong());
		// The check runs before ensureVertexCapacity, so the capacity is limited by the data
		// actually left in the object.
		int temp = reader.readBitLong();
		// each vertex takes at least 6 bits (3 bit doubles)
		if (temp < 0 || temp > remainingBits(reader, info) / 6) throw new AcInternalException("Invalid mesh vertex count!");
		mesh.ensureVertexCapacity(temp);
		for (int i = 0; i < temp; i++)
		{
			mesh.addVertex(reader.readBitPoint3D());
		}
		// This count is the total number of ints in the face list, counts and indices together,
		// not the number of faces.
		temp = reader.readBitLong();
		// each face is stored as its vertex count followed by the vertex indices
		if (temp < 0 || temp > remainingBits(reader, info) / 2) throw new AcInternalException("Invalid mesh face data size!");
		int[] indices = null;
		int index = 0;
		// For example, with temp = 8 and data 3,0,1,2,3,4,5,6: i=0 reads 3 (limit 7), i=1..3 fill
		// and add face {0,1,2}; i=4 reads 3 (limit 8-4-1=3), i=5..7 add face {4,5,6}.
		for (int i = 0; i < temp; i++)
		{
			int ind = reader.readBitLong();
			if (indices == null)
			{
				// A vertex count of zero or less, or one larger than the ints left after it, is
				// rejected, so a face can never run past the list.
				if (ind <= 0 || ind > temp - i - 1) throw new AcInternalException("Invalid mesh face vertex count!");
				indices = new int[ind];
				index = 0;
			}
			else
			{
				indices[index++] = ind;
				if (index == indices.length)
				{
					mesh.addFace(indices);
					indices = null;
				}
			}
		}
		temp = reader.readBitLong();
		// each edge takes at least 4 bits (2 bit longs)
		if (temp < 0 || temp > remainingBits(reader, info) / 4) throw new AcInternalException("Invalid mesh edge count!");
		mesh.ensureEdgeCapacity(temp);
		for (int i = 0; i < temp; i++)
		{
			mesh.addEdge(reader.readBitLong(), reader.readBitLong());
		}
		// A crease count of zero means no crease values; any positive count must equal the edge
		// count, so edges.get(i) stays in range.
		int temp2 = reader.readBitLong();
		if (temp2 > 0 && temp2 != temp) throw new AcInternalException("Crease count does not match edge count!");
		Indexable<AcMesh.Edge> edges = mesh.getEdges();
		for (int i = 0; i < temp2; i++)
		{
			edges.get(i).setCreaseValue(reader.readBitDouble());
		}
		temp = reader.readBitLong();
		// A positive override count is only logged; nothing after this count is read.
		if (temp > 0)
		{
			Debug.error("DWG MESH with overrides!");
		}
	}

	/**
	 * Bit distance from the reader's current position to the end of this object's data, used as
	 * the upper bound for the count checks.
	 */
	private static long remainingBits(@NotNull DwgReader reader, @NotNull ObjectReadInfo info)
	{
		return info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition();
	}

	@Override
	@NotNull
	public String getDxfObjectType()
	{
		return "MESH";
	}

	@Override
	@NotNull
	public String getAcClass()
	{
		return AC_CLASS;
	}

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    public @NotNull Class<AcMesh> getDecaffClass() {
        return AcMesh.class;
    }
}
