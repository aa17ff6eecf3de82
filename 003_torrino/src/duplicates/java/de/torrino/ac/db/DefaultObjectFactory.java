/*
 * Creates the drawing-database object that belongs to a DXF record name, using four static lookup
 * tables: table entries, entities, objects and data-store entries. The static initializer fills
 * all four tables once. Each create method looks up its table by exact, case-sensitive name and
 * calls the stored creator with the drawing. A name missing from a table yields an unknown-type
 * placeholder that keeps the name, so no create method returns null for an unknown name. The
 * private constructor leaves INSTANCE as the only instance, and within this class the tables are
 * written only by the static initializer.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The default object factory.
 */
public final class DefaultObjectFactory implements ObjectFactory {
    /**
     * Callback that builds one fresh instance bound to a drawing. It has a single method, so a
     * constructor reference like AcLayer::new fits it whenever that class has a constructor taking
     * a Drawing.
     */
    public interface Creator<T> {
        /**
         * Creates an object.
         * @param drawing the drawing.
         * @return the fresh object.
         */
        @NotNull
        T create(@NotNull Drawing drawing);
    }

    /**
     * Maps symbol-table record names such as "LAYER" to creators of table entries;
     * createTableEntry reads it.
     */
    private static final Map<String, Creator<AcTableEntry<?>>>
            TABLE_ENTRY_CREATORS_BY_RECORD = new HashMap<String, Creator<AcTableEntry<?>>>();

    /**
     * Maps entity record names to creators; both createEntity and isSupportedEntity read it, so
     * they agree on which names are known.
     */
    private static final Map<String, Creator<AcEntity<?>>>
            ENTITY_CREATORS_BY_RECORD = new HashMap<String, Creator<AcEntity<?>>>();

    /**
     * Maps non-graphical object record names to creators, read only by createObject.
     */
    private static final Map<String, Creator<AcObject<?>>>
            OBJECT_CREATORS_BY_RECORD = new HashMap<String, Creator<AcObject<?>>>();

    /**
     * Maps data-store record names to creators, read only by createDsDataEntry.
     */
    private static final Map<String, Creator<AcDsDataEntry>>
            DS_DATA_ENTRY_CREATORS_BY_RECORD = new HashMap<String, Creator<AcDsDataEntry>>();

    static {
        // Each key must match the record name exactly, since lookups use HashMap.get with no case
        // folding or trimming; a put with an existing key would replace the earlier creator.
        TABLE_ENTRY_CREATORS_BY_RECORD.put("APPID", AcAppId::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("BLOCK_RECORD", AcBlockRecord::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("DIMSTYLE", AcDimStyle::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("LAYER", AcLayer::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("LTYPE", AcLineType::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("STYLE", AcTextStyle::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("UCS", AcUCS::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("VIEW", AcView::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("VPORT", AcVPort::new);

        // Entities
        ENTITY_CREATORS_BY_RECORD.put("3DFACE", Ac3dFace::new);
        // "3DLINE" and "LINE" share AcLine, so both record names produce the same class.
        ENTITY_CREATORS_BY_RECORD.put("3DLINE", AcLine::new);
        ENTITY_CREATORS_BY_RECORD.put("3DSOLID", Ac3dSolid::new);
        ENTITY_CREATORS_BY_RECORD.put("ACAD_TABLE", AcTable::new);
        ENTITY_CREATORS_BY_RECORD.put("ACIDBLOCKREFERENCE", AcIdBlockReference::new);
        ENTITY_CREATORS_BY_RECORD.put("ARC", AcArc::new);
        ENTITY_CREATORS_BY_RECORD.put("ATTDEF", AcAttributeDefinition::new);
        ENTITY_CREATORS_BY_RECORD.put("ATTRIB", AcAttribute::new);
        ENTITY_CREATORS_BY_RECORD.put("BLOCK", AcBlock::new);
        ENTITY_CREATORS_BY_RECORD.put("BODY", AcBody::new);
        ENTITY_CREATORS_BY_RECORD.put("CIRCLE", AcCircle::new);
        // The creator for this name builds a ProtoDimension rather than an Ac-prefixed class;
        // POLYLINE below is handled the same way with ProtoPolyline.
        ENTITY_CREATORS_BY_RECORD.put("DIMENSION", ProtoDimension::new);
        ENTITY_CREATORS_BY_RECORD.put("ELLIPSE", AcEllipse::new);
        ENTITY_CREATORS_BY_RECORD.put("EXTRUDEDSURFACE", AcExtrudedSurface::new);
        ENTITY_CREATORS_BY_RECORD.put("ENDBLK", AcEndBlock::new);
        ENTITY_CREATORS_BY_RECORD.put("HATCH", AcHatch::new);
        ENTITY_CREATORS_BY_RECORD.put("HELIX", AcHelix::new);
        ENTITY_CREATORS_BY_RECORD.put("IMAGE", AcImage::new);
        ENTITY_CREATORS_BY_RECORD.put("INSERT", AcInsert::new);
        ENTITY_CREATORS_BY_RECORD.put("LEADER", AcLeader::new);
        ENTITY_CREATORS_BY_RECORD.put("LINE", AcLine::new);
        ENTITY_CREATORS_BY_RECORD.put("LWPOLYLINE", AcLwPolyline::new);
        ENTITY_CREATORS_BY_RECORD.put("LOFTEDSURFACE", AcLoftedSurface::new);
        ENTITY_CREATORS_BY_RECORD.put("MESH", AcMesh::new);
        ENTITY_CREATORS_BY_RECORD.put("MLINE", AcMLine::new);
        ENTITY_CREATORS_BY_RECORD.put("MTEXT", AcMText::new);
        ENTITY_CREATORS_BY_RECORD.put("MULTILEADER", AcMLeader::new);
        ENTITY_CREATORS_BY_RECORD.put("OLE2FRAME", AcOle2Frame::new);
        ENTITY_CREATORS_BY_RECORD.put("OLEFRAME", AcOleFrame::new);
        ENTITY_CREATORS_BY_RECORD.put("PLANESURFACE", AcPlaneSurface::new);
        ENTITY_CREATORS_BY_RECORD.put("POINT", AcPoint::new);
        ENTITY_CREATORS_BY_RECORD.put("POLYLINE", ProtoPolyline::new);
        ENTITY_CREATORS_BY_RECORD.put("RAY", AcRay::new);
        ENTITY_CREATORS_BY_RECORD.put("REGION", AcRegion::new);
        ENTITY_CREATORS_BY_RECORD.put("REVOLVEDSURFACE", AcRevolvedSurface::new);
        ENTITY_CREATORS_BY_RECORD.put("SEQEND", AcSeqEnd::new);
        ENTITY_CREATORS_BY_RECORD.put("SHAPE", AcShape::new);
        ENTITY_CREATORS_BY_RECORD.put("SOLID", AcSolid::new);
        ENTITY_CREATORS_BY_RECORD.put("SPLINE", AcSpline::new);
        ENTITY_CREATORS_BY_RECORD.put("SURFACE", AcSurface::new);
        ENTITY_CREATORS_BY_RECORD.put("SWEPTSURFACE", AcSweptSurface::new);
        ENTITY_CREATORS_BY_RECORD.put("TEXT", AcText::new);
        ENTITY_CREATORS_BY_RECORD.put("TOLERANCE", AcTolerance::new);
        ENTITY_CREATORS_BY_RECORD.put("TRACE", AcTrace::new);

        // VERTEX has a creator so that isSupportedEntity reports it as known, but asking
        // createEntity for it throws AcInternalException instead of returning an AcUnknownEntity.
        // Callers must build vertices some other way than through this top-level entry point.
        ENTITY_CREATORS_BY_RECORD.put("VERTEX", drawing -> {
            throw new AcInternalException("VERTEX is not allowed as a toplevel entity!");
        });

        ENTITY_CREATORS_BY_RECORD.put("VIEWPORT", AcViewport::new);
        ENTITY_CREATORS_BY_RECORD.put("WIPEOUT", AcWipeout::new);
        ENTITY_CREATORS_BY_RECORD.put("XLINE", AcXLine::new);
        // Proxy entities get their own creator, so they do not fall into the unknown-entity
        // branch.
        ENTITY_CREATORS_BY_RECORD.put("ACAD_PROXY_ENTITY", AcProxyEntity::new);

        // Objects
        OBJECT_CREATORS_BY_RECORD.put("ACAD_PROXY_OBJECT", AcProxyObject::new);
        // Keys such as "ACDBDICTIONARYWDFLT" and "ACDBPLACEHOLDER" are matched verbatim, exactly
        // like the shorter names.
        OBJECT_CREATORS_BY_RECORD.put("CELLSTYLEMAP", AcCellStyleMap::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDBDICTIONARYWDFLT", AcDictionaryWithDefault::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDBPLACEHOLDER", AcPlaceHolder::new);
        OBJECT_CREATORS_BY_RECORD.put("DBCOLOR", AcDbColor::new);
        OBJECT_CREATORS_BY_RECORD.put("DICTIONARY", AcDictionary::new);
        OBJECT_CREATORS_BY_RECORD.put("DICTIONARYVAR", AcDictionaryVariable::new);
        OBJECT_CREATORS_BY_RECORD.put("DIMASSOC", AcDimAssoc::new);
        OBJECT_CREATORS_BY_RECORD.put("FIELD", AcField::new);
        OBJECT_CREATORS_BY_RECORD.put("FIELDLIST", AcFieldList::new);
        OBJECT_CREATORS_BY_RECORD.put("GROUP", AcGroup::new);
        OBJECT_CREATORS_BY_RECORD.put("IDBUFFER", AcIdBuffer::new);
        OBJECT_CREATORS_BY_RECORD.put("IMAGEDEF", AcImageDef::new);
        OBJECT_CREATORS_BY_RECORD.put("IMAGEDEF_REACTOR", AcImageDefReactor::new);
        OBJECT_CREATORS_BY_RECORD.put("LAYER_INDEX", AcLayerIndex::new);
        OBJECT_CREATORS_BY_RECORD.put("LAYOUT", AcLayout::new);
        OBJECT_CREATORS_BY_RECORD.put("MATERIAL", AcMaterial::new);
        OBJECT_CREATORS_BY_RECORD.put("MLEADERSTYLE", AcMLeaderStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("MLINESTYLE", AcMLineStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("PLOTSETTINGS", AcPlotSettings::new);
        OBJECT_CREATORS_BY_RECORD.put("RASTERVARIABLES", AcRasterVariables::new);
        OBJECT_CREATORS_BY_RECORD.put("SCALE", AcScale::new);
        OBJECT_CREATORS_BY_RECORD.put("SORTENTSTABLE", AcSortentsTable::new);
        OBJECT_CREATORS_BY_RECORD.put("SPATIAL_FILTER", AcSpatialFilter::new);
        OBJECT_CREATORS_BY_RECORD.put("SPATIAL_INDEX", AcSpatialIndex::new);
        OBJECT_CREATORS_BY_RECORD.put("TABLECONTENT", AcTableContent::new);
        OBJECT_CREATORS_BY_RECORD.put("TABLESTYLE", AcTableStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("VISUALSTYLE", AcVisualStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("WIPEOUTVARIABLES", AcWipeoutVariables::new);
        OBJECT_CREATORS_BY_RECORD.put("XRECORD", AcXRecord::new);

        // Data store entries
        DS_DATA_ENTRY_CREATORS_BY_RECORD.put("ACDSRECORD", AcDsRecord::new);
        // This table holds only ACDSRECORD and ACDSSCHEMA; any other data-store name reaches the
        // AcUnknownAcdsDataEntry fallback.
        DS_DATA_ENTRY_CREATORS_BY_RECORD.put("ACDSSCHEMA", AcDsSchema::new);
    }

    /**
     * The singleton instance.
     */
    public static final ObjectFactory INSTANCE = new DefaultObjectFactory();

    /**
     * Private, so INSTANCE is the only instance; all state is static and shared.
     */
    private DefaultObjectFactory() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcTableEntry<?> createTableEntry(@NotNull Drawing drawing, @NotNull String entryType) {
        // A null creator means the name is unregistered. Note that AcUnknownTable takes the type
        // name first and the drawing second, unlike the other fallbacks.
        final Creator<AcTableEntry<?>> creator =
                TABLE_ENTRY_CREATORS_BY_RECORD.get(entryType);

        // Create the table entry or a fallback representation for unknown types
        //noinspection ConstantConditions
        return creator != null ? creator.create(drawing) : new AcUnknownTable(entryType, drawing);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String entityType) {
        // For example, "LINE" finds AcLine::new and returns a new AcLine for this drawing. "FOO"
        // finds nothing and returns an AcUnknownEntity that carries "FOO".
        final Creator<AcEntity<?>> creator = ENTITY_CREATORS_BY_RECORD.get(entityType);
        if (creator == null) {
            return new AcUnknownEntity(drawing, entityType);
        }
        //noinspection ConstantConditions
        return creator.create(drawing);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSupportedEntity(@NotNull String entityType) {
        // Tests only for a key, so it answers true for VERTEX even though createEntity throws for
        // that name.
        return ENTITY_CREATORS_BY_RECORD.containsKey(entityType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcObject<?> createObject(@NotNull Drawing drawing, @NotNull String objectType) {
        // Unregistered object names, such as custom classes, become an AcUnknownObject carrying
        // the name instead of failing.
        final Creator<AcObject<?>> creator =
                OBJECT_CREATORS_BY_RECORD.get(objectType);

        // Create the object or a fallback representation for unknown types
        //noinspection ConstantConditions
        return creator != null ? creator.create(drawing) : new AcUnknownObject(drawing, objectType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public AcDsDataEntry createDsDataEntry(@NotNull Drawing drawing, @NotNull String entryType) {
        // The same lookup-or-fallback pattern as the other create methods, applied to the
        // data-store table.
        final Creator<AcDsDataEntry> creator =
                DS_DATA_ENTRY_CREATORS_BY_RECORD.get(entryType);

        // Create the data store entry or a fallback representation for unknown types
        //noinspection ConstantConditions
        return creator != null ? creator.create(drawing) : new AcUnknownAcdsDataEntry(drawing, entryType);
    }
}
