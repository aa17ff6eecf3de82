package de.torrino.generics;

import java.util.LinkedHashSet;

/**
 * Set which ignores elements equal to one it already holds,
 * and iterates its elements in the order in which they were first added.
 * @param <T> element type
 */
public class MatchSet<T> extends LinkedHashSet<T> {
  /**
   * Fixed so the serialized form stays compatible when this class is recompiled.
   */
  private static final long serialVersionUID = 1L;
}
