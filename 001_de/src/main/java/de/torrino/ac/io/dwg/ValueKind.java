/*
 * Kinds of value that readHandleTyped can be told to expect.
 */
package de.torrino.ac.io.dwg;

public enum ValueKind
{
    Data,
    Handle,
    String,
}
