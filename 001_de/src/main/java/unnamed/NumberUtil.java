/*
 * Wraps angles in radians by one full turn, and checks that a double is neither infinite nor NaN.
 */
package unnamed;

public class NumberUtil
{
	public static double normalizeAngle( final double rad )
	{
		double result = rad % 6.283185307179586;
		// % keeps the sign of the dividend, so a negative remainder is raised by one full circle.
		if ( result < 0 ) {
			result += AngleUnit.FULL_CIRCLE_RADIANS;
		}
		return result;
	}

	public static boolean isFinite( final double value )
	{
		return !( Double.isInfinite( value ) || Double.isNaN( value ) );
	}
}
