/*
 * Default strings for this package: the check box name, side view labels, tooltip patterns whose
 * %n markers take the I18n.format arguments in order, view choice labels and moving-mode labels.
 */
package de.torrino.ac.view.swing.spatial;

import java.util.ListResourceBundle;

public class ViewSwingSpatialResourceBundle extends ListResourceBundle {

  private final Object[][] contents = {
          {"cbBackclip-NAME[ACTION]","Backclipping"},
          {"pmcLeft", "LEFT"}, {"pmcTop", "TOP"},
          {"tttProjReferenceDistance", "Distance: %0; View Width: %2"},
          {"tttProjModelCenter", "Center: %0; %1; %2 (Distance: %3)"},
          {"tttProjFrontClipDist", "Front Clip Distance: %0"},
          {"tttProjBackClipDist", "Back Clip Distance: %0"},
          {"pmpViewBoth", "Both"}, {"pmpViewLeft", "Left"}, {"pmpViewTop", "Top"},
  	      {"ReducedViewPanel3DSwing:lbReducedMode-NAME[ACTION]","Moving Mode:"},
  	      {"ReducedViewPanel3DSwing:ciMoveFull", "Move full"},
  	      {"ReducedViewPanel3DSwing:ciMoveBBox", "Move BBox"},
  	      {"ReducedViewPanel3DSwing:ciMoveReduced", "Move reduced"},

  };

  /**
   * Returns the table itself, and ListResourceBundle serves its key-value pairs.
   */
  protected Object[][] getContents() {
    return contents;
  }
}
