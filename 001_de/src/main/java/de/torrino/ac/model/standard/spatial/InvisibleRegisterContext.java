package de.torrino.ac.model.standard.spatial;

import unnamed.DelegatingNodeKey;
import unnamed.NodeKey;
import unnamed.Register;

/**
 * Context subclass which forces the Draw.Invisible attribute to false
 * and overrides the Register.Invisible attribute.
 * All other attributes are delegated to the given context.
 */
class InvisibleRegisterContext extends DelegatingNodeKey {
  final InvisibleRegisterNode owner;
  final Register invisibleRegister;

  InvisibleRegisterContext(InvisibleRegisterNode owner,
                           NodeKey context,
                           Register invisibleRegister) {
    super(context);
    this.owner = owner;
    this.invisibleRegister = invisibleRegister;
  }

  @Override
  public Object getAttribute(final String key, final Object defaultValue) {
    switch (key) {
      // Always false here, whatever the underlying context says.
      case "Draw.Invisible":
        return Boolean.FALSE;
      case "Register.Invisible":
        return this.invisibleRegister;
      default:
        return super.getAttribute(key, defaultValue);
    }
  }
}
