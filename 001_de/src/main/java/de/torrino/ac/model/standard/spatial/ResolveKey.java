package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.LinetypeSource;

import unnamed.AffineTransform3D;
import unnamed.Transform3D;

/**
 * Key for caching resolved nodes.
 */
class ResolveKey
{
  private final String name;
  private final String kind;
  private final String contextId;
  private final Transform3D transformKey;
  private final int hash;

  /**
   * Constructor
   *
   * @param name      the name
   * @param kind      the label
   * @param context   the context line type
   * @param transform the transform to use
   */
  public ResolveKey(String name, String kind, LinetypeSource context, Transform3D transform)
  {
    this.name = name;
    this.kind = kind;
    // Line types are compared only by getName. A null line type gives a null id.
    this.contextId = context != null ? context.getName() : null;
    // The transform is copied into an AffineTransform3D for equals. The hash uses the original's
    // hashCode.
    this.transformKey = new AffineTransform3D(transform);
    // Computed once. Name and kind must not be null here.
    this.hash = ((name.hashCode() * 29 + kind.hashCode()) * 29 + (contextId != null ? contextId.hashCode() : 0)) * 29 + transform.hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ResolveKey that = (ResolveKey) o;

    // Equal only if kind, name, line type id and transform copy all match.
    if (!kind.equals(that.kind)) return false;
    if (!name.equals(that.name)) return false;
    if (contextId == null ? that.contextId != null : !contextId.equals(that.contextId)) return false;
    if (!transformKey.equals(that.transformKey)) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    return hash;
  }

}
