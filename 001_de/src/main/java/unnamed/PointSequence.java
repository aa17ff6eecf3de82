/*
 * Collects copies of 3D points in insertion order, optionally adding an array back to front, and
 * returns them as an array.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class PointSequence {

  private final List<Vector3> points = new LinkedList<>();

  public void add(Coords3D point) {
    points.add(new Vector3(point));
  }

  public void addAll(Coords3D[] coordinates) {
    for (Coords3D point : coordinates) {
      add(point);
    }
  }

  public void addAllReversed(Coords3D[] coordinates) {
    for (int index = coordinates.length - 1; index >= 0; index--) {
      add(coordinates[index]);
    }
  }

  /**
   * With reverse set, the last array element is added first.
   */
  public void addArray(Coords3D[] coordinates, boolean reverse) {
    if (reverse) {
      addAllReversed(coordinates);
    } else {
      addAll(coordinates);
    }
  }

  public Vector3[] toArray() {
    return points.toArray(new Vector3[points.size()]);
  }
}
