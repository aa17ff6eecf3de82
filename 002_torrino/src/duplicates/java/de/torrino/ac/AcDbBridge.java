/*
 * Connects the drawing-model objects of the db package with the Drawing class in both directions.
 * The static BRIDGE constant implements DbAcBridge by forwarding each callback either to the
 * Drawing passed in or to the Drawing that the given object reports through getDrawing(). The
 * abstract methods form a second contract that a subclass implements: creating empty or default
 * sections, reading, cloning and attaching sections, setting handles, registering reactors and
 * table entries, and building objects such as blocks, layouts, polyline vertices and
 * evaluation-graph parts. BRIDGE is the only field, so the class keeps no other state of its own.
 */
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
import de.torrino.ac.db.AcEvalGraph;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.db.AcHandle;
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

abstract public class AcDbBridge {

    /**
     * Single shared DbAcBridge instance whose methods hold no logic of their own: each one finds
     * the target Drawing and passes the call on unchanged.
     */
    public static final DbAcBridge BRIDGE = new DbAcBridge() {
        @Override
        @NotNull
        protected Drawing getDummy() {
            // Always hands back the same Drawing.DUMMY constant, so every caller of getDummy
            // through this bridge receives one shared instance.
            return Drawing.DUMMY;
        }

        @Override
        protected void registerHandle(@NotNull AcHandledObject<?> object) {
            // The owning drawing is looked up when the call is made, so registration reaches
            // whichever Drawing the object reports at that moment.
            Drawing drawing = object.getDrawing();
            drawing.registerHandle(object);
        }

        @Override
        protected void unregisterHandle(@NotNull AcHandledObject<?> object) {
            // This also resolves the drawing through the object, so it reaches the drawing the
            // object reports now, not necessarily the one it was registered with.
            Drawing drawing = object.getDrawing();
            drawing.unregisterHandle(object);
        }

        @Override
        protected void updateHandle(@NotNull Drawing drawing, long oldHandleValue, boolean isNew) {
            // Unlike the object-based callbacks, this one receives the Drawing explicitly along
            // with the previous handle value and the isNew flag, and forwards all three unchanged.
            drawing.updateHandle(oldHandleValue, isNew);
        }

        @Override
        protected void registerImageDef(@NotNull AcImageDef acImageDef) {
            // Image definitions are routed through their own drawing, like handled objects in
            // registerHandle.
            Drawing drawing = acImageDef.getDrawing();
            drawing.registerImageDef(acImageDef);
        }

        @Override
        protected void unregisterImageDef(@NotNull AcImageDef acImageDef) {
            Drawing drawing = acImageDef.getDrawing();
            drawing.unregisterImageDef(acImageDef);
        }

        @Override
        protected void addSection(@NotNull Drawing drawing, @NotNull String name, @NotNull AcSection section) {
            // The section is handed to the drawing under the given name.
            drawing.addSection(name, section);
        }

        @Nullable
        @Override
        protected AcEntities getEntitiesInternally(@NotNull Drawing drawing) {
            // The result may be null, as the @Nullable annotation states, so callers of
            // getEntitiesInternally must check it before use.
            return drawing.getEntitiesInternally();
        }

        @Override
        protected void warnFutureEntity(@NotNull AcEntity<?> acEntity) {
            // The warning is raised on the drawing of the entity itself, so no drawing has to be
            // passed in.
            acEntity.getDrawing().warnFutureEntity(acEntity);
        }

        @Override
        protected void warnFailedLookup(@NotNull AcHandle acHandle, @NotNull Class<? extends AcHandledObject<?>> searchFor) {
            // The drawing comes from the handle, and the requested class is passed along with the
            // handle so the drawing receives both.
            acHandle.getDrawing().warnFailedLookup(acHandle, searchFor);
        }
    };

    /**
     * Empty and default factories come in pairs for each section kind: the empty variant takes
     * only the drawing, while createDefaultHeader also needs a version and settings.
     */
    @NotNull
    protected abstract AcHeader createEmptyHeader(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcHeader createDefaultHeader(@NotNull Drawing drawing, @NotNull AcVersion version, @NotNull AcSettings settings);

    /**
     * Applies one header variable, given by name, from a single DXF group value.
     */
    protected abstract void setVariableValue(@NotNull AcHeader acHeader, @NotNull String name, @NotNull DxfGroup g);

    @NotNull
    protected abstract AcClasses createEmptyClasses(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcClasses createDefaultClasses(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcTables createEmptyTables(@NotNull Drawing drawing);

    /**
     * Unlike the other default factories, this one is named as adding tables to the given drawing
     * while still returning an AcTables.
     */
    @NotNull
    protected abstract AcTables addDefaultTables(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcBlocks createEmptyBlocks(@NotNull Drawing drawing);

    /**
     * Works on an existing blocks section; the fill flag is passed through to the implementation
     * unchanged.
     */
    protected abstract void addDefaultBlocks(@NotNull AcBlocks blocks, boolean fill);

    @NotNull
    protected abstract AcEntities createEmptyEntities(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcEntities createDefaultEntities(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcObjects createEmptyObjects(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcObjects createDefaultObjects(@NotNull Drawing drawing);

    /**
     * Acts on an objects section that already exists, rather than creating one as the factories
     * above do.
     */
    protected abstract void populateDefaultObjects(@NotNull AcObjects objects);

    @NotNull
    protected abstract AcDsData createEmptyAcdsData(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcDsData createDefaultAcdsData(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcThumbNailImage createEmptyThumbNailImage(@NotNull Drawing drawing);

    /**
     * Returns a non-null section for a given name, so a caller always receives a section object
     * for that name.
     */
    @NotNull
    protected abstract AcSection createFallbackSection(@NotNull Drawing drawing, @NotNull String name);

    /**
     * Cloning takes two calls: createBasicSectionClone builds the section for the target drawing,
     * and deepCopySection copies content from a source into a destination using the same
     * CloneContext.
     */
    @NotNull
    protected abstract AcSection createBasicSectionClone(@NotNull AcSection section, @NotNull Drawing targetDrawing, @NotNull CloneContext ctx);

    protected abstract void deepCopySection(@NotNull AcSection src, @NotNull AcSection dest, @NotNull CloneContext cloneContext);

    /**
     * Besides the section, the caller supplies a collection of Runnable callbacks that the
     * implementation receives together with it.
     */
    protected abstract void attachSection(@NotNull AcSection section, @NotNull Collection<Runnable> runAfterAttach);

    /**
     * Reading from the DXF group source may fail with AcException, which propagates to the caller.
     */
    protected abstract void readSection(@NotNull AcSection section, @NotNull DxfGroupAccess in) throws AcException;

    protected abstract void finishSectionRead(@NotNull AcSection section);

    protected abstract void resolveReferenvces(@NotNull AcSection section);

    /**
     * The postpone flag is passed with the new handle value, so the implementation decides when
     * the value takes effect.
     */
    protected abstract void setHandleValue(@NotNull AcHandle handle, long value, boolean postpone);

    protected abstract void addPersistentReactor(@NotNull AcHandledObject<?> object, @NotNull AcHandle value);

    /**
     * activate and deactivate are a matching pair that take only the handled object.
     */
    protected abstract void activate(@NotNull AcHandledObject<?> object);

    protected abstract void deactivate(@NotNull AcHandledObject<?> object);

    /**
     * Registration and unregistration of extension objects both name the AcObjects container
     * explicitly.
     */
    protected abstract void registerExtensionObject(@NotNull AcObjects extensionObjects, @NotNull AcObject<?> object);

    protected abstract void unregisterExtensionObject(@NotNull AcObjects extensionObjects, @NotNull AcObject<?> object);

    protected abstract void registerTableEntry(@NotNull AcTableEntry<?> entry);

    protected abstract void unregisterTableEntry(@NotNull AcTableEntry<?> entry);

    @NotNull
    protected abstract AcBlock createBlock(@NotNull Drawing drawing, @NotNull String name);

    /**
     * Two overloads exist: this one fixes the handle value from the caller, the one further down
     * takes only a name.
     */
    @NotNull
    protected abstract AcBlockRecord createBlockRecord(@NotNull Drawing drawing, @NotNull String name, long handle);

    @NotNull
    protected abstract AcAttributeDefinition createAttDef(@NotNull Drawing drawing);

    protected abstract AcAttribute createAttrib(@NotNull Drawing drawing);

    protected abstract AcShape createShape(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcBlockRecord createBlockRecord(@NotNull Drawing drawing, @NotNull String name);

    /**
     * Builds the block from an existing block record instead of from a drawing and a name.
     */
    @NotNull
    protected abstract AcBlock createAssociatedBlock(@NotNull AcBlockRecord blockRecord);

    @NotNull
    protected abstract AcLayout createLayout(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcMLine createMultiLine(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcGroup createGroup(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcTable createAcadTable(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcDbColor createDbColor(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcDimAssoc createDimAssoc(@NotNull Drawing drawing);

    protected abstract void setDimAssocDimension(@NotNull AcDimAssoc dimAssoc, @NotNull AcHandle dimensionHandle);

    @NotNull
    protected abstract AcOleFrame createOleFrame(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcOle2Frame createOle2Frame(@NotNull Drawing drawing);

    /**
     * OLE content is set as a short type code together with a raw byte array.
     */
    protected abstract void setOleData(@NotNull AcOleBase<?> acOleBase, short type, @NotNull byte[] data);

    @NotNull
    protected abstract AcImageDef createImageDef(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcSortentsTable createSortEntsTable(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcMaterial createMaterial(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcVisualStyle createVisualStyle(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcPlotSettings createPlotSettings(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcMLeader createMultiLeader(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcMLeaderStyle createMultiLeaderStyle(@NotNull Drawing drawing);

    /**
     * Links a sort-entities table to its owning block record after both objects exist.
     */
    protected abstract void setOwnerBlockRecord(@NotNull AcSortentsTable sortentsTable, @NotNull AcBlockRecord ownerBlockRecord);

    /**
     * Returns a boolean outcome for the viewport it receives.
     */
    protected abstract boolean initViewport(@NotNull AcViewport viewport);

    /**
     * Evaluation-graph nodes are created with an index and a marker, then filled in through
     * updateEvalGraphNode with a type and three values.
     */
    protected abstract AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph evalGraph, int index, int marker);

    protected abstract void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int type, int value, int value2, int value3);

    /**
     * An edge is built from two node numbers plus seven further int values, all supplied by the
     * caller.
     */
    @NotNull
    protected abstract AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph evalGraph, int node1, int node2, int temp, int dependencyTest, int startIndex, int startData, int cycle, int hasDependency);

    /**
     * Overloaded for polylines and vertices, each taking an EnumBitMask of its own TypeFlags enum.
     */
    protected abstract void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyline, @NotNull EnumBitMask<AcPolyline.TypeFlags> typeFlags);

    protected abstract void setTypeFlags(@NotNull AcVertex<?, ?> acPolyline2DVertex, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags);

    @NotNull
    protected abstract AcPolyline2D.Vertex createPolyline2DVertex(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyline3D.Vertex createPolyline3DVertex(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyMesh.Vertex createPolyMeshVertex(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyFaceMesh.Vertex createPolyFaceMeshVertex(@NotNull Drawing drawing);

    @NotNull
    protected abstract AcPolyFaceMesh.Face createPolyFaceMeshFace(@NotNull Drawing drawing);

    /**
     * Takes any handled object.
     */
    protected abstract void recompose(@NotNull AcHandledObject<?> object);
}
