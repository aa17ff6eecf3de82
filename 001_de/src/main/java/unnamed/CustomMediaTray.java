/*
 * A MediaTray subclass built with a placeholder value, used to look up the standard MediaTray
 * constants by their integer value.
 */
package unnamed;

import javax.print.attribute.Attribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

class CustomMediaTray extends MediaTray implements AttributeFamily {
    public CustomMediaTray() {
        super(Integer.MIN_VALUE);
    }

    @Override
    public String getClassName() {
        // Class.toString prefixes "class ", so this returns "class
        // javax.print.attribute.standard.MediaTray".
        return MediaTray.class.toString();
    }

    @Override
    public Attribute getAttributeByValue(final int value) {
        return findMedia(value);
    }

    /**
     * Scans the inherited MediaTray enum table one entry at a time and returns the first entry
     * whose value matches, or null if none matches.
     */
    public Media findMedia(final int value) {
        for (final EnumSyntax e : this.getEnumValueTable()) {
            if (e.getValue() == value) {
                return (Media) e;
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        // Returns the same instance instead of a copy.
        return this;
    }
}
