package unnamed;

import javax.swing.Icon;

/**
 * Icon which can create a copy of itself in other colors.
 */
public interface ColorableIcon extends Icon
{
    /**
     * @param mapping maps each color used to its replacement
     * @return recolored copy of this icon
     */
    ColorableIcon withColorMapping(ColorMapping mapping);
}
