/*
 * Callback that LoadedImage calls with itself once a load status has been set.
 */
package de.torrino.ac.database;

public interface LoadListener {
    void onLoaded(LoadedImage loadResult);
}
