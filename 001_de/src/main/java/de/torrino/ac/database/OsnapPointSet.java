/*
 * Holds one list of point handles for an OSNAP point reference, with its geometry kind, a count
 * and optional tags. The copy constructor reserves a null slot per source handle and lets the copy
 * context fill each slot by index. It then registers a NullPointRemover that deletes slots still
 * null once the association is attached.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An OSNAP point set.
 */
public class OsnapPointSet {

  final OsnapPointRef owner;

  List<Handle> points;

  OsnapGeometry kind;

  int count;

  List<String> tags;

  OsnapPointSet(final OsnapPointRef owner) {
    this.owner = owner;
    this.points = new LinkedList<Handle>();
    kind = OsnapGeometry.Vertex;
  }

  OsnapPointSet(final OsnapPointRef owner, final DimAssoc mapTo, final OsnapPointSet src, final CopyContext copyContext) {
    this.owner = owner;
    points = new ArrayList<Handle>(src.points.size());
    for (Handle handle : src.points) {
      // The index of the null slot added next, which the replacer fills later.
      final int insertPoint = points.size();
      points.add(null);
      copyContext.copyObject(handle, CreateMode.SharedCreate, new SharedPointReplacer(this, owner, insertPoint));
    }
    copyContext.attachObject(mapTo.getHandle(), new NullPointRemover(this, owner));

    kind = src.kind;
    count = src.count;
    if (src.tags != null) {
      tags = new ArrayList<String>(src.tags);
    }
  }

  public List<Handle> getPoints() {
    return points;
  }

  public OsnapGeometry getKind() {
    return kind;
  }

  @SuppressWarnings("WeakerAccess")
  public void setKind(final OsnapGeometry kind) {
    this.kind = kind;
  }

  public void setCount(final int count) {
    this.count = count;
  }

  public List<String> getTags() {
    if (tags == null) {
      tags = new LinkedList<String>();
      // Creating the tags lazily also sets the owning association's enabled flag.
      owner.owner.enabled = true;
    }
    return tags;
  }
}
