/*
 * Wraps a fixed value and turns table visits into calls of the subclass's process method. Name,
 * source and context are package-level fields filled by separate setters, with no order enforced,
 * and createAdapter hands this wrapper to a Loader.
 */
package unnamed;

import de.torrino.ac.database.AcdsSchema;

/**
 * Base class for handlers wrapping a value.
 *
 * @param <T> the wrapped type
 */

public abstract class AbstractWrapper<T> implements ObjectVisitor {
    protected final T value;
    String name;
    TypedValue<?> source;
    AcdsSchema context;

    protected AbstractWrapper(T value) {
        this.value = value;
    }

    void setName(String name) {
        this.name = name;
    }

    void setSource(TypedValue<?> source) {
        this.source = source;
    }

    void setContext(AcdsSchema context) {
        this.context = context;
    }

    protected abstract void process(CountingWriter stream);

    /**
     * Entity visits are ignored; only visitTable does work.
     */
    @Override
    public void visitEntity(ChangeListener listener) {
        // NO-OP
    }

    @Override
    public void visitTable(CountingWriter stream) {
        process(stream);
    }

    GroupHandler createAdapter() {
        return new Loader(this);
    }
}
