package unnamed;

import de.torrino.util.measure.c;

/**
 * Page size plus four margins; getName may return null, as in PageMetrics.
 */
public interface PageSpec {

    c getWidth();

    c getHeight();

    c getLeft();

    c getRight();

    c getTop();

    c getBottom();

    String getName();

}
