package unnamed;

import java.awt.Color;

/**
 * The contrast transform makes sure that white will be shown black and vice versa
 */
final class ContrastColorTransform implements ColorTransform {
    @Override
    public NodeKey apply(NodeKey k) {
        return new ColorOverrideStyle(k, Settings.brightness(k.getResource()) < 0.5 ? Color.white : Color.black);
    }
}
