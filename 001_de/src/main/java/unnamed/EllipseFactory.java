/*
 * Supplier that creates a new, empty EllipsePrimitive on each call; it backs
 * EllipsePrimitive.FACTORY.
 */
package unnamed;

final class EllipseFactory implements Supplier<EllipsePrimitive> {

    EllipseFactory() {
        // Do nothing.
    }

    @Override
    public EllipsePrimitive get() {
        return new EllipsePrimitive();
    }
}
