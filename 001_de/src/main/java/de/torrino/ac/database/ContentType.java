/*
 * Maps an integer code to a content type by ordinal; negative or out-of-range codes yield Unknown.
 */
package de.torrino.ac.database;

public enum ContentType {
    Unknown,
    Text,
    Block;

    public static ContentType fromCode(int code) {
        ContentType[] ts = values();
        return (code >= 0 && code < ts.length) ? ts[code] : Unknown;
    }
}
