package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of factories which create table records, entities and objects by their type name.
 */
public final class ObjectFactoryRegistry implements PropertyProvider {

    /**
     * These are four lookup tables keyed by exact, case-sensitive type name: table records,
     * graphical entities, non-graphical objects, and records for createValue.
     */
    private static final Map<String, EntityFactory<SymbolTableRecord<?>>> objectFactories = new HashMap<>();
    private static final Map<String, EntityFactory<AcadEntity<?>>> entityFactories = new HashMap<>();
    private static final Map<String, EntityFactory<EntityBase<?>>> nonGraphicFactories = new HashMap<>();
    private static final Map<String, EntityFactory<NamedEntity>> dictionaryFactories = new HashMap<>();

    static {
        // The maps are filled once during class initialization; later code only reads them.
        // Putting a key a second time would silently replace the earlier factory.
        objectFactories.put("APPID", new AppIdRecordFactory());
        objectFactories.put("BLOCK_RECORD", new BlockRecordFactory());
        objectFactories.put("DIMSTYLE", new DimStyleRecordFactory());
        objectFactories.put("LAYER", new LayerRecordFactory());
        objectFactories.put("LTYPE", new LinetypeRecordFactory());
        objectFactories.put("STYLE", new TextStyleRecordFactory());
        objectFactories.put("UCS", new UcsFactory());
        objectFactories.put("VIEW", new ViewTableRecordFactory());
        objectFactories.put("VPORT", new ViewportTableRecordFactory());
        entityFactories.put("3DFACE", new Face3dFactory());
        entityFactories.put("3DLINE", new Line3dFactory());
        entityFactories.put("3DSOLID", new Solid3dFactory());
        entityFactories.put("ACAD_TABLE", new AcadTableFactory());
        entityFactories.put("ACIDBLOCKREFERENCE", new AcidBlockReferenceFactory());
        entityFactories.put("ARC", new ArcFactory());
        entityFactories.put("ATTDEF", new AttdefFactory());
        entityFactories.put("ATTRIB", new AttribFactory());
        entityFactories.put("BLOCK", new BlockEntityFactory());
        entityFactories.put("BODY", new BodyFactory());
        entityFactories.put("CIRCLE", new CircleFactory());
        entityFactories.put("DIMENSION", new DimensionProtoFactory());
        entityFactories.put("ELLIPSE", new EllipseFactory());
        entityFactories.put("ENDBLK", new EndBlockFactory());
        entityFactories.put("HATCH", new HatchFactory());
        entityFactories.put("IMAGE", new ImageFactory());
        entityFactories.put("INSERT", new InsertFactory());
        entityFactories.put("LEADER", new LeaderFactory());
        entityFactories.put("LINE", new LineFactory());
        entityFactories.put("LWPOLYLINE", new LwPolylineFactory());
        entityFactories.put("MESH", new SubDMeshFactory());
        entityFactories.put("MLINE", new MlineFactory());
        entityFactories.put("MTEXT", new MTextFactory());
        entityFactories.put("MULTILEADER", new MultiLeaderFactory());
        entityFactories.put("OLE2FRAME", new Ole2FrameFactory());
        entityFactories.put("OLEFRAME", new OleFrameFactory());
        entityFactories.put("POINT", new PointFactory());
        entityFactories.put("POLYLINE", new PolylineFactory());
        entityFactories.put("RAY", new RayFactory());
        entityFactories.put("REGION", new RegionFactory());
        entityFactories.put("SEQEND", new SeqendFactory());
        entityFactories.put("SHAPE", new ShapeFactory());
        entityFactories.put("SOLID", new SolidFactory());
        entityFactories.put("SPLINE", new SplineFactory());
        entityFactories.put("TEXT", new TextFactory());
        entityFactories.put("TOLERANCE", new ToleranceFactory());
        entityFactories.put("TRACE", new TraceFactory());
        // VERTEX is registered as well, so isSupported reports it as known even though its
        // factory always throws.
        entityFactories.put("VERTEX", new VertexFactory());
        entityFactories.put("VIEWPORT", new ViewportFactory());
        entityFactories.put("WIPEOUT", new WipeoutFactory());
        entityFactories.put("XLINE", new XlineFactory());
        nonGraphicFactories.put("ACAD_PROXY_OBJECT", new AcadProxyObjectFactory());
        nonGraphicFactories.put("CELLSTYLEMAP", new CellStyleMapFactory());
        nonGraphicFactories.put("ACDBDICTIONARYWDFLT", new DictionaryWdfltFactory());
        nonGraphicFactories.put("ACDBPLACEHOLDER", new PlaceHolderFactory());
        nonGraphicFactories.put("DBCOLOR", new DbColorFactory());
        nonGraphicFactories.put("DICTIONARY", new DictionaryFactory());
        nonGraphicFactories.put("DICTIONARYVAR", new DictionaryVarFactory());
        nonGraphicFactories.put("DIMASSOC", new DimAssocFactory());
        nonGraphicFactories.put("FIELD", new FieldEntityFactory());
        nonGraphicFactories.put("FIELDLIST", new FieldListFactory());
        nonGraphicFactories.put("GROUP", new DbGroupFactory());
        nonGraphicFactories.put("IDBUFFER", new IdBufferFactory());
        nonGraphicFactories.put("IMAGEDEF", new RasterImageDefFactory());
        nonGraphicFactories.put("IMAGEDEF_REACTOR", new ImageDefReactorFactory());
        nonGraphicFactories.put("LAYER_INDEX", new LayerIndexFactory());
        nonGraphicFactories.put("LAYOUT", new LayoutFactory());
        nonGraphicFactories.put("MATERIAL", new MaterialFactory());
        nonGraphicFactories.put("MLEADERSTYLE", new MLeaderStyleFactory());
        nonGraphicFactories.put("MLINESTYLE", new MlineStyleFactory());
        nonGraphicFactories.put("PLOTSETTINGS", new PlotSettingsFactory());
        nonGraphicFactories.put("RASTERVARIABLES", new RasterVariablesFactory());
        nonGraphicFactories.put("SCALE", new ScaleObjectFactory());
        nonGraphicFactories.put("SORTENTSTABLE", new SortEntsTableFactory());
        nonGraphicFactories.put("SPATIAL_FILTER", new SpatialFilterFactory());
        nonGraphicFactories.put("SPATIAL_INDEX", new SpatialIndexFactory());
        nonGraphicFactories.put("TABLECONTENT", new TableContentFactory());
        nonGraphicFactories.put("TABLESTYLE", new TableStyleFactory());
        nonGraphicFactories.put("VISUALSTYLE", new VisualStyleFactory());
        nonGraphicFactories.put("WIPEOUTVARIABLES", new WipeoutVariablesFactory());
        nonGraphicFactories.put("XRECORD", new XRecordFactory());
        // Only two keys feed createValue; every other id yields a RawEntity.
        dictionaryFactories.put("ACDSRECORD", new AcdsRecordFactory());
        dictionaryFactories.put("ACDSSCHEMA", new AcdsSchemaFactory());
    }

    /**
     * The one and only instance.
     */
    public static final PropertyProvider INSTANCE = new ObjectFactoryRegistry();

    /**
     * The constructor is private, and INSTANCE is the only instance. It holds no state; all
     * lookups use the static maps.
     */
    private ObjectFactoryRegistry() {
    }

    /**
     * Creates the table record for a type ID.
     * @param id the type ID
     * @param document the "parent" Document
     * @return the created table record, a generic one for unknown type IDs
     */
    @Override
    public SymbolTableRecord<?> createSlot(final de.torrino.autocad.Document document, final String id) {
        // Unknown ids get an UnknownTable carrying the id, and nothing is reported to the
        // document.
        EntityFactory<SymbolTableRecord<?>> f = objectFactories.get(id);
        return (f != null) ? f.create(document) : new UnknownTable(id, document);
    }

    /**
     * Creates the entity for a type ID. Unknown type IDs are reported to the document.
     * @param id the type ID
     * @param document the "parent" Document
     * @return the created entity. Never <b>null</b>.
     */
    @Override
    public AcadEntity<?> createEntity(final de.torrino.autocad.Document document, final String id) {
        EntityFactory<AcadEntity<?>> f = entityFactories.get(id);
        // Unlike the other create methods, an unknown entity id is reported to the document before
        // the UnknownEntity fallback is returned. A null id matches no key and also takes this
        // path.
        if (f == null) {
            document.reportUnknownEntity(id);
            return new UnknownEntity(document, id);
        }
        // For VERTEX this throws CadRuntimeException instead of returning an entity.
        return f.create(document);
    }

    /**
     * Returns true if a type ID is a known entity type.
     */
    @Override
    public boolean isSupported(final String id) {
        // This is true only for registered keys. A match does not mean that create succeeds, as
        // VERTEX shows.
        return entityFactories.containsKey(id);
    }

    /**
     * Creates the non-graphical object for a type ID.
     * @param id the type ID
     * @param document the "parent" Document
     * @return the created object, a generic one for unknown type IDs
     */
    @Override
    public EntityBase<?> createHandle(final de.torrino.autocad.Document document, final String id) {
        EntityFactory<EntityBase<?>> f = nonGraphicFactories.get(id);
        // Unknown ids yield an UnknownObject holding the id; nothing is reported.
        return (f != null) ? f.create(document) : new UnknownObject(document, id);
    }

    /**
     * Creates the record for a type ID.
     * @param id the type ID
     * @param document the "parent" Document
     * @return the created record, a generic one for unknown type IDs
     */
    @Override
    public NamedEntity createValue(final de.torrino.autocad.Document document, final String id) {
        EntityFactory<NamedEntity> f = dictionaryFactories.get(id);
        // This falls back to a RawEntity holding the id; nothing is reported.
        return (f != null) ? f.create(document) : new RawEntity(document, id);
    }
}
