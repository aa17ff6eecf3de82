package unnamed;

/**
 * fillSpans uses numPoints entries from xPoint and yPoint, not their array lengths. Color values
 * for fillSpan are packed into one int.
 */
public interface Canvas2 {

	/**
	 * Draws or fills multiple spans of pixels.
	 * @param xPoint defines the x coordinates of all the spans. 
	 * @param yPoint defines the y coordinates of the spans.
	 * @param numPoints defines the total number of spans. 
	 * @param allowAlpha specifies whether or not the alpha component should be used.
	 */
	void fillSpans(final int[] xPoint, final int[] yPoint, 
				   int numPoints, boolean allowAlpha);

	/**
	 * Fills a span of pixels using the specified color.
	 * @param x defines the x coordinate of the span. 
	 * @param y defines the y coordinate of the span.  
	 * @param l length of span. 
	 * @param c defines combined color.
	 */
	void fillSpan(final int x, final int y, final int l, final int c);
}
