/*
 * Predicate accepting only entities whose paper-space flag is true.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class PaperSpaceFilter
      implements Predicate<AcadEntity<?>>
{
   @Override
   public boolean test(AcadEntity<?> item)
   {
      return item.isPaperSpace();
   }
}
