/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.torrino.ac.database;

class EmptyMarker2 {
}
