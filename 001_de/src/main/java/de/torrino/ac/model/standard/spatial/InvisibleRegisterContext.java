package de.torrino.ac.model.standard.spatial;

import unnamed.Cursor2;
import unnamed.DelegatingStyle;
import unnamed.NodeKey;

/**
 * Context subclass which forces the Draw.Invisible attribute to false
 * and overrides the Register.Invisible attribute.
 * All other attributes are delegated to the given context.
 */
class InvisibleRegisterContext extends DelegatingStyle {
  final InvisibleRegisterNode owner;
  final Cursor2 invisibleRegister;

  InvisibleRegisterContext(InvisibleRegisterNode owner,
                           NodeKey context,
                           Cursor2 invisibleRegister) {
    super(context);
    this.owner = owner;
    this.invisibleRegister = invisibleRegister;
  }

  @Override
  public Object getProperty(final String key, final Object defaultValue) {
    switch (key) {
      // Always false here, whatever the underlying context says.
      case "Draw.Invisible":
        return Boolean.FALSE;
      case "Register.Invisible":
        return this.invisibleRegister;
      default:
        return super.getProperty(key, defaultValue);
    }
  }
}
