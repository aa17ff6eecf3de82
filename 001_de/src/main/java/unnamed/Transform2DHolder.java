/*
 * Declares a Holder for Transform2D values with no members of its own.
 */
package unnamed;

final class Transform2DHolder implements Holder<Transform2D> {
}
