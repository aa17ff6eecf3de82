package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import java.util.HashMap;
import java.util.Map;

import unnamed.Transform3D;

/**
 * Caches resolved reference nodes.
 */
public class NodeMap
{

  /**
   * Layer and tolerance are not part of the key, so a hit returns whatever was resolved first for
   * that key.
   */
  private final Map<ResolveKey, Node> cache = new HashMap<ResolveKey, Node>();

  /**
   * The results of resolveClipped, kept apart from the unclipped ones.
   */
  private final Map<ResolveKey, Node> clippedCache = new HashMap<ResolveKey, Node>();

  /**
   * Resolves style
   *
   * @param node       the node to resolve
   * @param layer      the inherited layer
   * @param linetype   the inherited line type
   * @param transform  the local transformation
   * @return a resolvable node
   */
  public Node resolve(ReferenceSpatial node, LayerRecord layer, LinetypeSource linetype, Transform3D transform)
  {
    ResolveKey key = new ResolveKey(node.getName(), node.getLabel(), linetype, transform);
    Node resolvable;
    // containsKey rather than a null check, because null results are cached too.
    if (cache.containsKey(key))
    {
      resolvable = cache.get(key);
    }
    else
    {
      resolvable = node.resolveBase(transform, layer, linetype, this);
      cache.put(key, resolvable);
    }
    return resolvable;
  }

  /**
   * Resolves style
   *
   * @param node       the node to resolve
   * @param layer      the inherited layer
   * @param linetype   the inherited line type
   * @param transform  the local transformation
   * @param inRange    the range tolerance
   * @return a resolvable node
   */
  public Node resolveClipped(ReferenceSpatial node, LayerRecord layer, LinetypeSource linetype, Transform3D transform, Tolerance inRange)
  {
    ResolveKey key = new ResolveKey(node.getName(), node.getLabel(), linetype, transform);
    Node resolvable;
    if (clippedCache.containsKey(key))
    {
      resolvable = clippedCache.get(key);
    }
    else
    {
      resolvable = node.resolveBaseClipped(transform, layer, linetype, this, inRange);
      clippedCache.put(key, resolvable);
    }
    return resolvable;
  }
}
