/*
 * Popup placements: aligned, centered, or one of eight compass directions.
 */
package unnamed;

public enum PopupPlacement
{
    ALIGNED,
    CENTER, NORTH,
    NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST,
    NORTHWEST
}
