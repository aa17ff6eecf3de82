package de.torrino.gimmicks;

import java.awt.Adjustable;

/**
 * An {@link Adjustable} such as a scroll bar of a view.
 */
public interface ExtendedAdjustable extends Adjustable {
}
