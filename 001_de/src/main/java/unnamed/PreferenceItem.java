package unnamed;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.Icon;

/**
* Ein lokalisierbarer Einstellungswert, der in Preferences abgelegt werden kann.
*/
public interface PreferenceItem<E>
{
    /**
    * Feststellen des Namens
    *
    * @param l Die Sprache, in der der Name gefunden werden soll.
    * @return Der lokalisierte Name.
    */
    public String getName(Locale l);

    /**
    * Ermittle eine Beschreibung, die für den Anwender bestimmt ist.
    *
    * @param l Wähle das Sprachpaket, das zur Übersetzung verwendet wird.
    * @return Liefere eine kurze Übersetzung für die Bedeutung der Präferneze zurück.
    */
    public String getDescription(Locale l);

    /**
    * Ermittle ein Symbol, das den Konfigurationspunkt repräsentiert.
    *
    * @param l Die Sprache in der das Icon gefunden werden soll.
    * @return Ein lokalisiertes Symbol zurückgeben, oder <code>null</code> falls es
    * nicht gefunden wurde.
    */
    public Icon getIcon(Locale l);

    /**
    * Prüfe, ob in einem Preferenceobjekt diese Einstellung abgelegt ist.
    *
    * @param p Das Preferenceobjekt, aus dem die Daten gelesen werden.
    * @param name Der Schlüssel, unter dem die Daten gespeichert sind.
    * @return Wahr, wenn der gespeicherte Wert dieser Einstellung entspricht.
    */
    public boolean load(Preferences p, String name);

    /**
    * Abspeichern einer Einstellung.
    * @param p Das Preferenceobjekt, in dem die Daten geschrieben werden.
    * @param name Der Schlüssel, unter dem die Daten gespeichert werden.
    */
    public void save(Preferences p, String name);

    /**
    * Nachschlagen des aktuellen Wertes.
    *
    * @return Den Wert der Einstellung.
    */
    public E getValue();
}
