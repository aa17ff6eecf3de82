/*
 * Paints an AWT image into a buffer supplied by the caller, centred, either scaled uniformly to
 * fit or at its own size. Drawing happens once in the constructor. Because the instance passes
 * itself as the ImageObserver, imageUpdate repaints the buffer each time more image data arrives.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class ImageFitter
		implements ImageObserver
{
	//---------------------------------------------------------------
	// Member variables
	//---------------------------------------------------------------

	private final Image         image;

	private final BufferedImage buffer;

	private final boolean       scaleToFit;


	//---------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------

	public ImageFitter( final Image image,
						final BufferedImage buffer,
						boolean scaleToFit )
	{
		this.image = image;
		this.buffer = buffer;
		this.scaleToFit = scaleToFit;

		draw();
	}


	//---------------------------------------------------------------
	// Drawing
	//---------------------------------------------------------------

	private void draw()
	{
		final Graphics2D g = buffer.createGraphics();
		try {
			if ( scaleToFit ) {
				// Takes the smaller ratio so the whole image fits; e.g. a 400x100 image in a
				// 200x100 buffer gives min(0.5, 1.0) = 0.5.
				final double imageScale =
						Math.min( ( double )buffer.getWidth() / image.getWidth( this ),
								 ( double )buffer.getHeight() / image.getHeight( this ) );

				// The preConcatenate calls take effect in order: the image centre moves to the
				// origin, the image is scaled, then it moves to the buffer centre, so the 200x50
				// result above lands at offset (0, 25).
				final AffineTransform transform = AffineTransform.getTranslateInstance(
						-0.5 * image.getWidth( this ),
						-0.5 * image.getHeight( this ) );
				transform.preConcatenate( AffineTransform.getScaleInstance( imageScale, imageScale ) );
				transform.preConcatenate( AffineTransform.getTranslateInstance(
						0.5 * buffer.getWidth(),
						0.5 * buffer.getHeight() ) );
				g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
				g.drawImage( image, transform, this );
			}
			else {
				// Without scaling, the offsets become negative when the image is larger than the
				// buffer, so the image is cropped equally on both sides.
				g.drawImage( image,
							 ( buffer.getWidth() - image.getWidth( this ) ) / 2,
							 ( buffer.getHeight() - image.getHeight( this ) ) / 2,
							 this );
			}
		}
		finally {
			g.dispose();
		}
	}


	//---------------------------------------------------------------
	// Implementation of the image observer interface
	//---------------------------------------------------------------

	@Override
	public boolean imageUpdate( final Image image,
								final int     infoflags,
								final int     x,
								final int     y,
								final int     width,
								final int     height )
	{
		// Repaints on every update except an abort or an error; returning false once ALLBITS or
		// ABORT is set tells AWT to stop sending updates.
		if ( ( infoflags & ( ABORT | ERROR ) ) == 0 ) {
			draw();
		}
		return ( infoflags & ( ALLBITS | ABORT ) ) == 0;
	}
}
