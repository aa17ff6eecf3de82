/*
 * Kinds of directory entry, chosen by the stored type byte as ordinal.
 */
package unnamed;

public enum EntryType {
	Invalid,
	Storage,
	Stream,
	LockBytes,
	Property,
	Root
}
