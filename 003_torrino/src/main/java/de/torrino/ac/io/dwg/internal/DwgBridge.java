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
 * This interface defines all callback methods, {@link DwgReader}
 * calls during read to construct the object model described by {@code AcDb}.
 * The implementations are allowed:
 * <ul>
 *     <li>to alter the parameters of the callback methods;
 *     the e.g. an {@code AcGroup} returned by {@link #createGroup()} might get altered by a subsequent call to
 *     {@link #addProperty(String, Object)}, this might even continue after a {@link DwgReader} is done.</li>
 * </ul>
 */
public interface DwgBridge {
    /**
     * Factory and callback set DwgReader uses to build the object model; objects it hands out may
     * be changed by later callbacks.
     */
    @NotNull
    AcBlockRecord createBlockRecord(@NotNull String name);
    
    @NotNull
    AcBlock createBlock(@NotNull AcBlockRecord ownerBlockRecord);
    
    @NotNull
    AcAttributeDefinition createAttDef();
    
    @NotNull
    AcAttribute createAttrib();
    
    @NotNull
    AcShape createShape();
    
    @NotNull
    AcLayout createLayout();
    
    @NotNull
    AcMLine createMultiLine();
    
    @NotNull
    AcGroup createGroup();
    
    @NotNull
    AcTable createAcadTable();
    
    @NotNull
    AcDbColor createDbColor();
    
    @NotNull
    AcDimAssoc createDimAssoc();
    
    /**
     * Links the association to its dimension by handle, since the dimension may not be read yet.
     */
    void setDimAssocDimension(@NotNull AcDimAssoc dimAssoc, @NotNull AcHandle dimension);
    
    @NotNull
    AcOleFrame createOleFrame();
    
    @NotNull
    AcOle2Frame createOle2Frame();
    
    @NotNull
    AcImageDef createImageDef();
    
    /**
     * Hands the raw OLE payload and its type code to the given frame.
     */
    void setOleData(@NotNull AcOleBase<?> oleObject, short dataType, @NotNull byte[] data);
    
    /**
     * Polyline and vertex type flags are set via the bridge instead of on the objects directly.
     */
    void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyline, @NotNull EnumBitMask<AcPolyline.TypeFlags> typeFlags);
    
    void setTypeFlags(@NotNull AcVertex<?, ?> vertex, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags);
    
    @NotNull
    AcPolyline2D.Vertex createPolyline2DVertex();
    
    @NotNull
    AcPolyline3D.Vertex createPolyline3DVertex();
    
    @NotNull
    AcPolyMesh.Vertex createPolyMeshVertex();
    
    @NotNull
    AcPolyFaceMesh.Vertex createPolyFaceMeshVertex();
    
    @NotNull
    AcPolyFaceMesh.Face createPolyFaceMeshFace();
    
    @NotNull
    AcSortentsTable createSortEntsTable();
    
    @NotNull
    AcMaterial createMaterial();
    
    @NotNull
    AcVisualStyle createVisualStyle();
    
    @NotNull
    AcPlotSettings createPlotSettings();
    
    @NotNull
    AcMLeader createMultiLeader();
    
    @NotNull
    AcMLeaderStyle createMultiLeaderStyle();
    
    /**
     * Binds a sort-entities table to the block record it orders.
     */
    void setOwnerBlockRecord(@NotNull AcSortentsTable sortEntsTable, @NotNull AcBlockRecord ownerBlockRecord);
    
    /**
     * Assigns a new handle value to an already created object.
     */
    void renumberHandle(@NotNull AcHandle object, long newHandle);
    
    void createSpaces(long paperSpaceHandle, long modelSpaceHandle);
    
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
     * Properties added here may keep changing objects created earlier, even after reading is done.
     */
    void addProperty(@NotNull String name, @NotNull Object value);
    
    /**
     * Marks a persistent reactor to the given object, from el.
     *
     * @param el the object
     * @param reactor the reactor to e.g. a dimension
     */
    void addPersistentReactor(@NotNull AcHandledObject<?> el, @NotNull AcHandle reactor);
    
    @NotNull
    AcDsData createAcDsDataSection();
    
    /**
     * Allows the {@link DwgReader} to initialize the {@code AcViewport}
     * after it has been created and after all it properties have been set.
     *
     * @param viewport the viewport object to initialize
     *
     * @return {@code true}, if {@code viewport} is the active viewport
     */
    boolean initViewport(@NotNull AcViewport viewport);
    
    @NotNull
    AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph owner, int evalTypeFlags, int evalExprLength);
    
    void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int evalNode_8, int evalNode_9, int evalNode_a, int evalNode_b);
    
    @NotNull
    AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph owner, int type, int id, int node_a, int node_b, int edge_4, int edge_5,
                                         int edge_6, int edge_c);
    
    /**
     * Called when the {@link DwgReader} is done with retrieving all objects from a DWG file.
     */
    void activate();
    
    
}
