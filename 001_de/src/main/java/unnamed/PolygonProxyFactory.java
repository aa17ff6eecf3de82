package unnamed;

/** Creates specialized {@link ProxyCommand proxy commands} read from proxy reader. */
final class PolygonProxyFactory implements Converter<ProxyCommand, ProxyReader> {
    @Override
    public ProxyCommand apply(final ProxyReader reader) {
        // The proxy reads its own fields from the reader's current position.
        return new PolygonProxy(reader);
    }
}
