package unnamed;

import java.util.function.BiConsumer;

/**
 * Face geometry which triangulates the loops of its face itself.
 */
public interface ModifiedSurface {
    /**
     * @return what triangulates a loop of the face into the given triangulation
     */
    BiConsumer<Loop, Triangulation> getAcceptor();
}
