/*
 * Policy that marks nothing: each node gets UNMARKED, so ordinary colour and visibility rules
 * apply.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.LayerRecord;

final class NoMarkPolicy implements MarkPolicy {
    @Override
    public Mark resolve(LayoutFlag<?> node, LayerRecord layer, AcadEntity<?> entity) {
        return UNMARKED;
    }
}
