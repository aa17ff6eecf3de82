package de.torrino.ac.database;

/**
 * Keeps the style of a text entity up to date when text styles are removed or replaced.
 */
class TextStyleListener
    implements StyleListener<TextStyle>
{
    final TextEntity text;

    TextStyleListener(final TextEntity text)
    {
        this.text = text;
    }

    @Override
    public void onAdded(final StyleEvent<? extends TextStyle> se, final TextStyle created)
    {
    }

    @Override
    public void onRemoved(final StyleEvent<? extends TextStyle> se, final TextStyle removed)
    {
        // If the text's own style is removed, the text falls back to the document's standard
        // style.
        if (removed == text.style)
        {
            text.setStyle(text.getDocument().getStandardTextStyle());
        }
    }

    @Override
    public void onReplaced(final StyleEvent<? extends TextStyle> se, final TextStyle oldStyle, final TextStyle newStyle)
    {
        // Replacement is matched by identity with the text's current style.
        if (oldStyle == text.style)
        {
            text.setStyle(newStyle);
        }
    }

    @Override
    public Object getKey()
    {
        return text;
    }
};
