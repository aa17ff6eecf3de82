/*
 * The size of a page, its four margins as Length values, and an optional name.
 */
package unnamed;

import de.torrino.util.measure.Length;

public interface PageSpec {

    Length getWidth();

    Length getHeight();

    Length getLeft();

    Length getRight();

    Length getTop();

    Length getBottom();

    String getName();

}
