/*
 * Declares an empty package-private class with no members.
 */
package de.torrino.ac.view.swing.spatial;

class SpatialCanvasStub {
}
