/*
 * Supplies a new Face instance on each get call.
 */
package unnamed;

final class FaceFactory
   implements Supplier<SatEntity>
{
   @Override
   public SatEntity get()
   {
      return new Face();
   }
}
