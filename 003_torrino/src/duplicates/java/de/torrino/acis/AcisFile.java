/*
 * Parses ACIS model data, given as SAT text or SAB binary, into an ordered entity list and then
 * answers queries on it: root lookup, graphical collection, translation, a flatness check and
 * writing back out. readFrom reads the header and then one entity at a time, creating each from
 * its keyword through a static name-to-constructor table. Entities refer to one another by index;
 * registerEntityBinder binds a reference at once when its target is already read and otherwise
 * queues it until that index is added, and any queue left after the last entity aborts the read.
 * The header, entity and body fields are set only by readFrom, so it must run before the
 * accessors, writers and geometry methods.
 */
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
import de.torrino.generics.function.Function0;
import de.torrino.geom.Accuracy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The low level ACIS file representation.
 */
public class AcisFile implements AcisEntityResolver
{
  /**
   * Maps a keyword to a constructor for its entity class. readEntity lowercases the keyword before
   * lookup, so a key with any uppercase letter would never match; that is why one key is
   * lowercased where it is put.
   */
  private static final Map<String, Function0<AcisEntity>> NAME_TO_ENTITY_CREATOR;
  /**
   * Default value for initial list sizes.
   */
  private static final int DEFAULT_SIZE = 256;

  /**
   * Null until readFrom runs; getFileFormatVersion, writeTo and getSatContent dereference it and
   * so need a completed read first.
   */
  private AcisHeader header;
  /**
   * Entity order is index order: readEntity gives each entity the current list size as its index
   * and appends it, so list position and entity index always agree. Reference resolution and
   * writing both rely on this.
   */
  private List<AcisEntity> entities;
  /**
   * Filled only through addBody and replaced by an empty list at the start of each read.
   */
  private List<AcisBody> bodies;

  /**
   * Reset to null on each read and set only through setAsmheader.
   */
  private AcisAsmheader asmheader;

  /*
   * Entity resolving helpers
   */

  /**
   * A map index -> entity binders for unresolved references to ACIS entities.
   */
  private final Map<Integer, List<AcisEntityBinder>> entityBinders = new HashMap<>();

  /**
   * Several keywords share one class, such as the two refinement keywords and the current and old
   * tag names of the eye attributes, so files using either spelling load the same entity type.
   * HashMap.put silently replaces an earlier entry if two constants ever had the same value.
   */
  static
  {
    NAME_TO_ENTITY_CREATOR = new HashMap<>();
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
    NAME_TO_ENTITY_CREATOR.put("eye_refinement", AcisRefinement::new);
    NAME_TO_ENTITY_CREATOR.put("refinement", AcisRefinement::new);
    NAME_TO_ENTITY_CREATOR.put("vertex_template", AcisVertexTemplate::new);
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
    NAME_TO_ENTITY_CREATOR.put(AcadSolidHistoryPerSubEntAttribute.TAG_NAME.toLowerCase(), AcadSolidHistoryPerSubEntAttribute::new);
    NAME_TO_ENTITY_CREATOR.put(AcisSgPidNameAttribute.TAG_NAME, AcisSgPidNameAttribute::new);
    NAME_TO_ENTITY_CREATOR.put(AcisSgStiRelAttribute.TAG_NAME, AcisSgStiRelAttribute::new);
  }

  /**
   * Reads ACIS file contents from a source text.
   *
   * @param source source content
   * @throws AcisException when something's wrong with the file content
   */
  public void readFromText(@NotNull String source) throws AcisException
  {
    // Builds a SAT text reader with this file as the reference resolver and hands it to readFrom.
    readFrom(AcisTool.createSatReader(this, source));
  }

  /**
   * Reads ACIS file contents from a binary source.
   *
   * @param source source content
   * @throws AcisException when something's wrong with the file content
   */
  public void readFromBinary(@NotNull byte[] source) throws AcisException
  {
    // Same as readFromText, but with a SAB binary reader over the given bytes.
    readFrom(AcisTool.createSabReader(this, source));
  }

  /**
   * Reads ACIS file contents from an ACIS reader.
   *
   * @param reader data reader
   * @throws AcisException when something's wrong with the file content
   */
  public void readFrom(@NotNull AcisReader reader) throws AcisException
  {
    try {
      // The header is read first because its record count sizes the entity list and its version is
      // needed when writing.
      header = new AcisHeader(reader);
      // Caps the initial capacity at 256 so a large record count in the header cannot preallocate
      // a huge list; for example 10000 records gives capacity 256, while 40 records gives 40.
      entities = new ArrayList<>(Math.min(header.getNumberOfRecords(), 256));
      bodies = new LinkedList<>();
      asmheader = null;

      // Debug output only: when the SAB dump flag is on, prints a separator and the rest of the
      // binary input before parsing continues.
      if (SabReader.DUMP && reader instanceof SabReader) {
        System.out.println("--------");
        ((SabReader) reader).dumpRest();
      }
      AcisEntity entity;
      // Reading stops when readEntity returns null, which happens once no further keyword is
      // found.
      while ((entity = this.readEntity(reader)) != null) {
        this.entities.add(entity);
        // The entity is appended before its pending binders fire so that getEntity can find it
        // under its index, size() - 1, which is the index readEntity assigned.
        entity.registerToFile(this);
        this.fireAndRemoveBinders(this.entities.size() - 1);
      }
      // Binders still queued here refer to indices past the last entity read, so those references
      // can never be bound and the whole read fails.
      if (!entityBinders.isEmpty()) {
        throw new SatFormatException("References in the SAT/SAB code couldn't be solved!");
      }
    } catch (AcisRuntimeException e) {
      // Unchecked ACIS errors thrown while parsing are wrapped in the checked AcisException;
      // checked exceptions from the loop pass through unchanged.
      throw new AcisException("ACIS low level read erro encountered: " + e, e);
    }
  }

  @Nullable
  private AcisEntity readEntity(@NotNull AcisReader reader) throws AcisException
  {
    // The reader is given the index the next entity must have; any other returned sequence number
    // means entities are missing or out of order, and reading aborts.
    if (reader.readOptionalSequenceNumber(entities.size()) != entities.size()) {
      throw new SatFormatException("Unexpected entity index");
    }
    String name = reader.readKeyword();
    if (name == null) {
      return null;
    }

    // An unknown keyword raises AcisUnsupportedEntityException, so one unsupported entity stops
    // the whole read rather than being skipped.
    Function0<AcisEntity> caf = NAME_TO_ENTITY_CREATOR.get(name.toLowerCase());
    if (caf == null) {
      throw new AcisUnsupportedEntityException(name);
    }
    AcisEntity entity = caf.apply();
    // While reading its data the entity may register binders for the entities it refers to;
    // backward references bind at once, while forward ones wait until readFrom adds their target.
    entity.readDataFrom(reader);
    // The index is the current list size, which is the position readFrom will append this entity
    // at.
    entity.setIndex(entities.size());
    return entity;
  }


  // ----------------------------------------------------------------------------------------------------------------

  /**
   * Returns the ACIS file header.
   *
   * @return ACIS file header
   */
  public AcisHeader getHeader()
  {
    return header;
  }

  /**
   * Returns the file format version.
   *
   * @return file format version
   */
  public int getFileFormatVersion()
  {
    return header.getVersion();
  }

  public AcisAsmheader getAsmheader()
  {
    return asmheader;
  }

  @Override
  @Nullable
  public AcisEntity getEntity(int index)
  {
    // Out-of-range indices, negative ones included, give null instead of an exception.
    if (index < 0 || index >= entities.size()) {
      return null;
    }
    return entities.get(index);
  }

  public int getNumberOfEntities()
  {
    return entities.size();
  }

  public Iterator<AcisEntity> entitiesIterator()
  {
    return entities.iterator();
  }

  @Override
  public void registerEntityBinder(int index, @NotNull AcisEntityBinder binder) throws AcisException
  {
    // A negative index stands for no reference, so the binder receives null immediately. An index
    // already read binds at once; any later index is queued. Example: while entity 3 is read, a
    // reference to 1 binds immediately, a reference to 7 waits until entity 7 is appended, and a
    // reference to 3 itself waits only until entity 3 is appended a moment later.
    if (index < 0) {
      binder.bindEntity(null);
    } else if (index < entities.size()) {
      binder.bindEntity(entities.get(index));
    } else {
      // Several binders may wait for the same index; each gets its own entry in that index's list.
      entityBinders.computeIfAbsent(index, k -> new LinkedList<>()).add(binder);
    }
  }

  private void fireAndRemoveBinders(int index) throws AcisException
  {
    // Removing the list makes each binder fire exactly once, and leaves the map empty once every
    // reference is bound, which readFrom checks after the last entity.
    final List<AcisEntityBinder> binders = entityBinders.remove(index);
    if (binders != null) {
      final AcisEntity entity = getEntity(index);
      for (AcisEntityBinder binder : binders) {
        try {
          binder.bindEntity(entity);
        } catch (Throwable e) {
          // Any failure inside a binder, runtime errors included, is reported as a format error
          // carrying the original cause.
          throw new SatFormatException("Binding failed because of exception!", e);
        }
      }
    }
  }

  /**
   * Appends a body to the body list of the file.
   *
   * @param body new body
   */
  public void addBody(@NotNull AcisBody body)
  {
    bodies.add(body);
  }

  /**
   * Returns the body list of the file.
   *
   * @return body list of the file
   */
  @NotNull
  public Collection<AcisBody> getBodies()
  {
    // Read-only view over the live list, so bodies added later through addBody appear in it.
    return Collections.unmodifiableCollection(bodies);
  }

  /**
   * Returns the root entities of this file as indexable collection.
   * <p>This depends
   * <ul>
   * <li>If there are any {@link AcisBody} entities, these are returned.</li>
   * <li>If there are no {@link AcisBody} entities, the containers are checked
   * from top to bottom - lumps, shells, wires, loops, coedges and edges.</li>
   * </ul>
   *
   * @return the root entities
   */
  @NotNull
  public Indexable<AcisPatternedEntity> getRootEntities()
  {
    // Bodies take precedence: when at least one exists, only the bodies are returned and the
    // fallback scan below is skipped.
    if (bodies != null && !bodies.isEmpty()) {
      return Indexable.fromList(bodies);
    }

    // One list per container level; the visitor fills each with entities of that kind that have no
    // owner.
    final List<AcisLump> lumps = new LinkedList<>();
    final List<AcisShell> shells = new LinkedList<>();
    final List<AcisWire> wires = new LinkedList<>();
    final List<AcisLoop> loops = new LinkedList<>();
    final List<AcisCoedge> coedges = new LinkedList<>();
    final List<AcisEdge> edges = new LinkedList<>();

    // An entity counts as a root when its owning container is null: a lump without body, a shell
    // without lump, a wire without body or shell, a coedge without loop or wire, an edge without
    // coedge.
    AcisBasicEntityVisitor visitor = new AcisBasicEntityVisitor()
    {
      @Override
      public void visit(@NotNull AcisLump lump)
      {
        if (lump.getBody() == null) {
          lumps.add(lump);
        }
      }

      @Override
      public void visit(@NotNull AcisShell shell)
      {
        if (shell.getLump() == null) {
          shells.add(shell);
        }
      }

      @Override
      public void visit(@NotNull AcisWire wire)
      {
        if (wire.getBodyOrShell() == null) {
          wires.add(wire);
        }
      }

      @Override
      public void visit(@NotNull AcisLoop loop)
      {
        // loops are collected without checking for an owner
        loops.add(loop);
      }

      @Override
      public void visit(@NotNull AcisCoedge coedge)
      {
        if (coedge.getLoopOrWire() == null) {
          coedges.add(coedge);
        }
      }

      @Override
      public void visit(@NotNull AcisEdge edge)
      {
        if (edge.getCoedge() == null) {
          edges.add(edge);
        }
      }
    };
    // A single pass over all entities in file order, so each result list keeps file order.
    for (AcisEntity entity : entities) {
      entity.accept(visitor);
    }
    // The first non-empty list in the order lumps, shells, wires, loops, coedges, edges wins. For
    // example, a file holding one orphan shell and several orphan edges returns only the shell.
    if (!lumps.isEmpty()) {
      return Indexable.fromList(lumps);
    }
    if (!shells.isEmpty()) {
      return Indexable.fromList(shells);
    }
    if (!wires.isEmpty()) {
      return Indexable.fromList(wires);
    }
    if (!loops.isEmpty()) {
      return Indexable.fromList(loops);
    }
    if (!coedges.isEmpty()) {
      return Indexable.fromList(coedges);
    }
    if (!edges.isEmpty()) {
      return Indexable.fromList(edges);
    }
    // Reached only when no entity of any of the six kinds was collected.
    return Indexable.emptyIndexable();
  }

  public void setAsmheader(AcisAsmheader asmheader)
  {
    this.asmheader = asmheader;
  }

  /**
   * Collects wire frames of the bodies and returns them in a result collection.
   *
   * @param accuracy required data accuracy
   * @param cColor   drawing color
   * @return the collected wires
   * @see #collectGraphicalItems(GraphicalItemCollector, AcColor)
   * @see #collectGraphicalItemsFromRoots(GraphicalItemCollector, AcColor)
   */
  @NotNull
  public IndexedWireframeCollection getWires(@NotNull Accuracy accuracy, @NotNull AcColor cColor)
  {
    // Only bodies are walked, so a file without bodies gives an empty collection even when
    // getRootEntities would find roots. The same color is passed for both color arguments.
    IndexedWireframeCollection ret = new IndexedWireframeCollection(accuracy);
    for (AcisBody body : bodies) {
      body.collectWireframes(ret, cColor, cColor);
    }
    return ret;
  }

  /**
   * Collects graphical items of the file and fires them to the specified collector.
   *
   * @param collector items consumer
   * @param cColor    drawing color
   * @see #getWires(Accuracy, AcColor)
   * @see #collectGraphicalItemsFromRoots(GraphicalItemCollector, AcColor)
   */
  public void collectGraphicalItems(@NotNull GraphicalItemCollector collector, @NotNull AcColor cColor)
  {
    // Like getWires, this covers bodies only; collectGraphicalItemsFromRoots also handles files
    // without bodies.
    for (AcisBody body : bodies) {
      body.collectGraphicalItems(collector, cColor, cColor);
    }
  }

  /**
   * Collects graphical items out of the root entities of this file and fires them to the specified collector.
   *
   * @param collector items consumer
   * @param cColor    drawing color
   * @see #getWires(Accuracy, AcColor)
   * @see #collectGraphicalItems(GraphicalItemCollector, AcColor)
   */
  public void collectGraphicalItemsFromRoots(@NotNull GraphicalItemCollector collector, @NotNull AcColor cColor)
  {
    // Uses the root fallback, so lumps, shells, wires, loops, coedges or edges without owners are
    // drawn when there are no bodies.
    for (AcisGraphicalEntity obj : getRootEntities()) {
      obj.collectGraphicalItems(collector, cColor, cColor);
    }
  }

  /**
   * Writes file contents using the {@link AcisWriter} provided.
   * @param out writer
   * @throws AcisException when there's a problem
   * @see #writeEntitiesTo(AcisWriter)
   */
  public void writeTo(@NotNull AcisWriter out) throws AcisException
  {
    // Header first, then entities in index order, matching the order readFrom expects.
    header.writeDataTo(out);
    writeEntitiesTo(out);
  }

  /**
   * Writes the entity list using the {@link AcisWriter} provided.
   * @param out writer
   * @throws AcisException when there's a problem
   */
  public void writeEntitiesTo(@NotNull AcisWriter out) throws AcisException
  {
    // List order equals index order, so index references written by the entities stay valid when
    // the output is read back.
    for (AcisEntity entity : entities) {
      entity.writeDataTo(out);
    }
  }

  /**
   * Gets the SAT content.
   * @param indented formatting flag handed to the SAT writer
   * @return SAT content
   * @throws AcisException when there's a problem
   */
  @NotNull
  public String getSatContent(boolean indented) throws AcisException
  {
    // The writer is created for the version read from the header, so output keeps the input's
    // format version.
    SatWriter out = AcisTool.createSatWriter(header.getVersion(), indented);
    writeTo(out);
    return out.getContent();
  }

  @NotNull
  public static AcisFile createFromSAT(@NotNull String source) throws AcisException
  {
    // Convenience factory: a fresh file filled from SAT text; read errors propagate and no partly
    // filled file is returned.
    AcisFile file = new AcisFile();
    file.readFromText(source);
    return file;
  }

  @NotNull
  public static AcisFile createFromSAB(@NotNull byte[] source) throws AcisException
  {
    // Same as createFromSAT, but for SAB binary input.
    AcisFile file = new AcisFile();
    file.readFromBinary(source);
    return file;
  }

  /**
   * Translates the content of this file.
   * If all bodies have a transform, these transforms are translated, otherwise all entities are translated directly.
   * @param x translation on x-axis
   * @param y translation on y-axis
   * @param z translation on z-axis
   */
  public void translate(double x, double y, double z)
  {
    // Translating only the body transforms avoids moving geometry twice; the direct path is used
    // when there are no bodies or as soon as a single body lacks a transform.
    final boolean allHaveTransform = !bodies.isEmpty() && bodies.stream().allMatch(body -> body.getTransform() != null);
    if (allHaveTransform) {
      // getTransform cannot be null here, since the check above required a transform on every
      // body.
      bodies.forEach(body -> body.getTransform().translate(x, y, z));
    } else {
      entities.forEach(entity -> entity.translateDirect(x, y, z));
    }
  }

  @NotNull
  public Flatness checkFlatness()
  {
    // Entities are visited in file order until the visitor reports that neither flag can change;
    // the result then reflects only what was seen.
    final FlatnessVisitor visitor = new FlatnessVisitor();
    for (AcisEntity entity : entities) {
      entity.accept(visitor);
      if (visitor.isDetermined()) break;
    }
    return visitor.getResult();
  }

  /**
   * Starts from flat and straight and only ever clears flags. Cone, sphere, spline surface and
   * torus clear both; ellipse and interpolated curve clear only straight; every other entity type
   * leaves both as they are. Example: a plane with straight lines and one ellipse yields
   * FlatButCurved, and adding one sphere yields NotFlat.
   */
  private static class FlatnessVisitor extends AcisBasicEntityVisitor
  {
    // Start straight and flat
    private boolean flat = true;
    private boolean straight = true;

    public boolean isDetermined()
    {
      // Both flags are false only after a curved surface was seen; since flags are never set back,
      // further entities cannot change the result.
      return !flat && !straight;
    }

    @NotNull
    public Flatness getResult()
    {
      // Flatness decides first: once flat is false the answer is NotFlat whatever straight holds;
      // straight only separates the two flat results.
      return flat ? (straight ? Flatness.FlatAndStraight : Flatness.FlatButCurved) : Flatness.NotFlat;
    }

    // curved...
    @Override
    public void visit(@NotNull AcisCone entity)
    {
      // Curved surfaces make the content both curved and not flat.
      straight = false;
      flat = false;
    }

    @Override
    public void visit(@NotNull AcisSphere entity)
    {
      straight = false;
      flat = false;
    }

    @Override
    public void visit(@NotNull AcisSplineSurface entity)
    {
      straight = false;
      flat = false;
    }

    @Override
    public void visit(@NotNull AcisTorus entity)
    {
      straight = false;
      flat = false;
    }

    // flat...
    @Override
    public void visit(@NotNull AcisEllipse entity)
    {
      // Curves still lie in a plane, so only straightness is lost and flat stays true.
      straight = false;
    }

    @Override
    public void visit(@NotNull AcisInterpolatedCurve entity)
    {
      // Treated like the ellipse: the content becomes curved, and flatness is left as it is.
      straight = false;
    }

  }

}
