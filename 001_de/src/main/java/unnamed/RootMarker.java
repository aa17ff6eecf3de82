/*
 * Empty Marker with no state, whose instance Cursor2 exposes as ROOT.
 */
package unnamed;

final class RootMarker implements Marker {

}
