package de.torrino.generics;

import java.util.Iterator;

/**
 * Iterator over primitive char values, which avoids boxing.
 */
public interface PrimitiveCharIterator extends Iterator<Character> {
  /**
   * Get the next char value.
   * @return next value
   * @throws java.util.NoSuchElementException if there are no more values
   */
  char nextChar();

  @Override
  default Character next() {
    // Boxes the char, so implementations need only hasNext and nextChar. Callers that want to
    // avoid boxing call nextChar.
    return nextChar();
  }
}
