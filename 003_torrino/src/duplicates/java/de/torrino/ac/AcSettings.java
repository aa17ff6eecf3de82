package de.torrino.ac;

import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.ObjectFactory;
import de.torrino.ac.fonts.AcFontSettings;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.util.ReferenceType;
import de.torrino.util.EnumBitMask;
import de.torrino.util.concurrent.Priority;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.io.LocationOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Settings for reading a drawing. Each with... method leaves this object unchanged and returns a
 * settings object that differs only in the named value.
 */
public interface AcSettings extends AcFontSettings {
	public static final Priority DEFAULT_DRAWING_LOAD_PRIORITY = Priority.High;
	public static final Priority DEFAULT_IMAGE_PREPARE_PRIORITY = DEFAULT_DRAWING_LOAD_PRIORITY;
	/**
	 * Font loading runs one step below image preparation, which itself equals the drawing load
	 * priority of High. This initializer must stay after the constant it derives from.
	 */
	public static final Priority DEFAULT_FONT_LOAD_PRIORITY = DEFAULT_IMAGE_PREPARE_PRIORITY.decrease();
	
	/**
	 * Settings tell with what option the reader should
	 * load the drawing (e.g. for viewing, for writing etc.).
	 *
	 */
	public enum ReadMode {
		/**
		 * A hint for reader that the drawing will be read only for viewing.
		 */
		ReadForViewing, 
		/**
		 * A hint for reader that the drawing will be read for writing.
		 */
		ReadForWriting,
        /**
         * A hint for reader that the drawing will be viewed but may still be
         * edited a little (e.g. changing the viewport).
         */
		ReadForLiveEditing;
	}

    /**
     * Can a drawing contain elements that are either plain metric
     * or Imperial?
     *
     */
    public enum MetricEnvironment {
        /** Everything is in Imperial */
        Imperial,
        /** Everything is metric */
        Metric;
    }
	
	/**
	 * @return the mode the reader should read
	 */
    @NotNull
    public ReadMode getReadMode();
    
    /**
     * Returns a copy of this settings object with 
     * a new <code>readMode</code>.
     * @param readMode the new read mode
     * @return the new settings
     * @see #getReadMode()
     */
    @NotNull
    public default AcSettings withReadMode(@NotNull ReadMode readMode) {
    	// The copy logic lives in static helpers on DefaultAcSettings, shared by all
    	// implementations.
    	return DefaultAcSettings.withReadMode(this, readMode);
    }
        
	/**
	 * @return the code page to use if the drawing does not tell anything about a code page or if the 
	 * 		gathered code page is unsupported.
	 * @see #withDefaultCodePage(AcCodePage)
	 */
    @NotNull
    public AcCodePage getDefaultCodePage();
    
    /**
     * Returns a copy of this settings object with 
     * a new <code>defaultCodePage</code>.
     * @param codePage the new default code page
     * @return the new settings
     * @see #getDefaultCodePage()
     */
    @NotNull
    public default AcSettings withDefaultCodePage(@NotNull AcCodePage codePage) {
    	return DefaultAcSettings.withDefaultCodePage(this,  codePage);
    }

	/**
	 * @return the {@link ReferenceType reference type} used to store the back references
	 *         from the object model to the drawing
	 */
    @NotNull
    public ReferenceType getDrawingBackReferenceType();

	/**
	 * Returns a copy of this settings with new <code>backReferenceType</code>
	 * @param backReferenceType the new back reference type
	 * @return the copy of the settings
	 * @see #getDrawingBackReferenceType()
	 */
    @NotNull
    public default AcSettings withDrawingBackReferenceType(@NotNull ReferenceType backReferenceType) {
    	return DefaultAcSettings.withDrawingBackReferenceType(this, backReferenceType);
    }

    /**
     * Can a drawing contain elements that are either plain metric
     * or Imperial?
     *
     * @return the metric environment
     */
    @NotNull
    public MetricEnvironment getMetricEnvironment();
    
    /**
     * Returns a copy of this settings object with a new 
     * {@link MetricEnvironment metric environment}.
     * @param metricEnvironment the new metric environment
     * @return the copy of the settings with <code>metricEnvironment</code>
     * @see #getMetricEnvironment()
     */
    @NotNull
    public default AcSettings withMetricEnvironment(@NotNull MetricEnvironment metricEnvironment) {
    	return DefaultAcSettings.withMetricEnvironment(this,  metricEnvironment);
    }
    
    /**
     * The factory to create DB objects when creating a drawing.
     * @return a factory for db objects never <code>null</code>
     */
    @NotNull
    public ObjectFactory getObjectFactory();

    /**
     * Returns a copy of this settings object with a new 
     * {@link ObjectFactory db object factory}.
     * @param objectFactory the new object factory
     * @return the copy of the settings with <code>objectFactory</code>
     * @see #getObjectFactory()
     */
    @NotNull
    public default AcSettings withObjectFactory(@NotNull ObjectFactory objectFactory) {
    	// Compared by identity. The same factory returns this without a wrapper, while an equal
    	// but different instance still gets wrapped.
    	if (objectFactory == this.getObjectFactory()) {
			return this;
		} else {
			// Overrides only getObjectFactory. Every other getter comes from the AcSettingsWrapper
			// built around this object, so each call adds one more layer around the previous
			// settings.
			return new AcSettingsWrapper(this) {
				@Override
				@NotNull
				public ObjectFactory getObjectFactory() {
					return objectFactory;
				};
			};
		}
    }

    /**
     * @return the priority used for loading the drawing
     */
    @NotNull
    public Priority getDrawingLoadPriority();
    
    /**
     * Returns a copy of this settings object with a new 
     * {@link Priority drawing load priority}.
     * @param priority the new drawing load priority
     * @return the copy of the settings with <code>priority</code>
     * @see #getDrawingLoadPriority()
     */
    @NotNull
    public default AcSettings withDrawingLoadPriority(@NotNull Priority priority) {
		// Identity check: passing the current priority again returns this object unchanged.
		if (priority == this.getDrawingLoadPriority()) {
			return this;
		} else {
			// Each call nests one more wrapper that overrides only this getter.
			return new AcSettingsWrapper(this) {
				@Override
				@NotNull
				public Priority getDrawingLoadPriority() {
					return priority;
				};
			};
		}
	}

    /**
     * @return the priority used for preparing images
     */
    @NotNull
    public Priority getImagePreparePriority();

    /**
     * Returns a copy of this settings object with a new 
     * {@link Priority image prepare priority}.
     * @param priority the new prepare priority
     * @return the copy of the settings with <code>priority</code>
     * @see #getImagePreparePriority()
     */
    @NotNull
    public default AcSettings withImagePreparePriority(@NotNull Priority priority) {
		// Identity check: passing the current priority again returns this object unchanged.
		if (priority == this.getImagePreparePriority()) {
			return this;
		} else {
			// Each call nests one more wrapper that overrides only this getter.
			return new AcSettingsWrapper(this) {
				@Override
				@NotNull
				public Priority getImagePreparePriority() {
					return priority;
				};
			};
		}
	}

    /**
     * Creates a copy of this settings object with decreased priorities.
     * @return a new settings with all priorities decreased
     */
    @NotNull
    public default AcSettings withDecreasedPriorities() {
    	// Changes the drawing load, image prepare and font load priorities in one step.
    	return DefaultAcSettings.withDecreasedPriorities(this);
    }

    /**
     * Creates a copy of this settings object with increased priorities.
     * @return a new settings with all priorities increased
     */
    @NotNull
    public default AcSettings withIncreasedPriorities() {
    	return DefaultAcSettings.withIncreasedPriorities(this);
    }

    /**
     * Sets all three priorities for drawing load, image prepare and font load.
     * 
     * @param drawingLoad the drawing load priority
     * @param imagePrepare the image prepare priority
     * @param fontLoad the font load priority
     * @return a new settings setting the given priorities
     */
    @NotNull
    public default AcSettings withPriorities(@NotNull Priority drawingLoad, @NotNull Priority imagePrepare, @NotNull Priority fontLoad) {
    	// Sets all three priorities independently. Unlike the constants above, no relation between
    	// them is enforced here.
    	return DefaultAcSettings.withPriorities(this, drawingLoad, imagePrepare, fontLoad);
    }
        
	
    /**
     * Returns how XRef will be handled.
     */
    @NotNull
    public EnumBitMask<XRefLoadFlags> getXRefHandling();

    /**
     * Returns a copy of this settings object with a new 
     * XRef handling mask.
     * @param xRefHandling the new XRef handling.
     * @return the copy of the settings with <code>xRefHandling</code>
     * @see #getXRefHandling()
     */
    @NotNull
    public default AcSettings withXRefHandling(@NotNull EnumBitMask<XRefLoadFlags> xRefHandling) {
    	return DefaultAcSettings.withXRefHandling(this, xRefHandling);
    }
    
    /**
     * @return the loader used to load fonts
     */
    @NotNull
    public AcFontLoader getFontLoader();
    
    /**
     * Returns a copy of this settings object with a new 
     * font loader.
     * @param fontLoader the new font loader.
     * @return the copy of the settings with <code>fontLoader</code>
     * @see #getFontLoader()
     */
    @NotNull
    public default AcSettings withFontLoader(@NotNull AcFontLoader fontLoader) {
    	return DefaultAcSettings.withFontLoader(this, fontLoader);
    }
    
    /**
     * @return the flags for the automatic repair of a drawing
     */
    @NotNull
    public EnumBitMask<RepairFlags> getAutoRepairFlags();

    /**
     * Returns a copy of this settings object with a new 
     * automatic repair flags.
     * @param autoRepairFlags the new automatic drawing repairer flags
     * @return the copy of the settings with <code>autoRepairFlags</code>
     * @see #getAutoRepairFlags()
     */
    @NotNull
    public default AcSettings withAutoRepairFlags(@NotNull EnumBitMask<RepairFlags> autoRepairFlags) {
    	return DefaultAcSettings.withAutomaticRepairFlags(this, autoRepairFlags);
    }
    
    /**
     * The cache holding all images for a drawing.
     * @return the cache holding all images for a drawing.
     */
    @NotNull
    public ImageCache getImageCache();

    /**
     * Returns a copy of this settings object with a new 
     * image cache.
     * @param imageCache the new image cache.
     * @return the copy of the settings with <code>imageCache</code>
     * @see #getImageCache()
     */
    @NotNull
    public default AcSettings withImageCache(@NotNull ImageCache imageCache) {
    	return DefaultAcSettings.withImageCache(this, imageCache); 
    }

	/**
	 * Sets the {@link #getLocalFontSearchDirectories() font search directories} (local and remote).
	 */
    @NotNull
    public default AcSettings withFontSearchDirectories(@NotNull Collection<String> localDirectories,
    		@NotNull Collection<String> remoteDirectories) {
    	// Both collections are replaced; neither is merged with the current directories.
    	return DefaultAcSettings.withFontSearchDirectories(this,localDirectories,remoteDirectories);
    }

    /**
     * Adds an additional collection of local directories to 
     * the already set directories returned by {@link #getLocalFontSearchDirectories()}.
     * @param directories additional directories (if empty this settings object is returned)
     * @return a settings object with the combined local directories
     */
    @NotNull
	public default AcSettings withAdditionalLocalFontSearchDirectories(@NotNull Collection<String> directories) {
		// Empty additions return this object itself, not a copy.
		if (directories.isEmpty()) {
			return this;
		} else {
			Collection<String> oldDirectoryCollection = this.getLocalFontSearchDirectories();
			// With no current directories, the caller's collection is passed on as given rather
			// than copied into a new list.
			if (oldDirectoryCollection.isEmpty()) {
				return withFontSearchDirectories(directories, this.getRemoteFontSearchDirectories());
			} else {
				// Current directories come first, then the new ones, and duplicates are kept.
				// Example: [a, b] plus [b, c] gives [a, b, b, c].
				List<String> directoryList = new ArrayList<String>(directories.size() + oldDirectoryCollection.size());
				directoryList.addAll(oldDirectoryCollection);
				directoryList.addAll(directories);
				return withFontSearchDirectories(directoryList, this.getRemoteFontSearchDirectories());
			}
		}
	}

    /**
     * Adds an additional collection of remote directories to 
     * the already set directories returned by {@link #getRemoteFontSearchDirectories()}.
     * @param directories additional directories (if empty this settings object is returned)
     * @return a settings object with the combined remote directories
     */
    @NotNull
	public default AcSettings withAdditionalRemoteFontSearchDirectories(@NotNull Collection<String> directories) {
		if (directories.isEmpty()) {
			return this;
		} else {
			Collection<String> oldDirectoryCollection = this.getRemoteFontSearchDirectories();
			if (oldDirectoryCollection.isEmpty()) {
				// The local directories are carried over unchanged; only the remote side grows.
				return withFontSearchDirectories(this.getLocalFontSearchDirectories(), directories);
			} else {
				// Same ordering as on the local side: current directories first, new ones after,
				// duplicates kept.
				List<String> directoryList = new ArrayList<String>(directories.size() + oldDirectoryCollection.size());
				directoryList.addAll(oldDirectoryCollection);
				directoryList.addAll(directories);
				return withFontSearchDirectories(this.getLocalFontSearchDirectories(), directoryList);
			}
		}
	}
	    
    /**
     * Returns a copy of this settings object with a new font cache directory.
     */
    @NotNull
	public default AcSettings withFontCacheDirectory(@Nullable File dir) {
    	// Null is accepted here.
    	return DefaultAcSettings.withFontCacheDirectory(this, dir);
    }

    /**
     * Returns a copy of this settings object with a new 
     * big font mapping.
     * @param bigFontMapping the new big font mapping
     * @return the copy of the settings with <code>bigFontMapping</code>
     */
    @NotNull
    public default AcSettings withBigFontMapping(@NotNull Map<String, Unicode.UnicodeMapper> bigFontMapping) {
    	return DefaultAcSettings.withBigFontMapping(this, bigFontMapping);
    }

    /**
     * Returns a copy of this settings object with the given big font mappings added.
     * @param bigFontMapping the additional big font mappings
     * @return the copy of the settings
     */
    @NotNull
    public default AcSettings withAdditionalBigFontMapping(@NotNull Map<String, Unicode.UnicodeMapper> bigFontMapping) {
    	return DefaultAcSettings.withAdditionalBigFontMapping(this, bigFontMapping);
    }

    /**
     * Returns a copy of this settings object with one big font mapping added.
     * @param name the big font name
     * @param mapper the mapper for the big font
     * @return the copy of the settings
     */
    @NotNull
	public default AcSettings withAdditionalBigFontMapping(@NotNull String name, @NotNull Unicode.UnicodeMapper mapper) {
    	// Wraps the pair in a one-entry immutable map and merges it like any other additional
    	// mapping.
    	return withAdditionalBigFontMapping(Collections.singletonMap(name, mapper));
    }

    /**
     * Returns a copy of this settings object with a new 
     * location opener.
     * @param locationOpener the location opener
     * @return the copy of this settings object with a new 
     * location opener.
     */
    @NotNull
	public default AcSettings withLocationOpener(@NotNull LocationOpener locationOpener) {
    	return DefaultAcSettings.withLocationOpener(this, locationOpener);
    }

	/**
	 * Returns a copy of this settings object with a new background executor.
	 */
	@NotNull
	public default AcSettings withBackgroundExecutor(@NotNull PriorityExecutor backgroundExecutor) {
		return DefaultAcSettings.withBackgroundExecutor(this, backgroundExecutor);
	}
}
