/*
 * German strings for the same keys as the default bundle. With standard ResourceBundle lookup it
 * is used for German locales, and the default bundle is its parent.
 */
package de.torrino.ac.view.swing.spatial;

import java.util.ListResourceBundle;

public class ViewSwingSpatialResourceBundle_de extends ListResourceBundle {

  private final Object[][] contents = {
          {"cbBackclip-NAME[ACTION]","Backclipping"},
          {"pmcLeft", "LINKS"}, {"pmcTop", "OBEN"},
          {"tttProjReferenceDistance", "Abstand: %0; Ansichtsbreite: %2"},
          {"tttProjModelCenter", "Zentrum: %0; %1; %2 (Abstand: %3)"},
          {"tttProjFrontClipDist", "Front-Clip-Abstand: %0"},
          {"tttProjBackClipDist", "Back-Clip-Abstand: %0"},
          {"pmpViewBoth", "Beide"}, {"pmpViewLeft", "Links"}, {"pmpViewTop", "Oben"},
	  	  {"ReducedViewPanel3DSwing:lbReducedMode-NAME[ACTION]","Bewegungsmodus:"},
	  	  {"ReducedViewPanel3DSwing:ciMoveFull", "Komplett"},
	  	  {"ReducedViewPanel3DSwing:ciMoveBBox", "Maximalbox"},
	  	  {"ReducedViewPanel3DSwing:ciMoveReduced", "reduziert"},
  };

  /**
   * The placeholders keep the same positions as in the default patterns, so the same format
   * arguments fit.
   */
  protected Object[][] getContents() {
    return contents;
  }
}
