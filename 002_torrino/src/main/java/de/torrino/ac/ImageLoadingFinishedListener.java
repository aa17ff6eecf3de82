package de.torrino.ac;

import de.torrino.annotation.NotNull;

/**
 * Listener told when loading an image has finished, successfully or not.
 */
public interface ImageLoadingFinishedListener {
    /**
     * Called once loading has finished.
     *
     * @param result the load result, holding the final {@link ImageLoadState}
     */
    void finishedImageLoading(@NotNull BasicImageLoadResult result);
}
