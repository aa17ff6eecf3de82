/*
 * Reads the same vertex list as PolylineProxy but hands it to the visitor as a spline instead of
 * as a point list.
 */
package unnamed;

public class PolygonProxy extends PolylineProxy
	{
	public PolygonProxy(final ProxyReader reader)
		{
		super(reader);
		}

	@Override
	public int getTypeCode()
		{
		return 7;
		}

	@Override
	public String getName()
		{
		return "Polygon";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		visitor.visitSpline(vertices);
		}
	}
