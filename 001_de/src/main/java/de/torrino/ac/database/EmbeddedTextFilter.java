/*
 * A GroupSink that forwards each group it receives to a target entity's on* callbacks with one
 * ReadContext. It stops when a group 100 string equal to the chosen marker arrives and drops
 * everything after that. AttributeBase.loadEmbeddedMText uses it to turn an attribute's written
 * groups into input for a new MTEXT.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

import unnamed.GroupSink;
import unnamed.ReadContext;

/**
 * Group sink which passes all values on to a target entity
 * until a 100/marker value (usually, "AcDbText") shows up.
 * All values following that marker are ignored.
 */
class EmbeddedTextFilter implements GroupSink {
  private final AcadEntity<?> target;
  private final String subclassMarker;
  private final ReadContext context;
  /**
   * Once set, this is never cleared, so an instance serves only one pass.
   */
  private boolean skipping = false;

  EmbeddedTextFilter(ReadContext context, AcadEntity<?> target, String subclassMarker) {
    this.context = context;
    this.target = target;
    this.subclassMarker = subclassMarker;
  }

  @Override
  public DrawingVersion getTarget() {
    // Reports the target's version, so version checks made while writing follow the receiving
    // entity.
    return target.getVersion();
  }

  @Override
  public void addShort(int groupCode, int value) {
    if (skipping) {
      return;
    }
    target.onShort((short) groupCode, (short)value, context);
  }

  @Override
  public void addInt(int groupCode, int value) {
    if (skipping) {
      return;
    }
    target.onInt((short) groupCode, value, context);
  }

  @Override
  public void addLong(int groupCode, long value) {
    if (skipping) {
      return;
    }
    target.onLong((short) groupCode, value, context);
  }

  /**
   * Short pairs, like alternate ints below, are delivered to the target as plain ints.
   */
  @Override
  public void addShortPair(int groupCode, int value) {
    if (skipping) {
      return;
    }

    target.onInt((short) groupCode, value, context);
  }

  @Override
  public void addAlternateInt(int groupCode, int value) {
    if (skipping) {
      return;
    }

    target.onInt((short) groupCode, value, context);
  }

  @Override
  public void addAlternateLong(int groupCode, long value) {
    if (skipping) {
      return;
    }

    target.onLong((short) groupCode, value, context);
  }

  @Override
  public void addDouble(int groupCode, double value) {
    if (skipping) {
      return;
    }

    target.onDouble((short) groupCode, value, context);
  }

  @Override
  public void addString(int groupCode, String value) {
    if (skipping) {
      return;
    }

    // The marker group itself is not forwarded; a group 100 with any other text passes through.
    if (groupCode == 100 && subclassMarker.equals(value)) {
      skipping = true;
    } else {
      // A null string reaches the target as an empty string.
      target.onString((short) groupCode, value != null ? value : "", context);
    }
  }

  @Override
  public void addBytes(int groupCode, byte[] value) {
    if (skipping) {
      return;
    }

    target.onBytes((short) groupCode, value, context);
  }

  @Override
  public void addBoolean(int groupCode, boolean value) {
    // Booleans become short 1 or 0 through addShort, so they obey skipping too.
    addShort(groupCode, value ? 1 : 0);
  }
}
