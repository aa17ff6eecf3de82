/*
 * Declares an empty package-private class with no members or behavior.
 */
package de.torrino.gimmicks.swing;

class Marker
{
}
