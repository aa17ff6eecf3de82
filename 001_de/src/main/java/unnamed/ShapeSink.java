/*
 * Receives a string item together with its transform and Clip path.
 */
package unnamed;

public interface ShapeSink
{
   public void accept(String item, Transform3D transform, Clip path);
}
