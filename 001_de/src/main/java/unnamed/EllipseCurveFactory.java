/*
 * Supplies a new EllipseCurve instance on each get call.
 */
package unnamed;

final class EllipseCurveFactory
   implements Supplier<SatEntity>
{
   @Override
   public SatEntity get()
   {
      return new EllipseCurve();
   }
}
