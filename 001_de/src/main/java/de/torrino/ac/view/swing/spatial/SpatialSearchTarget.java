/*
 * Connects search results to a spatial view: each match carries a RangeRenderer item and a range,
 * which are turned into screen bounds through draw targets wrapped by the shared SpatialViewState.
 * selectMatch brings the chosen range into view, paintMatches draws every match with selected or
 * unselected colours, and getMatchHighlight returns the bounds alone. The search bar supplies the
 * colours, the badge size and the host-state reset.
 */
package de.torrino.ac.view.swing.spatial;

import de.torrino.ac.model.standard.spatial.RangeRenderer;
import de.torrino.ac.model.standard.spatial.SpatialPainter;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.StrokingDrawer;
import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.SearchMatch;
import de.torrino.ac.view.swing.SearchTarget;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import unnamed.Clip;
import unnamed.GeometryRenderer;
import unnamed.Point2;
import unnamed.Quaternion;
import unnamed.Vec3;

class SpatialSearchTarget implements SearchTarget {
    private final SpatialViewState view;
    final SpatialSearchBar searchBar;

    SpatialSearchTarget(SpatialSearchBar _canvas, SpatialViewState _view) {
        searchBar = _canvas;
        view = _view;
    }

    @Override
    public void selectMatch(SearchMatch match) {
        // Every match item must be a RangeRenderer, otherwise the cast throws ClassCastException.
        RangeRenderer renderer = (RangeRenderer)match.getItem();
        StatefulDrawTarget printout = view.wrapTarget(SpatialPainter.DEFAULT);
        if (view.isAutoScaled()) {
            Quaternion metric = renderer.getMetrics();
            if (!metric.equals(view.getViewRotation())) {
                view.setViewRotation(metric);
            }
            // Wrapped again after the rotation may have changed, so the bounds below use the
            // current view state.
            printout = view.wrapTarget(SpatialPainter.DEFAULT);
        }
        printout.setPassthrough(true);
        Clip bbox = renderer.getRangeBounds(printout, match.getRange());
        // Without valid bounds the view is neither scrolled nor zoomed.
        if (!bbox.isValid()) {
            return;
        }
        Dimension area = view.getViewSize();
        Point2 min = bbox.getMin();
        Point2 max = bbox.getMax();
        Vec3 bboxSize = max.vectorTo(min);
        if ( (min.getX() >= 0)
                && (min.getY() >= 0)
                && (max.getX() < area.width)
                && (max.getY() < area.height)
                && (Math.min(bboxSize.getX(), bboxSize.getY()) > searchBar.badgeSize)) {
            // Already displayed
            searchBar.resetHostState();
            return;
        }
        searchBar.resetHostState();
        Point2 center = bbox.getCenter();
        // Zooms when the smaller side is at most the badge size, or when the box is wider or
        // taller than the view.
        boolean zoomIn = Math.min(bboxSize.getX(), bboxSize.getY()) <= searchBar.badgeSize
                || bboxSize.getX() > area.width || bboxSize.getY() > area.height;
        // Moves the box centre to the view centre; e.g. an 800x600 view and a centre at (100, 50)
        // give dx 300 and dy 250.
        int dx = area.width/2 - (int)Math.round(center.getX());
        int dy = area.height/2 - (int) Math.round(center.getY());
        view.scrollTo(dx, dy, !zoomIn);
        if (zoomIn) {
            double scaleX = bboxSize.getX()/searchBar.badgeSize;
            double scaleY = bboxSize.getY()/searchBar.badgeSize;
            double scale = Math.max(scaleX, scaleY);
            // When both sides are non-zero the smaller ratio is used, else the larger; e.g. a
            // 10x40 box with badge 20 gives ratios 0.5 and 2, so the zoom factor is 1/0.5 = 2.
            if (bboxSize.getX() != 0 && bboxSize.getY() != 0) {
                scale = Math.min(scaleX, scaleY);
            }
            scale = 1/scale;
            view.zoomAt(scale, new Point(area.width/2, area.height/2), true);
        }
    }

    @Override
    public void paintMatches(GeometryRenderer graphics, List<SearchMatch> matches, int selected) {
        if (matches.isEmpty()) {
            return;
        }
        StatefulDrawTarget printout = view.wrapTarget(new StrokingDrawer(graphics));
        // The match at list index selected gets the selected colours and all others the unselected
        // ones.
        int count = 0;
        for (SearchMatch match : matches) {
            RangeRenderer renderer = (RangeRenderer) match.getItem();
            renderer
                    .drawRange(printout,
                            match.getRange(),
                            count == selected ? searchBar.selectedBackground : searchBar.unselectedBackground,
                            count == selected ? searchBar.selectedForeground : searchBar.unselectedForeground);
            count++;
        }
    }

    @Override
    public Clip getMatchHighlight(SearchMatch match) {
        return ((RangeRenderer)match.getItem()).getRangeBounds(view.wrapTarget(SpatialPainter.DEFAULT), match.getRange());
    }

    @Override
    public SpatialViewState getModel() {
        return view;
    }
}
