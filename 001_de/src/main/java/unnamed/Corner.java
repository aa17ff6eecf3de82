/*
 * Four corners, each combining left or right with above or below.
 */
package unnamed;

public enum Corner
{
    LEFT_ABOVE,
    RIGHT_ABOVE,
    LEFT_BELOW,
    RIGHT_BELOW
}
