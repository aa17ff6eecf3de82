/*
 * Reacts to style-table changes for a single text entity. Removing the entity's current style
 * resets it to the document's standard style, replacing it switches to the new style, and
 * additions are ignored. Styles are compared by identity.
 */
package de.torrino.ac.database;

/**
 * Keeps the style of a text entity (TEXT, MTEXT) up to date when text styles are removed or
 * replaced.
 */
class TextStyleListener<E extends DbObjectBase & Drawable & TextStyleSink>
    implements ObjectSetListener<TextStyle>
{
    final E text;

    TextStyleListener(final E text)
    {
        this.text = text;
    }

    @Override
    public void onAdded(final ObjectSet<? extends TextStyle> se, final TextStyle created)
    {
    }

    @Override
    public void onRemoved(final ObjectSet<? extends TextStyle> se, final TextStyle removed)
    {
        if (removed == text.getTextMetrics())
        {
            text.setStyle(text.getDocument().getStandardStyle());
        }
    }

    @Override
    public void onReplaced(final ObjectSet<? extends TextStyle> se, final TextStyle oldStyle, final TextStyle newStyle)
    {
        if (oldStyle == text.getTextMetrics())
        {
            text.setStyle(newStyle);
        }
    }

    @Override
    public Object getKey()
    {
        // Returning the entity lets TextEntity.onDeactivate remove this listener by calling
        // removeListenersOf with the entity as owner.
        return text;
    }
};
