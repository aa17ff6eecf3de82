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
import java.util.Map;

/**
 * All important settings that control how {@code AutocadDrawing} objects are loaded and
 * handled during reading.
 *
 */
public interface AcSettings extends AcFontSettings {

	/**
	 * The read mode that is used for loading.
	 *
	 */
	enum ReadMode {
		/** Reading for viewing */
		ReadForViewing,
		/** Reading for writing */
		ReadForWriting,
		/** Reading for live editing */
		ReadForLiveEditing
	}

	/** Unit environment used by default. */
	enum MetricEnvironment {
		/** Use imperial units by default */
		Imperial,
		/** Use metric units by default */
		Metric
	}

	/** @return the overall read mode */
	@NotNull
	ReadMode getReadMode();

	@NotNull
	AcCodePage getDefaultCodePage();

	/** @return how to hold the reference to the drawing */
	@NotNull
	ReferenceType getDrawingBackReferenceType();

	/** @return the object factory to use */
	@NotNull
	ObjectFactory getObjectFactory();

	/** @return Information about the XREF handling */
	@NotNull
	EnumBitMask<XRefLoadFlags> getXRefHandling();

	/** @return the font loader to use */
	@NotNull
	AcFontLoader getFontLoader();

	/** @return flags that determine which problems to repair automatically */
	@NotNull
	EnumBitMask<RepairFlags> getAutoRepairFlags();

	/** @return the image cache */
	@NotNull
	ImageCache getImageCache();

	/** @return the priority for drawing loads */
	@NotNull
	Priority getDrawingLoadPriority();

	/** @return the priority for image preparation */
	@NotNull
	Priority getImagePreparePriority();


	/**
	 * Standard priority for drawing loading.
	 *
	 */
	Priority DEFAULT_DRAWING_LOAD_PRIORITY = Priority.High;

	/**
	 * Standard priority for image preparation.
	 *
	 */
	Priority DEFAULT_IMAGE_PREPARE_PRIORITY = DEFAULT_DRAWING_LOAD_PRIORITY;

	/**
	 * Standard priority for loading fonts.
	 * This priority is lower than {@link #DEFAULT_IMAGE_PREPARE_PRIORITY}.
	 *
	 */
	Priority DEFAULT_FONT_LOAD_PRIORITY = DEFAULT_IMAGE_PREPARE_PRIORITY.decrease();


	/**
	 * Creates a new configuration object using this one as stencil and
	 * replacing the font search directories.
	 *
	 * @param aUserDefinedLocalDirectories  the directories to search for locally installed fonts
	 * @param aUserDefinedRemoteDirectories the directories to search for fonts that might be on remote drives.
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withFontSearchDirectories(
		@NotNull Collection<String> aUserDefinedLocalDirectories,
		@NotNull Collection<String> aUserDefinedRemoteDirectories) {

		// The new settings object is built by DefaultAcSettings, and this instance is left as it
		// is.
		return DefaultAcSettings.withFontSearchDirectories(this,
			aUserDefinedLocalDirectories, aUserDefinedRemoteDirectories);
	}


	/**
	 * Creates a new configuration object using this object as stencil, adding another local font search directory
	 * to the list.
	 *
	 * @param aDirectory the additional directory
	 * @return a new object.
	 */
	@NotNull
	default AcSettings withAdditionalLocalFontSearchDirectory(@NotNull String aDirectory) {
		// A singleton is never empty, so this always yields a new settings object.
		return withAdditionalLocalFontSearchDirectories(Collections.singleton(aDirectory));
	}

	/**
	 * Creates a new configuration object using this object as stencil, appending more local font search directories
	 * after the current ones.
	 *
	 * @param aDirectories the additional directories in search order
	 * @return a new object, or this one if {@code aDirectories} is empty
	 */
	@NotNull
	default AcSettings withAdditionalLocalFontSearchDirectories(
		@NotNull Collection<String> aDirectories) {

		// An empty addition changes nothing, so no new settings object is created.
		if (aDirectories.isEmpty()) return this;

		Collection<String> currentLocalDirectories = getLocalFontSearchDirectories();
		// With no current directories, the given collection becomes the local list in its own
		// order.
		if (currentLocalDirectories.isEmpty()) {
			return withFontSearchDirectories(
					aDirectories,
					getRemoteFontSearchDirectories());
		}
		else {
			// Current directories come first, so they keep their search precedence. For example,
			// current [A, B] plus [C] gives [A, B, C]. The capacity is sized for both lists.
			final ArrayList<String> localDirList = new ArrayList<>(
				aDirectories.size() + currentLocalDirectories.size());
			localDirList.addAll(currentLocalDirectories);
			localDirList.addAll(aDirectories);

			return withFontSearchDirectories(
				localDirList,
				getRemoteFontSearchDirectories());
		}
	}


	/**
	 * Creates a new configuration object using this object as stencil, adding another font search directory
	 * to the remote font search list.
	 *
	 * @param aDirectory the additional directory
	 * @return a new object.
	 */
	@NotNull
	default AcSettings withAdditionalRemoteFontSearchDirectory(@NotNull String aDirectory) {
		return withAdditionalRemoteFontSearchDirectories(Collections.singleton(aDirectory));
	}

	/**
	 * Creates a new configuration object using this object as stencil, appending more remote font search directories
	 * after the current ones.
	 *
	 * @param aDirectories the additional directories in search order
	 * @return a new object, or this one if {@code aDirectories} is empty
	 */
	@NotNull
	default AcSettings withAdditionalRemoteFontSearchDirectories(
		@NotNull Collection<String> aDirectories) {

		// An empty addition changes nothing, so no new settings object is created.
		if (aDirectories.isEmpty()) return this;

		final Collection<String> currentRemoteDirectories = getRemoteFontSearchDirectories();
		// With no current remote directories, the given collection becomes the remote list in its
		// own order.
		if (currentRemoteDirectories.isEmpty()) {
			return withFontSearchDirectories(
					getLocalFontSearchDirectories(),
					aDirectories);
		}
		else {
			// Existing remote directories stay ahead of the new ones. For example, current [R1]
			// plus [R2, R3] gives [R1, R2, R3].
			final ArrayList<String> remoteDirList = new ArrayList<>(
					aDirectories.size() + currentRemoteDirectories.size());
			remoteDirList.addAll(currentRemoteDirectories);
			remoteDirList.addAll(aDirectories);

			return withFontSearchDirectories(
					getLocalFontSearchDirectories(),
					remoteDirList);
		}
	}


	/**
	 * Creates a new configuration object using this one as stencil and
	 * replacing the font cache directory.
	 *
	 * @param aFontCacheDirectory the new cache directory -- may be {@code null}
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withFontCacheDirectory(@Nullable File aFontCacheDirectory) {
		// Null is accepted here and passed on as the cache directory.
		return DefaultAcSettings.withFontCacheDirectory(this, aFontCacheDirectory);
	}
	/**
	 * Creates a new configuration object using this one as stencil and
	 * altering the "allowance" to search for *.shx fonts for a *.ttf version.
	 *
	 * @param aLookForShxAsTTFFlag {@code true} if we should search for *.ttf instead of *.shx, {@code false} if not.
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withLookForShxAsTTF(boolean aLookForShxAsTTFFlag) {
		if (aLookForShxAsTTFFlag == lookForShxAsTTF()) return this;
		return new AcSettingsWrapper(this) {
			@Override
			public boolean lookForShxAsTTF() {
				return aLookForShxAsTTFFlag;
			}
		};
	}

	/**
	 * Creates a new configuration object using this one as stencil and
	 * replacing the big font mapper.
	 *
	 * @param aMap the new mapping of "big font" names to "unicode mapper" instances -- must not be {@code null}
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withBigFontMapping(@NotNull Map<String, Unicode.UnicodeMapper> aMap) {
		return DefaultAcSettings.withBigFontMapping(this, aMap);
	}

	/**
	 * Creates a new configuration object using this one as stencil and
	 * adding more unicode mappers.
	 *
	 * @param aMap the additional mapping of "big font" names to "unicode mapper" instances -- must not be {@code null}
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withAdditionalBigFontMapping(@NotNull Map<String, Unicode.UnicodeMapper> aMap) {
		return DefaultAcSettings.withAdditionalBigFontMapping(this, aMap);
	}

	/**
	 * Creates a new configuration object using this one as stencil and
	 * adding another unicode mapper.
	 *
	 * @param aBigFontName the name of the big font this mapper has to be used with
	 * @param aMapper      the unicode mapper
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withAdditionalBigFontMapping(
		@NotNull String aBigFontName,
		@NotNull Unicode.UnicodeMapper aMapper) {

		// Wraps the single pair into a one-entry map, so this behaves like the map variant with
		// one mapping.
		return withAdditionalBigFontMapping(Collections.singletonMap(aBigFontName, aMapper));

	}

	/**
	 * Creates a new configuration object using this one as stencil and
	 * replacing the location opener.
	 *
	 * @param aLocationOpener the location opener -- must not be {@code null}
	 * @return a new settings object
	 */
	@NotNull
	default AcSettings withLocationOpener(
		@NotNull LocationOpener aLocationOpener) {

		return DefaultAcSettings.withLocationOpener(this, aLocationOpener);
	}

	/**
	 * Returns a new settings instance that has the given executor used for background work.
	 *
	 * @param aSetting the executor to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withBackgroundExecutor(
		@NotNull PriorityExecutor aSetting
	) {
		return DefaultAcSettings.withBackgroundExecutor(this, aSetting);
	}


	/**
	 * Returns a new settings instance that has the given {@link ReadMode} set.
	 *
	 * @param aSetting the read mode to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withReadMode(
		@NotNull ReadMode aSetting
	) {
		return DefaultAcSettings.withReadMode(this, aSetting);
	}

	/**
	 * Returns a new settings instance that has the given code page set
	 * as default code page.
	 *
	 * @param aCodePage the code page
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withDefaultCodePage(
		@NotNull AcCodePage aCodePage
	) {
		return DefaultAcSettings.withDefaultCodePage(this, aCodePage);
	}

	/**
	 * Returns a new settings instance that has the given {@link ReferenceType} set.
	 *
	 * @param aSetting the type to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withDrawingBackReferenceType(
		@NotNull ReferenceType aSetting) {

		return DefaultAcSettings.withDrawingBackReferenceType(this, aSetting);
	}

	/**
	 * Returns a new settings instance that has the given {@link MetricEnvironment} set.
	 *
	 * @param aSetting the environment to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withMetricEnvironment(
		@NotNull MetricEnvironment aSetting
	) {
		return DefaultAcSettings.withMetricEnvironment(this, aSetting);
	}

	/** @return the metric environment, see {@link MetricEnvironment} */
	@NotNull
	MetricEnvironment getMetricEnvironment();


	/**
	 * Returns a new settings instance that has the given {@link ObjectFactory} set.
	 *
	 * @param aSetting the factory to use -- not {@code null}
	 * @return the modified settings, or this one if the factory is unchanged
	 */
	@NotNull
	default AcSettings withObjectFactory(
			@NotNull final ObjectFactory aSetting) {

		// This is an identity check. An equal but distinct factory still produces a new wrapper,
		// while passing the current instance returns this.
		if (aSetting == getObjectFactory()) return this;

		// Only getObjectFactory is overridden. Every other value comes from the AcSettingsWrapper
		// built on this instance.
		return new AcSettingsWrapper(this) {
			@Override
			@NotNull
			public ObjectFactory getObjectFactory() {
				return aSetting;
			}
		};
	}

	/**
	 * Returns a new settings instance that has the given {@link XRefLoadFlags} set.
	 *
	 * @param aSetting the XREF handling flags
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withXRefHandling(
		@NotNull final EnumBitMask<XRefLoadFlags> aSetting) {

		return DefaultAcSettings.withXRefHandling(this, aSetting);
	}

	/**
	 * Returns a new settings instance that has the given {@link AcFontLoader} set.
	 *
	 * @param aSetting the loader to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withFontLoader(
		@NotNull AcFontLoader aSetting) {

		return DefaultAcSettings.withFontLoader(this, aSetting);
	}

	/**
	 * Returns a new settings instance that has the given {@link RepairFlags} set.
	 *
	 * @param aSetting flags with auto repair options
	 * @return modified settings
	 */
	@NotNull
	default AcSettings withAutoRepairFlags(
		@NotNull EnumBitMask<RepairFlags> aSetting) {

		return DefaultAcSettings.withAutomaticRepairFlags(this, aSetting);
	}

	/**
	 * Returns a new settings instance that has the given {@link ImageCache} set.
	 *
	 * @param aSetting the image cache to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withImageCache(
		@NotNull ImageCache aSetting) {

		return DefaultAcSettings.withImageCache(this, aSetting);
	}

	/**
	 * Returns a new settings instance that has the given drawing load {@link Priority} set.
	 *
	 * @param aSetting the priority value to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withDrawingLoadPriority(
			@NotNull Priority aSetting) {

		// The identity check avoids stacking a wrapper when the priority is already the current
		// one.
		if (aSetting == getDrawingLoadPriority()) return this;

		return new AcSettingsWrapper(this) {
			@NotNull
			@Override
			public Priority getDrawingLoadPriority() {
				return aSetting;
			}
		};
	}

	/**
	 * Returns a new settings instance that has the given image preparation {@link Priority} set.
	 *
	 * @param aSetting the priority value to use
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withImagePreparePriority(
			@NotNull Priority aSetting) {

		// The identity check avoids stacking a wrapper when the priority is already the current
		// one.
		if (aSetting == getImagePreparePriority()) return this;

		return new AcSettingsWrapper(this) {
			@NotNull
			@Override
			public Priority getImagePreparePriority() {
				return aSetting;
			}
		};
	}

	/**
	 * Returns a new settings instance that has lower priorities.
	 *
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withDecreasedPriorities() {
		// All priorities are lowered together by DefaultAcSettings, so their relative order is
		// kept.
		return DefaultAcSettings.withDecreasedPriorities(this);
	}

	/**
	 * Returns a new settings instance that has higher priorities.
	 *
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withIncreasedPriorities() {
		return DefaultAcSettings.withIncreasedPriorities(this);
	}

	/**
	 * Returns a new settings instance that has the given priorities set.
	 *
	 * @param aDrawingLoadPriority   priority for drawing loads
	 * @param anImagePreparePriority priority for image preparation
	 * @param aFontLoadPriority      priority for font loading
	 * @return the modified settings
	 */
	@NotNull
	default AcSettings withPriorities(
			@NotNull Priority aDrawingLoadPriority,
			@NotNull Priority anImagePreparePriority,
			@NotNull Priority aFontLoadPriority) {
		// All three priorities are replaced in one new object instead of three chained wrappers.
		return DefaultAcSettings.withPriorities(this, aDrawingLoadPriority, anImagePreparePriority, aFontLoadPriority);
	}

}
