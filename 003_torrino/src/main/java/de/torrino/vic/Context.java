package de.torrino.vic;

/**
 * Context of one painting of a {@link VectorImage}, created fresh for each painting and handed to
 * all its {@link Paintable}s in turn.
 */
public class Context {
}
