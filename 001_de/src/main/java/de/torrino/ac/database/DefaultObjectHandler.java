/*
 * Implements the DatabaseHandler hooks by forwarding each one to a constructor, a static factory
 * or a setter of the object it concerns, and it keeps no fields of its own;
 * AbstractObjectHandler.DEFAULT_HANDLER holds an instance. The createX methods call a plain
 * constructor. The createStandardX variants go through that class's static create or
 * createStandard method instead. Hooks that take an existing object, such as assignHandle,
 * addReactor or applyPolylineFlags, only pass their arguments on to that object.
 */
package de.torrino.ac.database;

import java.util.Collection;

import unnamed.EnumFlags;

/**
 * Default database handler that delegates to the created objects.
 */
final class DefaultObjectHandler extends de.torrino.autocad.DatabaseHandler {

    @Override
    protected HeaderSection createHeaderSection(de.torrino.autocad.Document document) {
        return new HeaderSection(document);
    }

    /**
     * Section.addHooks fills the caller's collection; this handler keeps no hooks itself.
     */
    @Override
    protected void collectFinalizers(Section section, Collection<Runnable> hooks) {
        section.addHooks(hooks);
    }

    /**
     * Unlike the one-argument overload above, this one hands the drawing version and load context
     * to HeaderSection.create.
     */
    @Override
    protected HeaderSection createHeaderSection(de.torrino.autocad.Document document, de.torrino.autocad.DrawingVersion entityType, de.torrino.autocad.LoadContext context) {
        return HeaderSection.create(document, entityType, context);
    }

    /**
     * The variable is stored on the given header under key; what a repeated key does is left to
     * putVariable.
     */
    @Override
    protected void setHeaderVariable(HeaderSection style, String key, unnamed.GroupValue from) {
        style.putVariable(key, from);
    }

    @Override
    protected DxfClassTable createClassTable(de.torrino.autocad.Document document) {
        return new DxfClassTable(document);
    }

    /**
     * Goes through DxfClassTable.createStandard instead of the constructor that createClassTable
     * uses.
     */
    @Override
    protected DxfClassTable createStandardClassTable(de.torrino.autocad.Document document) {
        return DxfClassTable.createStandard(document);
    }

    @Override
    protected TableSet createTableSet(de.torrino.autocad.Document document) {
        return new TableSet(document);
    }

    @Override
    protected TableSet createStandardTableSet(de.torrino.autocad.Document document) {
        return TableSet.create(document);
    }

    @Override
    protected BlocksSection createBlocksSection(de.torrino.autocad.Document document) {
        return new BlocksSection(document);
    }

    /**
     * withLayouts is passed unchanged to the static BlocksSection.initSpaces; the section itself
     * is not replaced.
     */
    @Override
    protected void initBlocksSection(BlocksSection section, boolean withLayouts) {
        BlocksSection.initSpaces(section, withLayouts);
    }

    @Override
    protected EntitiesSection createEntitiesSection(de.torrino.autocad.Document document) {
        return new EntitiesSection(document);
    }

    @Override
    protected EntitiesSection createStandardEntitiesSection(de.torrino.autocad.Document document) {
        return EntitiesSection.create(document);
    }

    /**
     * Passes false as the second constructor argument; createStandardObjectsSection uses
     * ObjectsSection.create instead.
     */
    @Override
    protected ObjectsSection createObjectsSection(de.torrino.autocad.Document document) {
        return new ObjectsSection(document, false);
    }

    @Override
    protected ObjectsSection createStandardObjectsSection(de.torrino.autocad.Document document) {
        return ObjectsSection.create(document);
    }

    /**
     * Works on a section that already exists, so one of the create methods above must have run
     * first.
     */
    @Override
    protected void initObjectsSection(ObjectsSection section) {
        section.createStandardObjects();
    }

    @Override
    protected AcDsDataSection createAcDsDataSection(de.torrino.autocad.Document document) {
        return new AcDsDataSection(document);
    }

    @Override
    protected AcDsDataSection createStandardAcDsDataSection(de.torrino.autocad.Document document) {
        return AcDsDataSection.create(document);
    }

    @Override
    protected ThumbnailImage createThumbnail(de.torrino.autocad.Document document) {
        return new ThumbnailImage(document);
    }

    @Override
    protected Section createSection(de.torrino.autocad.Document document, String name) {
        return new Section(document, name);
    }

    /**
     * Any AppException from Section.readSection propagates unchanged; nothing is caught or wrapped
     * here.
     */
    @Override
    protected void readSection(Section section, unnamed.DxfReader reader) throws de.torrino.autocad.AppException {
        section.readSection(reader);
    }

    /**
     * Registering only clears the section's state; this handler writes no registry or list.
     */
    @Override
    protected void registerSection(Section section) {
        section.clearState();
    }

    @Override
    protected void assignHandle(Handle handle, long value) {
        handle.setValue(value);
    }

    /**
     * The reactor handle is added to the object itself; this handler keeps no reactor list.
     */
    @Override
    protected void addReactor(DbObject<?> object, Handle handle) {
        object.addReactor(handle);
    }

    @Override
    protected void beginRecord(DbObject<?> object) {
        object.activate();
    }

    @Override
    protected void endRecord(DbObject<?> object) {
        // This mirrors activate above, but calls deactivate on the object.
        object.deactivate();
    }

    /**
     * Symbol table records get syncOwner at their start; this class has no matching end hook for
     * them.
     */
    @Override
    protected void beginSymbolTableRecord(SymbolTableRecord<?> record) {
        record.syncOwner();
    }

    @Override
    protected Block createBlock(de.torrino.autocad.Document document, String name) {
        // Block and BlockTableRecord take the name or type id before the document, unlike the other
        // constructors here.
        return new Block(name, document);
    }

    /**
     * From here on most create methods call the one-argument constructor of their return type,
     * passing the document.
     */
    @Override
    protected AttributeDefinition createAttributeDefinition(de.torrino.autocad.Document document) {
        return new AttributeDefinition(document);
    }

    @Override
    protected Attribute createAttribute(de.torrino.autocad.Document document) {
        return new Attribute(document);
    }

    @Override
    protected ShapeSymbol createShapeSymbol(de.torrino.autocad.Document document) {
        return new ShapeSymbol(document);
    }

    @Override
    protected BlockTableRecord createBlockRecord(de.torrino.autocad.Document document, String typeId) {
        return new BlockTableRecord(typeId, document);
    }

    /**
     * Delegates to getOrCreateBlock on the record rather than to a plain getter.
     */
    @Override
    protected Block getBlockOf(BlockTableRecord reference) {
        return reference.getOrCreateBlock();
    }

    @Override
    protected Layout createLayout(de.torrino.autocad.Document document) {
        return new Layout(document);
    }

    @Override
    protected Mline createMline(de.torrino.autocad.Document document) {
        return new Mline(document);
    }

    @Override
    protected DbGroup createGroup(de.torrino.autocad.Document document) {
        return new DbGroup(document);
    }

    @Override
    protected TableEntity createTableEntity(de.torrino.autocad.Document document) {
        return new TableEntity(document);
    }

    @Override
    protected DbColor createColor(de.torrino.autocad.Document document) {
        return new DbColor(document);
    }

    @Override
    protected DimAssoc createDimAssoc(de.torrino.autocad.Document document) {
        return new DimAssoc(document);
    }

    /**
     * The handle is passed straight to setOwner.
     */
    @Override
    protected void assignDimAssocOwner(DimAssoc assoc, Handle owner) {
        assoc.setOwner(owner);
    }

    @Override
    protected OleFrame createOleFrame(de.torrino.autocad.Document document) {
        return new OleFrame(document);
    }

    @Override
    protected OleEmbed createOleEmbed(de.torrino.autocad.Document document) {
        return new OleEmbed(document);
    }

    /**
     * oleVersion is applied before the data, and both go to the same OLE object.
     */
    @Override
    protected void setBinaryValue(OleObject<?> object, short oleVersion, byte[] data) {
        object.setOleVersion(oleVersion);
        object.setData(data);
    }

    @Override
    protected SortEntsTable createSortEntsTable(de.torrino.autocad.Document document) {
        return new SortEntsTable(document);
    }

    @Override
    protected Material createMaterial(de.torrino.autocad.Document document) {
        return new Material(document);
    }

    @Override
    protected VisualStyle createVisualStyle(de.torrino.autocad.Document document) {
        return new VisualStyle(document);
    }

    @Override
    protected PlotSettings createPlotSettings(de.torrino.autocad.Document document) {
        return new PlotSettings(document);
    }

    @Override
    protected MultiLeader createMultiLeader(de.torrino.autocad.Document document) {
        return new MultiLeader(document);
    }

    @Override
    protected MLeaderStyle createMLeaderStyle(de.torrino.autocad.Document document) {
        return new MLeaderStyle(document);
    }

    /**
     * The BlockTableRecord argument is set as the table's block record through setBlockRecord.
     */
    @Override
    protected void attachSortEnts(SortEntsTable table, BlockTableRecord dictionary) {
        table.setBlockRecord(dictionary);
    }

    /**
     * The result of Viewport.loadAcadData is returned as is, so the viewport decides what counts
     * as valid.
     */
    @Override
    protected boolean validateViewport(Viewport viewport) {
        return viewport.loadAcadData();
    }

    /**
     * The flag set is handed to setFlags unchanged; no bits are added or filtered here.
     */
    @Override
    protected void applyPolylineFlags(PolylineBase<?,?,?> polyline, EnumFlags<PolylineTypeFlags> flags) {
        polyline.setFlags(flags);
    }

    /**
     * Same pass-through as applyPolylineFlags, here for the vertex type flags.
     */
    @Override
    protected void applyVertexTypes(AbstractVertex<?,?> vertex, EnumFlags<VertexType> flags) {
        vertex.setVertexType(flags);
    }

    /**
     * Polyline vertices are created as Vertex2d; 3D, mesh and polygon mesh vertices have their own
     * methods below.
     */
    @Override
    protected Vertex2d createPolylineVertex(de.torrino.autocad.Document document) {
        return new Vertex2d(document);
    }

    @Override
    protected Vertex3d createVertex3d(de.torrino.autocad.Document document) {
        return new Vertex3d(document);
    }

    @Override
    protected MeshVertex createMeshVertex(de.torrino.autocad.Document document) {
        return new MeshVertex(document);
    }

    @Override
    protected PolygonMeshVertex createPolygonMeshVertex(de.torrino.autocad.Document document) {
        return new PolygonMeshVertex(document);
    }

    @Override
    protected FaceRecord createFaceRecord(de.torrino.autocad.Document document) {
        return new FaceRecord(document);
    }
}
