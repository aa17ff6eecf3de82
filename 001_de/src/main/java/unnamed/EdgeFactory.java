package unnamed;

final class EdgeFactory
   implements Supplier<Entity2>
{
   @Override
   public Entity2 get()
   {
      // Each call returns a new Edge, so callers never share an instance.
      return new Edge();
   }
}
