/*
 * Supplies a new DelegatingCurve instance on each get call.
 */
package unnamed;

final class DelegatingCurveFactory
   implements Supplier<SatEntity>
{
   @Override
   public SatEntity get()
   {
      return new DelegatingCurve();
   }
}
