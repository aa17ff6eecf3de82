package de.torrino.ac;

import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcBlocks;
import de.torrino.ac.db.AcClasses;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcEntities;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcEvalGraph;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcSection;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcTableEntry;
import de.torrino.ac.db.AcTables;
import de.torrino.ac.db.AcThumbNailImage;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DbAcBridge;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.Collection;

/**
 * Internal bridge providing factory and access methods for the database sections and objects of a drawing.
 */
public abstract class AcDbBridge {
    /**
     * The {@link DbAcBridge} forwarding to the internal methods of the {@link Drawing}.
     */
    public static final DbAcBridge BRIDGE = new DbAcBridge() {

        // Every call returns the static Drawing.DUMMY field, never a new drawing.
        @Override
        @NotNull
        protected Drawing getDummy() {
            return Drawing.DUMMY;
        }

        @Override
        protected void registerHandle(@NotNull final AcHandledObject<?> object) {
            // The target drawing is read from the object itself, so the object must already know
            // its drawing when it is registered.
            object.getDrawing().registerHandle(object);
        }

        @Override
        protected void unregisterHandle(@NotNull final AcHandledObject<?> object) {
            // Unregistering goes to the object's current drawing, so it reaches the registry used
            // at registration only if the object's drawing was not changed in between.
            object.getDrawing().unregisterHandle(object);
        }

        // This one takes the drawing explicitly, since only a raw handle value is given and there
        // is no object to ask for its drawing.
        @Override
        protected void updateHandle(@NotNull final Drawing drawing, final long handle, final boolean quiet) {
            drawing.updateHandle(handle, quiet);
        }

        @Override
        protected void registerImageDef(@NotNull final AcImageDef imageDef) {
            // As with handles, the drawing is taken from the image definition, which must already
            // be associated with it.
            imageDef.getDrawing().registerImageDef(imageDef);
        }

        @Override
        protected void unregisterImageDef(@NotNull final AcImageDef imageDef) {
            // Reaches the same drawing as registerImageDef only while the definition keeps its
            // drawing.
            imageDef.getDrawing().unregisterImageDef(imageDef);
        }

        @Override
        protected void addSection(@NotNull final Drawing drawing, @NotNull final String name, @NotNull final AcSection section) {
            // Adds the section under the given name; the name is passed on unchanged.
            drawing.addSection(name, section);
        }

        @Override
        @Nullable
        protected AcEntities getEntitiesInternally(@NotNull final Drawing drawing) {
            // Declared nullable, so callers must handle a drawing that yields no entities section.
            return drawing.getEntitiesInternally();
        }

        @Override
        protected void warnFutureEntity(@NotNull final AcEntity<?> entity) {
            // Reported through the entity's own drawing, so the entity must be associated with a
            // drawing first.
            entity.getDrawing().warnFutureEntity(entity);
        }

        @Override
        protected void warnFailedLookup(@NotNull final AcHandle handle, @NotNull final Class<? extends AcHandledObject<?>> searchFor) {
            handle.getDrawing().warnFailedLookup(handle, searchFor);
        }
    };

    // --------------------------------------------------------------------------
    // Factory methods
    // --------------------------------------------------------------------------

    /**
     * Create an empty header section.
     *
     * @return The header section.
     */
    @NotNull
    protected abstract AcHeader createEmptyHeader(@NotNull final Drawing owner);

    /**
     * Create a default header section.
     *
     * @return The header section.
     */
    @NotNull
    protected abstract AcHeader createDefaultHeader(@NotNull final Drawing owner, final @NotNull AcVersion version, final @NotNull AcSettings settings);

    /**
     * Sets the named header variable from a DXF group value.
     */
    protected abstract void setVariableValue(@NotNull final AcHeader header, final @NotNull String name, final @NotNull DxfGroup value);

    /**
     * Create an empty classes section.
     *
     * @param drawing The drawing to associate the {@link AcClasses} object to.
     * @return The classes section.
     */
    @NotNull
    protected abstract AcClasses createEmptyClasses(final @NotNull Drawing drawing);

    /**
     * Create a default classes section.
     *
     * @param drawing The drawing to associate the {@link AcClasses} object to.
     * @return The classes section.
     */
    @NotNull
    protected abstract AcClasses createDefaultClasses(final @NotNull Drawing drawing);

    /**
     * Create an empty tables section.
     *
     * @param drawing The drawing to associate the {@link AcTables} object to.
     * @return The tables section.
     */
    @NotNull
    protected abstract AcTables createEmptyTables(final @NotNull Drawing drawing);

    /**
     * Create a tables section containing the default tables.
     *
     * @param drawing The drawing to associate the {@link AcTables} object to.
     * @return The tables section.
     */
    @NotNull
    protected abstract AcTables addDefaultTables(final @NotNull Drawing drawing);

    /**
     * Create an empty blocks section.
     *
     * @param drawing The drawing to associate the {@link AcBlocks} object to.
     * @return The blocks section.
     */
    @NotNull
    protected abstract AcBlocks createEmptyBlocks(final @NotNull Drawing drawing);

    /**
     * Add the default blocks to a given blocks section.
     *
     * @param blocks The blocks section to receive the block and block entities.
     * @param doAdd Whether to insert (add) the block entities.
     */
    protected abstract void addDefaultBlocks(@NotNull final AcBlocks blocks, boolean doAdd);

    /**
     * Create an empty entities section.
     *
     * @return The entities section.
     */
    @NotNull
    protected abstract AcEntities createEmptyEntities(@NotNull final Drawing owner);

    /**
     * Create a default entities section.
     *
     * @return The entities section.
     */
    @NotNull
    protected abstract AcEntities createDefaultEntities(@NotNull final Drawing owner);

    /**
     * Create an empty objects section.
     *
     * @return The objects section.
     */
    @NotNull
    protected abstract AcObjects createEmptyObjects(final @NotNull Drawing drawing);

    /**
     * Create a default objects section.
     *
     * @return The objects section.
     */
    @NotNull
    protected abstract AcObjects createDefaultObjects(final @NotNull Drawing drawing);

    /**
     * Populate an already created objects section to contain the default objects.
     *
     * @param objects The objects section to be populated.
     */
    protected abstract void populateDefaultObjects(final @NotNull AcObjects objects);

    /**
     * Create an empty ACDS data section.
     *
     * @return The ACDS data section.
     */
    @NotNull
    protected abstract AcDsData createEmptyAcdsData(final @NotNull Drawing drawing);

    /**
     * Create a default ACDS data section.
     *
     * @return The ACDS data section.
     */
    @NotNull
    protected abstract AcDsData createDefaultAcdsData(final @NotNull Drawing drawing);

    /**
     * Create a thumbnail image section for a drawing.
     *
     * @param drawing The drawing to associate the section to.
     * @return The thumbnail image section.
     */
    @NotNull
    protected abstract AcThumbNailImage createEmptyThumbNailImage(final @NotNull Drawing drawing);

    /**
     * Create a custom section.
     *
     * @param ownerDrawing The drawing to associate the section to.
     * @param name The internal name of the section.
     * @return The new section.
     */
    @NotNull
    protected abstract AcSection createFallbackSection(final @NotNull Drawing ownerDrawing, final @NotNull String name);

    // --------------------------------------------------------------------------
    // Section handling
    // --------------------------------------------------------------------------

    /**
     * Create a basic clone of a section.
     *
     * @param source The section to clone.
     * @param targetDrawing The drawing to associate the clone to.
     * @param cloneContext The context for cloning operations.
     * @return The cloned section.
     */
    @NotNull
    protected abstract AcSection createBasicSectionClone(@NotNull final AcSection source, @NotNull final Drawing targetDrawing, @NotNull final CloneContext cloneContext);

    /**
     * Copy the contents of a given {@code source} section to a given {@code target} section.
     *
     * @param source The section to read the contents from.
     * @param target The section to copy the contents into.
     * @param cloneContext The context for cloning operations.
     */
    protected abstract void deepCopySection(final @NotNull AcSection source, final @NotNull AcSection target, final @NotNull CloneContext cloneContext);

    /**
     * Attach a section to its drawing.
     * <p>
     * This method may add further runnables to the given collection.
     *
     * @param section The section to attach.
     * @param taskCollection The collection of tasks to complete the attachment.
     */
    protected abstract void attachSection(final @NotNull AcSection section, final @NotNull Collection<Runnable> taskCollection);

    // --------------------------------------------------------------------------
    // Section read preparations
    // --------------------------------------------------------------------------

    /**
     * Run the section-specific reading and evaluating.
     *
     * @param section A previously created section
     * @param source A group access decorator providing the data structure.
     * @throws AcException If an error occured while parsing the section.
     */
    protected abstract void readSection(@NotNull final AcSection section, @NotNull final DxfGroupAccess source) throws AcException;

    /**
     * Finish up after the initial reading from the source.
     *
     * @param section A previously created and filled section
     */
    protected abstract void finishSectionRead(@NotNull final AcSection section);

    /**
     * Resolve all references.
     *
     * @param section A previously created and filled section
     */
    protected abstract void resolveReferenvces(@NotNull final AcSection section);

    /**
     * Set the handle value for a handle.
     *
     * @param handle The handle. Must not be {@code null}.
     * @param value The value the handle shall receive.
     * @param quiet If set, the change is not recorded as a renumbered handle.
     */
    protected abstract void setHandleValue(@NotNull final AcHandle handle, final long value, final boolean quiet);

    // --------------------------------------------------------------------------
    // Persistent reactor attachment/detachment
    // --------------------------------------------------------------------------

    /**
     * Add a persistent reactor to an element.
     *
     * @param element The element to add the persistent reactor to.
     * @param pReactor The persistent reactor to be added.
     */
    protected abstract void addPersistentReactor(@NotNull final AcHandledObject<?> element, @NotNull final AcHandle pReactor);

    /**
     * Activate the element.
     *
     * @param element The element to activate
     */
    protected abstract void activate(@NotNull final AcHandledObject<?> element);

    /**
     * Deactivate the element.
     *
     * @param element The element to deactivate
     */
    protected abstract void deactivate(@NotNull final AcHandledObject<?> element);

    // --------------------------------------------------------------------------
    // Handling of registries and extension dictionaries
    // --------------------------------------------------------------------------

    /**
     * Register an extension object in an {@link AcObjects} section.
     *
     * @param objects The objects section to register the extension object.
     * @param element The handled object to register.
     */
    protected abstract void registerExtensionObject(final @NotNull AcObjects objects, final @NotNull AcObject<?> element);

    /**
     * Unregister an extension object from an {@link AcObjects} section.
     *
     * @param objects The objects section to unregister the extension object from.
     * @param element The handled object to unregister.
     */
    protected abstract void unregisterExtensionObject(final @NotNull AcObjects objects, final @NotNull AcObject<?> element);

    /**
     * Register an element in a table.
     *
     * @param element The table entry to register.
     */
    protected abstract void registerTableEntry(final @NotNull AcTableEntry<?> element);

    /**
     * Unregister an element from a table.
     *
     * @param element The table entry to unregister.
     */
    protected abstract void unregisterTableEntry(final @NotNull AcTableEntry<?> element);

    // --------------------------------------------------------------------------
    // Misc
    // --------------------------------------------------------------------------

    @NotNull
    protected abstract AcBlock createBlock(final @NotNull Drawing drawing, final @NotNull String name);

    /**
     * The factories below receive only the drawing the new object is created for; none takes
     * initial content.
     */
    @NotNull
    protected abstract AcAttributeDefinition createAttDef(final @NotNull Drawing drawing);

    protected abstract AcAttribute createAttrib(final @NotNull Drawing drawing);

    protected abstract AcShape createShape(final @NotNull Drawing drawing);

    /**
     * The name is fixed at creation, as with createBlock.
     */
    @NotNull
    protected abstract AcBlockRecord createBlockRecord(final @NotNull Drawing drawing, final @NotNull String name);

    /**
     * This overload fixes the handle value explicitly; the overload without a handle leaves it to
     * the drawing.
     */
    @NotNull
    protected abstract AcBlockRecord createBlockRecord(final @NotNull Drawing drawing, final @NotNull String name, final long handle);

    /**
     * Takes no drawing; whatever it needs comes from the given block record.
     */
    @NotNull
    protected abstract AcBlock createAssociatedBlock(final @NotNull AcBlockRecord blockRecord);

    @NotNull
    protected abstract AcLayout createLayout(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcMLine createMultiLine(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcGroup createGroup(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcTable createAcadTable(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcDbColor createDbColor(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcDimAssoc createDimAssoc(final @NotNull Drawing drawing);

    /**
     * The dimension is given as a handle, not as an object.
     */
    protected abstract void setDimAssocDimension(@NotNull final AcDimAssoc dimAssoc, final @NotNull AcHandle handle);

    @NotNull
    protected abstract AcOleFrame createOleFrame(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcOle2Frame createOle2Frame(final @NotNull Drawing drawing);

    /**
     * The length is a short, so it cannot exceed 32767; it is passed separately from the data
     * array.
     */
    protected abstract void setOleData(@NotNull final AcOleBase<?> target, final short length, final @NotNull byte[] data);

    @NotNull
    protected abstract AcImageDef createImageDef(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcSortentsTable createSortEntsTable(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcMaterial createMaterial(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcVisualStyle createVisualStyle(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcPlotSettings createPlotSettings(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcMLeader createMultiLeader(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcMLeaderStyle createMultiLeaderStyle(final @NotNull Drawing drawing);

    // --------------------------------------------------------------------------

    protected abstract void setOwnerBlockRecord(@NotNull final AcSortentsTable sortents, final @NotNull AcBlockRecord ownerBlockRecord);

    /**
     * The only boolean result in this bridge; callers receive the outcome of the initialization.
     */
    protected abstract boolean initViewport(final @NotNull AcViewport viewport);

    /**
     * Overloaded with the vertex variant below; the static argument type selects the method, and
     * the flag enum must match it.
     */
    protected abstract void setTypeFlags(final @NotNull AcPolyline<?, ?, ?> polyline, final @NotNull EnumBitMask<AcPolyline.TypeFlags> flags);

    /**
     * Vertex flags use their own enum, AcVertex.TypeFlags, not the polyline one.
     */
    protected abstract void setTypeFlags(final @NotNull AcVertex<?, ?> vertex, final @NotNull EnumBitMask<AcVertex.TypeFlags> flags);

    /**
     * One vertex factory per polyline kind, since each kind declares its own nested vertex class.
     */
    @NotNull
    protected abstract AcPolyline2D.Vertex createPolyline2DVertex(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyline3D.Vertex createPolyline3DVertex(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyMesh.Vertex createPolyMeshVertex(final @NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyFaceMesh.Vertex createPolyFaceMeshVertex(final @NotNull Drawing drawing);

    /**
     * Faces exist only for polyface meshes, so there is a single face factory.
     */
    @NotNull
    protected abstract AcPolyFaceMesh.Face createPolyFaceMeshFace(final @NotNull Drawing drawing);

    /**
     * Index and marker are taken over as read; they are not checked here.
     */
    protected abstract AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph evalGraph, int index, int marker);

    protected abstract void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int type, int value, int value2, int value3);

    @NotNull
    protected abstract AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph evalGraph, int node1, int node2, int temp, int dependencyTest, int startIndex, int startData, int cycle, int hasDependency);

    protected abstract void recompose(@NotNull AcHandledObject<?> object);
}
