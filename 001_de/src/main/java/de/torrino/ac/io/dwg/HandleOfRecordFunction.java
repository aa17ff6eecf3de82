/*
 * Maps a HandleRef to its handle value. SequencedEntityOrder uses it to turn a sequence into map
 * keys.
 */
package de.torrino.ac.io.dwg;

import unnamed.Converter;

class HandleOfRecordFunction implements Converter<Long,HandleRef>
{
  final SequencedEntityOrder owner;

  HandleOfRecordFunction(SequencedEntityOrder owner)
  {
    this.owner = owner;
  }

  @Override
  public Long apply(final HandleRef from)
  {
    return from.getHandle();
  }
}
