/*
 * Accepts only collections with at least two elements; NestingChecking uses it to drop single-node
 * components.
 */
package de.torrino.autocad;

import java.util.Collection;

import unnamed.Predicate;

final class MultipleItemsFilter implements Predicate<Collection<?>> {
  @Override
  public boolean test(Collection<?> collection) {
    return collection.size() > 1;
  }
}
