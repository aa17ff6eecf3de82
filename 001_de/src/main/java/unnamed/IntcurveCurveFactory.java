/*
 * Supplies a new IntcurveCurve instance on each get call.
 */
package unnamed;

final class IntcurveCurveFactory
   implements Supplier<SatEntity>
{
   @Override
   public SatEntity get()
   {
      return new IntcurveCurve();
   }
}
