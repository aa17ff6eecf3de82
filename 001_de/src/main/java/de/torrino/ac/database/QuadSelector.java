package de.torrino.ac.database;

import de.torrino.autocad.EntityType;

/**
 * Picks one of four entries by whether the version reaches the threshold and by the bigFont flag.
 */
class QuadSelector implements EntrySelector {
  private final EntityType select;
  private final NamedEntry primary;
  private final NamedEntry secondary;
  private final NamedEntry primaryAlt;
  private final NamedEntry secondaryAlt;

  public QuadSelector(EntityType after, NamedEntry primary, NamedEntry secondary, NamedEntry primaryAlt, NamedEntry secondaryAlt) {
    this.primary = primary;
    select = after;
    this.secondary = secondary;
    this.primaryAlt = primaryAlt;
    this.secondaryAlt = secondaryAlt;
  }

  /**
   * Shorthand where bigFont makes no difference: the same entry serves both flag values on each
   * side of the threshold.
   */
  public QuadSelector(EntityType after, NamedEntry plain, NamedEntry alt) {
    this(after, plain, plain, alt, alt);
  }

  @Override
  public NamedEntry select(EntityType version, boolean bigFont) {
    boolean after = version.isAtLeast(select);
    // At or after the threshold the alt pair is used; bigFont selects the first entry of a pair.
    return after ? (bigFont ? primaryAlt : secondaryAlt) : (bigFont ? primary : secondary);
  }
}
