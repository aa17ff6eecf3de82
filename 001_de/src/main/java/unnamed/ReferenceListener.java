/*
 * Callback that receives the entity a cross-reference resolves to; SatLoader passes null for
 * negative indices.
 */
package unnamed;

public interface ReferenceListener {
    void onResolved(SatEntity e);
}
