/*
 * Lists three fill choices; the constants carry no behavior themselves.
 */
package de.torrino.ac.model.java2d;

public enum FillHandling {
    Unfilled,
    FromModel,
    Filled;
}
