package de.torrino.gimmicks.swing;

import java.util.ListResourceBundle;

public class GimmicksSwingResourceBundle_pt_BR extends ListResourceBundle {
    /**
     * Only the file filter name is translated. Every other key falls back to the base bundle
     * through the standard parent chain.
     */
    private static final Object[][] contents = {
            {"nmFileFilter", "%0 Arquivos"},
    };

    /**
     * Gets the contents of this {@code ResourceBundle} as
     * an array of {@code Object} arrays.
     * <p/>
     * <p> Each item in this table has a key/value
     * pair.  The key, located in index 0 of the subarray,
     * is a {@code String}.  The value, located in index 1 of
     * the subarray, is a {@code String}.
     *
     * @return an array of {@code Object} arrays representing
     *         the key/value pairs contained in this {@code ResourceBundle}
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
