/*
 * Supplies a new Edge instance on each get call.
 */
package unnamed;

final class EdgeFactory
   implements Supplier<SatEntity>
{
   @Override
   public SatEntity get()
   {
      return new Edge();
   }
}
