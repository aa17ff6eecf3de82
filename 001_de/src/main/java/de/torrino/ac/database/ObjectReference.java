/*
 * A reference to an object held directly, so it is always resolved. getValue returns the wrapped
 * object, which may be null.
 */
package de.torrino.ac.database;

public class ObjectReference<T extends DbObject<?>> implements Reference
{
    private final T object;

    public ObjectReference( T object )
    {
        this.object = object;
    }

    @Override
    public boolean isResolved()
    {
        return true;
    }

    public T getObject()
    {
        return object;
    }

    @Override
    public Object getValue()
    {
        return getObject();
    }
}
