/*
 * Answers each settings query shown here by forwarding it unchanged to one AcSettings instance
 * fixed at construction. The wrapper itself holds no other state, so its results are always
 * whatever the delegate returns at call time. Because the constructor is protected, it is meant to
 * be extended: a subclass overrides only the getters whose values it wants to change and inherits
 * forwarding for the rest.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.ObjectFactory;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.util.ReferenceType;
import de.torrino.util.EnumBitMask;
import de.torrino.util.concurrent.Priority;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.io.LocationOpener;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Settings which forward all requests to wrapped settings.
 */
public class AcSettingsWrapper implements AcSettings {

	/**
	 * The delegate; being final, every call on this wrapper reaches the same settings object for
	 * its whole lifetime.
	 */
	@NotNull
	private final AcSettings wrapped;

	/**
	 * No null check is made here, so a null delegate only shows up as a NullPointerException on
	 * the first forwarded call.
	 */
	protected AcSettingsWrapper(@NotNull final AcSettings wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * A null result from the delegate is passed through to the caller as is.
	 */
	@Nullable
	@Override
	public Unicode.UnicodeMapper getMapperForShxFont(@NotNull final String fontName) {
		return wrapped.getMapperForShxFont(fontName);
	}

	/**
	 * Works on the caller's map in place through the delegate rather than returning a new map.
	 */
	@Override
	public void addMappingsTo(@NotNull final Map<String, Unicode.UnicodeMapper> mappings) {
		wrapped.addMappingsTo(mappings);
	}

	@NotNull
	@Override
	public ReadMode getReadMode() {
		return wrapped.getReadMode();
	}

	@NotNull
	@Override
	public AcCodePage getDefaultCodePage() {
		return wrapped.getDefaultCodePage();
	}

	@NotNull
	@Override
	public ReferenceType getDrawingBackReferenceType() {
		return wrapped.getDrawingBackReferenceType();
	}

	@NotNull
	@Override
	public MetricEnvironment getMetricEnvironment() {
		return wrapped.getMetricEnvironment();
	}

	@NotNull
	@Override
	public ObjectFactory getObjectFactory() {
		return wrapped.getObjectFactory();
	}

	@NotNull
	@Override
	public Priority getDrawingLoadPriority() {
		return wrapped.getDrawingLoadPriority();
	}

	@NotNull
	@Override
	public Priority getImagePreparePriority() {
		return wrapped.getImagePreparePriority();
	}

	@NotNull
	@Override
	public EnumBitMask<XRefLoadFlags> getXRefHandling() {
		return wrapped.getXRefHandling();
	}

	@Nullable
	@Override
	public File getFontCacheDirectory() {
		return wrapped.getFontCacheDirectory();
	}

	@NotNull
	@Override
	public Collection<String> getLocalFontSearchDirectories() {
		return wrapped.getLocalFontSearchDirectories();
	}

	@NotNull
	@Override
	public Collection<String> getRemoteFontSearchDirectories() {
		return wrapped.getRemoteFontSearchDirectories();
	}

	@Override
	public boolean lookForTTF() {
		return wrapped.lookForTTF();
	}

	@Override
	public boolean searchLocallyForShx() {
		return wrapped.searchLocallyForShx();
	}

	@Override
	public boolean lookForShxAsTTF() {
		return wrapped.lookForShxAsTTF();
	}

	/**
	 * As with the SHX mapper lookup, a null answer from the delegate reaches the caller unchanged.
	 */
	@Nullable
	@Override
	public String getSubstituteFont(@NotNull final String fontName) {
		return wrapped.getSubstituteFont(fontName);
	}

	@NotNull
	@Override
	public String getDefaultFont() {
		return wrapped.getDefaultFont();
	}

	@NotNull
	@Override
	public String getDefaultBigFont() {
		return wrapped.getDefaultBigFont();
	}

	@NotNull
	@Override
	public LocationOpener getLocationOpener() {
		return wrapped.getLocationOpener();
	}

	@NotNull
	@Override
	public PriorityExecutor getBackgroundExecutor() {
		return wrapped.getBackgroundExecutor();
	}

	@NotNull
	@Override
	public Priority getFontLoadPriority() {
		return wrapped.getFontLoadPriority();
	}

	@NotNull
	@Override
	public AcFontLoader getFontLoader() {
		return wrapped.getFontLoader();
	}

	@NotNull
	@Override
	public EnumBitMask<RepairFlags> getAutoRepairFlags() {
		return wrapped.getAutoRepairFlags();
	}

	/**
	 * Subclasses overriding this getter change only the image cache; every other setting still
	 * comes from the delegate.
	 */
	@NotNull
	@Override
	public ImageCache getImageCache() {
		return wrapped.getImageCache();
	}
}
