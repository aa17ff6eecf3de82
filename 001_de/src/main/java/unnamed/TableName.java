/*
 * Style that answers the property "Draw.CurrentViewport" with the viewport name given at
 * construction and forwards all other lookups to the base style.
 */
package unnamed;

public class TableName extends DelegatingStyle {
    private final String viewport;

    public TableName(NodeKey base, String viewport) {
        super(base);
        this.viewport = viewport;
    }

    @Override
    public Object getProperty(String key, Object defaultValue) {
        if ("Draw.CurrentViewport".equals(key)) {
            return viewport;
        }
        return super.getProperty(key, defaultValue);
    }
}
