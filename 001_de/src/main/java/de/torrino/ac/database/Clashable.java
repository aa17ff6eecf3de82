package de.torrino.ac.database;

/**
 * Objects whose names may clash with others in a collection.
 */

public interface Clashable {

  /**
   * Accessor for the name that clash checks compare against.
   */
  public String getEntryName();

  public void setName(String name);

  public ClashMode getClashMode();

  /**
   * Tests a candidate name against this object's own rules before it is set.
   */
  public boolean checkName(String name);
}
