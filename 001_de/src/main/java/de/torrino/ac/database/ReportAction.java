package de.torrino.ac.database;

import javax.swing.JComponent;

/**
 * Class ReportAction
 *
 */

public interface ReportAction
{
  //================================================
  // Method
  //================================================
  public String getLabel();

  /**
   * Short description.
   *
   * @return  the short description
   */
  public String getDescription();
  
  /**
   * Tool-tip string.
   * @return  tool-tip string
   */
  public String getTooltip();

  /**
   * Provides the Swing component for this action, alongside the label, description and tool-tip
   * texts.
   */
  public JComponent getComponent();

}// ReportAction
