/*
 * Color flag of a directory entry, decoded from its stored byte's ordinal.
 */
package unnamed;

enum NodeColor {
	Red, Black;
}
