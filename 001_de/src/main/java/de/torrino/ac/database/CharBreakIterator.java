/*
 * Finds line-break positions in a text. It classifies each character once in setText, then checks
 * each candidate offset in Glyph.boundaryTable, keyed by the classes on either side. The shared
 * cursor position runs from 0 to the text length inclusive. first, last, next, previous, following
 * and preceding all move it and then scan from it with nextBoundary or previousBoundary.
 * Navigation returns DONE until setText has been called.
 */
package de.torrino.ac.database;

import de.torrino.ac.fonts.FontFormatType;
import de.torrino.ac.fonts.LineBreakClass;

import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Break iterator which finds line break positions based on line break classes.
 */
final class CharBreakIterator extends BreakIterator {
    /**
     * Text last given to setText. It is null until then, which makes navigation return DONE and
     * isBoundary return false.
     */
    private CharacterIterator iterator;
    /**
     * One class per character, indexed from 0 relative to the iterator's begin index, so valid
     * offsets run from 0 to its size inclusive.
     */
    private List<LineBreakClass> charClasses;
    private int position = 0;

    /**
     * Scans forward from the current position inclusive and leaves position on the boundary found.
     * The end offset is checked after the loop, so the text end is returned when it is a boundary.
     * It returns DONE at once when position is already at or past the end, which is how next()
     * stops at the end.
     */
    private int nextBoundary() {
        final int maxIndex = charClasses.size();
        if (position >= maxIndex) {
            return BreakIterator.DONE;
        }
        while (position < maxIndex) {
            if (isBoundary(position)) {
                return position;
            }
            position++;
        }
        if (isBoundary(position)) {
            return position;
        }
        return BreakIterator.DONE;
    }

    /**
     * Mirror of nextBoundary going backwards, inclusive of the current position, with offset 0
     * checked last. It returns DONE at once when position is already 0.
     */
    private int previousBoundary() {
        if (position <= 0) {
            return BreakIterator.DONE;
        }
        while (position > 0) {
            if (isBoundary(position)) {
                return position;
            }
            position--;
        }
        if (isBoundary(position)) {
            return position;
        }
        return BreakIterator.DONE;
    }

    @Override
    public int first() {
        if (iterator == null) {
            return DONE;
        }
        // The result is the first boundary at or after 0, which is 0 itself only when the table
        // allows a break before the first class.
        position = 0;
        return nextBoundary();
    }

    @Override
    public int last() {
        if (iterator == null) {
            return DONE;
        }
        position = charClasses.size();
        return previousBoundary();
    }

    @Override
    public int next(int n) {
        // An n of zero does not move the cursor and reports the current position only when it is
        // itself a boundary.
        if (n == 0) {
            return isBoundary(position) ? position : BreakIterator.DONE;
        }
        int lastFound = BreakIterator.DONE;
        if (n > 0) {
            // Steps one boundary at a time and stops early on DONE. Example: n = 3 with only two
            // boundaries ahead returns DONE and leaves position at the end.
            while (n-- > 0) {
                lastFound = next();
                if (lastFound == BreakIterator.DONE) {
                    break;
                }
            }
            return lastFound;
        } else {
            while (n++ < 0) {
                lastFound = previous();
                if (lastFound == BreakIterator.DONE) {
                    break;
                }
            }
            return lastFound;
        }
    }

    @Override
    public int next() {
        if (iterator == null) {
            return DONE;
        }
        // Stepping past the current boundary keeps next from returning it again. At the end no
        // step is taken, and nextBoundary reports DONE.
        if (position < charClasses.size()) {
            position++;
        }
        return nextBoundary();
    }

    @Override
    public int previous() {
        if (iterator == null) {
            return DONE;
        }
        // Stepping back first keeps previous from returning the current boundary again. At 0 no
        // step is taken, and previousBoundary reports DONE.
        if (position > 0) {
            position--;
        }
        return previousBoundary();
    }

    @Override
    public int following(int offset) {
        if (iterator == null) {
            return DONE;
        }
        if (offset < 0 || offset > charClasses.size()) {
            throw new IllegalArgumentException("offset is no valid index!");
        }
        // The search includes offset itself, so a boundary at offset is returned unchanged.
        position = offset;
        return nextBoundary();
    }

    @Override
    public int preceding(int offset) {
        if (iterator == null) {
            return DONE;
        }
        if (offset < 0 || offset > charClasses.size()) {
            throw new IllegalArgumentException("offset is no valid index!");
        }
        position = offset;
        return previousBoundary();
    }

    @Override
    public int current() {
        if (iterator == null) {
            return DONE;
        }
        return position;
    }

    @Override
    public CharacterIterator getText() {
        return iterator;
    }

    @Override
    public void setText(CharacterIterator newText) {
        this.iterator = newText;
        charClasses = new ArrayList<>(newText.getEndIndex() - newText.getBeginIndex());
        // Glyph.splitAt passes a String; BreakIterator.setText(String) wraps it in a
        // CharacterIterator and comes here.
        for (char c = newText.first(); c != CharacterIterator.DONE; c = newText.next()) {
            charClasses.add(classify(c));
        }
    }

    /**
     * Opening brackets are given XX, the class also used beyond the text ends. XX is neither SP,
     * ID nor OP, so a bracket has a boundary before it only after SP or ID, and after it only
     * before ID or OP.
     */
    private static LineBreakClass classify(char c) {
        switch (c) {
            case '(':
            case '{':
            case '[':
                return LineBreakClass.XX;
            default:
                return FontFormatType.lineBreakClassOf(c);
        }
    }

    @Override
    public boolean isBoundary(int offset) {
        if (iterator == null) {
            return false;
        }
        final int end = charClasses.size();
        if (offset < 0 || offset > end) {
            return false;
        }
        // Missing neighbours at either end and null classes both count as XX. So offset 0 is a
        // boundary only before ID or OP, and the end only after SP or ID.
        LineBreakClass c1 = offset > 0 ? charClasses.get(offset - 1) : LineBreakClass.XX;
        if (c1 == null) {
            c1 = LineBreakClass.XX;
        }
        LineBreakClass c2 = offset < end ? charClasses.get(offset) : LineBreakClass.XX;
        if (c2 == null) {
            c2 = LineBreakClass.XX;
        }
        return Glyph.boundaryTable[c1.ordinal()][c2.ordinal()];
    }

    /**
     * Object cloning is shallow, so a copy has its own position but shares the text iterator and
     * class list with the original.
     */
    public CharBreakIterator copy() {
        return (CharBreakIterator) super.clone();
    }

    @Override
    public Object clone() {
        return copy();
    }
}
