/*
 * Resolver that sets the resolved handle as the target's plot style; readEntity uses it when the
 * plot style flag is 3.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class EntityRefForwarder implements ObjectResolver {
    final PropertySink target;

    EntityRefForwarder(PropertySink target) {
        this.target = target;
    }

    @Override
    public void resolve(Handle handle) {
        target.setPlotStyle(handle);
    }
}
