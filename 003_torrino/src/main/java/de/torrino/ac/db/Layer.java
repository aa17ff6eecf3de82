package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;

import java.beans.PropertyChangeSupport;
import java.util.Comparator;

/**
 * This interface describes basic methods for layers.
 */
public interface Layer {

	/** Property name for visibility changes. */
	String PROPERTY_VISIBILITY = "AC.LAYER.visibility";

	/**
	 * Layer names both starting with a digit are first compared by the number formed from their digits,
	 * otherwise they are compared case insensitively.
	 */
	Comparator<String> LAYER_NAME_COMPARATOR = new Comparator<String>() {
		// Joins every digit in the string and skips all other characters, e.g. "10a2" gives 102
		// and "L5" gives 5.
		private int getNumber(String s) {
			int result = 0;
			final int len = s.length();
			for (int i = 0; i < len; i++) {
				final char c = s.charAt(i);
				if (Character.isDigit(c)) {
					result = 10*result + c - '0';
				}
			}
			return result;
		}

		public int compare(String o1, String o2) {
			// Numeric order applies only when both names start with a digit: "2" sorts before "10"
			// (2-10 = -8), although plain text order would put "10" first. Names with equal
			// numbers, like "1a" and "1B", fall back to case-insensitive order.
			if (!o1.isEmpty() && Character.isDigit(o1.charAt(0)) && !o2.isEmpty() && Character.isDigit(o2.charAt(0))) {
				final int n;
				if ((n = getNumber(o1)-getNumber(o2)) != 0) {
					return n;
				}
			}
			return o1.compareToIgnoreCase(o2);
		}
	};

	/** Layers are compared via their name. */
	Comparator<Layer> LAYER_COMPARATOR = (layer, layer1) -> LAYER_NAME_COMPARATOR.compare(layer.getName(), layer1.getName());

	/**
	 * Get name.
	 * @return the name
	 */
	@NotNull
	String getName();

	/**
	 * Get the localized name.
	 * @return the localized name.
	 */
	@NotNull
	String getDisplayName();

	/**
	 * Get visibility.
	 * @return the current visibility
	 */
	@NotNull
	Visibility getVisibility();

	/**
	 * Get initial visibility.
	 * @return the initial visibility
	 */
	@NotNull
	Visibility getInitialVisibility();

	/**
	 * Set visibility.
	 * @param newVisibility the new visibility
	 */
	void setVisibility(@NotNull Visibility newVisibility);

	/**
	 * Determine if any entity (or dependent symbol) is referenced on this layer.
	 * @return <code>true</code> if at least one object would be on this layer if visible,
	 * thawed and accessible.
	 */
	boolean isReferenced();

	/**
	 * Returns a property-change-support.  May be <code>null</code>.
	 * @return (possible) property-change-support, or <code>null</code>.
	 */
	@Nullable
	PropertyChangeSupport getPropertyChangeSupport();

	/**
	 * Get the color of this layer.
	 * @return the ACAD color
	 */
	@NotNull
	AcColor getAcColor();

	boolean isDefaultLayer();

	boolean isDefPointsLayer();

	/**
	 * The visibility of a layer.
	 */
	@SuppressWarnings({"ConstantDeclaredInAbstractClass", "PublicInnerClass"})
	enum Visibility {
		/** On and thawed. */
		OnThawed(true, false),
		/** Off and thawed. */
		OffThawed(false, false),
		/** On and frozen. */
		OnFrozen(true, true),
		/** Off and frozen. */
		OffFrozen( false, true),
		;

		/** The basic tag for I18N.  Add a variant of visibility to get the name. */
		static final String BASE_TAG = "Layer.eVisibility#";

		private final boolean on;
		private final boolean frozen;
		private final boolean rendered;

		Visibility(final boolean on, final boolean frozen) {
			this.on = on;
			this.frozen = frozen;
			// Precomputed because only OnThawed renders; off or frozen layers never do.
			this.rendered = on && !frozen;
		}

		/**
		 * Test if on.  Note that "on" does not mean rendered.
		 * @return <code>true</code> if this is an "ON" variant, <code>false</code> otherwise
		 */
		public boolean isOn() {
			return on;
		}

		/**
		 * Test if frozen.
		 * @return <code>true</code> if this is a "Frozen" variant, <code>false</code> otherwise
		 * @see #isOn()
		 */
		public boolean isFrozen() {
			return frozen;
		}

		/**
		 * Test if at all rendered.
		 * @return <code>true</code> iff layer is "on" and "thawed"
		 */
		public boolean isRendered() {
			return rendered;
		}

		/**
		 * Returns the I18N-tag for this variant.
		 * It is the "BASE_TAG" together with the name of this variant.
		 * @return the I18N tag for this variant
		 */
		@NotNull
		public String getI18nTag() {
			// Relies on the enum name as the string form, e.g. "Layer.eVisibility#OnFrozen".
			return BASE_TAG + this;
		}

		/**
		 * Returns the localized description for this variant.
		 * @return the localized string.
		 */
		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(getI18nTag());
		}

		/**
		 * Returns the variant matching the on/frozen combination.
		 * @param on    specifies "On" (if <code>true</code>) or "Off" (<code>false</code>)
		 * @param frozen specifies "Frozen" (if <code>true</code>) or "Thawed" (<code>false</code>)
		 * @return the variant matching "on" and "frozen".
		 */
		@SuppressWarnings("BooleanParameter")
		@NotNull
		public static Visibility get(final boolean on, final boolean frozen) {
			// Inverse of the constructor flags, so get(v.isOn(), v.isFrozen()) returns v for every
			// constant.
			return on
					?   frozen
					    ? OnFrozen
					    : OnThawed
					: frozen
					    ? OffFrozen
					    : OffThawed;
		}
	}
}
