package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.SoftValueHashMap;
import de.torrino.util.io.LocationInfo;

import java.util.function.Supplier;

/**
 * A cache for basic preview images
 */
public class SoftImageCache implements ImageCache {
    /**
     * Values are softly held, so an image may be reloaded after memory pressure.
     */
    private final SoftValueHashMap<String, BasicImageLoadResult> cache = new SoftValueHashMap<>(true);

    /**
     * Gets a basic image
     * @param locator location of the image, its URL is used as cache key
     * @param imageLoader loader called if the image is not cached
     * @return a not-<code>null</code> basic image
     */
    @Override
    @NotNull
    public synchronized BasicImageLoadResult get(@NotNull LocationInfo locator, @NotNull Supplier<BasicImageLoadResult> imageLoader) {
        // Synchronized so concurrent callers for one URL load the image only once while it stays
        // cached.
        return cache.computeIfAbsent(locator.getLocationUrl(), url -> imageLoader.get());
    }
}
