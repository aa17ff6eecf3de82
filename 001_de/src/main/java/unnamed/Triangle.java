/*
 * Point-index entry of a Triangulation, the form in which its edges and loops are returned.
 */
package unnamed;

public interface Triangle {
    int[] getIndices();
}
