package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.LoadListener;
import de.torrino.ac.database.LoadedImage;

import java.awt.Shape;

/**
 * A load listener that passes the resulting loaded image onto the
 * {@link ImageEntity} with which it was constructed.
 *
 * The listener is constructed with the clip shape with which the image
 * has to be clipped.
 */
class ClippedImageLoader implements LoadListener
{
    /**
     * The shape with which the image will be clipped.
     */
    final Shape shape;


    /**
     * The owner of this image. The call back of this
     * listener is {@link ImageEntity#setImage}.
     */
    final ImageEntity owner;


    /**
     * Creates a new clipped loader from the entity and clip shape.
     *
     * @param entity the entity that receives the loaded image
     * @param shape the shape with which the image is to be clipped
     */
    ClippedImageLoader(final ImageEntity entity, final Shape shape)
    {
        this.owner = entity;
        this.shape = shape;
    }


    @Override
    public void onLoaded(final LoadedImage image)
    {
        // Clips the loaded image with the shape given at construction and hands it to the owner;
        // setImage keeps any transform applied meanwhile.
        this.owner.setImage(image.getClippedImage(this.shape));
    }
}
