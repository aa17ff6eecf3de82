/*
 * Base for handlers identified by a numeric code and a name, each applying its operation to a
 * PathPainter from a byte array at an offset and returning an int; toString prints them as "code:
 * name".
 */
package unnamed;

abstract class OpcodeHandler
{
    private final int code;
    private final String name;

    protected OpcodeHandler(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public abstract int apply(PathPainter target, byte[] data, int offset);

    @Override
    public String toString()
    {
        return Integer.toString(code) + ": " + name;
    }
}
