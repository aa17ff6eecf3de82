/*
 * Declares setters for how an image is placed: scale, source and file name, projection, wrap mode,
 * coordinate space flags and image-to-world transform. Only the source has a getter.
 */
package de.torrino.ac.database;

import unnamed.EnumFlags;
import unnamed.Transform3D;

/**
 * Image settings.
 */
public interface ImageOptions {
    void setScale(double s);
    ImageSource getSource();
    void setSource(ImageSource source);
    void setFileName(String fileName);
    void setProjection(MappingProjection placement);
    void setWrapMode(TextureWrapMode clipping);
    void setCoordinateSpace(EnumFlags<BlockTransform> transform);
    void setTransformMatrix(Transform3D imageToWorldTransform);
}
