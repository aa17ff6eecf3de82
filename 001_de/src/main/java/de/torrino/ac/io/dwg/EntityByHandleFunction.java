/*
 * Maps a key to the owner's entity in its entities map. A key that is not present yields null.
 */
package de.torrino.ac.io.dwg;

import unnamed.Converter;
import unnamed.PropertySink;

class EntityByHandleFunction implements Converter<PropertySink,Long>
{
  final SequencedEntityOrder owner;

  EntityByHandleFunction(SequencedEntityOrder owner)
  {
    this.owner = owner;
  }

  @Override
  public PropertySink apply(final Long from)
  {
    return owner.entities.get(from);
  }
}
