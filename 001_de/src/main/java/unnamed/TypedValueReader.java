/*
 * Declares the read operations a DXF value reader provides: the next group code, then its value as
 * text in a given font format, or as a short, checked short, double, bytes, int, long or boolean.
 * Subclasses share the protected groupCode field.
 */
package unnamed;

import java.io.IOException;

abstract class TypedValueReader { protected short groupCode; abstract short readGroupCode() throws de.torrino.autocad.AppException, IOException; abstract String readString(de.torrino.ac.fonts.FontFormat format) throws de.torrino.autocad.AppException; abstract short readShort() throws de.torrino.autocad.AppException; abstract short readShortChecked() throws de.torrino.autocad.AppException; abstract double readDouble() throws de.torrino.autocad.AppException; abstract byte[] readBytes() throws de.torrino.autocad.AppException; abstract int readInt() throws de.torrino.autocad.AppException; abstract long readLong() throws de.torrino.autocad.AppException; abstract boolean readBoolean() throws de.torrino.autocad.AppException; }
