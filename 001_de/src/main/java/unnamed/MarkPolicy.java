/*
 * Decides, for a node, its effective layer and entity, whether it is marked. AbstractAttributes
 * lets any mark other than UNMARKED override colour and visibility.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

public interface MarkPolicy {
    Mark MARK_VISIBLE = new Mark("MARKED_VISIBLE", Colour.trueColorRaw(-65281));
    Mark MARK_INVISIBLE = new Mark("MARKED_INVISIBLE", Colour.trueColorRaw(0));
    /**
     * Has no colour, so it never overrides colour.
     */
    Mark UNMARKED = new Mark("UNMARKED", null);
    MarkPolicy DEFAULT_POLICY = new NoMarkPolicy();

    Mark resolve(LayoutFlag<?> node, LayerRecord layer, AcadEntity<?> entity);
}
