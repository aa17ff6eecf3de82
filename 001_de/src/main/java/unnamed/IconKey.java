/*
 * Value key for the icon cache, pairing a colour that may be null with whether the swatch carries
 * text. equals and hashCode both use the two fields, so equal colours with the same flag hit one
 * cache entry.
 */
package unnamed;

import java.awt.Color;

final class IconKey
{
    private final Color color;
    private final boolean withText;

    IconKey(final Color color, final boolean withText)
    {
        this.color = color;
        this.withText = withText;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final IconKey iconKey = (IconKey) o;

        //noinspection SimplifiableIfStatement
        if (withText != iconKey.withText)
        {
            return false;
        }
        return color != null ? color.equals(iconKey.color) : iconKey.color == null;
    }

    @Override
    public int hashCode()
    {
        // A null colour hashes as 0, e.g. a null colour with text gives 1.
        return 31 * (color != null ? color.hashCode() : 0) + (withText ? 1 : 0);
    }
}
