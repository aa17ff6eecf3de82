/*
 * Single-method consumer of a value of type T, usable as a lambda target.
 */
package de.torrino.ac.database;

interface Setter<T>
{
	void accept(T t);
}
