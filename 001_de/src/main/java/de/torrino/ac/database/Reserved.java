/*
 * Empty package-private class with no members and no behaviour.
 */
package de.torrino.ac.database;

class Reserved {
}
