package unnamed;

/**
 * Marker interface relating a target type and a source type.
 */
public interface Bridge<T, S>
{
}
