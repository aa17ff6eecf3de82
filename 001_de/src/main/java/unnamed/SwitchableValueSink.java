/*
 * Value sink that first collects values in an ObjectCollector and then, once the object is known,
 * switches to a DwgObjectAdapter for it. Every value call goes to whichever sink is current.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Delegating {@link ValueSink}. To delegate, {@link #swapInEntity(DbObject)} is called.
 */
class SwitchableValueSink implements ValueSink {
    private final DwgFormatReader output;
    /**
     * Starts as the ObjectCollector and is replaced by swapInEntity.
     */
    private ValueSink sink;

    public SwitchableValueSink(DwgFormatReader output) {
        this.sink = new ObjectCollector();
        this.output = output;
    }

    @Override
    public void setOwnerHandle(Handle value) {
        this.sink.setOwnerHandle(value);
    }

    @Override
    public Handle getOwnerHandle(Document doc) {
        return this.sink.getOwnerHandle(doc);
    }

    @Override
    public void setLongValue(long value) {
        this.sink.setLongValue(value);
    }

    @Override
    public long getLongValue() {
        return this.sink.getLongValue();
    }

    @Override
    public void setReference(Handle value) {
        this.sink.setReference(value);
    }

    @Override
    public void setXDictionary(Dictionary flags) {
        this.sink.setXDictionary(flags);
    }

    @Override
    public void setStyle(NamedGroup style) {
        this.sink.setStyle(style);
    }

    /**
     * The collector hands its state to the new adapter through copyTo before the adapter replaces
     * it. The cast holds only while the sink is still the ObjectCollector, so this works only
     * once.
     */
    public void swapInEntity(DbObject<?> dbObject) {
        DwgObjectAdapter delegate = new DwgObjectAdapter(this.output, dbObject);
        ((ObjectCollector) this.sink).copyTo(delegate);
        // From here on, every call goes to the object's adapter.
        this.sink = delegate;
    }
}
