/*
 * Predicate accepting only entities whose paper-space flag is false.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class ModelSpaceFilter
      implements Predicate<AcadEntity<?>>
{
   @Override
   public boolean test(AcadEntity<?> item)
   {
      return !item.isPaperSpace();
   }
}
