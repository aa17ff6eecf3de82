/*
 * Declares a node in a singly linked chain of parameter/point pairs. The default methods walk the
 * chain from the receiving node through getNext() until getNext() returns null, so nodes before
 * the receiver are never visited.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.param.ParametricLinePoint;
import de.torrino.trafo.Coordinates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

interface LinkedPoint<P extends Coordinates> extends Iterable<LinkedPoint<P>>, ParametricLinePoint<P> {

  @Nullable LinkedPoint<P> getNext();

  @Override
  @NotNull P getPoint();

  @Override
  double getParam();

  @NotNull LinkedPoint<P> insertAfter(double param, @NotNull P point);

  /**
   * Includes this node's own point first, and trims spare capacity since the size is known only
   * after the walk.
   */
  @NotNull default ArrayList<P> getPoints() {
    ArrayList<P> result = new ArrayList<>();
    for (LinkedPoint<P> lp = this; lp != null; lp = lp.getNext()) result.add(lp.getPoint());
    result.trimToSize();
    return result;
  }

  default void consumeAllPoints(final @NotNull Consumer<P> consumer) {
    for (LinkedPoint<P> lp = this; lp != null; lp = lp.getNext()) consumer.accept(lp.getPoint());
  }

  /**
   * Same walk as getPoints(), but it stores the mapper's result for each point.
   */
  default <R> @NotNull ArrayList<R> getPoints(final @NotNull Function<? super P, ? extends R> mapper) {
    ArrayList<R> result = new ArrayList<>();
    for (LinkedPoint<P> lp = this; lp != null; lp = lp.getNext()) result.add(mapper.apply(lp.getPoint()));
    result.trimToSize();
    return result;
  }

  /**
   * Yields nodes rather than points, starting with this node itself. next() throws
   * NoSuchElementException after the last node. remove() keeps Iterator's default, which throws
   * UnsupportedOperationException.
   */
  @Override
  default Iterator<LinkedPoint<P>> iterator() {
    return new Iterator<LinkedPoint<P>>() {
      LinkedPoint<P> next = LinkedPoint.this;

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public LinkedPoint<P> next() {
        if (next == null) throw new NoSuchElementException();
        LinkedPoint<P> result = next;
        next = next.getNext();
        return result;
      }
    };
  }
}
