/*
 * Declares a Holder for Transform3D values with no members of its own.
 */
package unnamed;

final class Transform3DHolder implements Holder<Transform3D> {
}
