/*
 * Holds an origin bit reader plus current and previous readers, all starting at the origin.
 */
package de.torrino.ac.io.dwg;

class RefTriple
{
  final DwgBitReader origin;
  DwgBitReader current;
  DwgBitReader previous;

  RefTriple(DwgBitReader origin)
  {
    this.origin = origin;
    current = origin;
    previous = origin;
  }
}
