package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import unnamed.Transform3D;

/**
 * Grouped spatial with a name
 */
public class ReferenceSpatial extends SpatialGroup
{
  private final String name;
  private final String label;

  /**
   * Constructor
   *
   * @param name      the name
   * @param label     the label
   * @param transform the local model transform
   * @param size      number of children to allocate
   */
  public ReferenceSpatial(String name, String label, Transform3D transform, int size)
  {
    super(transform, size);
    this.name = name;
    this.label = label;
  }

  /**
   * Constructor
   *
   * @param size  number of children
   * @param name  the name to use
   * @param label the label to use
   */
  public ReferenceSpatial(int size, String name, String label)
  {
    super(size);
    this.name = name;
    this.label = label;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the label
   */
  public String getLabel()
  {
    return label;
  }

  /** {@inheritDoc} */
  @Override
  public Node applyStyle(Transform3D transform, LayerRecord layer, LinetypeSource linetype, NodeMap resolveMap)
  {
    // Goes through the map, so equal name, label, line type and transform share one result. On a
    // miss the map calls resolveBase.
    return resolveMap.resolve(this, layer, linetype, transform);
  }

  /** {@inheritDoc} */
  @Override
  public Node applyStyleWith(Transform3D transform, LayerRecord layer, LinetypeSource linetype, NodeMap resolveMap, Tolerance inRange)
  {
    // Like applyStyle, but the map calls resolveBaseClipped on a miss.
    return resolveMap.resolveClipped(this, layer, linetype, transform, inRange);
  }

  /**
   * Resolves style on the base implementation level
   *
   * @param transform  the local transformation
   * @param layer      the layer as inherited from above
   * @param linetype   the line type as inherited from above
   * @param resolveMap the resolve map
   * @return the applicable resolvable
   */
  public Node resolveBase(Transform3D transform, LayerRecord layer, LinetypeSource linetype, NodeMap resolveMap)
  {
    // Calls the superclass directly; the override would go back into the map and recurse.
    return super.applyStyle(transform, layer, linetype, resolveMap);
  }

  /**
   * Resolves style on the base implementation level
   *
   * @param transform  the local transformation
   * @param layer      the layer as inherited from above
   * @param linetype   the line type as inherited from above
   * @param resolveMap the resolve map
   * @param inRange    the range tolerance
   * @return the applicable resolvable
   */
  public Node resolveBaseClipped(Transform3D transform, LayerRecord layer, LinetypeSource linetype, NodeMap resolveMap, Tolerance inRange)
  {
    // Calls the superclass directly for the same reason as resolveBase, keeping the size and clip
    // tests.
    return super.applyStyleWith(transform, layer, linetype, resolveMap, inRange);
  }

  /** {@inheritDoc} */
  @Override
  public LayerRecord resolveLayer(LayerRecord layer)
  {
    // The layer passes through unchanged.
    return layer;
  }

  /** {@inheritDoc} */
  @Override
  protected SpatialGroup createEmpty(int size)
  {
    // The copy keeps name and label and is sized by this group's child count.
    return new ReferenceSpatial(getChildCount(), name, label);
  }

}
