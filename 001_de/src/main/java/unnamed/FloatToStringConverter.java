package unnamed;

/**
 * A {@code Bridge} between {@code Float} and {@code String}.
 */
public class FloatToStringConverter implements Bridge<Float, String> {
}
