/*
 * Holds an evaluation graph as nodes keyed by ID in a sorted map and edges in a list, and reads it
 * from and writes it to DXF groups. Edges name their start and end nodes by node index and their
 * neighbouring edges by edge index. Each node keeps the first and last edge of its incoming and
 * outgoing chains, and makeWiredEdge appends each edge it creates to the end of both chains. While
 * reading, a group 91 or 92 creates a node or an edge and keeps it as temporary read state, and
 * later groups go to that object first until it rejects one. write emits groups 96 and 97, then
 * every node, then every edge, in the order the reader consumes them.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Evaluation graph containing an ordered list of evaluation nodes.
 */
@SuppressWarnings("WeakerAccess")
public class AcEvalGraph extends AcObject<AcEvalGraph> {
    /**
     * The String {@value} designates this object type in DXF format texts.
     */
    public static final String DXF_RECORD_NAME = "ACAD_EVALUATION_GRAPH";

    /**
     * The String {@value} is the name of the AutoCAD class mapping to this
     * object type.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbEvalGraph";

    /**
     * A set of the capability flags of this object type.
     */
    public static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = EnumBitMask.get16(1153, CapabilityFlags.class);
    /**
     * Used as index for unset values.
     */
    public static final int NO_INDEX = -1;
    /**
     * Marks the link fields of a node or edge created during reading as still unfilled. It differs
     * from NO_INDEX, so a read value of -1 counts as filled and the next repeated group goes to
     * the following field.
     */
    private static final int NOT_YET_READ = Integer.MIN_VALUE;
    /**
     * Key under which the node or edge currently being read is kept in the DxfReadState temporary
     * data.
     */
    private static final String KEY_SUB = "AcDbEvalGraph#SUB";
    /**
     * Written as group 96; makeNode gives a new node this value plus one as its ID, and addNode
     * resets it to the largest stored ID.
     */
    private int maxNodeID;
    private int grp97;
    /**
     * Keyed by node ID, so iteration, write and getNodeByIndex follow ascending ID order, while a
     * node's own index is the map size at the time it was added.
     */
    @NotNull private final SortedMap<Integer,Node> nodes = new TreeMap<>();
    /**
     * A position in this list is that edge's index, the number by which edges and nodes link to
     * it.
     */
    @NotNull private final List<Edge> edges = new ArrayList<>();

    /**
     * Creates an AcEvalGraph instance with the given Drawing.
     *
     * @param drawing the Drawing to use
     */
    public AcEvalGraph(@NotNull Drawing drawing) {
        super(drawing);
    }

    /*
     * INHERITANCE
     */

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcEvalGraph src = (AcEvalGraph)source;
        // The addNode calls below overwrite maxNodeID with the largest node ID, unless the source
        // has no nodes.
        maxNodeID = src.maxNodeID;
        grp97 = src.grp97;
        // Node copies keep their IDs and link numbers, and addNode gives each copy a new index in
        // the source's ID order. Edges are copied in list order, so edge indices match those in
        // the source and the stored edge links still point at the same edges.
        for (Node n : src.nodes.values()) {
            addNode(new Node(n, context));
        }
        for (Edge e : src.edges) {
            addEdge(new Edge(e));
        }
    }

    /*
     * IO
     */

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        // Only groups inside the AcDbEvalGraph class section are handled here; all others go to
        // the superclass.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            // The object being read gets each group first, so a node's own 92 groups and an edge's
            // own 91 groups are consumed before the switch can take them as headers.
            final DxfIOInterface sub = (DxfIOInterface)state.getTemporaryData(KEY_SUB);
            if (sub != null) {
                // When the current object rejects a group, for example a node's fifth 92 after its
                // four edge links, the switch below reads it as the start of the next node or
                // edge.
                if (sub.setGroup(code, value, state)) return true;
            }
            switch (code) {
                case 91: // start of node
                    // The header value is the node's position as written by write; a mismatch only
                    // logs a warning, and reading goes on with a new node.
                    if (value != nodes.size()) {
                        Debug.warn("Node index mismatch: %0 != %1", value, nodes.size());
                    }
                    // The new node replaces the previous read object, so groups of the previous
                    // node are no longer routed to it.
                    state.setTemporaryData(KEY_SUB, makeNodeForRead());
                    return true;
                case 92: // start of edge
                    // Unlike the node header, the edge header value is not checked against the
                    // edge count.
                    state.setTemporaryData(KEY_SUB, makeEdgeForRead());
                    return true;
                case 96: // max node id
                    // In the written order, group 96 comes before any node.
                    maxNodeID = value;
                    return true;
                case 97:
                    // Group 97 is only stored here and written back unchanged by write.
                    grp97 = value;
                    return true;
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (code) {
                // Only handle groups are passed to the current object. A node takes 360 as its
                // expression handle, and an edge rejects all string groups, so that group then
                // reaches the superclass.
                case 360: { // handle
                    final DxfIOInterface sub = (DxfIOInterface)state.getTemporaryData(KEY_SUB);
                    if (sub != null) {
                        if (sub.setGroup(code, value, state)) return true;
                    }
                } break;
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Node and Edge finishRead do nothing and return false; their results are ignored and only
        // the superclass result is returned.
        for (Node n : nodes.values()) n.finishRead(state);
        for (Edge e : edges) e.finishRead(state);
        return super.finishRead(state);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    @Override
    public AcEvalGraph getSameObject(@NotNull Drawing targetDrawing) {
        // Never reports an existing object in targetDrawing as the same object.
        return null;
    }

    @NotNull
    @Override
    protected AcEvalGraph create(@NotNull Drawing targetDrawing) {
        return new AcEvalGraph(targetDrawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is requested for every version.
        return true;
    }

    /*
     * SPECS
     */

    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CAPABILITY_FLAGS;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Nodes follow in ascending ID order, each headed by a 91 with its 0-based position.
        // Sparse IDs are kept: nodes with IDs 3 and 8 get headers 0 and 1, and their 95 groups
        // carry 3 and 8.
        super.writePreamble(writer);
        writer.writeInt32(96, maxNodeID);
        writer.writeInt32(97, grp97);
        int idx = 0;
        for (Node n : nodes.values()) {
            // The header counts from 0 in step with nodes.size() in the reader, which is what
            // setGroup compares it against.
            writer.writeInt32(91, idx++);
            n.write(writer);
        }
        idx = 0;
        for (Edge e :edges) {
            // Edge headers are the list positions, so they equal each edge's index.
            writer.writeInt32(92, idx++);
            e.write(writer);
        }
        writeEED(writer);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector handleCollector) {
        super.collectReferences(handleCollector);
        // Each node contributes its expression handle, mapped through a view of the node
        // collection.
        handleCollector.addHandles(Types.view(nodes.values(), Node::getExpression));
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyCollector) {
        super.collectProperties(propertyCollector);
        propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#maxNodeId", maxNodeID, new int[]{96}));
        propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#grp97", grp97, new int[]{97}));
        propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#numNodes", nodes.size()));
        int idx = 0;
        for (Node n : nodes.values()) {
            // Node names use the running position in ID order, while edge names below use each
            // edge's stored index.
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#node", I18n.format("valEvalGraph#nodeName", idx++), n));
        }
        propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#numEdges", edges.size()));
        for (Edge e : edges) {
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph#edge", I18n.format("valEvalGraph#edgeName", e.index), e));
        }
    }

    /*
     * STUFF
     */

    /**
     * @return highest used node ID
     */
    public int getMaxNodeID() {
        return maxNodeID;
    }

    /**
     * Sets {@link #getMaxNodeID() the max node ID}. Does <em>NOT</em>
     * actually assign IDs to nodes. You have to do this manually.
     *
     * @param maxNodeID new highest used node ID
     */
    public void setMaxNodeID(int maxNodeID) {
        // The next makeNode uses this value plus one, and any later addNode resets it to the
        // largest ID. Example: set to 10 while the largest ID is 3, makeNode then creates ID 11
        // and maxNodeID becomes 11.
        this.maxNodeID = maxNodeID;
    }

    /**
     * Returns group 97, unknown meaning.
     * @return value for group 97
     */
    public int getGrp97() {
        return grp97;
    }

    /**
     * See {@link #getGrp97()}.
     * @param grp97 value for group 97
     */
    public void setGrp97(int grp97) {
        this.grp97 = grp97;
    }

    @NotNull
    public Collection<Node> getNodes() {
        // Returns the map's values view, so it follows later changes and iterates in ascending ID
        // order.
        return nodes.values();
    }

    @Nullable
    public Node getNodeByID(int id) {
        // Looks up by ID, not by index; null when no node holds that ID.
        return nodes.get(id);
    }

    @Nullable
    public Node getNodeByIndex(int index) {
        // Counts positions in ascending ID order. Example: with IDs 2, 5 and 9, index 1 gives the
        // node with ID 5; index 3 or -1 gives null.
        if (index < 0 || index >= nodes.size()) return null;
        return Types.get(nodes.values(), index);
    }

    @NotNull
    public Node makeNode(@NotNull AcHandle expression) {
        // All four edge links are NO_INDEX, so the new node starts with empty in and out chains.
        // Example: maxNodeID 4 gives ID 5, and addNode then sets maxNodeID to 5.
        Node n = new Node(maxNodeID + 1, expression, NO_INDEX, NO_INDEX, NO_INDEX, NO_INDEX);
        addNode(n);
        return n;
    }

    @NotNull
    Node makeNodeForRead() {
        // The ID stays NO_INDEX until group 95 calls setID; the links are NOT_YET_READ so the
        // node's group 92 handler fills them in order.
        Node n = new Node(NO_INDEX, null, NOT_YET_READ, NOT_YET_READ, NOT_YET_READ, NOT_YET_READ);
        addNode(n);
        return n;
    }

    private void addNode(@NotNull Node n) {
        // The index is the number of nodes stored before this one; when setID re-adds a node, it
        // is the number of the other nodes.
        n.setIndex(nodes.size());
        // A node already stored under the same ID is replaced in the map.
        nodes.put(n.getID(), n);
        // Sets maxNodeID to the highest ID now stored, so any value read earlier from group 96 is
        // overwritten whenever a node is added or re-keyed; group 97 keeps its value. nodes must be
        // non-empty here, which holds because the put just before it adds one entry.
        maxNodeID = nodes.lastKey();
    }

    public int getNumNodes() {
        return nodes.size();
    }

    public int getNumEdges() {
        return edges.size();
    }

    @NotNull
    public Indexable<Edge> getEdges() {
        return Indexable.viewList(edges);
    }

    @Nullable
    public Edge getEdge(int index) {
        // Out-of-range indices, including NO_INDEX, give null instead of throwing.
        return index < 0 || index >= edges.size() ? null : edges.get(index);
    }

    private void addEdge(@NotNull Edge e) {
        // The index equals the list position the edge is about to take.
        e.setIndex(edges.size());
        edges.add(e);
    }

    @SuppressWarnings("JavaDoc")
    /**
     * Creates a new edge between <code>startNode</code> and <code>endNode</code>.
     *
     * @param startNode the starting node
     * @param endNode the ending node
     *
     * @return the new edge
     *
     * @throws IllegalArgumentException if <code>startNode</code> or <code>endNode</code>
     * are not members of the nodes of this Evaluation Graph
     */
    @NotNull
    public Edge makeEdge(@NotNull Node startNode, @NotNull Node endNode)
            throws IllegalArgumentException
    {
        // Identity check: the node stored under the given node's ID must be that very object, so a
        // node of another graph, or one whose ID slot now holds a different node, is rejected.
        if (getNodeByID(startNode.getID()) != startNode) {
            throw new IllegalArgumentException("startNode is not a member of the nodes of this evaluation graph!");
        }
        if (getNodeByID(endNode.getID()) != endNode) {
            throw new IllegalArgumentException("endNode is not a member of the nodes of this evaluation graph!");
        }
        return makeWiredEdge(startNode, endNode);
    }

    @SuppressWarnings("JavaDoc")
    /**
     * Creates a new edge between <code>startNode</code> and <code>endNode</code>.
     *
     * @param startNode ID of the starting node
     * @param endNode ID of the ending node
     *
     * @return the new edge
     *
     * @throws IllegalArgumentException if <code>startNode</code> or <code>endNode</code>
     * are no valid node IDs of this Evaluation Graph
     */
    @NotNull
    Edge makeEdge(int startNode, int endNode)
            throws IllegalArgumentException
    {
        // Both arguments are node IDs resolved through getNodeByID, not positions.
        final Node sNode = getNodeByID(startNode);
        if (sNode == null) throw new IllegalArgumentException("startIndex=" + startNode + " is not a valid node index!");
        final Node eNode = getNodeByID(endNode);
        if (eNode == null) throw new IllegalArgumentException("endIndex=" + endNode + " is not a valid node index!");
        return makeWiredEdge(sNode, eNode);
    }

    @NotNull
    private Edge makeWiredEdge(@NotNull Node startNode, @NotNull Node endNode) {
        // The edge records the nodes' indices, not the objects, and gets its own index from
        // addEdge before being linked.
        Edge e = new Edge(startNode, endNode);
        addEdge(e);
        final int eIdx = e.getIndex();
        // A null last out edge means an empty out chain, since the stored index is negative or
        // past the list end.
        final Edge oEdge = startNode.getLastOutEdge();
        if (oEdge == null) {
            assert startNode.getFirstOutEdge() == null;
            startNode.setFirstOutEdgeIndex(eIdx);
            startNode.setLastOutEdgeIndex(eIdx);
        } else {
            // Appends to the out chain. Example: start node's out chain is edge 0 then edge 2, new
            // edge 5: edge 2 gets nextOut 5, edge 5 gets prevOut 2, node lastOut becomes 5,
            // firstOut stays 0.
            oEdge.setNextOutEdge(eIdx);
            e.setPrevOutEdge(oEdge.getIndex());
            startNode.setLastOutEdgeIndex(eIdx);
        }
        // The in chain of the end node is extended the same way, linked through the in-edge
        // fields.
        final Edge iEdge = endNode.getLastInEdge();
        if (iEdge == null) {
            assert endNode.getFirstInEdge() == null;
            endNode.setFirstInEdgeIndex(eIdx);
            endNode.setLastInEdgeIndex(eIdx);
        } else {
            iEdge.setNextInEdgeIndex(eIdx);
            e.setPrevInEdgeIndex(iEdge.getIndex());
            endNode.setLastInEdgeIndex(eIdx);
        }
        return e;
    }

    @NotNull
    Edge makeEdgeForRead() {
        // Node and link fields are NOT_YET_READ so the edge's groups fill them in order; flags and
        // reference count stay 0 until groups 93 and 94.
        Edge e = new Edge(NOT_YET_READ);
        addEdge(e);
        return e;
    }

    /**
     * Evaluation node.
     */
    public class Node implements DxfIOInterface, PropertyInfoProvider {
        /**
         * The node's position in the graph, given by addNode; the link fields below hold edge
         * indices, and negative values mean no edge.
         */
        private int index;
        private int flags;
        private int id;
        @Nullable private AcHandle expression;

        /**
         * Ends of the chain of edges ending at this node, linked through each edge's prevInEdge
         * and nextInEdge.
         */
        private int firstInEdge;
        private int lastInEdge;
        /**
         * Ends of the chain of edges starting at this node, linked through each edge's prevOutEdge
         * and nextOutEdge.
         */
        private int firstOutEdge;
        private int lastOutEdge;

        private Node(int id, @Nullable AcHandle expression, int firstInEdge, int lastInEdge, int firstOutEdge, int lastOutEdge) {
            // Nodes built by this constructor start with flags 0x20; the copy constructor takes
            // the source's flags instead.
            flags = 0x20;
            this.id = id;
            this.expression = expression;
            this.firstInEdge = firstInEdge;
            this.lastInEdge = lastInEdge;
            this.firstOutEdge = firstOutEdge;
            this.lastOutEdge = lastOutEdge;
        }

        private Node() {
            this(NO_INDEX, null, NO_INDEX, NO_INDEX, NO_INDEX, NO_INDEX);
        }

        private Node(@NotNull Node src, @NotNull CloneContext context) {
            flags = src.flags;
            id = src.id;
            if (src.expression != null) {
                // The expression is set only when the clone context reports the copy of the
                // referenced object, and stays null until then.
                context.addCloneListener(src.expression, CloneContext.CloneCreation.SeparateCreate, (h,o) -> expression = o);
            }
            // Edge links are copied as numbers and refer to positions in the copying graph's own
            // edge list.
            firstInEdge = src.firstInEdge;
            firstOutEdge = src.firstOutEdge;
            lastInEdge = src.lastInEdge;
            lastOutEdge = src.lastOutEdge;
        }

        @NotNull
        public AcEvalGraph getGraph() {
            return AcEvalGraph.this;
        }

        public int getIndex() {
            return index;
        }

        private void setIndex(int index) {
            this.index = index;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getID() {
            return id;
        }

        public void setID(int id) {
            // The node must be stored under its current ID, as the assert checks; it is removed so
            // it can be re-keyed.
            final Node x = nodes.remove(this.id);
            assert x == this;
            this.id = id;
            // Re-adding sets the index to the count of the other nodes and recomputes maxNodeID.
            // Example: IDs 1, 2, 3 at indices 0, 1, 2; setID(7) on ID 1 leaves keys 2, 3, 7, this
            // node at index 2 and maxNodeID 7.
            addNode(this);
        }

        @Nullable
        public AcHandle getExpression() {
            return expression;
        }

        public void setExpression(@NotNull AcHandle expression) {
            this.expression = expression;
        }

        public int getFirstInEdgeIndex() {
            return firstInEdge;
        }

        @Nullable
        public Edge getFirstInEdge() {
            // Null when the stored index is negative, such as NO_INDEX or NOT_YET_READ, or past
            // the list end; the three getters below work the same way.
            return firstInEdge < 0 || firstInEdge >= edges.size() ? null : edges.get(firstInEdge);
        }

        public void setFirstInEdgeIndex(int firstInEdge) {
            this.firstInEdge = firstInEdge;
        }

        public int getLastInEdgeIndex() {
            return lastInEdge;
        }

        @Nullable
        public Edge getLastInEdge() {
            return lastInEdge < 0 || lastInEdge >= edges.size() ? null : edges.get(lastInEdge);
        }

        public void setLastInEdgeIndex(int lastInEdge) {
            this.lastInEdge = lastInEdge;
        }

        public int getFirstOutEdgeIndex() {
            return firstOutEdge;
        }

        @Nullable
        public Edge getFirstOutEdge() {
            return firstOutEdge < 0 || firstOutEdge >= edges.size() ? null: edges.get(firstOutEdge);
        }

        public void setFirstOutEdgeIndex(int firstOutEdge) {
            this.firstOutEdge = firstOutEdge;
        }

        public int getLastOutEdgeIndex() {
            return lastOutEdge;
        }

        @Nullable
        public Edge getLastOutEdge() {
            return lastOutEdge < 0 || lastOutEdge >= edges.size() ? null : edges.get(lastOutEdge);
        }

        public void setLastOutEdgeIndex(int lastOutEdge) {
            this.lastOutEdge = lastOutEdge;
        }

        /*
         * IO
         */

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
            // A node accepts only int and string groups; every other type is rejected.
            return false;
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
            switch (code) {
                case 92: // in and out edge indices
                    // Four 92 groups fill firstIn, lastIn, firstOut and lastOut in that order,
                    // matching write. A fifth returns false, so the graph reads it as an edge
                    // header; a node from makeNode has no NOT_YET_READ field and rejects every 92.
                    if (firstInEdge == NOT_YET_READ) {
                        firstInEdge = value;
                    } else if (lastInEdge == NOT_YET_READ) {
                        lastInEdge = value;
                    } else if (firstOutEdge == NOT_YET_READ) {
                        firstOutEdge = value;
                    } else if (lastOutEdge == NOT_YET_READ) {
                        lastOutEdge = value;
                    } else return false;
                    return true;
                case 93: // flags
                    flags = value;
                    return true;
                case 95: // id
                    // setID moves the node from its NO_INDEX key to the read ID and recomputes its
                    // index and maxNodeID.
                    setID(value);
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
            switch (code) {
                case 360:
                    // The handle is resolved later through the read state, and the expression
                    // stays null until the resolver runs.
                    state.addHandleResolver(
                            AcHandle.parseHandle(value),
                            o -> expression = o
                    );
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            // No work is left after reading, so false is returned.
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // Groups are written in the order the reader expects, with the four 92 groups in the
            // same order the node handler fills them.
            writer.writeInt32(93, flags);
            writer.writeInt32(95, id);
            writer.write(360, expression);
            writer.writeInt32(92, firstInEdge);
            writer.writeInt32(92, lastInEdge);
            writer.writeInt32(92, firstOutEdge);
            writer.writeInt32(92, lastOutEdge);
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> propertyCollector) {
            // The index is shown without a group code because it is never written.
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#index", index));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#flags", flags, new int[]{93}));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#id", id, new int[]{95}));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#expression", expression, expression != null ? expression.getObject() : null, 360));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#firstInEdge", firstInEdge, getFirstInEdge(), 92));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#lastInEdge", lastInEdge, getLastInEdge(), 92));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#firstOutEdge", firstOutEdge, getFirstOutEdge(), 92));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Node#lastOutEdge", lastOutEdge, getLastOutEdge(), 92));
        }
    }

    /**
     * Edge between two Nodes.
     */
    public class Edge implements DxfIOInterface, PropertyInfoProvider {
        /**
         * startNode and endNode hold node indices; the next four fields hold edge indices of
         * neighbours in the in and out chains, and reversed holds one more edge index.
         */
        private int index;
        private int flags;
        private int referenceCount;
        private int startNode;
        private int endNode;
        private int prevInEdge;
        private int nextInEdge;
        private int prevOutEdge;
        private int nextOutEdge;
        /**
         * Read and written as the fifth 92 group; makeEdge leaves it at NO_INDEX.
         */
        private int reversed;

        private Edge(@NotNull Node start, @NotNull Node end) {
            // Indices are stored, not references; getStartNode and getEndNode resolve them by
            // position in ascending ID order.
            startNode = start.getIndex();
            endNode = end.getIndex();
            prevInEdge = nextInEdge = prevOutEdge = nextOutEdge = reversed = NO_INDEX;
        }

        private Edge(int notYetRead) {
            // All seven index fields are set to the sentinel so the 91 and 92 groups fill them in
            // order.
            startNode = nextOutEdge = prevOutEdge = nextInEdge = prevInEdge = endNode = reversed = notYetRead;
        }

        private Edge(@NotNull Edge src) {
            // The index is not copied; addEdge assigns it when the copy is added.
            flags = src.flags;
            referenceCount = src.referenceCount;
            startNode = src.startNode;
            endNode = src.endNode;
            prevInEdge = src.prevInEdge;
            nextInEdge = src.nextInEdge;
            prevOutEdge = src.prevOutEdge;
            nextOutEdge = src.nextOutEdge;
            reversed = src.reversed;
        }

        @NotNull
        public AcEvalGraph getGraph() {
            return AcEvalGraph.this;
        }

        public int getIndex() {
            return index;
        }

        private void setIndex(int index) {
            this.index = index;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getReferenceCount() {
            return referenceCount;
        }

        public void setReferenceCount(int referenceCount) {
            this.referenceCount = referenceCount;
        }

        public int getStartNodeIndex() {
            return startNode;
        }

        @Nullable
        public Node getStartNode() {
            // Null when the stored index is out of range, including while it is still
            // NOT_YET_READ.
            return getNodeByIndex(startNode);
        }

        void setStartNodeIndex(int startNode) {
            this.startNode = startNode;
        }

        public int getEndNodeIndex() {
            return endNode;
        }

        @Nullable
        public Node getEndNode() {
            return getNodeByIndex(endNode);
        }

        void setEndNodeIndex(int endNode) {
            this.endNode = endNode;
        }

        public int getPrevInEdgeIndex() {
            return prevInEdge;
        }

        @Nullable
        public Edge getPrevInEdge() {
            // Null when the stored index is negative or past the list end; the other neighbour
            // getters work the same way.
            return prevInEdge < 0 || prevInEdge >= edges.size() ? null : edges.get(prevInEdge);
        }

        void setPrevInEdgeIndex(int prevInEdge) {
            this.prevInEdge = prevInEdge;
        }

        public int getNextInEdgeIndex() {
            return nextInEdge;
        }

        @Nullable
        public Edge getNextInEdge() {
            return nextInEdge < 0 || nextInEdge >= edges.size() ? null : edges.get(nextInEdge);
        }

        void setNextInEdgeIndex(int nextInEdge) {
            this.nextInEdge = nextInEdge;
        }

        public int getPrevOutEdgeIndex() {
            return prevOutEdge;
        }

        @Nullable
        public Edge getPrevOutEdge() {
            return prevOutEdge < 0 || prevOutEdge >= edges.size() ? null : edges.get(prevOutEdge);
        }

        void setPrevOutEdge(int prevOutEdge) {
            this.prevOutEdge = prevOutEdge;
        }

        public int getNextOutEdgeIndex() {
            return nextOutEdge;
        }

        @Nullable
        public Edge getNextOutEdge() {
            return nextOutEdge < 0 || nextOutEdge >= edges.size() ? null : edges.get(nextOutEdge);
        }

        void setNextOutEdge(int nextOutEdge) {
            this.nextOutEdge = nextOutEdge;
        }

        public int getReversedEdgeIndex() {
            return reversed;
        }

        public void setReversedEdgeIndex(int reversed) {
            this.reversed = reversed;
        }

        /*
         * IO
         */

        @Override
        public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
            switch (code) {
                case 91: // start or target node
                    // The first two 91 groups fill start and end node. A third logs an error and
                    // is rejected, so the graph reads it as a new node header.
                    if (startNode == NOT_YET_READ) {
                        startNode = value;
                    } else if (endNode == NOT_YET_READ) {
                        endNode = value;
                    } else {
                        Debug.error("More than start and end node for edge: value %0!", value);
                        return false;
                    }
                    return true;
                case 92: // neighbouring edges
                    // Five 92 groups fill the four chain links and then reversed, matching write;
                    // a sixth is rejected and the graph reads it as the next edge header.
                    if (prevInEdge == NOT_YET_READ) {
                        prevInEdge = value;
                    } else if (nextInEdge == NOT_YET_READ) {
                        nextInEdge = value;
                    } else if (prevOutEdge == NOT_YET_READ) {
                        prevOutEdge = value;
                    } else if (nextOutEdge == NOT_YET_READ) {
                        nextOutEdge = value;
                    } else if (reversed == NOT_YET_READ) {
                        reversed = value;
                    } else {
                        return false;
                    }
                    return true;
                case 93: // flags
                    flags = value;
                    return true;
                case 94: // reference count
                    referenceCount = value;
                    return true;
            }
            return false;
        }

        @Override
        public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
            // Every string group is rejected, so a handle group met while an edge is being read
            // goes to the graph's superclass.
            return false;
        }

        @Override
        public boolean setGroup(short code, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
        }

        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // The order of groups, including the five 92 groups, mirrors the order in which
            // setGroup fills them.
            writer.writeInt32(93, flags);
            writer.writeInt32(94, referenceCount);
            writer.writeInt32(91, startNode);
            writer.writeInt32(91, endNode);
            writer.writeInt32(92, prevInEdge);
            writer.writeInt32(92, nextInEdge);
            writer.writeInt32(92, prevOutEdge);
            writer.writeInt32(92, nextOutEdge);
            writer.writeInt32(92, reversed);
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> propertyCollector) {
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#index", index));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#flags", flags, new int[]{93}));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#referenceCount", referenceCount, new int[]{94}));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#startNode", startNode, getStartNode(), 91));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#endNode", endNode, getEndNode(), 91));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#prevInEdge", prevInEdge, getPrevInEdge(), 92));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#nextInEdge", nextInEdge, getNextInEdge(), 92));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#prevOutEdge", prevOutEdge, getPrevOutEdge(), 92));
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#nextOutEdge", nextOutEdge, getNextOutEdge(), 92));
            // reversed is shown as a bare number without a resolved edge, unlike the other links.
            propertyCollector.accept(ObjectPropertyInfo.get("infEvalGraph.Edge#reversed", reversed, new int[]{92}));
        }
    }
}
