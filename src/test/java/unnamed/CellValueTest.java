/*
 * Checks that resolving a CellContent through an IdentityCopyContext yields a copy whose format
 * keeps the text height and data format string set on the original.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.IdentityCopyContext;

class CellValueTest {

    @Test
    void aCopyKeepsTheContentFormat() {
        final CellContent content = new CellContent();
        content.getFormat().setTextHeight(2.5);
        content.getFormat().setDataFormat("%lu2%pr3");
        final CellContent copy = content.resolve(new IdentityCopyContext(null));
        assertEquals(2.5, copy.getFormat().getTextHeight());
        assertEquals("%lu2%pr3", copy.getFormat().getDataFormat());
    }
}
