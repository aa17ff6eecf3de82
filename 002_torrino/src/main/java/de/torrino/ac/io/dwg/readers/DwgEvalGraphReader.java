/*
 * Reads an evaluation graph: two header values, then a counted list of nodes and a counted list of
 * edges. Nodes and edges are built through factory calls on the reader, which give them their
 * indices. The stored indices are only compared against those, and a mismatch is logged, not
 * thrown. Each node's expression handle is resolved through a callback.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEvalGraph;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * A class for evaluation graph reading.
 *
 * @see AcEvalGraph
 */
class DwgEvalGraphReader extends DwgObjectReader<AcEvalGraph> {
  @Override
  protected @NotNull AcEvalGraph create(@NotNull DwgReader reader) {
    return new AcEvalGraph(reader.getDrawing());
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcEvalGraph object) throws IOException {
    // The graph's own handle is taken before reading, so that each node's deferred handle resolver
    // is registered with the graph as owner.
    final long graphHandle = object.getHandle().getValue();
    object.setMaxNodeID(reader.readBitLong());
    object.setGrp97(reader.readBitLong());
    // A count of zero or below reads no nodes.
    int numNodes = reader.readBitLong();
    for (int i = 0; i < numNodes; i++) {
      readNode(reader, object, graphHandle);
    }

    final int numEdges = reader.readBitLong();
    for (int i = 0; i < numEdges; i++) {
      readEdge(reader, object);
    }
  }

  private static void readEdge(@NotNull DwgReader reader, @NotNull AcEvalGraph object) throws IOException {
    // The stored index is read before the eight edge values and is only used to check the index
    // the reader gives the new edge.
    final int index = reader.readBitLong();
    final AcEvalGraph.Edge edge = reader.createEvalGraphEdge(object,
                                                 reader.readBitLong(),
                                                 reader.readBitLong(),
                                                 reader.readBitLong(),
                                                 reader.readBitLong(),
                                                 reader.readBitLong(),
                                                 reader.readBitLong(),
                                                 reader.readBitLong(),
                                                 reader.readBitLong());
    if (index != edge.getIndex()) {
      Debug.error("Internal wiring of evaluation graph %0 is broken for edge %1 (expected is %2)!", object, index, edge.getIndex());
    }
  }

  private static void readNode(@NotNull DwgReader reader, @NotNull AcEvalGraph object, long graphHandle) throws IOException {
    final int index = reader.readBitLong();
    // The check expects the index to equal the number of nodes the graph already holds, e.g. 2
    // when two nodes exist.
    if (index != object.getNumNodes()) {
      Debug.error("Internal wiring of evaluation graph %0 is broken for node %1 (expected is %2)!", object, index, object.getNumNodes());
    }
    final AcEvalGraph.Node node = reader.createEvalGraphNode(object, reader.readBitLong(), reader.readBitLong());
    //noinspection MethodReferenceUsage
    reader.readHandleAndAddResolver(graphHandle, node::setExpression);
    // Four more values follow the handle and complete the node.
    reader.updateEvalGraphNode(node,
                               reader.readBitLong(),
                               reader.readBitLong(),
                               reader.readBitLong(),
                               reader.readBitLong());
  }

  @Override
  public @NotNull String getDxfObjectType() {
    // The returned DXF name is the evaluation graph object name.
    return "ACAD_EVALUATION_GRAPH";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return null;
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbEvalGraph";
  }

  @Override
  public @NotNull Class<AcEvalGraph> getDecaffClass() {
    return AcEvalGraph.class;
  }
}
