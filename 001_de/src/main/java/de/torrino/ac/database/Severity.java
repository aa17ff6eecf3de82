/*
 * Severity levels for missing items. Each level holds an I18n key that getMessage resolves to a
 * localized message.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

/**
 * Severity enum
 */
public enum Severity
{
    Unknown("MissingSeverity.Unknown"),
    Venial("MissingSeverity.Venial"),
    Substantial("MissingSeverity.Substantial"),
    Fatal("MissingSeverity.Fatal"),
    ;

    private final String messageKey;

    Severity(String messageKey)
    {
        this.messageKey = messageKey;
    }

    public String getMessage()
    {
        // Resolved on each call, never cached.
        return I18n.getString(messageKey);
    }

    private static final Severity[] VALUES = values();
}
