/*
 * Resolution callback that looks up the handle's object as a TextStyle and stores it on the
 * linetype element.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class StyleRefCallback implements ObjectResolver {
    final LinetypeElement owner;

    StyleRefCallback(LinetypeElement value) {
        owner = value;
    }

    @Override
    public void resolve(Handle ownHandle) {
        owner.textStyle = ownHandle.getObject(TextStyle.class);
    }
}
