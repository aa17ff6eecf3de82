package de.torrino.ac.database;

import unnamed.Settings;

/**
 * Interface Alignment
 *
 */
public interface Alignment
{

  /**
   * Configurable maximum number of repetitions.
   * Retrieved from setting "ltype.maxrepetitions".
   */
  int MAX_REPETITIONS = Settings.getInt("ltype.maxrepetitions", 2000);

  //================================================
  // Methods
  //================================================
  
  boolean isRepeating();

  /**
   * The returned Spacing may carry no unit shape.
   */
  Spacing getSpacing();
  
}// Alignment
