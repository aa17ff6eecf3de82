package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

import java.beans.PropertyChangeListener;

/**
 * AutoCad object with a name.
 *
 * @param <T> the exact type of the class
 */
@SuppressWarnings("ClassNameSameAsAncestorName")
public abstract class AcNamedObject<T extends AcNamedObject<T>> extends AcObject<T> implements NamedObject {
  private String name;

  protected AcNamedObject(@NotNull Drawing drawing) {
    // Starts with the empty name.
    this("", drawing);
  }

  protected AcNamedObject(@NotNull String name, @NotNull Drawing drawing) {
    super(drawing);
    this.name = name;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
    super.deepCopyFrom(other, context);
    this.name = ((AcNamedObject) other).name;
  }

  @Override
  @NotNull
  public String getName() {
    return name;
  }

  @Override
  public void setName(@NotNull String name) {
    // An equal name fires no event.
    if (!name.equals(this.name)) {
      String oldName = this.name;
      this.name = name;
      firePropertyChange("ac.namedObject.name", oldName, name);
    }
  }

  @Override
  public void addNameChangeListener(@NotNull PropertyChangeListener l) {
    getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", l);
  }

  @Override
  public void removeNameChangeListener(@NotNull PropertyChangeListener l) {
    getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", l);
  }

  @NotNull
  @Override
  public ClashStatus checkClash() {
    // Clashing names are forbidden; isClashing(String) decides what counts as a clash.
    return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
  }

  /**
   * Check for clashing names in a certain dictionary
   * @param drawing drawing
   * @param dictionaryName name of the dictionary in the
   * {@link de.torrino.ac.db.AcObjects objects root dictionary}.
   * @param name name to check for clashing
   * @return <code>true</code> if there is another object with that name
   */
  public static boolean isClashing(@NotNull Drawing drawing, @NotNull String dictionaryName, @NotNull String name) {
    AcObjects objects = drawing.getObjects();
    if (objects == null) {
      return false;
    }

    AcDictionary dict = objects.getStandardDictionary(dictionaryName);
    return dict != null && dict.getObject(name) != null;
  }

}
