package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.ac.fonts.FontSource;

import unnamed.BoundingBox;
import unnamed.Transform3D;

/**
 * The TextRun class
 */
public class TextRun
{
    private final TextSplitter style;
    private final String text;
    private final Glyph[] fragments;

    public TextRun(TextSplitter style, String text, FontSource fontSource)
    {
        this.style = style;
        this.text = text;
        this.fragments = style.tokenize(fontSource);
    }

    /**
     * Placeholder run with empty text and null fragments. getBounds gives the identity,
     * getAnnotations gives null, and draw does nothing.
     */
    private TextRun(TextSplitter style)
    {
        this.style = style;
        this.text = "";
        this.fragments = null;
    }

    static TextRun unresolved(TextSplitter style)
    {
        return new TextRun(style);
    }

    public boolean hasFragments()
    {
        // Treats an empty array like null, whereas getBounds, getAnnotations and draw treat only
        // null as unresolved.
        return fragments != null && fragments.length > 0;
    }

    public Glyph[] getFragments()
    {
        return fragments;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Get the transformation for the fragments
     *
     * @return the transformation, the identity if there are no fragments
     */
    public Transform3D getBounds()
    {
        return fragments == null ? Transform3D.IDENTITY : style.measure(fragments);
    }

    /**
     * Get the text records for the fragments
     *
     * @return the records, {@code null} if there are no fragments
     */
    public Collection<TextRecord> getAnnotations()
    {
        return fragments == null ? null : style.layoutShapes(fragments);
    }

    public void draw(BoundingBox frustum, Transform3D parent)
    {
        if (this.fragments == null)
        {
            return;
        }

        // The parent transform is composed with the run's measured transform once, then used for
        // every fragment.
        final Transform3D renderTransform = parent.multiply(getBounds());

        for (Glyph fragment : fragments)
        {
            fragment.draw(frustum, renderTransform, Glyph.defaultOptions);
        }
    }
}
