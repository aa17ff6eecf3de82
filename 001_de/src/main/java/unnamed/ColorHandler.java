/*
 * Resolves a handle to a DbColor and gives the target entity that colour, combined with the flags
 * of the Colour passed at construction. If the handle holds something else, it only writes a debug
 * message and leaves the target's colour untouched.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

final class ColorHandler implements ObjectResolver
{
    final AcadEntity target;
    final Colour color;

    ColorHandler(AcadEntity target, Colour color)
    {
        this.target = target;
        this.color = color;
    }

    @Override
    public void resolve(final Handle h)
    {
        final DbColor dbColor = h.getObject(DbColor.class);
        if (dbColor == null)
        {
            Debug.d("Not a DBCOLOR: %0", h.describe());
            return;
        }
        target.setColor(dbColor.getColor().withFlags(color.getFlags()));
    }
}
