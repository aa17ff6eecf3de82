/*
 * Empty Marker with no state, whose instance Cursor2 exposes as NONE.
 */
package unnamed;

final class NoneMarker implements Marker {

}
