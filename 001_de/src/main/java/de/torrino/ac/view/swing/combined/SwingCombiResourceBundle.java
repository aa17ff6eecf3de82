/*
 * Supplies the English texts of the combined view package as key-value pairs. It is registered by
 * name in the static blocks of CombinedPanel and StatisticsPanel.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

/** Resource Bundle for the combined swing view package */
public class SwingCombiResourceBundle extends ListResourceBundle {
    /**
     * Keys ending in -NAME[ACTION], -TTT[ACTION] and -ICON[ACTION] give an action's label, tooltip
     * and icon resource path respectively. Keys such as tabPickResults and tabPickSettingsTooltip
     * are looked up directly by CombinedPanel when it builds its results tabs. The
     * ppSelectionColor and ppPickRadius entries share their prefixes with the second arguments
     * given to CombinedPanel's color and pick radius settings. Texts with %0, %1 and %2 hold
     * numbered placeholders, left to the code that formats the message. Keys must be unique, and a
     * key missing here fails at lookup time rather than at compile time.
     */
    private static final Object[][] contents = {
        { "msgFromShx", "Creating Drawing from SHX file %0 (%1), %2 character shapes" }, //$NON-NLS-1$
        { "err!EmptyModel1", "The model created from %0 is empty!" }, //$NON-NLS-1$
        { "tableHeaderEntity", "Entity Type" }, //$NON-NLS-1$
        { "tableHeaderCount", "Count" }, //$NON-NLS-1$
        { "tableHeaderModelProperty", "Property" }, //$NON-NLS-1$
        { "tableHeaderModelValue", "Value" }, //$NON-NLS-1$
        { "tableHeaderX", "X" }, //$NON-NLS-1$
        { "tableHeaderY", "Y" }, //$NON-NLS-1$
        { "tableHeaderZ", "Z" }, //$NON-NLS-1$
        { "tableHeaderComplete", "Complete" }, //$NON-NLS-1$
        { "lbModel", "Model:" }, //$NON-NLS-1$
        { "lbPaperSpace", "Paper Space" }, //$NON-NLS-1$
        { "lbEntities", "Entities:" }, //$NON-NLS-1$
        { "lbModelEntities", "Model Space Entities:" }, //$NON-NLS-1$
        { "lbPaperEntities", "Paper Space Entities:" }, //$NON-NLS-1$
        {"lbLayers", "Layers:"}, //$NON-NLS-1$
        {"lbExternalReferences", "External Drawings"}, //$NON-NLS-1$


      { "tabLayer-NAME[ACTION]", "Layer" },   //$NON-NLS-1$
      { "tabViews-NAME[ACTION]", "Views" },   //$NON-NLS-1$
      { "tabProjection-NAME[ACTION]", "Projection" },   //$NON-NLS-1$
      { "tabTree-NAME[ACTION]", "Tree" },   //$NON-NLS-1$
      { "tabDxfTree-NAME[ACTION]", "Structure" },   //$NON-NLS-1$

      { "tbZoomToSelection-NAME[ACTION]", "Zoom to Next" },  //$NON-NLS-1$
      { "tbZoomToSelection-TTT[ACTION]",
          "Zooms to the next appearance of the selected item" },   //$NON-NLS-1$
      { "tbZoomToSelection-ICON[ACTION]",
          "/de/torrino/gimmicks/resources/Zoom.vic" },   //$NON-NLS-1$
      { "msgNoBounds", "Item has no bounds!" },   //$NON-NLS-1$

      { "tabEntityType-NAME[ACTION]", "Entity Types" },   //$NON-NLS-1$
      { "tabPicking-NAME[ACTION]", "Pick Results" },   //$NON-NLS-1$
      { "tabPicking-ICON[ACTION]", "/de/torrino/gimmicks/resources/Hand.vic" },   //$NON-NLS-1$
      { "tabPicking-TTT[ACTION]", "Displays the pick results" },   //$NON-NLS-1$
      { "tabMessages-NAME[ACTION]", "Messages" },   //$NON-NLS-1$
      { "tabMessages-ICON[ACTION]", "/de/torrino/gimmicks/resources/Info.vic" },   //$NON-NLS-1$
      { "tabMessages-TTT[ACTION]",
          "Displays the messages collected during read and conversion" },   //$NON-NLS-1$
      { "tabStatistics-NAME[ACTION]", "Statistics" },   //$NON-NLS-1$
      { "tabStatistics-ICON[ACTION]",
          "/de/torrino/gimmicks/resources/Statistics.vic" },   //$NON-NLS-1$
      { "tabStatistics-TTT[ACTION]", "Displays statistics of the drawing" },   //$NON-NLS-1$

      { "infModelLines", "Model Lines" },   //$NON-NLS-1$
      { "infPaperLines", "Paper Lines" },   //$NON-NLS-1$
      { "infMinPoint", "Minimal Corner" },   //$NON-NLS-1$
      { "infMaxPoint", "Maximal Corner" },   //$NON-NLS-1$
      { "infExtent", "Extents" },   //$NON-NLS-1$
      { "infLineLength", "Combined Model Line Length" },   //$NON-NLS-1$

      { "btOkay-NAME[ACTION]", "Okay" },   //$NON-NLS-1$

      { "showInTreeAction-NAME[ACTION]", "Show in Tree" },  //$NON-NLS-1$
      { "showInTreeAction-TTT[ACTION]", "Show the selected node in the structure tree" },  //$NON-NLS-1$
      { "showInTreeAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/LinkGo.vic" },  //$NON-NLS-1$

      { "titleInfo-NAME[ACTION]", "Information" },   //$NON-NLS-1$
      { "titleStatistics-NAME[ACTION]", "Statistics" },   //$NON-NLS-1$

      { "tabPickResults", "Results" }, //$NON-NLS-1$
      { "tabPickResultsTooltip", "Shows the results of the picking" }, //$NON-NLS-1$
      { "tabPickSettings", "Settings" }, //$NON-NLS-1$
      { "tabPickSettingsTooltip", "Allows setting of pick properties" }, //$NON-NLS-1$
      // Pick settings
      { "ppSelectionColor-NAME[ACTION]", "Selection Color" },
      { "ppSelectionColor-TTT[ACTION]", "Defines the color in which the selected elements are painted" },
      { "ppPickRadius-NAME[ACTION]", "Pick Radius" },
      { "ppPickRadius-TTT[ACTION]", "Defines the accuracy of the pick. Greater values means easier selection but less accuracy." },

      // End of table.
    };

    /**
     * ListResourceBundle calls this to build its lookup table, so every pair must be a non-null
     * String key with a non-null value.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself, so changing its entries would change every later
        // lookup.
        return contents;
    }
}
