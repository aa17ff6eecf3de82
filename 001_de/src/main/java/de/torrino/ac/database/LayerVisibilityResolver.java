/*
 * Maps a layer Flag to the visibility state that applies to it.
 */
package de.torrino.ac.database;

public interface LayerVisibilityResolver {

  LayerVisibility resolve(Flag flag);
}
