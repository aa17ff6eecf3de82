/*
 * Keeps only non-empty strings; a null string throws NullPointerException.
 */
package unnamed;

final class NonEmptyPredicate implements Predicate<String> {
  @Override
  public boolean test(String s) {
    return !s.isEmpty();
  }
}
