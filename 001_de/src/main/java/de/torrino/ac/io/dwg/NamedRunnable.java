/*
 * Runnable base class that carries a name fixed at construction.
 */
package de.torrino.ac.io.dwg;

abstract class NamedRunnable implements Runnable
{
  protected final String name;

  protected NamedRunnable(String name)
  {
    this.name = name;
  }
}
