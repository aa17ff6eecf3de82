package unnamed;

/**
 * Forwards {@link ValueSink} calls to a database object and the DWG reader.
 */
class DwgObjectAdapter implements ValueSink {
    protected final de.torrino.ac.io.dwg.DwgFormatReader stream;
    private final de.torrino.ac.database.DbObject<?> entity;

    /**
     * Both references are kept as passed; every call forwards straight to the entity or the reader
     * without checks of its own.
     */
    public DwgObjectAdapter(de.torrino.ac.io.dwg.DwgFormatReader stream, de.torrino.ac.database.DbObject<?> entity) {
        this.stream = stream;
        this.entity = entity;
    }

    @Override
    public void setOwnerHandle(de.torrino.ac.database.Handle value) {
        entity.assignOwnerHandle(value);
    }

    @Override
    public de.torrino.ac.database.Handle getOwnerHandle(de.torrino.autocad.Document owner) {
        // The owner argument is not used; this returns the entity's owner handle, not the entity's
        // own handle.
        return entity.getOwnerHandle();
    }

    @Override
    public void setLongValue(long value) {
        // Binds whatever handle the entity holds at call time, so the handle has to be set through
        // setOwnerHandle first to be bound.
        stream.registerHandle(entity.getHandle(), value);
    }

    @Override
    public long getLongValue() {
        return entity.getHandle().getValue();
    }

    @Override
    public void setReference(de.torrino.ac.database.Handle handle) {
        stream.registerOwnedObject(entity, handle);
    }

    @Override
    public void setXDictionary(de.torrino.ac.database.Dictionary dictionary) {
        entity.setXDictionary(dictionary);
    }

    @Override
    public void setStyle(NamedGroup style) {
        entity.onAdded(style);
    }
}
