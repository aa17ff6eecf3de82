/*
 * Picks one of four header entries by drawing version and big-font flag.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

class QuadSelector implements EntrySelector {
  private final DrawingVersion select;
  private final NamedEntry primary;
  private final NamedEntry secondary;
  private final NamedEntry primaryAlt;
  private final NamedEntry secondaryAlt;

  public QuadSelector(DrawingVersion after, NamedEntry primary, NamedEntry secondary, NamedEntry primaryAlt, NamedEntry secondaryAlt) {
    this.primary = primary;
    select = after;
    this.secondary = secondary;
    this.primaryAlt = primaryAlt;
    this.secondaryAlt = secondaryAlt;
  }

  public QuadSelector(DrawingVersion after, NamedEntry plain, NamedEntry alt) {
    this(after, plain, plain, alt, alt);
  }

  @Override
  public NamedEntry select(DrawingVersion version, boolean bigFont) {
    // At or past the threshold the alt entries apply, and bigFont picks the primary side over the
    // secondary. With the three-argument constructor the flag makes no difference, since both
    // sides hold the same entry.
    boolean after = version.isAtLeast(select);
    return after ? (bigFont ? primaryAlt : secondaryAlt) : (bigFont ? primary : secondary);
  }
}
