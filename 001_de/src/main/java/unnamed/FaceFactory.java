package unnamed;

final class FaceFactory
   implements Supplier<Entity2>
{
   @Override
   public Entity2 get()
   {
      // Each call returns a new Face, so callers never share an instance.
      return new Face();
   }
}
