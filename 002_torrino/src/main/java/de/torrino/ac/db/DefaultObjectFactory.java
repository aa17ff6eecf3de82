/*
 * Maps record type names read from a drawing to constructors of the matching in-memory objects,
 * using four separate static registries: table entries, entities, objects and ACDS data entries.
 * Each registry is a HashMap filled once by a static initializer when the class is initialized,
 * before any lookup can run. The four create methods share one pattern. Each looks the name up by
 * exact, case-sensitive match and calls the found Creator with the drawing; if nothing matches, it
 * builds an unknown placeholder that keeps the record name. Callers use the single INSTANCE, and
 * the static getSupportedObjects lists the names known to the first three registries.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AutoCAD drawing object factory
 */
public final class DefaultObjectFactory implements ObjectFactory {
    /**
     * A generic creator
     *
     * @param <T> the class create
     */
    public interface Creator<T> {
        /**
         * Create an instance
         *
         * @param drawing the drawing the object is to be part of. Must not be <code>null</code>!
         * @return the new instance
         */
        @NotNull
        T create(@NotNull Drawing drawing);
    }

    /**
     * A registry for table entries
     */
    private static final Map<String, Creator<AcTableEntry<?>>> TABLE_ENTRY_CREATORS_BY_RECORD = new HashMap<>();
    static {
        // Table entry registry read by createTableEntry; adding a table type means adding one put
        // whose constructor takes only a Drawing, matching the single Creator.create method.
        TABLE_ENTRY_CREATORS_BY_RECORD.put("APPID", AcAppId::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("BLOCK_RECORD", AcBlockRecord::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("DIMSTYLE", AcDimStyle::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("LAYER", AcLayer::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("LTYPE", AcLineType::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("STYLE", AcTextStyle::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("UCS", AcUCS::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("VIEW", AcView::new);
        TABLE_ENTRY_CREATORS_BY_RECORD.put("VPORT", AcVPort::new);
    }

    /**
     * A registry for top level entities
     */
    private static final Map<String, Creator<AcEntity<?>>> ENTITY_CREATORS_BY_RECORD = new HashMap<>();
    static {
        // Entity registry, read by both createEntity and isSupportedEntity, so every key put here
        // counts as supported even when its creator refuses to build anything.
        ENTITY_CREATORS_BY_RECORD.put("3DFACE", Ac3dFace::new);
        // 3DLINE and LINE share the AcLine constructor, and the creator passes only the drawing,
        // so the resulting object is not told which of the two names produced it.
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
        ENTITY_CREATORS_BY_RECORD.put("LIGHT", AcLight::new);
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
        // VERTEX is registered with a creator that throws rather than being left out. If it were
        // absent, createEntity would quietly return an AcUnknownEntity. As it stands,
        // isSupportedEntity reports it as known and createEntity fails with AcInternalException,
        // so a VERTEX requested as a top-level entity surfaces as an error.
        ENTITY_CREATORS_BY_RECORD.put("VERTEX", drawing -> {
            throw new AcInternalException("VERTEX is not allowed as a toplevel entity!");
        });
        ENTITY_CREATORS_BY_RECORD.put("VIEWPORT", AcViewport::new);
        ENTITY_CREATORS_BY_RECORD.put("WIPEOUT", AcWipeout::new);
        ENTITY_CREATORS_BY_RECORD.put("XLINE", AcXLine::new);
        // The order of put calls has no effect on lookups, and getSupportedObjects sorts the names
        // itself, so new keys may go anywhere in the block; only a repeated key matters, because
        // HashMap.put replaces the earlier creator without notice.
        ENTITY_CREATORS_BY_RECORD.put("ACAD_PROXY_ENTITY", AcProxyEntity::new);
        ENTITY_CREATORS_BY_RECORD.put("SECTIONOBJECT", AcSectionObject::new);
    }

    /**
     * A registry for other things
     */
    private static final Map<String, Creator<AcObject<?>>> OBJECT_CREATORS_BY_RECORD = new HashMap<>();
    static {
        // Non-graphical object registry used by createObject; misses against this map are the only
        // ones the drawing is warned about.
        OBJECT_CREATORS_BY_RECORD.put("ACAD_PROXY_OBJECT", AcProxyObject::new);
        OBJECT_CREATORS_BY_RECORD.put("CELLSTYLEMAP", AcCellStyleMap::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDBDICTIONARYWDFLT", AcDictionaryWithDefault::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDBPLACEHOLDER", AcPlaceHolder::new);
        OBJECT_CREATORS_BY_RECORD.put("DATATABLE", AcDataTable::new);
        OBJECT_CREATORS_BY_RECORD.put("DBCOLOR", AcDbColor::new);
        OBJECT_CREATORS_BY_RECORD.put("DICTIONARY", AcDictionary::new);
        OBJECT_CREATORS_BY_RECORD.put("DICTIONARYVAR", AcDictionaryVariable::new);
        OBJECT_CREATORS_BY_RECORD.put("DIMASSOC", AcDimAssoc::new);
        OBJECT_CREATORS_BY_RECORD.put("ACAD_EVALUATION_GRAPH", AcEvalGraph::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKALIGNMENTGRIP", AcBlockAlignmentGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKALIGNMENTPARAMETER", AcBlockAlignmentParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKARRAYACTION", AcBlockArrayAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKBASEPOINTPARAMETER", AcBlockBasepointParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKFLIPACTION", AcBlockFlipAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKFLIPGRIP", AcBlockFlipGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKFLIPPARAMETER", AcBlockFlipParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKGRIPLOCATIONCOMPONENT", AcBlockGripExpr::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKHORIZONTALCONSTRAINTPARAMETER", AcBlockHorizontalConstraintParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKLINEARGRIP", AcBlockLinearGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKLINEARPARAMETER", AcBlockLinearParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKLOOKUPACTION", AcBlockLookupAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKLOOKUPGRIP", AcBlockLookupGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKLOOKUPPARAMETER", AcBlockLookupParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKMOVEACTION", AcBlockMoveAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKPOINTPARAMETER", AcBlockPointParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKPOLARGRIP", AcBlockPolarGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKPOLARPARAMETER", AcBlockPolarParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKPOLARSTRETCHACTION", AcBlockPolarStretchAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKPROPERTIESTABLE", AcBlockPropertiesTable::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKPROPERTIESTABLEGRIP", AcBlockPropertiesTableGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKRADIALCONSTRAINTPARAMETER", AcBlockRadialConstraintParameter::new);
        // Class-style keys such as this one still need an exact match with the name the caller
        // passes, including case and underscores.
        OBJECT_CREATORS_BY_RECORD.put("ACDB_BLKREFOBJECTCONTEXTDATA_CLASS", AcBlockReferenceContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_BLOCKREPRESENTATION_DATA", AcBlockRepresentationData::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKROTATEACTION", AcBlockRotateAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKROTATIONGRIP", AcBlockRotationGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKROTATIONPARAMETER", AcBlockRotationParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKSCALEACTION", AcBlockScaleAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKSTRETCHACTION", AcBlockStretchAction::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKUSERPARAMETER", AcBlockUserParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKVERTICALCONSTRAINTPARAMETER", AcBlockVerticalConstraintParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKVISIBILITYGRIP", AcBlockVisibilityGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKVISIBILITYPARAMETER", AcBlockVisibilityParameter::new);
        OBJECT_CREATORS_BY_RECORD.put("BLOCKXYGRIP", AcBlockXYGrip::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDBDETAILVIEWSTYLE", AcDetailViewStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION", AcDynamicBlockPurgePreventer::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_FCFOBJECTCONTEXTDATA_CLASS", AcFcfContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("FIELD", AcField::new);
        OBJECT_CREATORS_BY_RECORD.put("FIELDLIST", AcFieldList::new);
        OBJECT_CREATORS_BY_RECORD.put("GROUP", AcGroup::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_HATCHSCALECONTEXTDATA_CLASS", AcHatchScaleContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_HATCHVIEWCONTEXTDATA_CLASS", AcHatchViewContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("IDBUFFER", AcIdBuffer::new);
        OBJECT_CREATORS_BY_RECORD.put("IMAGEDEF", AcImageDef::new);
        OBJECT_CREATORS_BY_RECORD.put("IMAGEDEF_REACTOR", AcImageDefReactor::new);
        OBJECT_CREATORS_BY_RECORD.put("LAYER_INDEX", AcLayerIndex::new);
        OBJECT_CREATORS_BY_RECORD.put("LAYOUT", AcLayout::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_LEADEROBJECTCONTEXTDATA_CLASS", AcLeaderContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("MATERIAL", AcMaterial::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_MLEADEROBJECTCONTEXTDATA_CLASS", AcMLeaderContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("MLEADERSTYLE", AcMLeaderStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("MLINESTYLE", AcMLineStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_MTEXTATTRIBUTEOBJECTCONTEXTDATA_CLASS", AcMTextAttributeContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_MTEXTOBJECTCONTEXTDATA_CLASS", AcMTextContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("PLOTSETTINGS", AcPlotSettings::new);
        OBJECT_CREATORS_BY_RECORD.put("RASTERVARIABLES", AcRasterVariables::new);
        OBJECT_CREATORS_BY_RECORD.put("SECTION_MANAGER", AcSectionManager::new);
        OBJECT_CREATORS_BY_RECORD.put("SECTION_SETTINGS", AcSectionSettings::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDBSECTIONVIEWSTYLE", AcSectionViewStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("SCALE", AcScale::new);
        OBJECT_CREATORS_BY_RECORD.put("SORTENTSTABLE", AcSortentsTable::new);
        OBJECT_CREATORS_BY_RECORD.put("SPATIAL_FILTER", AcSpatialFilter::new);
        OBJECT_CREATORS_BY_RECORD.put("SPATIAL_INDEX", AcSpatialIndex::new);
        OBJECT_CREATORS_BY_RECORD.put("SUN", AcSun::new);
        OBJECT_CREATORS_BY_RECORD.put("TABLECONTENT", AcTableContent::new);
        OBJECT_CREATORS_BY_RECORD.put("TABLEGEOMETRY", AcTableGeometry::new);
        OBJECT_CREATORS_BY_RECORD.put("TABLESTYLE", AcTableStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_TEXTOBJECTCONTEXTDATA_CLASS", AcTextContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("VISUALSTYLE", AcVisualStyle::new);
        OBJECT_CREATORS_BY_RECORD.put("WIPEOUTVARIABLES", AcWipeoutVariables::new);
        OBJECT_CREATORS_BY_RECORD.put("XRECORD", AcXRecord::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_ALDIMOBJECTCONTEXTDATA_CLASS", AcAlignedDimensionContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_ANGDIMOBJECTCONTEXTDATA_CLASS", AcAngularDimensionContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_DMDIMOBJECTCONTEXTDATA_CLASS", AcDiametricDimensionContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_ORDDIMOBJECTCONTEXTDATA_CLASS", AcOrdinateDimensionContextData::new);
        OBJECT_CREATORS_BY_RECORD.put("ACDB_RADIMOBJECTCONTEXTDATA_CLASS", AcRadialDimensionContextData::new);
    }

    /**
     * A registry for ACDS data entities
     */
    private static final Map<String, Creator<AcDsDataEntry>> DS_DATA_ENTRY_CREATORS_BY_RECORD = new HashMap<>();
    static {
        // ACDS data entry registry; unlike the other three, its keys are left out of
        // getSupportedObjects.
        DS_DATA_ENTRY_CREATORS_BY_RECORD.put("ACDSRECORD", AcDsRecord::new);
        DS_DATA_ENTRY_CREATORS_BY_RECORD.put("ACDSSCHEMA", AcDsSchema::new);
    }

    /**
     * The singleton instance
     */
    public static final ObjectFactory INSTANCE = new DefaultObjectFactory();

    /**
     * Private constructor for the singleton and utility class instance
     */
    private DefaultObjectFactory() {
        // empty
    }

    /**
     * Returns the registered table entry for record, or an AcUnknownTable when no creator matches;
     * no warning is raised for the miss.
     */
    @Override
    @NotNull
    public AcTableEntry<?> createTableEntry(@NotNull Drawing drawing, @NotNull String record) {
        // A name absent from the map yields null here and takes the fallback; this includes a name
        // differing only in case, such as layer instead of LAYER.
        Creator<AcTableEntry<?>> creator = TABLE_ENTRY_CREATORS_BY_RECORD.get(record);
        if (creator != null) {
            return creator.create(drawing);
        }
        // The placeholder constructor takes the record before the drawing, which is the reverse of
        // the other unknown placeholders in this class.
        return new AcUnknownTable(record, drawing);
    }

    /**
     * Never returns null for an unmatched name. For example, DIMSTYLE is a table name rather than
     * an entity key, so it gives an AcUnknownEntity holding DIMSTYLE. The VERTEX creator is the
     * only shown entity creator that throws.
     */
    @Override
    @NotNull
    public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String record) {
        final Creator<AcEntity<?>> creator = ENTITY_CREATORS_BY_RECORD.get(record);
        if (creator == null) {
            return new AcUnknownEntity(drawing, record);
        }
        return creator.create(drawing);
    }

    /**
     * Tests only the entity registry, so it answers false for table names like LAYER and object
     * names like DICTIONARY, and true for VERTEX even though createEntity rejects it.
     */
    @Override
    public boolean isSupportedEntity(@NotNull String record) {
        return ENTITY_CREATORS_BY_RECORD.containsKey(record);
    }

    /**
     * Returns the registered object for record; on a miss it reports the name to the drawing
     * before building the placeholder.
     */
    @Override
    @NotNull
    public AcObject<?> createObject(@NotNull Drawing drawing, @NotNull String record) {
        final Creator<AcObject<?>> creator = OBJECT_CREATORS_BY_RECORD.get(record);
        if (creator != null) {
            return creator.create(drawing);
        }
        // The warning is issued before the placeholder is built, so the drawing is told of every
        // unmatched object name, including repeats of the same name.
        drawing.warnUnknownObject(record);
        return new AcUnknownObject(drawing, record);
    }

    /**
     * Only ACDSRECORD and ACDSSCHEMA match; any other name becomes an AcUnknownAcdsDataEntry
     * without a warning.
     */
    @Override
    @NotNull
    public AcDsDataEntry createDsDataEntry(@NotNull Drawing drawing, @NotNull String record) {
        final Creator<AcDsDataEntry> creator = DS_DATA_ENTRY_CREATORS_BY_RECORD.get(record);
        if (creator != null) {
            return creator.create(drawing);
        }
        return new AcUnknownAcdsDataEntry(drawing, record);
    }

    /**
     * Static, so names can be listed without going through INSTANCE; it gathers the keys of the
     * table, entity and object registries, which include VERTEX.
     */
    @NotNull
    public static Indexable<String> getSupportedObjects() {
        // The initial capacity equals the combined key count of the three maps, so the list never
        // has to grow during the three addAll calls.
        final List<String> list = new ArrayList<>(
                TABLE_ENTRY_CREATORS_BY_RECORD.size() +
                        ENTITY_CREATORS_BY_RECORD.size() +
                        OBJECT_CREATORS_BY_RECORD.size()
        );
        // Keys are appended without removing duplicates, so a name registered in two of these maps
        // would appear twice in the result.
        list.addAll(TABLE_ENTRY_CREATORS_BY_RECORD.keySet());
        list.addAll(ENTITY_CREATORS_BY_RECORD.keySet());
        list.addAll(OBJECT_CREATORS_BY_RECORD.keySet());
        // Natural String order compares UTF-16 code units. Names starting with a digit therefore
        // come first, so 3DFACE precedes ACAD_TABLE. An underscore sorts after capital letters, so
        // ACDBDETAILVIEWSTYLE precedes ACDB_ALDIMOBJECTCONTEXTDATA_CLASS because D comes before
        // the underscore. A shorter prefix sorts before its extensions, so BLOCK precedes
        // BLOCK_RECORD.
        list.sort(Comparator.naturalOrder());
        // The list is built fresh on every call, so each call reflects the registries as they are
        // then and repeats the copy and sort.
        return Indexable.viewList(list);
    }
}
