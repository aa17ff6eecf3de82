package unnamed;

import de.torrino.generics.function.Function1;
import de.torrino.vic.RecoloringVisitor;

import java.awt.Color;

/**
 * Maps each color of an icon to its replacement.
 */
public interface ColorMapping extends Function1<Color, Color>
{
    /**
     * Light gray of similar brightness, as used for disabled icons.
     */
    ColorMapping DISABLED = RecoloringVisitor.TO_LIGHTER_GRAY::apply;
}
