package unnamed;

final class EllipseCurveFactory
   implements Supplier<Entity2>
{
   @Override
   public Entity2 get()
   {
      // Each call returns a new EllipseCurve, so callers never share an instance.
      return new EllipseCurve();
   }
}
