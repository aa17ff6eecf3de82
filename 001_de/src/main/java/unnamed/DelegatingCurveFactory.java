package unnamed;

final class DelegatingCurveFactory
   implements Supplier<Entity2>
{
   @Override
   public Entity2 get()
   {
      // Each call returns a new DelegatingCurve, so callers never share an instance.
      return new DelegatingCurve();
   }
}
