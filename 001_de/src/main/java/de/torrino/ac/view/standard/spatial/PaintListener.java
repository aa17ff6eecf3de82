package de.torrino.ac.view.standard.spatial;

import unnamed.DataSink;

/**
 * A listener to notify about painting updates.
 *
 * @see SpatialView#addPaintListener(PaintListener)
 */
public interface PaintListener extends DataSink {
}
