/*
 * String-read type with type code -1 that reports hasValue false; GroupValue.typeOf returns it for
 * group code 999.
 */
package unnamed;

/**
 * Represents the comment type.
 */

class CommentType extends StringType
{
    public CommentType(String name)
    {
        super(name, (byte) -1);
    }

    @Override
    public boolean hasValue()
    {
        return false;
    }
}
