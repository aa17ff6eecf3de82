/*
 * Lets node filters get and set the database object or block attached to a tree node of type T.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.DbObject;

public interface EntityResolver<T extends LayoutFlag<T>>
{
   public void setBlock(T node, AcadEntity<?> block);

   public void setEntity(T node, DbObject<?> entity);

   public DbObject<?> getEntity(T node);
}
