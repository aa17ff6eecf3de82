/*
 * Accepts only names fully matching OlePresentationStream's storage path pattern.
 */
package unnamed;

final class OlePresentationNameFilter implements Predicate<String> {
    @Override
    public boolean test(String name) {
        return OlePresentationStream.storagePathPattern.matcher(name).matches();
    }
}
