/*
 * Declares the operations the DWG reader uses to create and configure AC database objects. It has
 * factories for block records, blocks, entities, vertices, faces and eval-graph parts, and setters
 * that write reader-decoded values such as type flags, OLE data and owners into existing objects.
 * A group of methods creates the symbol tables and spaces from raw handle numbers. The interface
 * also declares activate, which takes no arguments. No implementation appears here, so these
 * comments describe only what the signatures require.
 */
package de.torrino.ac.io.dwg.internal;

import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcEvalGraph;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

/**
 * A bridge between the DWG reader and AC classes
 */
@SuppressWarnings("ALL")
public interface DwgBridge {

    /**
     * The block record is created from its name alone; createBlock below then takes that record to
     * build its block.
     */
    @NotNull AcBlockRecord createBlockRecord(@NotNull String name);

    /**
     * Creates the block for a given block record.
     *
     * @param blockRecord the block record
     * @return the block
     */
    @NotNull AcBlock createBlock(@NotNull AcBlockRecord blockRecord);

    @NotNull AcAttributeDefinition createAttDef();

    @NotNull AcAttribute createAttrib();

    @NotNull AcShape createShape();

    @NotNull AcLayout createLayout();

    @NotNull AcMLine createMultiLine();

    @NotNull AcGroup createGroup();

    @NotNull AcTable createAcadTable();

    @NotNull AcDbColor createDbColor();

    @NotNull AcDimAssoc createDimAssoc();

    /**
     * Links an existing dimension association to a dimension that is given only by its handle.
     */
    void setDimAssocDimension(@NotNull AcDimAssoc dimassoc, @NotNull AcHandle dimension);

    @NotNull AcOleFrame createOleFrame();

    @NotNull AcOle2Frame createOle2Frame();

    @NotNull AcImageDef createImageDef();

    /**
     * Takes the OLE object type as a short together with the raw data bytes, which must not be
     * null.
     */
    void setOleData(@NotNull AcOleBase<?> oleObject, short objectType, @NotNull byte[] data);

    /**
     * Overloaded: this form applies polyline type flags, and the next form applies vertex type
     * flags to a vertex.
     */
    void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyFaceMesh, @NotNull EnumBitMask<AcPolyline.TypeFlags> flags);

    void setTypeFlags(@NotNull AcVertex<?, ?> firstVertex, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags);

    @NotNull AcPolyline2D.Vertex createPolyline2DVertex();

    @NotNull AcPolyline3D.Vertex createPolyline3DVertex();

    @NotNull AcPolyMesh.Vertex createPolyMeshVertex();

    @NotNull AcPolyFaceMesh.Vertex createPolyFaceMeshVertex();

    @NotNull AcPolyFaceMesh.Face createPolyFaceMeshFace();

    @NotNull AcSortentsTable createSortEntsTable();

    @NotNull AcMaterial createMaterial();

    @NotNull AcVisualStyle createVisualStyle();

    @NotNull AcPlotSettings createPlotSettings();

    @NotNull AcMLeader createMultiLeader();

    @NotNull AcMLeaderStyle createMultiLeaderStyle();

    /**
     * Assigns the owning block record to a sort-entities table after both objects exist.
     */
    void setOwnerBlockRecord(@NotNull AcSortentsTable sortentsTable, @NotNull AcBlockRecord ownerBlockRecord);

    /**
     * Gives an existing handle a new numeric value instead of creating a new handle.
     */
    void renumberHandle(@NotNull AcHandle handle, long newNumber);

    /**
     * The spaces and each table below are identified by raw long handle numbers rather than by
     * AcHandle objects.
     */
    void createSpaces(long modelSpaceHandle, long paperSpaceHandle);

    void createBlockRecordsTable(long blockRecordHandle);

    void createLayerTable(long layerHandle);

    void createTextStyleTable(long styleHandle);

    void createLineTypeTable(long ltypeHandle);

    void createViewTable(long viewHandle);

    void createUserCoordinateSystemTable(long ucsHandle);

    void createViewportTable(long vpHandle);

    void createAppIdTable(long appIdHandle);

    void createDimStyleTable(long dimStyleHandle);

    /**
     * Takes a property name and any non-null value object.
     */
    void addProperty(@NotNull String name, @NotNull Object value);

    /**
     * Adds a persistent reactor handle to an object that already has a handle.
     */
    void addPersistentReactor(@NotNull AcHandledObject<?> object, @NotNull AcHandle reactor);

    @NotNull AcDsData createAcDsDataSection();

    /**
     * Returns a boolean result after working on the given viewport.
     */
    boolean initViewport(@NotNull AcViewport viewport);

    @NotNull
    AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph owner, int evalTypeFlags, int evalExprLength);

    void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int evalNode_8, int evalNode_9, int evalNode_a, int evalNode_b);

    @NotNull
    AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph owner, int type, int id, int node_a, int node_b, int edge_4, int edge_5,
                                         int edge_6, int edge_c);

    /**
     * Takes no arguments and returns nothing, so any effect is on the bridge's own state.
     */
    void activate();
}
