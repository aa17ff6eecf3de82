/*
 * Resolves a handle to a DbColor and sets that colour on the target, keeping the flags of the
 * colour that was read earlier; a handle that leads to anything else is only logged.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

final class ColorRefHandler implements ObjectResolver {
    final PropertySink target;
    final Colour colorSource;

    ColorRefHandler(PropertySink target, Colour colorSource) {
        this.target = target;
        this.colorSource = colorSource;
    }

    @Override
    public void resolve(Handle or) {
        DbColor dc = or.getObject(DbColor.class);
        if (dc == null) {
            Debug.d("Not a DBCOLOR: %0", or.describe());
        } else {
            target.setColor(dc.getColor().withFlags(colorSource.getFlags()));
        }
    }
}
