/*
 * Class with no fields or methods, so its instances carry no state.
 */
package de.torrino.app.swing;

class EmptyMarker {
}
