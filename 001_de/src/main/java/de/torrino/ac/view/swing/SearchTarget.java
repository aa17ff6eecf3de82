/*
 * Defines what a searchable view must offer: its drawing model, selecting a match, painting all
 * matches with the current one marked, and each match's highlight area.
 */
package de.torrino.ac.view.swing;

import java.util.List;

import unnamed.Clip;
import unnamed.DrawingView;
import unnamed.GeometryRenderer;

/**
 * A target view that supports search.
 *
 */
public interface SearchTarget  {

  void selectMatch(final SearchMatch match);

  DrawingView getModel();

  void paintMatches(GeometryRenderer r, List<SearchMatch> matches, int currentIndex);

  Clip getMatchHighlight(SearchMatch m);
}
