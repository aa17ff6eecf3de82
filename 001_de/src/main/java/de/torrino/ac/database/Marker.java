/*
 * Declares an empty package-private interface that types in this package can implement.
 */
package de.torrino.ac.database;

interface Marker {
}
