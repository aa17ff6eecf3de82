package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for {@link RenderNode RenderNodes} which leaf nodes are derived from;
 * this class implements the general user data part of a render node.
 */
public abstract class AbstractBasicRenderNode implements RenderNode {
    // The map is created on demand.
    private Map<String, Object> userData;


    @Override
    public void putUserData(@NotNull String key, @NotNull Object userData) {
        if (this.userData == null) {
            this.userData = new HashMap<>();
        }
        this.userData.put(key, userData);
    }

    @Override
    @NotNull
    public Dict<String, Object> getUserData() {
        // A node that never got user data returns the shared empty dict; otherwise callers get a
        // view, so later puts stay visible through it.
        return this.userData == null ? Dict.empty() : Dict.viewMap(this.userData);
    }
}
