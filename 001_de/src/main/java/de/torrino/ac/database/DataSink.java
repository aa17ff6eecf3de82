/*
 * Resolver callback that stores the resolved handle in its owning ModelerGeometry's shapeData
 * field, replacing any earlier value.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class DataSink implements ObjectResolver {

    final ModelerGeometry owner;

    DataSink(final ModelerGeometry owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(final Handle o) {
        owner.shapeData = o;
    }
}
