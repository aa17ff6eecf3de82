package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLeaderContextData;
import de.torrino.ac.db.context.LeaderContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;

import java.io.IOException;

/**
 * dwg annotation scale context data reader for leaders
 */
class DwgLeaderContextDataReader extends DwgAnnotationScaleContextDataReader<AcLeaderContextData, LeaderContextData>
{
  /**
   * Reads the entity-related data from the internal source
   *
   * @param reader      the reader
   * @param objectInfo  information about the object relation
   * @param object      the object being read
   * @param contextData the leader context data to fill
   * @throws IOException in case of IO problems
   */
  @Override
  protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectInfo, @NotNull AcHandledObject<?> object, @NotNull LeaderContextData contextData) throws IOException
  {
    readContextData(reader, contextData);
  }

  /**
   * Shared static helper, so other readers can parse the same leader context layout.
   */
  static void readContextData(@NotNull DwgReader reader, @NotNull LeaderContextData contextData) throws IOException
  {
    //          BS  Number of vertices
    // 10       3BD Leader vertex
    // 11       3BD Horizontal direction of leader
    //          B   Hookline direction is horizontal
    // 12       3BD Offset from block reference
    // 13       3BD Offset from annotation
    final int vertexCount = Primitives.unsigned(reader.readBitShort());
    for (int i = 0; i < vertexCount; i++) {
      contextData.addVertex(reader.readBitPoint3D());
    }
    // The fields after the vertices are fixed and must follow them in this order.
    contextData.setHorizontalDirection(reader.readBitVector3D());
    contextData.setHooklineDirHorizontal(reader.readBool());
    contextData.setOffsetFromBlockReference(reader.readBitVector3D());
    contextData.setOffsetFromAnnotationPoint(reader.readBitVector3D());
  }


  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "ACDB_LEADEROBJECTCONTEXTDATA_CLASS";
  }

  @Override
  @NotNull
  public String getAcClass()
  {
    return "AcDbLeaderObjectContextData";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return null;
  }

  @Override
  @NotNull
  protected AcLeaderContextData create(@NotNull DwgReader reader)
  {
    return new AcLeaderContextData(reader.getDrawing());
  }

  @Override
  @NotNull
  public Class<AcLeaderContextData> getDecaffClass()
  {
    return AcLeaderContextData.class;
  }
}
