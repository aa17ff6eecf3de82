package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;
import de.torrino.ac.database.EntityType;
import de.torrino.ac.database.Hatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.DrawOptions;
import unnamed.NodeBuffer;

/**
 * A {@link LayoutSpatialModel} implementation for converting a Document
 * into a Node spec.
 */
public class SpatialDocumentView extends LayoutSpatialModel implements NodeSpecFactory {

  /**
   * Non-null only for views created by resolve; such views share the root view's childViews map.
   */
  private final SpatialDocumentView parent;
  private final Map<Document, NodeSpec> childViews;
  private final Collection<EntityType> items;
  private final DrawOptions options;

  /**
   * Convenience constructor for a document view with all default options.
   * <p>
   * If the default options won't do,
   * simply construct a new {@link DrawOptions} object and use one of the full constructors.
   * @param document the document this NodeSpec is constructed from.
   */
  public SpatialDocumentView(Document document) {
    // A null collection means all entity types are used.
    this(document, null);
  }

  /**
   * Convenience constructor for a document view that
   * offers only particular entities.
   * @param document the document this NodeSpec is constructed from.
   * @param allowedEntries the collection of entity type to be included in the nodes,
   *        or <code>null</code> if all entries should be used.
   */
  public SpatialDocumentView(Document document, Collection<EntityType> allowedEntries) {
    this(document, allowedEntries, true);
  }

  /**
   * Convenience constructor for a document view with all default
   * options except the viewport option.
   * @param document the document this NodeSpec is constructed from.
   * @param allowedEntries the collection of entity type to be included in the nodes,
   *        or <code>null</code> if all entries should be used.
   * @param useViewport viewport option
   */
  public SpatialDocumentView(Document document, Collection<EntityType> allowedEntries,
                             boolean useViewport) {
    this(document, allowedEntries, useViewport, false);
  }

  /**
   * Convenience constructor for a document view with all default
   * options but the viewport and text options.
   * @param document the document this NodeSpec is constructed from.
   * @param allowedEntries the collection of entity type to be included in the nodes,
   *        or <code>null</code> if all entries should be used.
   * @param useViewport viewport option
   * @param includeText text option
   */
  public SpatialDocumentView(Document document, Collection<EntityType> allowedEntries,
                             boolean useViewport, boolean includeText) {
    // Zero offsets in x and y.
    this(document, allowedEntries, useViewport, includeText, 0, 0);
  }

  /**
   * Convenience constructor for a document view with all default
   * options but viewport, text and offset values.
   * @param document the document this NodeSpec is constructed from.
   * @param allowedEntries the collection of entity type to be included in the nodes,
   *        or <code>null</code> if all entries should be used.
   * @param useViewport viewport option
   * @param includeText text option
   * @param leftX x offset
   * @param botY y offset
   */
  public SpatialDocumentView(Document document, Collection<EntityType> allowedEntries,
                             boolean useViewport, boolean includeText, double leftX, double botY) {
    this(document, allowedEntries,
        new DrawOptions(useViewport,
          false, false, includeText, leftX, botY,
          Hatch.MAX_HATCH_LINES, DrawOptions.REGEN_FLAGS,
          DrawOptions.CREATE_3D_VIEWS,
          DrawOptions.CREATE_3D_VPORTS));
  }

  /**
   * Full Constructor.
   * @param document the document this NodeSpec is constructed from.
   * @param allowedEntries the collection of entity type to be included in the nodes,
   *        or <code>null</code> if all entries should be used.
   * @param options the options to be used
   */
  public SpatialDocumentView(Document document, Collection<EntityType> allowedEntries,
                             DrawOptions options) {
    this(document, allowedEntries, options, null);
  }

  /**
   * Full Constructor.
   * @param document the document this NodeSpec is constructed from.
   * @param allowedEntries the collection of entity type to be included in the nodes,
   *        or <code>null</code> if all entries should be used.
   * @param options the options to be used
   * @param parent the view sharing its child views, or <code>null</code>
   */
  private SpatialDocumentView(Document document, Collection<EntityType> allowedEntries,
                             DrawOptions options, SpatialDocumentView parent) {
    super(document, options.isAttachingEntities());
    this.parent = parent;
    if (parent != null) {
      // Shared map, so every view in the tree sees the same cached child views.
      childViews = parent.childViews;
    } else {
      childViews = new LinkedHashMap<Document, NodeSpec>();
    }
    final SpatialModelConverter renderer = createRenderer();
    renderer.setDrawingSource(this);
    if (allowedEntries != null) {
      // Copied so later changes to the caller's collection do not affect child views created by
      // resolve.
      this.items = new ArrayList<EntityType>(allowedEntries);
      for (final EntityType entryType : allowedEntries) {
        // Each listed entity type is passed to setEnabled with false.
        renderer.setEnabled(entryType, false);
      }
    } else {
      this.items = null;
    }
    // A copy is kept so child views get the same options.
    this.options = new DrawOptions(options);
    renderer.setOptions(options);
    renderer.setNodeIndex(new NodeBuffer<Node>(options));
    renderer.setAllByDefault(false);
    // The document is read completely inside the constructor, before the node is set.
    DrawingReader.read(renderer, document);
    setNode(renderer);
  }

  @Override
  public NodeSpec resolve(Document doc) {
    // Delegates to the root so each document gets one view across the whole tree.
    if (parent != null) {
      return parent.resolve(doc);
    }
    NodeSpec ret = childViews.get(doc);
    // Created lazily and cached; the new view gets this view as parent and so shares the map.
    if (ret == null) {
      ret = new SpatialDocumentView(doc, items, options, this);
      childViews.put(doc, ret);
    }
    return ret;
  }

  public Set<Map.Entry<Document, NodeSpec>> getEntries() {
    // Only the root view reports the cached child views.
    if (parent != null) return Collections.emptySet();
    return childViews.entrySet();
  }

  protected SpatialModelConverter createRenderer() {
    return new SpatialModelConverter();
  }
}
