package unnamed;

public interface StringTransformer {
    /**
     * Both are shared single instances used by every caller.
     */
    public StringTransformer IDENTITY  = new CaretEscapeDecoder();
    public StringTransformer ALTERNATE = new AlternateTransformer();

    String transform(String input);
}
