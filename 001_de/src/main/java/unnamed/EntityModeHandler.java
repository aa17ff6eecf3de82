/*
 * Resolver that hands the resolved handle to the target as an ObjectLoaderAdapter connector;
 * readEntity uses it for entity mode 0.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class EntityModeHandler implements ObjectResolver {
    final PropertySink target;

    EntityModeHandler(PropertySink target) {
        this.target = target;
    }

    @Override
    public void resolve(Handle or) {
        target.setConnector(new ObjectLoaderAdapter(or));
    }
}
