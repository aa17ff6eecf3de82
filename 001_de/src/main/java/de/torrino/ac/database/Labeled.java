package de.torrino.ac.database;

/**
 * Interface Labeled
 *
 */
public interface Labeled
{

  //================================================
  // Methods
  //================================================

  String getLabel();

}// Labeled
