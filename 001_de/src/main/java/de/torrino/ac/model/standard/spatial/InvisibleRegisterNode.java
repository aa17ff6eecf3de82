package de.torrino.ac.model.standard.spatial;

/**
 * Owner of an {@link InvisibleRegisterContext} or a {@link ThawedLayerContext}. The contexts keep
 * it as their owner and call nothing on it, so this class declares no members.
 */
final class InvisibleRegisterNode {
}
