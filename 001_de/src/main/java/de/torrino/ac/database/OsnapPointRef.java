package de.torrino.ac.database;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.Point2;
import unnamed.ReadContext;

/**
 * An OSNAP point reference.
 */
public class OsnapPointRef implements DxfHandler {

  /**
   * The dimension association this reference belongs to; its enabled state decides whether tags
   * are written.
   */
  final DimAssoc owner;

  private ObjectSnapMode mode;

  /** The main object snap point set. */
  OsnapPointSet points;

  /** The scale. */
  private double scale;

  /** The point. */
  private Point2 point;

  /** The secondary OSNAP point set (extended modes). */
  OsnapPointSet secondary;

  /** true, if hidden. */
  private boolean hidden;

  /**
   * A fresh reference has mode None, the origin as point, a zero scale and no secondary set until
   * an extended mode is read.
   */
  public OsnapPointRef(final DimAssoc owner) {
    this.owner = owner;
    this.points = new OsnapPointSet(this);
    mode = ObjectSnapMode.None;
    point = Point2.ORIGIN;
  }

  /**
   * Copy constructor: point handles are not copied directly but registered with the copy context,
   * so they are filled in as the copy resolves them.
   */
  OsnapPointRef(final DimAssoc owner, final DimAssoc mapTo, final OsnapPointRef src, final CopyContext copyContext) {
    this.owner = owner;
    mode = src.mode;
    points = new OsnapPointSet(this, mapTo, src.points, copyContext);
    scale = src.scale;
    point = src.point.getCopy();
    // The secondary set is only copied when the source has one, so extended-mode copies keep it
    // and others stay null.
    if (src.secondary != null) {
      secondary = new OsnapPointSet(this, mapTo, src.secondary, copyContext);
    }
    hidden = src.hidden;
  }

  /**
   * Get the OSNAP point mode.
   */
  @SuppressWarnings("WeakerAccess")
  public ObjectSnapMode getMode() {
    return mode;
  }

  /**
   * Set the OSNAP point mode.
   * @param mode the new mode (must not be {@code null})
   */
  @SuppressWarnings("WeakerAccess")
  public void setMode(final ObjectSnapMode mode) {
    this.mode = mode;
  }

  /**
   * Get the main OSNAP point set for this OSNAP point reference.
   */
  @SuppressWarnings("WeakerAccess")
  public OsnapPointSet getPoints() {
    return points;
  }

  @SuppressWarnings("WeakerAccess")
  public void setScale(final double scale) {
    this.scale = scale;
  }

  /**
   * Set the OSNAP point.
   * @param point the new OSNAP point (must not be {@code null}, the referenced point is copied)
   */
  @SuppressWarnings("WeakerAccess")
  public void setPoint(final Point2 point) {
    this.point = point.getCopy();
  }

  /**
   * Get the optional secondary points for extended OSNAP modes.
   * @return the OSNAP point set or {@code null}, if there are no secondary points
   */
  @SuppressWarnings("WeakerAccess")
  public OsnapPointSet getSecondary() {
    return secondary;
  }

  /**
   * Check whether this OSNAP point reference is hidden or not.
   * @return true, if the OSNAP point reference is hidden
   */
  public boolean isHidden() {
    return hidden;
  }

  /**
   * Change the hidden/visible status.
   * @param hidden true, if this OSNAP point reference should be hidden
   */
  public void setHidden(final boolean hidden) {
    this.hidden = hidden;
  }

  /**
   * Group codes 10, 20 and 30 set the x, y and z parts of the point one at a time; 40 sets the
   * scale.
   */
  @Override
  public boolean onDouble(final short groupCode, final double value, final ReadContext context) {
    switch (groupCode) {
      case 10: case 20: case 30:
        point = Coords.withPoint3DCoordinate(point, groupCode, value);
        return true;
      case 40:
        scale = value;
        return true;
      default:
        return false;
    }
  }

  /**
   * The mode code must arrive before code 74, 92, 332 or 302, because those are dropped or
   * rejected while no secondary set exists yet.
   */
  @Override
  public boolean onShort(final short groupCode, final short value, final ReadContext context) {
    switch (groupCode) {
      case 72:
        mode = ObjectSnapMode.fromCode(value, ObjectSnapMode.None);
        // Only extended modes get a secondary set; reading mode 72 again replaces an existing set
        // with an empty one.
        if (mode.isExtended()) {
          secondary = new OsnapPointSet(this);
        }
        return true;
      case 73:
        // Invalid geometry indices keep the current kind instead of failing.
        points.kind = OsnapGeometry.fromIndex(value, points.kind);
        return true;
      case 74:
        if (secondary != null) {
          secondary.kind = OsnapGeometry.fromIndex(value, secondary.kind);
          return true;
        }
        return false;
      case 75:
        // Stored inverted: a value of 0 means hidden, any other value means visible, matching the
        // write side's !hidden.
        hidden = value == 0;
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onInt(final short groupCode, final int value, final ReadContext context) {
    switch (groupCode) {
      case 91:
        points.count = value;
        return true;
      // Unlike code 74, this is reported as handled even when there is no secondary set, and the
      // value is then discarded.
      case 92:
        if (secondary != null) {
          secondary.count = value;
        }
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onLong(final short groupCode, final long rawHandle, final ReadContext context) {
    return false;
  }

  /**
   * Handles are resolved later; the adder appends them to the set in the order they resolve.
   */
  @Override
  public boolean onString(final short groupCode, final String value, final ReadContext context) {
    switch (groupCode) {
      case 331:
        context.awaitObject(Handle.parse(value), new FirstPointAdder(this));
        return true;
      case 301:
        // Tags are kept only if a tag list already exists, created through getTags(); otherwise
        // the group is reported as unhandled.
        if (points.tags != null) {
          points.tags.add(value);
          return true;
        }
        return false;
      case 332:
        if (secondary != null) {
          context.awaitObject(Handle.parse(value), new SecondPointAdder(this));
          return true;
        }
        return false;
      case 302:
        if (secondary != null && secondary.tags != null) {
          secondary.tags.add(value);
        }
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onBytes(final short groupCode, final byte[] value, final ReadContext context) {
    return false;
  }

  @Override
  public boolean onEnd(final ReadContext context) {
    return false;
  }

  @Override
  public void visitEntity(final ChangeListener listener) {
  }

  /**
   * Write order: mode, main handles, main kind, count and tags, scale, point, then the secondary
   * block, and visibility last.
   */
  @Override
  public void visitTable(final CountingWriter writer) {
    writer.addString(1, "AcDbOsnapPointRef");

    // The mode is written as its enum ordinal, so the order of ObjectSnapMode constants must match
    // the codes fromCode reads.
    writer.addShort(72, mode.ordinal());
    for (Handle handle : points.points) {
      writer.writeReference(331, handle);
    }

    // Kind, count and tags of the main set are left out entirely for mode None.
    if (mode != ObjectSnapMode.None) {
      writer.addShort(73, points.kind.ordinal());
      writer.addInt(91, points.count);
      if (owner.isEnabled() && points.tags != null) {
        for (String tag : points.tags) {
          writer.addString(301, tag);
        }
      }
    }
    writer.addDouble(40, scale);
    writer.writePoint(10, point);
    // Both conditions are needed: a secondary set may remain after the mode is changed to a
    // non-extended one, and then it is not written.
    if (secondary != null && mode.isExtended()) {
      for (Handle handle : secondary.points) {
        writer.writeReference(332, handle);
      }

      writer.addShort(74, secondary.kind.ordinal());
      writer.addInt(92, secondary.count);
      if (owner.isEnabled() && secondary.tags != null) {
        for (String tag : secondary.tags) {
          writer.writeStringIfChanged(302, tag, null);
        }
      }
    }
    writer.addBoolean(75, !hidden);
  }
}
