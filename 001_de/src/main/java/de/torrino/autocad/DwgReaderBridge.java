package de.torrino.autocad;

import de.torrino.ac.database.AbstractVertex;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.BlockReference;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.DwgObjectFactory;
import de.torrino.ac.database.EntityGroup;
import de.torrino.ac.database.Face;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.FieldEntity;
import de.torrino.ac.database.GeometryEntity;
import de.torrino.ac.database.GroupFlag;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ImageDefinition;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.MultiLeaderGroup;
import de.torrino.ac.database.ObjectDictionary;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.database.Table;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.io.dwg.DwgReaderBase;
import de.torrino.ac.io.dwg.SummaryInfo;

import unnamed.EnumFlags;

/**
 * Connects the generic DWG reader to one document. Every object it creates goes through
 * DwgObjectFactory.INSTANCE with this document.
 */
class DwgReaderBridge extends DwgReaderBase
{

    final Document document;

    DwgReaderBridge(Document document) {
        this.document = document;
    }

    @Override
    protected BlockReference lookupBlockReference(String handle) {
        return document.findBlockReference(handle);
    }

    @Override
    protected Block blockOf(BlockReference ref) {
        return DwgObjectFactory.INSTANCE.blockOf(ref);
    }

    @Override
    protected AttributeDefinition createAttributeDefinition() {
        return DwgObjectFactory.INSTANCE.createAttributeDefinition(document);
    }

    @Override
    protected Face createFace() {
        return DwgObjectFactory.INSTANCE.createFace(document);
    }

    @Override
    protected ShapeSymbol createShapeSymbol() {
        return DwgObjectFactory.INSTANCE.createShapeSymbol(document);
    }

    @Override
    protected Layout createLayout() {
        return DwgObjectFactory.INSTANCE.createLayout(document);
    }

    @Override
    protected MultiLeaderGroup createMultiLeaderGroup() {
        return DwgObjectFactory.INSTANCE.createMultiLeaderGroup(document);
    }

    @Override
    protected ImageDefinition createImageDefinition() {
        return DwgObjectFactory.INSTANCE.createImageDefinition(document);
    }

    @Override
    protected TableEntity createTableEntity() {
        return DwgObjectFactory.INSTANCE.createTableEntity(document);
    }

    @Override
    protected ObjectDictionary createObjectDictionary() {
        return DwgObjectFactory.INSTANCE.createObjectDictionary(document);
    }

    @Override
    protected DimAssoc createDimAssoc() {
        return DwgObjectFactory.INSTANCE.createDimAssoc(document);
    }

    @Override
    protected void setAssociationOwner(DimAssoc assoc, Handle handle) {
        DwgObjectFactory.INSTANCE.setAssociationOwner(assoc, handle);
    }

    @Override
    protected OleFrame createOleFrame() {
        return DwgObjectFactory.INSTANCE.createOleFrame(document);
    }

    @Override
    protected OleEmbed createOleEmbed() {
        return DwgObjectFactory.INSTANCE.createOleEmbed(document);
    }

    @Override
    protected void setOleObjectData(OleObject<?> ole, short size, byte[] data) {
        DwgObjectFactory.INSTANCE.setOleObjectData(ole, size, data);
    }

    @Override
    protected void applyGroupFlags(EntityGroup<?, ?, ?> group, EnumFlags<GroupFlag> flags) {
        DwgObjectFactory.INSTANCE.applyGroupFlags(group, flags);
    }

    @Override
    protected void applyVertexFlags(AbstractVertex<?,?> vertex, EnumFlags<VertexType> flags) {
        DwgObjectFactory.INSTANCE.applyVertexFlags(vertex, flags);
    }

    @Override
    protected GeometryEntity createGeometryEntity() {
        return DwgObjectFactory.INSTANCE.createGeometryEntity(document);
    }

    @Override
    protected LayerRecord createLayerRecord() {
        return DwgObjectFactory.INSTANCE.createLayerRecord(document);
    }

    @Override
    protected MeshVertex createMeshVertex() {
        return DwgObjectFactory.INSTANCE.createMeshVertex(document);
    }

    @Override
    protected PolygonMeshVertex createPolygonMeshVertex() {
        return DwgObjectFactory.INSTANCE.createPolygonMeshVertex(document);
    }

    @Override
    protected FaceRecord createFaceRecord() {
        return DwgObjectFactory.INSTANCE.createFaceRecord(document);
    }

    @Override
    protected SortEntsTable createSortEntsTable() {
        return DwgObjectFactory.INSTANCE.createSortEntsTable(document);
    }

    @Override
    protected Material createMaterial() {
        return DwgObjectFactory.INSTANCE.createMaterial(document);
    }

    @Override
    protected VisualStyle createVisualStyle() {
        return DwgObjectFactory.INSTANCE.createVisualStyle(document);
    }

    @Override
    protected PlotSettings createPlotSettings() {
        return DwgObjectFactory.INSTANCE.createPlotSettings(document);
    }

    @Override
    protected Table createTable() {
        return DwgObjectFactory.INSTANCE.createTable(document);
    }

    @Override
    protected FieldEntity createFieldEntity() {
        return DwgObjectFactory.INSTANCE.createFieldEntity(document);
    }

    @Override
    protected void setSortDictionary(SortEntsTable sortEntsTable, BlockReference ownerDictionary) {
        DwgObjectFactory.INSTANCE.setSortDictionary(sortEntsTable, ownerDictionary);
    }

    @Override
    protected void setHandleValue(Handle handle, long value) {
        DwgObjectFactory.INSTANCE.setHandleValue(handle, value);
    }

    @Override
    protected void setHeaderProperty(String key, Object value) {
        // The raw value is always stored first, whatever the key.
        document.properties.put(key, value);
        // Only this key has a value of type SummaryInfo. Any other key with a different type would
        // fail the cast below.
        if ("AcDb:SummaryInfo".equals(key)) {
            SummaryInfo info = (SummaryInfo) value;
            // The fields are copied one by one into the document's own summary object, instead of
            // replacing that object.
            document.summaryInfo.setTitle(info.getTitle());
            document.summaryInfo.setSubject(info.getSubject());
            document.summaryInfo.setAuthor(info.getAuthor());
            document.summaryInfo.setKeywords(info.getKeywords());
            document.summaryInfo.setComments(info.getComments());
            document.summaryInfo.setLastSavedBy(info.getLastSavedBy());
        }
    }

    @Override
    protected void setObjectOwner(DbObject<?> obj, Handle ownerHandle) {
        DwgObjectFactory.INSTANCE.setObjectOwner(obj, ownerHandle);
    }

    @Override
    protected Dictionary getDictionary() {
        // The dictionary is created on first request and then reused, so every later call returns
        // the same instance.
        if (document.dictionary != null)
            return document.dictionary;
        document.setDictionary(DwgObjectFactory.INSTANCE.createDictionary(document));
        return document.dictionary;
    }

    @Override
    protected boolean isViewportValid(Viewport viewport) {
        return DwgObjectFactory.INSTANCE.isViewportValid(viewport);
    }

    @Override
    protected void onLoadComplete() {
        // Called by the reader once loading is complete.
        document.finish();
    }


}
