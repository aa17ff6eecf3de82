package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.i18n.I18n;

import java.beans.PropertyChangeSupport;
import java.util.Comparator;

/**
 * Layer of a drawing with name, visibility and color; visibility changes are announced under
 * PROPERTY_VISIBILITY via the optional property change support.
 */
public interface Layer {
	String PROPERTY_VISIBILITY = "AC.LAYER.visibility";

	@SuppressWarnings("JavadocReference")
	Comparator<String> LAYER_NAME_COMPARATOR = new Comparator<String>() {
		/**
		 * Builds an integer number from all digit characters of a name in a simple and fast way.
		 * Any non-digit characters are skipped.
		 *
		 * @param name The String to get an integer number from
		 * @return The integer number formed by the digits in <code>name</code>, or 0 if there are none
		 */
		private int getNumber(String name) {
			// Digits are concatenated regardless of gaps, so "1a2" yields 12; many digits overflow
			// int silently.
			int result = 0;
			int len = name.length();
			for (int i = 0; i < len; ++i) {
				char c = name.charAt(i);
				if (!Character.isDigit(c)) {
					continue;
				}
				result = 10 * result + (c - '0');
			}
			return result;
		}

		/**
		 * Compares two layer names.
		 * If both names start with a digit, the numbers formed by their digits are compared first,
		 * so smaller numbers compare as "lower" than larger numbers.<br>
		 * Otherwise, or if the numbers are equal, the names are compared ignoring case.
		 */
		@Override
		public int compare(String o1, String o2) {
			// Numeric ordering applies only when both names start with a digit, so "10" sorts
			// after "9" but "A10" sorts before "A9" by plain text.
			if (!o1.isEmpty() && Character.isDigit(o1.charAt(0))
					&& !o2.isEmpty() && Character.isDigit(o2.charAt(0))) {
				int i1 = getNumber(o1);
				int i2 = getNumber(o2);
				// Plain subtraction is safe only while getNumber stays small; overflowed numbers
				// can invert the order.
				int diff = i1 - i2;
				if (diff != 0) {
					return diff;
				}
			}

			// Equal numbers fall back to text, so "01" and "1" still get a stable order.
			return o1.compareToIgnoreCase(o2);
		}
	};

	/**
	 * Orders layers by name only, using the same number-aware rule.
	 */
	Comparator<Layer> LAYER_COMPARATOR = (o1, o2) -> LAYER_NAME_COMPARATOR.compare(o1.getName(), o2.getName());

	@NotNull
	String getName();

	@NotNull
	String getDisplayName();

	@NotNull
	Visibility getVisibility();

	@NotNull
	Visibility getInitialVisibility();

	void setVisibility(@NotNull Visibility newVisibility);

	boolean isReferenced();

	@Nullable
	PropertyChangeSupport getPropertyChangeSupport();

	@NotNull
	AcColor getAcColor();

	boolean isDefaultLayer();

	boolean isDefPointsLayer();

	/**
	 * The four combinations of on/off and frozen/thawed; only OnThawed is rendered.
	 */
	enum Visibility {
		OnThawed(true, false), OffThawed(false, false), OnFrozen(true, true), OffFrozen(false, true);

		static final String BASE_TAG = "Layer.eVisibility#";
		/**
		 * Frozen view, so callers cannot alter the shared list of values.
		 */
		public static final Indexable<Visibility> VALUES = Indexable.viewArray(Visibility.values()).frozen();

		private final boolean on;
		private final boolean frozen;
		private final boolean rendered;

		Visibility(boolean on, boolean frozen) {
			this.on = on;
			this.frozen = frozen;
			rendered = on && !frozen;
		}

		public boolean isOn() {
			return on;
		}

		public boolean isFrozen() {
			return frozen;
		}

		public boolean isRendered() {
			return rendered;
		}

		@NotNull
		public String getI18nTag() {
			// The tag relies on the constant name, so renaming a constant breaks its localization
			// key.
			return BASE_TAG + this;
		}

		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(getI18nTag());
		}

		@NotNull
		public Visibility withOn(boolean on) {
			// Returns the same constant when unchanged, so identity comparison of visibilities
			// stays valid.
			if (on == this.on) {
				return this;
			}
			return get(on, frozen);
		}

		@NotNull
		public Visibility withFrozen(boolean frozen) {
			if (frozen == this.frozen) {
				return this;
			}
			return get(on, frozen);
		}

		@NotNull
		public static Visibility get(boolean on, boolean frozen) {
			return on
					? frozen
					? OnFrozen
					: OnThawed
					: frozen
					? OffFrozen
					: OffThawed;
		}
	}
}
