package unnamed;

import de.torrino.ac.database.AcdsSchema;

/** Factory for elements. */
public class ElementFactory {

    /** Creates a new entity, hands it to the consumer and returns its reader. */
    public static GroupHandler fromString(final String name, final ElementConsumer<Entity> ec) {
        final Entity retval = new Entity(name);
        ec.accept(retval);
        return retval.createReader();
    }

    /** Creates a new group handler for a nested group. */
    public static GroupHandler wrapHandler(final ElementConsumer<ObjectVisitor> ec) {
        return new NestedGroupHandler(ec);
    }

    /** Creates a new handler for a named group. */
    public static GroupHandler createGroup(final String name, final ElementConsumer<NamedItem> ec) {
        return new GroupDispatcher(ec, name);
    }

    /**
     * Creates a new integer element.
     * @param value the value to wrap in this element
     * @param name the element's name
     * @param dim the dimension
     * @param factory the typed value
     * @return the created element
     */
    public static ObjectVisitor createIntegerElement(final int value, final String name, final AcdsSchema dim,
                                               final TypedValue<?> factory) {
        final IntegerValue retval = new IntegerValue(value);
        retval.setName(name);
        retval.setContext(dim);
        retval.setSource(factory);
        return retval;
    }

    /**
     * Creates a new string element.
     * @param value string value to wrap in this element
     * @param name the element's name
     * @param dim the dimension
     * @param factory the typed value
     * @return the created element
     */
    public static ObjectVisitor createStringElement(final String value, final String name,
                                              final AcdsSchema dim,
                                              final TypedValue<?> factory) {
        final StringValue retval = new StringValue(value);
        retval.setName(name);
        retval.setContext(dim);
        retval.setSource(factory);
        return retval;
    }
}
