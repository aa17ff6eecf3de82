package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * A named object.
 */
public abstract class NamedObject<T extends NamedObject<T>> extends EntityBase<T> implements Clashable {

    /** The name. */
    private String name;

    /** Creates a new named object. */
    @SuppressWarnings("WeakerAccess")
    protected NamedObject(Document context) {
        // A new object starts with a non-null name, which setName relies on when comparing.
        this("", context);
    }

    /**
     * Creates a new named object.
     *
     * @param name the name
     */
    protected NamedObject(String name, Document context) {
        super(context);
        this.name = name;
    }

    @Override protected void copyFrom(DbObject<?> source, CopyContext context) {
        super.copyFrom(source, context);
        // Assumes the source is a NamedObject too; any other source throws ClassCastException.
        this.name = ((NamedObject)source).name;
    }

    @Override public String getEntryName() {
        return name;
    }

    /** Returns the name. */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param newValue the new name
     */
    @Override
    public void setName(String newValue) {
        // Listeners are notified only on an actual change; newValue must not be null because
        // equals is called on it.
        if (!newValue.equals(name)) {
            String oldValue = name;
            name = newValue;
            firePropertyChange("ac.namedObject.name", oldValue, newValue);
        }
    }

    @Override public ClashMode getClashMode() {
        return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    /** Tests if a name is already used for an object in a dictionary in the document. */
    public static boolean isNameUsed(Document document, String dictionaryName, String name) {
        ObjectsSection objects = document.getObjects();
        // A missing objects section or a missing dictionary means the name counts as unused.
        if (objects == null) return false;
        Dictionary dictionary = objects.getDictionary(dictionaryName);
        return dictionary != null && dictionary.getEntryObject(name) != null;
    }
}
