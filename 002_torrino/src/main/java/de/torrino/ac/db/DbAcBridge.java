/*
 * Gives code outside this package access to package-internal operations of the database classes
 * through one shared AcDbBridge instance, BRIDGE, an anonymous subclass with no fields of its own.
 * Nearly every override is a one-line forward to a constructor, static factory or instance method
 * of a database class. The few multi-step ones copy values read elsewhere, such as OLE data and
 * evaluation graph nodes and edges, into a fresh or existing object. For sections, the empty
 * variants construct bare objects, while the createDefault* variants call static factories of the
 * section classes. The abstract methods are hooks in the other direction, left for a concrete
 * subclass and callable from this package.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.Collection;

/**
 * DbAcBridge class
 */
public abstract class DbAcBridge {
    /**
     * Bridge giving access to package internals of the database classes.
     */
    public static final AcDbBridge BRIDGE = new AcDbBridge() {

        // Header pair: the empty variant only binds a new AcHeader to the drawing, while the
        // default variant hands the version and settings to AcHeader.createDefaultHeaderSection.
        @Override
        @NotNull
        protected AcHeader createEmptyHeader(@NotNull Drawing drawing) {
            return new AcHeader(drawing);
        }

        // Passes the caller's collection of Runnable registrations to the section's attach; the
        // bridge itself neither reads nor runs that collection.
        @Override
        protected void attachSection(@NotNull AcSection section, @NotNull Collection<Runnable> registration) {
            section.attach(registration);
        }

        @Override
        @NotNull
        protected AcHeader createDefaultHeader(@NotNull Drawing drawing, @NotNull AcVersion version, @NotNull AcSettings settings) {
            return AcHeader.createDefaultHeaderSection(drawing, version, settings);
        }

        // Header variables are set by name with a ready-made DxfGroup; no name-to-code lookup
        // happens in the bridge.
        @Override
        protected void setVariableValue(@NotNull AcHeader header, @NotNull String varName, @NotNull DxfGroup value) {
            header.setVariableValue(varName, value);
        }

        @Override
        @NotNull
        protected AcClasses createEmptyClasses(@NotNull Drawing drawing) {
            return new AcClasses(drawing);
        }

        @Override
        @NotNull
        protected AcClasses createDefaultClasses(@NotNull Drawing drawing) {
            return AcClasses.createDefaultClassesSection(drawing);
        }

        // Calls the two-argument constructor with false; createEmptyObjects does the same for
        // AcObjects, while the matching default variants go through static factories.
        @Override
        @NotNull
        protected AcTables createEmptyTables(@NotNull Drawing drawing) {
            return new AcTables(drawing, false);
        }

        @Override
        @NotNull
        protected AcTables addDefaultTables(@NotNull Drawing drawing) {
            return AcTables.addDefaultTablesSection(drawing);
        }

        @Override
        @NotNull
        protected AcBlocks createEmptyBlocks(@NotNull Drawing drawing) {
            return new AcBlocks(drawing);
        }

        // Fills an existing blocks section in place instead of returning a new one; the data flag
        // is passed through unchanged.
        @Override
        protected void addDefaultBlocks(@NotNull AcBlocks blocks, boolean data) {
            AcBlocks.addDefaultBlocks(blocks, data);
        }

        @Override
        @NotNull
        protected AcEntities createEmptyEntities(@NotNull Drawing drawing) {
            return new AcEntities(drawing);
        }

        @Override
        @NotNull
        protected AcEntities createDefaultEntities(@NotNull Drawing drawing) {
            return AcEntities.createDefaultEntitiesSection(drawing);
        }

        @Override
        @NotNull
        protected AcObjects createEmptyObjects(@NotNull Drawing drawing) {
            return new AcObjects(drawing, false);
        }

        @Override
        @NotNull
        protected AcObjects createDefaultObjects(@NotNull Drawing drawing) {
            return AcObjects.createDefaultObjectsSection(drawing);
        }

        // Works on an already created AcObjects instead of producing one, unlike
        // createDefaultObjects above.
        @Override
        protected void populateDefaultObjects(@NotNull AcObjects objects) {
            objects.populateDefaultObjectsSection();
        }

        @Override
        @NotNull
        protected AcDsData createEmptyAcdsData(@NotNull Drawing drawing) {
            return new AcDsData(drawing);
        }

        @Override
        @NotNull
        protected AcDsData createDefaultAcdsData(@NotNull Drawing drawing) {
            return AcDsData.createDefaultAcdsDataSection(drawing);
        }

        // Thumbnail images only have an empty variant; this bridge offers no default factory for
        // them.
        @Override
        @NotNull
        protected AcThumbNailImage createEmptyThumbNailImage(@NotNull Drawing drawing) {
            return new AcThumbNailImage(drawing);
        }

        /**
         * Creates a generic section.
         *
         * @param drawing The drawing for which the section should be created
         * @param name    The name of the section
         * @return The newly created section. Never <code>null</code>.
         */
        @Override
        @NotNull
        protected AcSection createFallbackSection(@NotNull Drawing drawing, @NotNull String name) {
            return new AcSection(drawing, name);
        }

        // Cloning is split in two. This creates the section's basic clone bound to the target
        // drawing, and deepCopySection copies content from a source section. Both take a
        // CloneContext.
        @Override
        @NotNull
        protected AcSection createBasicSectionClone(@NotNull AcSection section, @NotNull Drawing drawing, @NotNull CloneContext context) {
            return section.createBasicClone(drawing, context);
        }

        @Override
        protected void deepCopySection(@NotNull AcSection section, @NotNull AcSection source, @NotNull CloneContext context) {
            section.deepCopyFrom(source, context);
        }

        // An AcException from the section's read propagates unchanged to the caller.
        @Override
        protected void readSection(@NotNull AcSection section, @NotNull DxfGroupAccess in) throws AcException {
            section.read(in);
        }

        // finishSectionRead and resolveReferenvces are separate hooks from readSection; the bridge
        // forwards each one on its own and enforces no order between them.
        @Override
        protected void finishSectionRead(@NotNull AcSection section) {
            section.finishRead();
        }

        @Override
        protected void resolveReferenvces(@NotNull AcSection section) {
            section.resolveReferences();
        }

        // Sets the numeric handle value; updateUniqueIdentifier is forwarded as is, and its effect
        // is decided by AcHandle.setValue.
        @Override
        protected void setHandleValue(@NotNull AcHandle handle, long value, boolean updateUniqueIdentifier) {
            handle.setValue(value, updateUniqueIdentifier);
        }

        @Override
        protected void addPersistentReactor(@NotNull AcHandledObject<?> target, @NotNull AcHandle reactorHandle) {
            target.addPersistentReactor(reactorHandle);
        }

        @Override
        protected void activate(@NotNull AcHandledObject<?> object) {
            object.activate();
        }

        @Override
        protected void deactivate(@NotNull AcHandledObject<?> object) {
            object.deactivate();
        }

        @Override
        protected void registerExtensionObject(@NotNull AcObjects objects, @NotNull AcObject<?> extensionObject) {
            objects.registerExtensionObject(extensionObject);
        }

        @Override
        protected void unregisterExtensionObject(@NotNull AcObjects objects, @NotNull AcObject<?> eObject) {
            objects.unregisterExtensionObject(eObject);
        }

        @Override
        protected void registerTableEntry(@NotNull AcTableEntry<?> entry) {
            entry.register();
        }

        @Override
        protected void unregisterTableEntry(@NotNull AcTableEntry<?> entry) {
            entry.unregister();
        }

        // Mind the argument order: the bridge method takes (drawing, name), but the AcBlock
        // constructor takes (name, drawing).
        @Override
        @NotNull
        protected AcBlock createBlock(@NotNull Drawing drawing, @NotNull String name) {
            return new AcBlock(name, drawing);
        }

        // This overload creates the record through the drawing's tables section and dereferences
        // drawing.getTables() directly, so that section must exist here. The two-argument overload
        // below constructs an AcBlockRecord without an owner handle.
        @Override
        @NotNull
        protected AcBlockRecord createBlockRecord(@NotNull Drawing drawing, @NotNull String name, long ownerHandle) {
            return drawing.getTables().createBlockRecords(name, ownerHandle);
        }

        // These three factories name their drawing parameter dummyDrawing; of them, only
        // createAttDef declares a @NotNull result.
        @Override
        @NotNull
        protected AcAttributeDefinition createAttDef(@NotNull Drawing dummyDrawing) {
            return new AcAttributeDefinition(dummyDrawing);
        }

        @Override
        protected AcAttribute createAttrib(@NotNull Drawing dummyDrawing) {
            return new AcAttribute(dummyDrawing);
        }

        @Override
        protected AcShape createShape(@NotNull Drawing dummyDrawing) {
            return new AcShape(dummyDrawing);
        }

        // Standalone record whose constructor takes (name, drawing), reversed from the bridge
        // signature.
        @Override
        @NotNull
        protected AcBlockRecord createBlockRecord(@NotNull Drawing drawing, @NotNull String name) {
            return new AcBlockRecord(name, drawing);
        }

        // The block is derived from an existing record through makeAssociatedBlock instead of
        // being built from a name.
        @Override
        @NotNull
        protected AcBlock createAssociatedBlock(@NotNull AcBlockRecord record) {
            return record.makeAssociatedBlock();
        }

        @Override
        @NotNull
        protected AcLayout createLayout(@NotNull Drawing drawing) {
            return new AcLayout(drawing);
        }

        @Override
        @NotNull
        protected AcMLine createMultiLine(@NotNull Drawing drawing) {
            return new AcMLine(drawing);
        }

        @Override
        @NotNull
        protected AcGroup createGroup(@NotNull Drawing drawing) {
            return new AcGroup(drawing);
        }

        @Override
        @NotNull
        protected AcTable createAcadTable(@NotNull Drawing drawing) {
            return new AcTable(drawing);
        }

        @Override
        @NotNull
        protected AcDbColor createDbColor(@NotNull Drawing drawing) {
            return new AcDbColor(drawing);
        }

        @Override
        @NotNull
        protected AcDimAssoc createDimAssoc(@NotNull Drawing drawing) {
            return new AcDimAssoc(drawing);
        }

        @Override
        protected void setDimAssocDimension(@NotNull AcDimAssoc dimAssoc, @NotNull AcHandle dimension) {
            dimAssoc.setDimensionEntityHandle(dimension);
        }

        @Override
        @NotNull
        protected AcOleFrame createOleFrame(@NotNull Drawing drawing) {
            return new AcOleFrame(drawing);
        }

        @Override
        @NotNull
        protected AcOle2Frame createOle2Frame(@NotNull Drawing drawing) {
            return new AcOle2Frame(drawing);
        }

        // Accepts any AcOleBase and sets the OLE version before the byte data.
        @Override
        protected void setOleData(@NotNull AcOleBase<?> ole, short oleVersion, @NotNull byte[] data) {
            ole.setOleVersion(oleVersion);
            ole.setData(data);
        }

        @Override
        @NotNull
        protected AcImageDef createImageDef(@NotNull Drawing drawing) {
            return new AcImageDef(drawing);
        }

        @Override
        @NotNull
        protected AcSortentsTable createSortEntsTable(@NotNull Drawing drawing) {
            return new AcSortentsTable(drawing);
        }

        @Override
        @NotNull
        protected AcMaterial createMaterial(@NotNull Drawing drawing) {
            return new AcMaterial(drawing);
        }

        @Override
        @NotNull
        protected AcVisualStyle createVisualStyle(@NotNull Drawing drawing) {
            return new AcVisualStyle(drawing);
        }

        @Override
        @NotNull
        protected AcPlotSettings createPlotSettings(@NotNull Drawing drawing) {
            return new AcPlotSettings(drawing);
        }

        @Override
        @NotNull
        protected AcMLeader createMultiLeader(@NotNull Drawing drawing) {
            return new AcMLeader(drawing);
        }

        @Override
        @NotNull
        protected AcMLeaderStyle createMultiLeaderStyle(@NotNull Drawing drawing) {
            return new AcMLeaderStyle(drawing);
        }

        @Override
        protected void setOwnerBlockRecord(@NotNull AcSortentsTable sortEnts, @NotNull AcBlockRecord record) {
            sortEnts.setOwnerBlockRecord(record);
        }

        // Returns whatever initFromEED reports, so the viewport initialises itself from its
        // extended entity data.
        @Override
        protected boolean initViewport(@NotNull AcViewport viewport) {
            return viewport.initFromEED();
        }

        // Creates a node through the graph's makeNodeForRead and sets only its flags and ID; the
        // four edge-list indices are left to updateEvalGraphNode.
        @Override
        protected AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph creator, int flags, int id) {
            AcEvalGraph.Node graphNode = creator.makeNodeForRead();
            graphNode.setFlags(flags);
            graphNode.setID(id);
            return graphNode;
        }

        // Stores the bounds of the node's incoming and outgoing edge lists as indices, a first and
        // a last for each direction.
        @Override
        protected void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int firstInEdge, int lastInEdge, int firstOutEdge, int lastOutEdge) {
            node.setFirstInEdgeIndex(firstInEdge);
            node.setLastInEdgeIndex(lastInEdge);
            node.setFirstOutEdgeIndex(firstOutEdge);
            node.setLastOutEdgeIndex(lastOutEdge);
        }

        // Creates an edge through makeEdgeForRead and stores every link as an integer index,
        // exactly as given. These are its start and end nodes, its neighbours in the incoming and
        // outgoing lists, and its reversed edge.
        @Override
        @NotNull
        protected AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph creator, int flags, int start, int end, int prevIn, int nextIn, int prevOut, int nextOut, int reverse) {
            AcEvalGraph.Edge edge = creator.makeEdgeForRead();
            edge.setFlags(flags);
            edge.setStartNodeIndex(start);
            edge.setEndNodeIndex(end);
            edge.setPrevInEdgeIndex(prevIn);
            edge.setNextInEdgeIndex(nextIn);
            edge.setPrevOutEdge(prevOut);
            edge.setNextOutEdge(nextOut);
            edge.setReversedEdgeIndex(reverse);
            return edge;
        }

        // Two setTypeFlags overloads; Java picks one by the static type of the first argument,
        // polyline or vertex, and each takes its own TypeFlags enum.
        @Override
        protected void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyline, @NotNull EnumBitMask<AcPolyline.TypeFlags> flags) {
            polyline.setTypeFlags(flags);
        }

        @Override
        protected void setTypeFlags(@NotNull AcVertex<?, ?> vertex, @NotNull EnumBitMask<AcVertex.TypeFlags> flags) {
            vertex.setTypeFlags(flags);
        }

        // Vertex and face factories for the four polyline kinds; each one constructs the nested
        // class directly with the drawing.
        @Override
        @NotNull
        protected AcPolyline2D.Vertex createPolyline2DVertex(@NotNull Drawing drawing) {
            return new AcPolyline2D.Vertex(drawing);
        }

        @Override
        @NotNull
        protected AcPolyline3D.Vertex createPolyline3DVertex(@NotNull Drawing drawing) {
            return new AcPolyline3D.Vertex(drawing);
        }

        @Override
        @NotNull
        protected AcPolyMesh.Vertex createPolyMeshVertex(@NotNull Drawing drawing) {
            return new AcPolyMesh.Vertex(drawing);
        }

        @Override
        @NotNull
        protected AcPolyFaceMesh.Vertex createPolyFaceMeshVertex(@NotNull Drawing drawing) {
            return new AcPolyFaceMesh.Vertex(drawing);
        }

        @Override
        @NotNull
        protected AcPolyFaceMesh.Face createPolyFaceMeshFace(@NotNull Drawing drawing) {
            return new AcPolyFaceMesh.Face(drawing);
        }

        // Forwards to the object's recompose; what that rebuilds is decided by the object.
        @Override
        protected void recompose(@NotNull AcHandledObject<?> object) {
            object.recompose();
        }

    };

    /**
     * The hooks from here on are implemented by a concrete subclass. registerHandle and
     * unregisterHandle take the object itself, not an AcHandle.
     */
    protected abstract void registerHandle(@NotNull AcHandledObject<?> object);

    protected abstract void unregisterHandle(@NotNull AcHandledObject<?> object);

    /**
     * Takes a raw long handle value for a drawing rather than an AcHandle.
     */
    protected abstract void updateHandle(@NotNull Drawing drawing, long handleValue, boolean earliest);

    protected abstract void registerImageDef(@NotNull AcImageDef imageDef);

    protected abstract void unregisterImageDef(@NotNull AcImageDef imageDef);

    protected abstract void addSection(@NotNull Drawing drawing, @NotNull String name, @NotNull AcSection section);

    @Nullable
    protected abstract AcEntities getEntitiesInternally(@NotNull Drawing drawing);

    protected abstract void warnFutureEntity(@NotNull AcEntity<?> entity);

    /**
     * Receives the handle and the expected object class of a lookup that failed.
     */
    protected abstract void warnFailedLookup(@NotNull AcHandle handle, @NotNull Class<? extends AcHandledObject<?>> objectClass);

    @NotNull
    protected abstract Drawing getDummy();

}
