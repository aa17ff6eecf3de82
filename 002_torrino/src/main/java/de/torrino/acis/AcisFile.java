package de.torrino.acis;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.entities.AcisAsmheader;
import de.torrino.acis.entities.AcisBasicEntityVisitor;
import de.torrino.acis.entities.AcisBody;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCone;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.AcisEllipse;
import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.AcisFace;
import de.torrino.acis.entities.AcisGraphicalEntity;
import de.torrino.acis.entities.AcisInterpolatedCurve;
import de.torrino.acis.entities.AcisLoop;
import de.torrino.acis.entities.AcisLump;
import de.torrino.acis.entities.AcisMaterialRenderingHandler;
import de.torrino.acis.entities.AcisParameterSpaceCurve;
import de.torrino.acis.entities.AcisPatternedEntity;
import de.torrino.acis.entities.AcisPlane;
import de.torrino.acis.entities.AcisPoint;
import de.torrino.acis.entities.AcisRefinement;
import de.torrino.acis.entities.AcisRenderingHandler;
import de.torrino.acis.entities.AcisShell;
import de.torrino.acis.entities.AcisSphere;
import de.torrino.acis.entities.AcisSplineSurface;
import de.torrino.acis.entities.AcisStraight;
import de.torrino.acis.entities.AcisSubshell;
import de.torrino.acis.entities.AcisTolerantCoedge;
import de.torrino.acis.entities.AcisTolerantEdge;
import de.torrino.acis.entities.AcisTolerantVertex;
import de.torrino.acis.entities.AcisTorus;
import de.torrino.acis.entities.AcisTransform;
import de.torrino.acis.entities.AcisVertex;
import de.torrino.acis.entities.AcisVertexTemplate;
import de.torrino.acis.entities.AcisWire;
import de.torrino.acis.entities.GraphicalItemCollector;
import de.torrino.acis.entities.attr.AcadSolidHistoryPerSubEntAttribute;
import de.torrino.acis.entities.attr.AcisEntityIdBsiAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachBodyAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachFaceAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachMeshAttribute;
import de.torrino.acis.entities.attr.AcisEyeAttachPointListAttribute;
import de.torrino.acis.entities.attr.AcisEyeCoparAttribute;
import de.torrino.acis.entities.attr.AcisEyeEparAttribute;
import de.torrino.acis.entities.attr.AcisEyeRefinementVertexTemplateAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedEntityReferenceAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedInt64Attribute;
import de.torrino.acis.entities.attr.AcisGenericNamedIntegerAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedPointerAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedPositionAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedRealAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedStringAttribute;
import de.torrino.acis.entities.attr.AcisGenericNamedVectorAttribute;
import de.torrino.acis.entities.attr.AcisRenderAttachBodyAttribute;
import de.torrino.acis.entities.attr.AcisRenderAttachFaceAttribute;
import de.torrino.acis.entities.attr.AcisRenderAttribute;
import de.torrino.acis.entities.attr.AcisRenderCoparAttribute;
import de.torrino.acis.entities.attr.AcisRenderEparAttribute;
import de.torrino.acis.entities.attr.AcisSgPidNameAttribute;
import de.torrino.acis.entities.attr.AcisSgStiRelAttribute;
import de.torrino.acis.entities.attr.AcisStandardDisplayAttribute;
import de.torrino.acis.entities.attr.AcisStandardIdAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedIntegerAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedLogicalAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedPositionAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedRealAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedStringAttribute;
import de.torrino.acis.entities.attr.AcisStandardNamedVectorAttribute;
import de.torrino.acis.entities.attr.AcisStandardNoMergeAttribute;
import de.torrino.acis.entities.attr.AcisStandardOleAttribute;
import de.torrino.acis.entities.attr.AcisStandardRgbAttribute;
import de.torrino.acis.entities.attr.AcisSystemCaptureInfoAttribute;
import de.torrino.acis.entities.attr.AcisSystemIntersectionLinkAttribute;
import de.torrino.acis.entities.attr.AcisSystemVertexEdgeAttribute;
import de.torrino.acis.entities.attr.AcisTslColorAttribute;
import de.torrino.acis.entities.attr.AdeskColorAttribute;
import de.torrino.acis.entities.attr.AdeskExtendedColorAttribute;
import de.torrino.acis.entities.attr.AdeskMaterialAttribute;
import de.torrino.acis.entities.attr.AdeskMaterialMapperAttribute;
import de.torrino.acis.entities.attr.AdeskSplineDataAttribute;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.function.Function1;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.generics.tuple.Tuple;
import de.torrino.geom.Accuracy;
import de.torrino.util.debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class for processing ACIS files.
 */
public class AcisFile implements AcisEntityResolver
{
    /**
     * Keys must be lowercase, because readEntity lowercases the keyword before lookup. The map is
     * written only in the static initializer.
     */
    private static final Map<String, Function1<AcisEntity, AcisFile>> NAME_TO_ENTITY_CREATOR = new HashMap<>();
    /**
     * Initial capacity of 256 for the entity pool. The list grows beyond that as needed.
     */
    private static final int DEFAULT_SIZE = 0x100;

    // Direct Instance Variables ---------------------------------------------

    /**
     * The file header
     */
    @NotNull
    private AcisHeader header;
    /**
     * Entity pool
     */
    @NotNull
    private final ArrayList<AcisEntity> entities = new ArrayList<>(DEFAULT_SIZE);
    /**
     * The explicitly defined bodies. Note that if empty,
     * bodies are implicitly defined via lumps without body.
     */
    @NotNull
    private final List<AcisBody> bodies = new LinkedList<>();
    /**
     * The ASM header (may be {@code null})
     */
    @Nullable
    private AcisAsmheader asmheader;
    /**
     * The binders, which will be fired later
     */
    @NotNull
    private final Map<Integer, List<AcisEntityBinder>> entityBinders = new HashMap<>();

    // Class Initialization --------------------------------------------------

    static
    {
        // A repeated key would silently replace the earlier creator, since HashMap.put overwrites.
        NAME_TO_ENTITY_CREATOR.put("asmheader", AcisAsmheader::new);
        NAME_TO_ENTITY_CREATOR.put("body", AcisBody::new);
        NAME_TO_ENTITY_CREATOR.put("coedge", AcisCoedge::new);
        NAME_TO_ENTITY_CREATOR.put(AcisCone.TAG_NAME, AcisCone::new);
        NAME_TO_ENTITY_CREATOR.put("edge", AcisEdge::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEllipse.TAG_NAME, AcisEllipse::new);
        NAME_TO_ENTITY_CREATOR.put("face", AcisFace::new);
        NAME_TO_ENTITY_CREATOR.put(AcisInterpolatedCurve.TAG_NAME, AcisInterpolatedCurve::new);
        NAME_TO_ENTITY_CREATOR.put("loop", AcisLoop::new);
        NAME_TO_ENTITY_CREATOR.put("lump", AcisLump::new);
        NAME_TO_ENTITY_CREATOR.put("pcurve", AcisParameterSpaceCurve::new);
        NAME_TO_ENTITY_CREATOR.put(AcisPlane.TAG_NAME, AcisPlane::new);
        NAME_TO_ENTITY_CREATOR.put("point", AcisPoint::new);
        NAME_TO_ENTITY_CREATOR.put("shell", AcisShell::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSphere.TAG_NAME, AcisSphere::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSplineSurface.TAG_NAME, AcisSplineSurface::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStraight.TAG_NAME, AcisStraight::new);
        NAME_TO_ENTITY_CREATOR.put("subshell", AcisSubshell::new);
        NAME_TO_ENTITY_CREATOR.put(AcisTolerantCoedge.TAG_NAME, AcisTolerantCoedge::new);
        NAME_TO_ENTITY_CREATOR.put(AcisTolerantEdge.TAG_NAME, AcisTolerantEdge::new);
        NAME_TO_ENTITY_CREATOR.put(AcisTolerantVertex.TAG_NAME, AcisTolerantVertex::new);
        NAME_TO_ENTITY_CREATOR.put(AcisTorus.TAG_NAME, AcisTorus::new);
        NAME_TO_ENTITY_CREATOR.put("transform", AcisTransform::new);
        NAME_TO_ENTITY_CREATOR.put("vertex", AcisVertex::new);
        NAME_TO_ENTITY_CREATOR.put("wire", AcisWire::new);
        NAME_TO_ENTITY_CREATOR.put("rh_entity", AcisRenderingHandler::new);
        NAME_TO_ENTITY_CREATOR.put(AcisMaterialRenderingHandler.TAG_NAME, AcisMaterialRenderingHandler::new);
        // Both tags create the same class, so either spelling is accepted when reading.
        NAME_TO_ENTITY_CREATOR.put("eye_refinement", AcisRefinement::new);
        NAME_TO_ENTITY_CREATOR.put("refinement", AcisRefinement::new);
        NAME_TO_ENTITY_CREATOR.put("vertex_template", AcisVertexTemplate::new);
        // Attributes
        NAME_TO_ENTITY_CREATOR.put(AcisStandardDisplayAttribute.TAG_NAME, AcisStandardDisplayAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardRgbAttribute.TAG_NAME, AcisStandardRgbAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardIdAttribute.TAG_NAME, AcisStandardIdAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardOleAttribute.TAG_NAME, AcisStandardOleAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNoMergeAttribute.TAG_NAME, AcisStandardNoMergeAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedAttribute.TAG_NAME, AcisStandardNamedAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedStringAttribute.TAG_NAME, AcisStandardNamedStringAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedIntegerAttribute.TAG_NAME, AcisStandardNamedIntegerAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedLogicalAttribute.TAG_NAME, AcisStandardNamedLogicalAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedPositionAttribute.TAG_NAME, AcisStandardNamedPositionAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedRealAttribute.TAG_NAME, AcisStandardNamedRealAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisStandardNamedVectorAttribute.TAG_NAME, AcisStandardNamedVectorAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AdeskColorAttribute.TAG_NAME, AdeskColorAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AdeskExtendedColorAttribute.TAG_NAME, AdeskExtendedColorAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AdeskMaterialAttribute.TAG_NAME, AdeskMaterialAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AdeskMaterialMapperAttribute.TAG_NAME, AdeskMaterialMapperAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AdeskSplineDataAttribute.TAG_NAME, AdeskSplineDataAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachBodyAttribute.TAG_NAME, AcisEyeAttachBodyAttribute::new);
        // The old tag name maps to the same creator, so files using either name can be read.
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachBodyAttribute.OLD_TAG_NAME, AcisEyeAttachBodyAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachFaceAttribute.TAG_NAME, AcisEyeAttachFaceAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachFaceAttribute.OLD_TAG_NAME, AcisEyeAttachFaceAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachMeshAttribute.TAG_NAME, AcisEyeAttachMeshAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachMeshAttribute.OLD_TAG_NAME, AcisEyeAttachMeshAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachPointListAttribute.TAG_NAME, AcisEyeAttachPointListAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeAttachPointListAttribute.OLD_TAG_NAME, AcisEyeAttachPointListAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeCoparAttribute.TAG_NAME, AcisEyeCoparAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeCoparAttribute.OLD_TAG_NAME, AcisEyeCoparAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeEparAttribute.TAG_NAME, AcisEyeEparAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeEparAttribute.OLD_TAG_NAME, AcisEyeEparAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeRefinementVertexTemplateAttribute.TAG_NAME, AcisEyeRefinementVertexTemplateAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEyeRefinementVertexTemplateAttribute.OLD_TAG_NAME, AcisEyeRefinementVertexTemplateAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisRenderAttribute.TAG_NAME, AcisRenderAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisRenderAttachBodyAttribute.TAG_NAME, AcisRenderAttachBodyAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisRenderAttachFaceAttribute.TAG_NAME, AcisRenderAttachFaceAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisRenderCoparAttribute.TAG_NAME, AcisRenderCoparAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisRenderEparAttribute.TAG_NAME, AcisRenderEparAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedAttribute.TAG_NAME, AcisGenericNamedAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedInt64Attribute.TAG_NAME, AcisGenericNamedInt64Attribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedStringAttribute.TAG_NAME, AcisGenericNamedStringAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedIntegerAttribute.TAG_NAME, AcisGenericNamedIntegerAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedEntityReferenceAttribute.TAG_NAME, AcisGenericNamedEntityReferenceAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedPointerAttribute.TAG_NAME, AcisGenericNamedPointerAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedPositionAttribute.TAG_NAME, AcisGenericNamedPositionAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedRealAttribute.TAG_NAME, AcisGenericNamedRealAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisGenericNamedVectorAttribute.TAG_NAME, AcisGenericNamedVectorAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSystemVertexEdgeAttribute.TAG_NAME, AcisSystemVertexEdgeAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSystemIntersectionLinkAttribute.TAG_NAME, AcisSystemIntersectionLinkAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSystemCaptureInfoAttribute.TAG_NAME, AcisSystemCaptureInfoAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisTslColorAttribute.TAG_NAME, AcisTslColorAttribute::new);
        // Lowercased to match the lowercased lookup. Without it this tag would never be found.
        NAME_TO_ENTITY_CREATOR.put(AcadSolidHistoryPerSubEntAttribute.TAG_NAME.toLowerCase(), AcadSolidHistoryPerSubEntAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSgPidNameAttribute.TAG_NAME, AcisSgPidNameAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisSgStiRelAttribute.TAG_NAME, AcisSgStiRelAttribute::new);
        NAME_TO_ENTITY_CREATOR.put(AcisEntityIdBsiAttribute.TAG_NAME.toLowerCase(), AcisEntityIdBsiAttribute::new);
    }


    // Constructor -----------------------------------------------------------

    /**
     * Creates a new empty ACIS file.
     */
    public AcisFile()
    {
        // A new file starts at the default version until readFrom replaces the header.
        this.header = new AcisHeader(AcisObject.DEFAULT_VERSION);
    }

    /**
     * Creates a new empty ACIS file with a given version.
     *
     * @param version the version number
     */
    public AcisFile(int version)
    {
        this.header = new AcisHeader(version);
    }

    // Basic I/O -------------------------------------------------------------

    /**
     * Reads textual ACIS data into this ACIS file.
     *
     * @param acisData the ACIS data to be read
     *
     * @throws AcisException if an error occurs
     */
    public void readFromText(@NotNull String acisData)
        throws AcisException
    {
        readFrom(AcisTool.createSatReader(this, acisData));
    }

    /**
     * Reads binary ACIS data into this ACIS file.
     *
     * @param acisData the ACIS data to be read
     *
     * @throws AcisException if an error occurs
     */
    public void readFromBinary(@NotNull byte[] acisData)
        throws AcisException
    {
        readFrom(AcisTool.createSabReader(this, acisData));
    }

    /**
     * Reads ACIS data from the given {@link AcisReader} into this ACIS file.
     *
     * @param reader the {@link AcisReader reader} to use for parsing the ACIS data
     *
     * @throws AcisException if an error occurs
     */
    @SuppressWarnings("UseSpecificCatch")
    public void readFrom(@NotNull AcisReader reader)
        throws AcisException
    {
        try
        {
            // Header
            header = new AcisHeader(reader);
            // Entities

            asmheader = null;

            if (SabReader.DUMP)
            {
                if (reader instanceof SabReader)
                {
                    System.out.println("--------");
                    ((SabReader) reader).dumpRest();
                }
            }

            AcisEntity entity;
            // Reading stops only when no keyword is found. Existing pool entries are not cleared,
            // so new entities continue the numbering from the current size.
            while ((entity = readEntity(reader, this)) != null)
            {
                // The entity is added before its binders fire, because fireAndRemoveBinders finds
                // it through getEntity. Its index, set in readEntity as the pool size before
                // adding, equals entities.size() - 1 here.
                entities.add(entity);
                entity.registerToFile(this);
                // Forward references to this entity are resolved as soon as it is read, so a
                // binder never waits longer than needed.
                fireAndRemoveBinders(entities.size() - 1);
            }

            // There should be no failed binders left:
            if (!entityBinders.isEmpty())
            {
                // Any binder still queued refers to an index beyond the last entity read, so the
                // reference can never be resolved.
                throw new SatFormatException("References in the SAT/SAB code couldn't " +
                    "be solved!");
            }
        }
        catch (AcisRuntimeException ex)
        {
            // Only AcisRuntimeException is wrapped here. AcisException and its subtypes thrown
            // during reading pass through unchanged.
            throw new AcisException("ACIS low level read erro encountered: " + ex, ex);
        }
    }

    // Utility Methods for I/O -----------------------------------------------

    /**
     * Convenience method to read one entity.
     *
     * @param reader     the ACIS reader to read from
     * @param targetFile the target file of the entity
     *
     * @return the entity read or {@code null} for end-of-data
     *
     * @throws AcisException if an error occurs
     */
    @Nullable
    private AcisEntity readEntity(@NotNull AcisReader reader, @NotNull AcisFile targetFile)
        throws AcisException
    {
        // Pointer:
        if (reader.readOptionalSequenceNumber(entities.size()) != entities.size())
        {
            // Entities must appear in consecutive index order starting at the current pool size.
            // The reader is given that size as the expected sequence number.
            throw new SatFormatException("Unexpected entity index");
        }
        // Keyword:
        String theName = reader.readKeyword();
        if (theName == null)
        {
            // End of data
            return null;
        }
        // Look up
        Function1<AcisEntity, AcisFile> entityCreator = NAME_TO_ENTITY_CREATOR.get(theName.toLowerCase());
        // An unknown keyword aborts the whole read. Unknown entities are never skipped.
        if (entityCreator == null)
        {
            // Not found
            throw new AcisUnsupportedEntityException(theName);
        }
        // Create an empty entity of the subclass type
        AcisEntity result = entityCreator.apply(targetFile);
        // Read up
        result.readDataFrom(reader);
        // Initialize
        result.setIndex(entities.size());
        return result;
    }

    // Properties ------------------------------------------------------------

    /**
     * Return the file header.
     *
     * @return the file header
     */
    @NotNull
    public AcisHeader getHeader()
    {
        return header;
    }

    /**
     * Returns the file format version number corresponding to the
     * file header data.
     * It is one of the constants {@code FILEINFO_VERSION_*}
     * defined in class {@link AcisObject}.
     *
     * @return the file format version
     */
    public int getFileFormatVersion()
    {
        return header.getVersion();
    }

    /**
     * Return the first ASM header entity in the file.
     *
     * @return the ASM header entity or {@code null} if none exists
     */
    @Nullable
    public AcisAsmheader getAsmheader()
    {
        return asmheader;
    }

    /**
     * Returns the entity at a certain index position.
     *
     * @param index the index position
     *
     * @return the entity at the position or {@code null} if there's none
     */
    @Override
    @Nullable
    public AcisEntity getEntity(int index)
    {
        // Out-of-range indices return null instead of throwing, which callers use to detect a
        // missing entity.
        if (index < 0 || index >= entities.size())
        {
            return null;
        }
        return entities.get(index);
    }

    /**
     * Returns a collection view of the entities contained in this file
     * in the index order of the entities.
     *
     * @return a collection view of the entities contained in this file
     */
    @NotNull
    public Indexable<AcisEntity> getEntities()
    {
        // The view reflects later additions to the pool.
        return Indexable.viewList(entities);
    }


    /**
     * Return the number of entities contained in this file.
     *
     * @return the number of entities contained in this file
     */
    public int getNumberOfEntities()
    {
        return entities.size();
    }

    /**
     * Return an iterator for the entities in this file in index order.
     *
     * @return an iterator for the entities in this file in index order
     *
     * @deprecated use {@link #getEntities()}
     */
    @Deprecated
    @NotNull
    public Iterator<AcisEntity> entitiesIterator()
    {
        return entities.iterator();
    }

    /**
     * Implements {@link AcisEntityResolver#registerEntityBinder(int, de.torrino.acis.AcisEntityBinder)}.
     */
    @Override
    public void registerEntityBinder(int index, @NotNull AcisEntityBinder binder)
        throws AcisException
    {
        // A negative index stands for a null reference and is bound at once.
        if (index < 0)
        {
            // Bind null
            binder.bindEntity(null);
            return;
        }
        // A backward reference to an entity already in the pool is bound at once.
        if (index < entities.size())
        {
            // Entity already read
            binder.bindEntity(entities.get(index));
            return;
        }
        // Entity not yet read: bind later
        this.entityBinders.computeIfAbsent(index, k -> new LinkedList<>()).add(binder);
    }

    /**
     * Fires and removes all binders registered to the entity with the given
     * index.
     *
     * @param index the index position of the entity
     *
     * @throws AcisException if a binder throws an exception
     */
    private void fireAndRemoveBinders(int index)
        throws AcisException
    {
        // Removing first guarantees each binder fires at most once. Multiple binders for one index
        // run in registration order.
        List<AcisEntityBinder> binders = this.entityBinders.remove(index);
        if (binders != null)
        {
            AcisEntity entity = getEntity(index);
            if (entity == null)
            {
                // When called from readFrom the index is always the last entity added, so this
                // branch cannot be reached there.
                throw new AcisException(String.format(
                    "Entity with reference number %d is not contained!",
                    index));
            }
            for (AcisEntityBinder binder : binders)
            {
                try
                {
                    binder.bindEntity(entity);
                }
                catch (Throwable ex)
                {
                    // Any Throwable, Errors included, is turned into a format error. Binders after
                    // the failing one for this index are not run.
                    throw new SatFormatException("Binding failed because of exception!", ex);
                }
            }
        }
    }

    // Data manipulation -----------------------------------------------------

    /**
     * Adds a body to this file. Note that no validation is performed and
     * the body is not added to the entity pool of this file. Further note
     * that there is no test if a body is duplicated in the body list,
     * so duplicates are allowed.
     *
     * @param body the body to add
     */
    public void addBody(@NotNull AcisBody body)
    {
        // Bodies added here are not written by writeEntitiesTo, which writes the entity pool only.
        bodies.add(body);
    }

    /**
     * Returns a collection view of the bodies explicitly contained in this
     * file in the order of their addition.
     *
     * @return a collection view of the explicitly contained bodies
     */
    @NotNull
    public Indexable<AcisBody> getBodies()
    {
        return Indexable.viewListN(bodies);
    }

    /**
     * Returns an ordered set of the root enties implicitly or explicitly
     * contained in this file.
     * Explicitly contained bodies take precedence over implicitly contained
     * entities. Implicitly contained entities are only considered root entities
     * if there are no explicitly contained bodies.
     *
     * @return an ordered set of the root enties implicitly or explicitly
     *         contained in this file
     */
    @NotNull
    public Indexable<AcisPatternedEntity> getRootEntities()
    {
        // Explicit bodies always win. Otherwise the entity categories are tried in a fixed order,
        // and only the first non-empty one is returned. Example: a file with one ownerless lump
        // and one ownerless edge yields just the lump.
        if (!bodies.isEmpty())
        {
            // Return a view of all bodies:
            return Indexable.viewList(bodies);
        }
        else
        {
            // Return an ordered set of all implicitly defined entities
            final List<AcisPatternedEntity> lumps = new LinkedList<>();
            final List<AcisPatternedEntity> shells = new LinkedList<>();
            final List<AcisPatternedEntity> wires = new LinkedList<>();
            final List<AcisPatternedEntity> loops = new LinkedList<>();
            final List<AcisPatternedEntity> coedges = new LinkedList<>();
            final List<AcisPatternedEntity> edges = new LinkedList<>();

            AcisBasicEntityVisitor visitor = new AcisBasicEntityVisitor()
            {
                @Override
                public void visit(@NotNull AcisLump lump)
                {
                    if (lump.getBody() == null)
                    {
                        lumps.add(lump);
                    }
                }

                @Override
                public void visit(@NotNull AcisShell shell)
                {
                    if (shell.getLump() == null)
                    {
                        shells.add(shell);
                    }
                }

                @Override
                public void visit(@NotNull AcisWire wire)
                {
                    if (wire.getBodyOrShell() == null)
                    {
                        wires.add(wire);
                    }
                }

                @Override
                public void visit(@NotNull AcisLoop loop)
                {
                    // Loops are collected without any owner test, so every loop in the pool
                    // counts.
                    loops.add(loop);
                }

                @Override
                public void visit(@NotNull AcisCoedge coedge)
                {
                    if (coedge.getLoopOrWire() == null)
                    {
                        coedges.add(coedge);
                    }
                }

                @Override
                public void visit(@NotNull AcisEdge edge)
                {
                    if (edge.getCoedge() == null)
                    {
                        edges.add(edge);
                    }
                }
            };

            // The lists keep entity-pool order, and the result is recomputed on each call by
            // visiting every entity.
            for (AcisEntity a : entities)
            {
                a.accept(visitor);
            }

            // Select the most specific class
            if (!lumps.isEmpty())
            {
                return Indexable.viewList(lumps);
            }
            if (!shells.isEmpty())
            {
                return Indexable.viewList(shells);
            }
            if (!wires.isEmpty())
            {
                return Indexable.viewList(wires);
            }
            if (!loops.isEmpty())
            {
                return Indexable.viewList(loops);
            }
            if (!coedges.isEmpty())
            {
                return Indexable.viewList(coedges);
            }
            if (!edges.isEmpty())
            {
                return Indexable.viewList(edges);
            }
            // Empty only when there are no bodies and no ownerless entity of any listed kind.
            return Indexable.emptyIndexable();
        }
    }

    /**
     * Set or replace the ASM header.
     *
     * @param asmheader the new ASM header or {@code null} for no ASM header
     */
    public void setAsmheader(@Nullable AcisAsmheader asmheader)
    {
        this.asmheader = asmheader;
    }

    // Conversion methods ----------------------------------------------------

    /**
     * Returns the wires representing this file.
     *
     * @param accuracy The accuracy within which to compute
     *                 the wire frame representation
     * @param color    The color
     *
     * @return the wires representing this file
     */
    @NotNull
    public IndexedWireframeCollection getWires(@NotNull Accuracy accuracy, @NotNull AcColor color)
    {
        // Only explicit bodies are converted. With an empty body list the result is empty even
        // when entities exist.
        final IndexedWireframeCollection result = new IndexedWireframeCollection(accuracy);

        for (AcisBody body : bodies)
        {
            body.collectWireframes(result, color, color);
        }
        return result;
    }

    /**
     * Collects graphical entities for drawing by a certain {@link GraphicalItemCollector}.
     * Note that if {@link #bodies} is empty, implicitly defined bodies are not
     * collected.
     *
     * @param target the collector for the graphical entities
     * @param color  The current default color for drawing
     *
     * @see #bodies
     */
    public void collectGraphicalItems(@NotNull GraphicalItemCollector target, @NotNull AcColor color)
    {
        for (AcisBody body : bodies)
        {
            body.collectGraphicalItems(target, color, color);
        }
    }

    /**
     * Collects graphical entities of the root entities for drawing by a certain {@link GraphicalItemCollector}.
     *
     * @param target the collector for the graphical entities
     * @param color  The current default color for drawing
     *
     * @see #getRootEntities()
     */
    public void collectGraphicalItemsFromRoots(@NotNull GraphicalItemCollector target, @NotNull AcColor color)
    {
        // Unlike collectGraphicalItems, this also covers implicitly defined roots.
        for (AcisGraphicalEntity entity : getRootEntities())
        {
            entity.collectGraphicalItems(target, color, color);
        }
    }

    // Saving ----------------------------------------------------------------

    /**
     * Writes the entire ACIS file to an {@link AcisWriter}.
     *
     * @param results The writer to write to
     *
     * @throws AcisException In case of low level I/O errors
     */
    public void writeTo(@NotNull AcisWriter results)
        throws AcisException
    {
        // Write the header information
        header.writeDataTo(results);
        // Write the entity data to the results
        writeEntitiesTo(results);
    }

    /**
     * Writes the entity data of this file to an {@link AcisWriter}.
     *
     * @param results The writer to write to
     *
     * @throws AcisException In case of low level I/O errors
     */
    public void writeEntitiesTo(@NotNull AcisWriter results)
        throws AcisException
    {
        // Write each entity
        for (AcisEntity entity : entities)
        {
            // Entities are written in pool order, which must match their indices for references to
            // resolve on reading.
            entity.writeDataTo(results);
        }
    }

    /**
     * Return the SAT formatted data representing this file.
     *
     * @param informative Flag if inline comments should be added to the output.
     *
     * @return the SAT formatted data representing this file
     *
     * @throws AcisException In case of low level I/O errors
     */
    @NotNull
    public String getSatContent(boolean informative)
        throws AcisException
    {
        // The writer uses the header's version, not any version passed to a constructor
        // separately.
        SatWriter writer = AcisTool.createSatWriter(header.getVersion(), informative);
        writeTo(writer);
        return writer.getContent();
    }

    // Static Utility Methods ------------------------------------------------

    /**
     * Creates an ACIS file from its SAT string representation.
     *
     * @param contents the contents of the file in SAT (text) format
     *
     * @return the ACIS file
     *
     * @throws AcisException if the given contents are not correct
     */
    @NotNull
    public static AcisFile createFromSAT(@NotNull String contents)
        throws AcisException
    {
        // Repairs the header before parsing. A file already in valid form passes through as the
        // same string.
        String fixedContents = fixBrokenSAT(contents);

        AcisFile file = new AcisFile();
        file.readFromText(fixedContents);
        return file;
    }

    /**
     * On occasion you may read SAT files which are broken in that they
     * don't split the header version number and the architecture long tag.
     * This method scan a string for such a broken syntax and corrects it.
     *
     * @param satContent the SAT file content
     *
     * @return either the original SAT content, if it is ok, or a fixed version
     */
    private static String fixBrokenSAT(@NotNull String satContent)
    {
        String canditate = satContent;
        BufferedReader reader = new BufferedReader(new StringReader(satContent));
        try
        {
            String firstLine = reader.readLine();
            if (firstLine == null)
            {
                return satContent;
            }
            String[] parts0 = firstLine.split(" ", 2);
            // Next is the version tag:
            int version;
            try
            {
                // The first token of the first line must be a plain decimal version. Anything
                // else, including an empty file, is returned unchanged.
                version = Integer.parseInt(parts0[0]);
            }
            catch (NumberFormatException ex)
            {
                // Well, if there is no number, this is SNAFU...
                return satContent;
            }
            // If "version" is below FILEINFO_VERSION, we have no "broken" syntax:
            if (version < AcisObject.FILEINFO_VERSION)
            {
                return satContent;
            }

            // Second line:
            String secondLine = reader.readLine();
            if (secondLine == null)
            {
                return satContent;
            }

            ITuple3<String, String, Boolean> p0 = eatAwayString(secondLine);
            if (p0 == null)
            {
                return satContent;
            }
            ITuple3<String, String, Boolean> p1 = eatAwayString(p0._2());
            if (p1 == null)
            {
                return satContent;
            }
            ITuple3<String, String, Boolean> p2 = eatAwayString(p1._2());
            // The second line must hold exactly three length-prefixed strings. Any leftover text,
            // or any chunk that can't be parsed, leaves the content untouched.
            if (p2 == null || !p2._2().isEmpty())
            {
                // Aarghh...
                return satContent;
            }
            // If we arive here, the format may need a fix
            if (!(p0._3() || p1._3() || p2._3()))
            {
                // Nothing to fix
                return satContent;
            }
            // The small extra capacity allows for the spaces the correction may insert.
            StringBuilder result = new StringBuilder(satContent.length() + 0x10);
            // Every line is rewritten with '\n', so '\r\n' endings become '\n' and a trailing
            // newline is always present.
            result.append(firstLine).append('\n');
            // The chunks are joined with no separator because each non-final chunk already ends
            // with its own space.
            result.append(p0._1()).append(p1._1()).append(p2._1()).append('\n');
            String next;
            while ((next = reader.readLine()) != null)
            {
                result.append(next).append('\n');
            }
            canditate = result.toString();
        }
        catch (IOException ex)
        {
            // Should not happen when reading from a string, so just report it
            Debug.error(ex);
        }
        // If reading failed partway, this is still the original content, because the rebuilt text
        // is assigned only after all lines are copied.
        return canditate;
    }

    /**
     * Eats away one length-prefixed string from the start of the given text.
     *
     * @param s the text
     *
     * @return tuple of the (possibly fixed) string chunk, the remaining text and a flag
     *         whether a correction was done, or {@code null} if the text is not parsable
     */
    @Nullable
    private static ITuple3<String, String, Boolean> eatAwayString(@NotNull String s)
    {
        // The result tuple has a "_1()" which is a fixed up version of the beginning of s.
        // If something wrong is detected, the result is null
        boolean correctionDone = false;
        // Trimming means a returned chunk never carries leading blanks. Only the separating space
        // inside the text is kept.
        s = s.trim();
        int s_len = s.length();
        int chunkLength = 0;
        int pos = 0;
        while (pos < s_len && Character.isDigit(s.charAt(pos)))
        {
            chunkLength = 10 * chunkLength + (s.charAt(pos++) - '0');
            // A nonzero digit run reaching the end of the text means a length with no string
            // behind it. A lone "0" passes and is returned as an empty chunk.
            if (pos == s_len && chunkLength != 0)
            {
                // Too bad...
                return null;
            }
        }
        if (pos < s_len)
        {
            // OK, we should have a space here:
            if (s.charAt(pos) != ' ')
            {
                return null;
            }
            pos++;
        }
        // The chunk takes up the rest of the text, so nothing is left. This also covers empty
        // input, which returns three empty values and no correction.
        if (pos + chunkLength == s_len)
        {
            // Fine...
            return Tuple.of(s, "", correctionDone);
        }
        if (pos + chunkLength > s_len)
        {
            // Hmm, maybe a missing space?
            correctionDone = true;
            // Only a prefix exactly one larger than the remaining text is repaired, and the whole
            // remainder is taken as the string. Example: "5 abcd" becomes "4 abcd". A larger gap
            // makes the text unparsable.
            if (pos + chunkLength - 1 == s_len)
            {
                int fixedChunkLength = chunkLength - 1;
                return Tuple.of(fixedChunkLength + " " + s.substring(pos), "", correctionDone);
            }
            return null;
        }
        char nextChar = s.charAt(pos + chunkLength);
        if (nextChar == ' ')
        {
            // The usual case: the digit prefix matched and the chunk ends in a space, so the chunk
            // keeps that space and the rest starts at the next string. Example: "4 abcd 3 xyz"
            // gives "4 abcd " and "3 xyz".
            return Tuple.of(s.substring(0, pos + chunkLength + 1), s.substring(pos + chunkLength + 1), correctionDone);
        }
        // The last counted character is the separating space and a digit follows, so the prefix
        // was one too large. Example: "5 abcd 3 xyz" becomes "4 abcd " with rest "3 xyz".
        if (s.charAt(pos + chunkLength - 1) == ' ' && Character.isDigit(nextChar))
        {
            // Hmm, maybe a missing space?
            correctionDone = true;
            int fixedChunkLength = chunkLength - 1;
            return Tuple.of(fixedChunkLength + " " + s.substring(pos, pos + fixedChunkLength) + ' ', s.substring(pos + fixedChunkLength + 1), correctionDone);
        }
        if (s_len > pos + chunkLength + 1 && s.charAt(pos + chunkLength + 1) == ' ' && Character.isDigit(s.charAt(pos + chunkLength + 2)))
        {
            // Aaarrgghh!
            correctionDone = true;
            int fixedChunkLength = chunkLength - 1;
            return Tuple.of(fixedChunkLength + " " + s.substring(pos, pos + fixedChunkLength) + ' ', s.substring(pos + fixedChunkLength + 1), correctionDone);
        }
        return null;
    }

    /**
     * Creates an ACIS file from its SAB binary representation.
     *
     * @param contents the contents of the file in SAB (binary) format
     *
     * @return the ACIS file
     *
     * @throws AcisException if the given contents are not correct
     */
    @NotNull
    public static AcisFile createFromSAB(@NotNull byte[] contents)
        throws AcisException
    {
        AcisFile file = new AcisFile();
        file.readFromBinary(contents);
        return file;
    }

    /**
     * Translates this file, either via the body transforms if all bodies have one,
     * or directly via all entities.
     *
     * @param dx translation in x direction
     * @param dy translation in y direction
     * @param dz translation in z direction
     */
    @SuppressWarnings("ConstantExpression")
    public void translate(double dx, double dy, double dz)
    {
        // The transform route is taken only if every body has a transform.
        boolean canUseTransform = !bodies.isEmpty();

        for (AcisBody b : bodies)
        {
            if (b.getTransform() == null)
                canUseTransform = false;
        }

        if (canUseTransform)
        for (AcisBody b : bodies)
        {
            AcisTransform t = b.getTransform();
            if (t != null)
                t.translate(dx, dy, dz);
        }
        else
        for (AcisEntity e : entities)
        {
            // Every entity in the pool is moved directly, not only the entities of the bodies.
            e.translateDirect(dx, dy, dz);
        }
    }

    // Flatness manipulation -------------------------------------------------

    /**
     * Returns the flatness characteristics of this file.
     *
     * @return the flatness of this file
     */
    @NotNull
    public Flatness checkFlatness()
    {
        FlatnessVisitor f = new FlatnessVisitor();
        // The scan stops early once the result can no longer change.
        for (AcisEntity anEntity : entities)
        {
            anEntity.accept(f);
            if (f.isDetermined())
            {
                break;
            }
        }
        return f.getResult();
    }

    /**
     * A support classs determining the flatness.
     */
    private static class FlatnessVisitor extends AcisBasicEntityVisitor
    {
        private boolean flat = true;
        private boolean straight = true;

        /**
         * Flags only ever go from true to false, so once both are false the result is final.
         */
        public boolean isDetermined()
        {
            // If both are false, we don't have to check anymore
            return !flat && !straight;
        }

        @NotNull
        public Flatness getResult()
        {
            // An empty file, or one with only planes and straight lines, counts as flat and
            // straight.
            return flat
                ? (straight
                ? Flatness.FlatAndStraight
                : Flatness.FlatButCurved)
                : Flatness.NotFlat;
        }

        @Override
        public void visit(@NotNull AcisCone cone)
        {
            // Curved surfaces clear both flags, so NotFlat always implies curved.
            flat = straight = false;
        }

        @Override
        public void visit(@NotNull AcisSphere sphere)
        {
            flat = straight = false;
        }

        @Override
        public void visit(@NotNull AcisSplineSurface splineSurface)
        {
            flat = straight = false;
        }

        @Override
        public void visit(@NotNull AcisTorus torus)
        {
            flat = straight = false;
        }

        @Override
        public void visit(@NotNull AcisEllipse ellipse)
        {
            // Curves make the result curved but leave flatness untouched, because a curve alone
            // does not leave the plane.
            straight = false;
        }

        @Override
        public void visit(@NotNull AcisInterpolatedCurve interpolatedCurve)
        {
            straight = false;
        }
    }
}
