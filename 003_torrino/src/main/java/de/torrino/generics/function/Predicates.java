/*
 * Holds one shared instance of each constant or identity predicate, typed on Object. The generic
 * factory methods of the predicate interfaces return these after an unchecked cast. No lambda here
 * looks at its arguments' types, so one instance serves every parameterization.
 */
package de.torrino.generics.function;

/**
 * Constant predicates shared by the predicate interfaces.
 */
final class Predicates {
  static final Predicate1<Object> TRUE1 = arg -> true;
  static final Predicate1<Object> FALSE1 = arg -> false;
  /**
   * Compares references with ==, so two equal but distinct objects give false and two nulls give
   * true.
   */
  static final Predicate2<Object, Object> IDENTICAL = (arg0, arg1) -> arg0 == arg1;
  static final Predicate4<Object, Object, Object, Object> TRUE4 = (a0, a1, a2, a3) -> true;
  static final Predicate4<Object, Object, Object, Object> FALSE4 = (a0, a1, a2, a3) -> false;
  static final Predicate5<Object, Object, Object, Object, Object> TRUE5 = (a0, a1, a2, a3, a4) -> true;
  static final Predicate5<Object, Object, Object, Object, Object> FALSE5 = (a0, a1, a2, a3, a4) -> false;
  static final Predicate6<Object, Object, Object, Object, Object, Object> TRUE6 = (a0, a1, a2, a3, a4, a5) -> true;
  static final Predicate6<Object, Object, Object, Object, Object, Object> FALSE6 = (a0, a1, a2, a3, a4, a5) -> false;
  static final Predicate7<Object, Object, Object, Object, Object, Object, Object> TRUE7 = (a0, a1, a2, a3, a4, a5, a6) -> true;
  static final Predicate7<Object, Object, Object, Object, Object, Object, Object> FALSE7 = (a0, a1, a2, a3, a4, a5, a6) -> false;

  private Predicates() {
  }
}
