package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

/**
 * An AutoCAD object with a secondary handle (a name).
 *
 */
public abstract class AcNamedObject<T extends AcNamedObject<T>> extends AcObject<T> implements NamedObject {

	@NotNull private String name;

	/**
	 * Create an anonymous object.
	 * @param drawing the drawing this object belongs to
	 */
	protected AcNamedObject(@NotNull final Drawing drawing) {
		// Anonymous objects use the empty name.
		this("", drawing);
	}

	/**
	 * Create a named object.
	 * @param name name of the object
	 * @param drawing the drawing this object belongs to
	 */
	protected AcNamedObject(@NotNull final String name, @NotNull final Drawing drawing) {
		super(drawing);
		this.name = name;
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> sourceObject, @NotNull final CloneContext context) {
		super.deepCopyFrom(sourceObject, context);
		this.name = ((AcNamedObject) sourceObject).name;
	}

	/**
	 * Gets the (unique) name of the named object.<p>
	 * @return the (unique) name of the named object
	 */
	@Override
	@NotNull
	public String getName() {
		return name;
	}

	/**
	 * Set the name of this named object.<p>
	 * Note: This method does NOT update the caches or dictionaries the named object
	 * is registered in!<br>
	 * Therefore, usually this method is for private use only!
	 *
	 * @param name the new name
	 */
	@Override
	public void setName(@NotNull final String name) {
		// Setting the same name fires no event.
		if (!name.equals(this.name)) {
			final String oldName = this.name;
			this.name = name;

			// Only the field changes; caches and dictionaries holding this object under its old
			// name are not updated here.
			firePropertyChange("ac.namedObject.name", oldName, name);
		}
	}

	@Override
	public void collectProperties(@NotNull final Consumer<PropertyInfo> collector) {
		super.collectProperties(collector);
		collector.accept(ObjectPropertyInfo.get("infNAMEDname", name));
	}

	/**
	 * Register a property change listener for the named object name.<br>
	 * The property state of the event the listener receives for name changes has the following content:
	 * <ol>
	 * <li>The event property is <code>"ac.namedObject.name"</code>.</li>
	 * <li>The old value is the previous name.</li>
	 * <li>The new value is the new name.</li>
	 * </ol>
	 * @param listener the listener to add
	 */
	@Override
	public void addNameChangeListener(@NotNull final PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
	}

	/**
	 * Remove a previously added property change listener for the name of this named object.
	 * @param listener the listener to remove
	 * @see #addNameChangeListener(PropertyChangeListener)
	 */
	@Override
	public void removeNameChangeListener(@NotNull final PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", listener);
	}

	@NotNull
	@Override
	public ClashStatus checkClash() {
		// A name already present in the object's dictionary is a forbidden clash.
		return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
	}

	// static methods

	/**
	 * Check if a standard dictionary entry with the given name exists.
	 * @param drawing the drawing to check in
	 * @param dictionaryName the name of the standard dictionary
	 * @param objectName the name to check
	 * @return <code>true</code> if the object with the given name exists
	 */
	public static boolean isClashing(@NotNull final Drawing drawing, @NotNull final String dictionaryName, @NotNull final String objectName) {
		final AcObjects objects = drawing.getObjects();
		final AcDictionary dictionary;
		// A drawing without objects or without the named dictionary never clashes.
		if (objects == null || (dictionary = objects.getStandardDictionary(dictionaryName)) == null) {
			return false;
		} else {
			return dictionary.getObject(objectName) != null;
		}
	}

}
