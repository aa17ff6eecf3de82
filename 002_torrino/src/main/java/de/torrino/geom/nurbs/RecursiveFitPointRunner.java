/*
 * Single-method interface: run receives a parameter range and a consumer that accepts runners of
 * the same type.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

interface RecursiveFitPointRunner
{
	void run(@NotNull Consumer<RecursiveFitPointRunner> resultConsumer, double paramMin, double paramMax);
}
