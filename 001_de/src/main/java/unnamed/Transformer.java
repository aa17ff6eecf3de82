package unnamed;

/**
 * Maps a path to its transformed counterpart through transform().
 */
public interface Transformer
    {
    /**
     * Transforms the given path.
     *
     * @param p path to transform
     * @return the transformed path
     */
    public Clip transform(Clip p);
    } // Transformer
