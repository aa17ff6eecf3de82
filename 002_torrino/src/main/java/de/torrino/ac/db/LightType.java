/*
 * Light kinds, each supplying its own fixed localization tag and a stored code that is not its
 * ordinal, with lookups that map codes back to constants.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;

/**
 * Light type
 *
 */
public enum LightType implements SimpleI18nTagProvider {
	/**
	 * Distant light.
	 */
	Distant(1) {
		@NotNull
		@Override
		public String getI18nTag() {
			return "LightType:Distant";
		}
	},
	/**
	 * Point light.
	 */
	Point(2) {
		@NotNull
		@Override
		public String getI18nTag() {
			return "LightType:Point";
		}
	},
	/**
	 * Spot light.
	 */
	Spot(3) {
		@NotNull
		@Override
		public String getI18nTag() {
			return "LightType:Spot";
		}
	},
	/**
	 * Web light.
	 */
	Web(10) {
		@NotNull
		@Override
		public String getI18nTag() {
			return "LightType:Web";
		}
	},

	;

	@NotNull
	public static final Indexable<LightType> VALUES = Indexable.viewArray(LightType.values());
	/**
	 * The stored code given with each constant: 1, 2, 3 or 10.
	 */
	private final int internalValue;

	LightType(int internalValue) {
		this.internalValue = internalValue;
	}

	public int getInternalValue() {
		return internalValue;
	}

	@Nullable
	public static LightType fromInternal(int internalValue) {
		// Uses an explicit switch because the codes are not contiguous, so any other value, such
		// as 4 to 9, falls through to null.
		switch (internalValue) {
		case 1: return Distant;
		case 2: return Point;
		case 3: return Spot;
		case 10: return Web;
		}
		return null;
	}

	@NotNull
	public static LightType fromInternal(int internalValue, @NotNull LightType onError) {
		// Uses onError when the code lookup yields null.
		return Types.notNull(fromInternal(internalValue), onError);
	}
}
