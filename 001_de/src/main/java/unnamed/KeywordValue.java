package unnamed;

/**
 * A simple keyword value.
 */

public class KeywordValue implements TypedValue<String>
{
    private final String text;

    /**
     * Creates a new, non-null keyword value.
     * @param text the text, must not be <code>null</code>;
     */
    public KeywordValue(String text)
    {
        // Not checked for null here; equals and hashCode would throw on a null text.
        this.text = text;
    }


    @Override
    public DataType getType()
    {
        return DataType.Keyword;
    }

    @Override
    public String getValue()
    {
        return text;
    }

    /**
     * {@inheritDoc}.
     * <br><em>Note:</em>The keyword value ignores all listeners.
     */
    @Override
    public void visitEntity(ChangeListener listener)
    {
    }

    @Override
    public void visitTable(CountingWriter writer)
    {
        // Keywords are written under group code 0.
        writer.addString(0, text);
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Compares the exact class, so subclasses never equal this class.
        if (o == null || getClass() != o.getClass())
            return false;

        KeywordValue that = (KeywordValue) o;

        if (!text.equals(that.text))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return text.hashCode();
    }
}
