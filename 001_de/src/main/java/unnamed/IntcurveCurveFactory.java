package unnamed;

final class IntcurveCurveFactory
   implements Supplier<Entity2>
{
   @Override
   public Entity2 get()
   {
      // Each call returns a new IntcurveCurve, so callers never share an instance.
      return new IntcurveCurve();
   }
}
