package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;

import unnamed.GroupValue;

/**
 * One dimension style variable: its name, its group code per file format version and the
 * factory of its default value.
 * <p>
 * A variable has no code (-1) before the version it was introduced in; from the version its code
 * changed on, it has the later code (-1 when it was dropped, like DIMBLK from V13 on).
 */
final class DimDefinition {
  private final String name;
  private final short code;
  private final short laterCode;
  /** First version with the variable; null for all versions. */
  private final DrawingVersion since;
  /** First version with the later code; null if the code never changes. */
  private final DrawingVersion changedIn;
  private final GroupFactory factory;

  DimDefinition(String name, int code, GroupFactory factory) {
    // Same code in every version, so codeFor always returns code.
    this(name, code, code, null, null, factory);
  }

  DimDefinition(String name, int code, DrawingVersion since, GroupFactory factory) {
    this(name, code, code, since, null, factory);
  }

  DimDefinition(String name, int code, int laterCode, DrawingVersion changedIn, GroupFactory factory) {
    this(name, code, laterCode, null, changedIn, factory);
  }

  DimDefinition(String name, int code, int laterCode, DrawingVersion since, DrawingVersion changedIn, GroupFactory factory) {
    this.name = name;
    // Group codes are narrowed to short; -1 stays -1.
    this.code = (short) code;
    this.laterCode = (short) laterCode;
    this.since = since;
    this.changedIn = changedIn;
    this.factory = factory;
  }

  String getName() {
    return name;
  }

  /**
   * The group code of the variable in the given version; -1 if the version has no such variable.
   */
  short codeFor(DrawingVersion version) {
    // The since check comes first, so a version before since gets -1 even when a later code is
    // set. Example: with only changedIn set, versions before it get code and later ones get
    // laterCode.
    if (since != null && !version.isAtLeast(since))
      return -1;
    if (changedIn != null && version.isAtLeast(changedIn))
      return laterCode;
    return code;
  }

  /**
   * The default value of the variable for the given drawing; null if its version has no such
   * variable or the factory gives none.
   */
  GroupValue createIn(Document drawing) {
    final short groupCode = codeFor(drawing.getVersion());
    // The factory is never called for -1; it gets the code of the drawing's version.
    return groupCode == -1 ? null : factory.create(groupCode, drawing);
  }
}
