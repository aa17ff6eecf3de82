/*
 * A Contour whose open or closed state can be set.
 */
package unnamed;

public interface ClosableShape extends Contour {
	void setClosed(boolean closed);
}
