package de.torrino.util.settings.swing;

import javax.swing.JComponent;

/**
* Ein allgemeiner Eintrag im Dialog mit den Programm-Einstellungen.
*/
public interface SettingsItem
{
    /**
    * Liefert eine zusätzliche Komponente des Einstellungseintrages.
    *
    * @return {@code JComponent} bzw. {@code null}
    */
    JComponent getAccessory();

/**
* Liefert die im Dialog anzuzeigende Bezeichnung bzw. den Titel des
* Einstellungseintrages.
*
* @return Titel als {@code String}
*/
String getTitle();

    /**
    * Liefert den eindeutigen Identifikations-Schlüssel des
    * Einstellungseintrages.
    *
    * @return Schlüssel als {@code String}
    */
    String getToolTip();

    /**
    * Liefert eine Komponente zur Anzeige der aktuellen Einstellung und Änderung
    * derer.
    *
    * @return {@code JComponent} bzw. {@code null}, wenn keins vorhanden.
    */
    JComponent getComponent();

    /**
    * Schreibt die von der Anzeigekomponente evtl. geänderte Einstellung
    * in den Einstellungseintrag.
    */
    void commit();

    /**
    * Gibt die Bindung an den Einstellungseintrag (z.B. Listener) wieder frei.
    */
    void release();
}
