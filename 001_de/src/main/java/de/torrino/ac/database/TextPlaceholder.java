/*
 * Empty package-private class with no fields, methods or declared constructor.
 */
package de.torrino.ac.database;

class TextPlaceholder {

}
