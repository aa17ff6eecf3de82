package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.util.io.LocationInfo;

import java.util.function.Supplier;

/**
 * A cache for the images referenced by drawings.
 */
public interface ImageCache {
    /**
     * A cache which keeps nothing: each request loads the image anew.
     */
    ImageCache NON_CACHING = (locator, imageLoader) -> imageLoader.get();

    /**
     * Gets an image.
     *
     * @param locator     location of the image
     * @param imageLoader loader called if the image is not cached
     * @return a not-{@code null} image
     */
    @NotNull
    BasicImageLoadResult get(@NotNull LocationInfo locator, @NotNull Supplier<BasicImageLoadResult> imageLoader);
}
