/*
 * Callback that DbObject.resolveCopy passes to copyObject when it finds no mapped copy and
 * newObject returns null; the type it checks is the original object's class.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

class CastingResolver implements ObjectCopier {
    final Class type;
    final ObjectReceiver resolver;
    final DbObject owner;

    CastingResolver(DbObject owner, Class type, ObjectReceiver resolver) {
        this.owner = owner;
        this.type = type;
        this.resolver = resolver;
    }

    @Override
    public void copyTo(Handle sourceHandle, Handle resultHandle) {
        DbObject newEntity = (DbObject) resultHandle.getObject(type);
        // A copy of another type is only logged, and the receiver is never called.
        if (newEntity == null) {
            Debug.warn("Cannot cast a %0 to a %1!", resultHandle.getObject().getClassName(), type);
        } else
            //noinspection unchecked
            resolver.receive(newEntity);
    }
}
