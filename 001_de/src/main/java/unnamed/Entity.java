package unnamed;

/**
 * An entity with a name, a type, a count and flags.
 */

public class Entity
    implements ObjectVisitor
{
    private final String name;
    /**
     * Package-visible fields so that EntityReader can fill them in.
     */
    int count;
    /**
     * Null until set; the reader's onEnd rejects an entity that still has none.
     */
    DataType kind;
    short flags;

    /**
     * Initializes the entity with only a name.
     * The type is not set.
     * @param name the name
     */
    Entity(String name)
    {
        this.name = name;
    }

    /**
     * Initializes the entity with an initial name, a type and a
     * count.
     * @param name the name
     * @param type the type
     * @param count the initial count
     */
    public Entity(String name, DataType type,
                       int count)
    {
        // Flags default to 0, which visitTable then omits.
        this(name, type, count, 0);
    }
    
    public Entity(String name, DataType type,
            int count, int flags)
{
this.name = name;
this.kind = type;
this.count = count;
// Narrowed to a short; values outside the short range wrap.
this.flags = (short) flags;
}

    /**
     * Returns the name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }


    @Override
    public void visitEntity(ChangeListener listener)
    {
    	
    }

    

	@Override
	public void visitTable(CountingWriter writer) {
        writer.addString(2, name);
        // Writes the ordinal, so reading back depends on DataType.fromCode mapping ordinals in the
        // same order.
        writer.addShort(280, kind.ordinal());
        writer.addInt(91, count);
        // Flags are written only when they differ from 0.
        writer.writeIntIfChanged(284, flags, 0);

	}
	
	GroupHandler createReader() {
		return new EntityReader(this);
	}
}
