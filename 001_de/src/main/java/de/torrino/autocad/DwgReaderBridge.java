/*
 * Adapts the DWG builder's callbacks to one Document. Each create method builds its object through
 * the shared default handler, passing this document. Each apply, assign, attach and add method
 * forwards to that handler, while block records are created by the document itself. Properties go
 * into the document's property map, and summary info is also copied into its header. The AcDs data
 * section is created on first use, and finish hands completion over to document.finishLoading.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AbstractObjectHandler;
import de.torrino.ac.database.AbstractVertex;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.DbGroup;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.Mline;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.PolylineBase;
import de.torrino.ac.database.PolylineTypeFlags;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.Vertex2d;
import de.torrino.ac.database.Vertex3d;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.io.dwg.DwgBuilder;
import de.torrino.ac.SummaryInfo;

import unnamed.EnumFlags;

/**
 * Connects the generic DWG reader to one document. Every object it creates goes through
 * the default database handler with this document.
 */
class DwgReaderBridge extends DwgBuilder
{

    /**
     * One static handler serves every bridge, and the document is passed to it as an argument on
     * each call that needs it.
     */
    private static final DatabaseHandler HANDLER = AbstractObjectHandler.DEFAULT_HANDLER;

    final Document document;

    DwgReaderBridge(Document document) {
        this.document = document;
    }

    @Override
    protected BlockTableRecord createBlockRecord(String name) {
        // Block records are the only objects this bridge creates through the document rather than
        // the handler.
        return document.createBlockRecord(name);
    }

    @Override
    protected Block getBlockOf(BlockTableRecord ref) {
        // Looks up the block of an existing record; no document is involved.
        return HANDLER.getBlockOf(ref);
    }

    @Override
    protected AttributeDefinition createAttributeDefinition() {
        return HANDLER.createAttributeDefinition(document);
    }

    @Override
    protected Attribute createAttribute() {
        return HANDLER.createAttribute(document);
    }

    @Override
    protected ShapeSymbol createShapeSymbol() {
        return HANDLER.createShapeSymbol(document);
    }

    @Override
    protected Layout createLayout() {
        return HANDLER.createLayout(document);
    }

    @Override
    protected Mline createMline() {
        return HANDLER.createMline(document);
    }

    @Override
    protected DbGroup createGroup() {
        return HANDLER.createGroup(document);
    }

    @Override
    protected TableEntity createTableEntity() {
        return HANDLER.createTableEntity(document);
    }

    @Override
    protected DbColor createColor() {
        return HANDLER.createColor(document);
    }

    @Override
    protected DimAssoc createDimAssoc() {
        return HANDLER.createDimAssoc(document);
    }

    @Override
    protected void assignDimAssocOwner(DimAssoc assoc, Handle handle) {
        // Binds the association to the owner that the handle refers to.
        HANDLER.assignDimAssocOwner(assoc, handle);
    }

    @Override
    protected OleFrame createOleFrame() {
        return HANDLER.createOleFrame(document);
    }

    @Override
    protected OleEmbed createOleEmbed() {
        return HANDLER.createOleEmbed(document);
    }

    @Override
    protected void setObjectData(OleObject<?> ole, short size, byte[] data) {
        // The size and the array are forwarded unchanged to the handler's setBinaryValue.
        HANDLER.setBinaryValue(ole, size, data);
    }

    @Override
    protected void applyPolylineFlags(PolylineBase<?, ?, ?> polyline, EnumFlags<PolylineTypeFlags> flags) {
        HANDLER.applyPolylineFlags(polyline, flags);
    }

    @Override
    protected void applyVertexTypes(AbstractVertex<?,?> vertex, EnumFlags<VertexType> flags) {
        HANDLER.applyVertexTypes(vertex, flags);
    }

    @Override
    protected Vertex2d createVertex2d() {
        // 2D vertices come from the handler's createPolylineVertex, whose name differs from this
        // callback's.
        return HANDLER.createPolylineVertex(document);
    }

    @Override
    protected Vertex3d createVertex3d() {
        return HANDLER.createVertex3d(document);
    }

    @Override
    protected MeshVertex createMeshVertex() {
        return HANDLER.createMeshVertex(document);
    }

    @Override
    protected PolygonMeshVertex createPolygonMeshVertex() {
        return HANDLER.createPolygonMeshVertex(document);
    }

    @Override
    protected FaceRecord createFaceRecord() {
        return HANDLER.createFaceRecord(document);
    }

    @Override
    protected SortEntsTable createSortEntsTable() {
        return HANDLER.createSortEntsTable(document);
    }

    @Override
    protected Material createMaterial() {
        return HANDLER.createMaterial(document);
    }

    @Override
    protected VisualStyle createVisualStyle() {
        return HANDLER.createVisualStyle(document);
    }

    @Override
    protected PlotSettings createPlotSettings() {
        return HANDLER.createPlotSettings(document);
    }

    @Override
    protected MultiLeader createMultiLeader() {
        return HANDLER.createMultiLeader(document);
    }

    @Override
    protected MLeaderStyle createMLeaderStyle() {
        return HANDLER.createMLeaderStyle(document);
    }

    @Override
    protected void attachSortEnts(SortEntsTable sortEntsTable, BlockTableRecord ownerBlockRecord) {
        // Links the sort table to the block record that owns it.
        HANDLER.attachSortEnts(sortEntsTable, ownerBlockRecord);
    }

    @Override
    protected void registerHandle(Handle handle, long value) {
        // Binds the raw numeric value read from the file to the handle.
        HANDLER.assignHandle(handle, value);
    }

    @Override
    protected void setDocumentProperty(String key, Object value) {
        // Every property is stored first, whatever its key; only the summary-info key also updates
        // the header.
        document.properties.put(key, value);
        // Putting the constant first keeps a null key from throwing.
        if ("AcDb:SummaryInfo".equals(key)) {
            // Expects the value stored under this key to be a SummaryInfo; any other type throws
            // ClassCastException after the put above has already taken effect.
            SummaryInfo info = (SummaryInfo) value;
            // The fields are copied one by one into the document's header, instead of
            // replacing anything there.
            document.ensureHeader().setTitle(info.getTitle());
            document.ensureHeader().setSubject(info.getSubject());
            document.ensureHeader().setAuthor(info.getAuthor());
            document.ensureHeader().setKeywords(info.getKeywords());
            document.ensureHeader().setComments(info.getComments());
            document.ensureHeader().setLastSavedBy(info.getLastSavedBy());
        }
    }

    @Override
    protected void addReactor(DbObject<?> obj, Handle reactorHandle) {
        HANDLER.addReactor(obj, reactorHandle);
    }

    @Override
    protected AcDsDataSection getAcDsDataSection() {
        // The section is created on first request and then reused, so every later call returns
        // the same instance.
        if (document.acdsData == null) {
            // The new section reaches the caller only through document.acdsData, so this method
            // returns it only if addSection stores it in that field.
            document.addSection(HANDLER.createStandardAcDsDataSection(document));
        }
        return document.acdsData;
    }

    @Override
    protected boolean validateViewport(Viewport viewport) {
        // Returns the handler's verdict on the viewport unchanged.
        return HANDLER.validateViewport(viewport);
    }

    @Override
    protected void finish() {
        // All completion work is left to the document.
        document.finishLoading();
    }


}
