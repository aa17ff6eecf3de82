/*
 * Deferred setter for the shade plot handle; PlotSettingsData registers it when group 333's object
 * is still unknown.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ShadePlotHandleResolver implements ObjectResolver {
    final PlotSettingsData owner;

    ShadePlotHandleResolver(PlotSettingsData owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle handle) {
        owner.shadePlotHandle = handle;
    }
}
