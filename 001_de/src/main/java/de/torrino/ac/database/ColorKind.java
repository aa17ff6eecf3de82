/*
 * Two-constant enum with kinds Named and Color and a cached copy of its values.
 */
package de.torrino.ac.database;

public enum ColorKind {
    Named, Color;

    private static final ColorKind[] VALUES = values();
}
