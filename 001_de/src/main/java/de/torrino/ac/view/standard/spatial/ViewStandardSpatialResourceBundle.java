/*
 * Supplies English display strings for the spatial view actions. Each preset view has a -NAME key
 * with its short label and a -TTT key with a longer description of the viewing direction and axis
 * layout. The paper view has the same pair.
 */
package de.torrino.ac.view.standard.spatial;

import java.util.ListResourceBundle;

/**
 * ResourceBundle for actions relating to the spatial view.
 * <p/>
 *
 */
public class ViewStandardSpatialResourceBundle extends ListResourceBundle
{
    /**
     * Entries come in NAME then TTT pairs per view; a key absent here makes
     * ResourceBundle.getString throw MissingResourceException for any caller asking for it, so key
     * text must stay in step with its users.
     */
    private static final Object[][] contents =
        {
            {"vmVIEW_3TOP-NAME[ACTION]", "Top View"},
            {"vmVIEW_3TOP-TTT[ACTION]", "Model View from top along -Z, X points left, Y points up"},
            {"vmVIEW_3BOTTOM-NAME[ACTION]", "Bottom View"},
            {"vmVIEW_3BOTTOM-TTT[ACTION]", "Model View from bottom along +Z, X points right, Y points up"},
            {"vmVIEW_3LEFT-NAME[ACTION]", "Left View"},
            {"vmVIEW_3LEFT-TTT[ACTION]", "Model View from left along +X, Y points left, Z points up"},
            {"vmVIEW_3RIGHT-NAME[ACTION]", "Right View"},
            {"vmVIEW_3RIGHT-TTT[ACTION]", "Model View from right along -X, Y points right, Z points up"},
            {"vmVIEW_3FRONT-NAME[ACTION]", "Front View"},
            {"vmVIEW_3FRONT-TTT[ACTION]", "Model View from front along +Y, X points left, Z points up"},
            {"vmVIEW_3BACK-NAME[ACTION]", "Back View"},
            {"vmVIEW_3BACK-TTT[ACTION]", "Model View from back along -Y, X points right, Z points up"},
            {"vmVIEW_3SWISO-NAME[ACTION]", "SW Isometric View"},
            {"vmVIEW_3SWISO-TTT[ACTION]", "Isometric Model View from above and SW"},
            {"vmVIEW_3SEISO-NAME[ACTION]", "SE Isometric View"},
            {"vmVIEW_3SEISO-TTT[ACTION]", "Isometric Model View from above and SE"},
            {"vmVIEW_3NWISO-NAME[ACTION]", "NW Isometric View"},
            {"vmVIEW_3NWISO-TTT[ACTION]", "Isometric Model View from above and NW"},
            {"vmVIEW_3NEISO-NAME[ACTION]", "NE Isometric View"},
            {"vmVIEW_3NEISO-TTT[ACTION]", "Isometric Model View from above and NE"},
            {"vmVIEW_2PAPER-NAME[ACTION]", "Paper View"},
            {"vmVIEW_2PAPER-TTT[ACTION]", "Paper view"},
        };

    /** @see ListResourceBundle#getContents() */
    @Override
    public Object[][] getContents()
    {
        // The same array is returned on every call; ListResourceBundle reads it when building its
        // lookup table, so entries must not be changed afterwards.
        return contents;
    }
}
