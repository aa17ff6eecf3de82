package de.torrino.ac.database;

/**
 * Class DocumentSource
 *
 */

public interface DocumentSource
{
  //================================================
  // Method
  //================================================
  public boolean accepts(ErrorReport paramReport);
  
}// DocumentSource
