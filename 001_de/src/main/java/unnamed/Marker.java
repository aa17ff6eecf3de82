/*
 * Empty type; Cursor2 holds NoneMarker and RootMarker instances as NONE and ROOT.
 */
package unnamed;

public interface Marker {

}
