/*
 * Three creation choices that CopyContext.copyObject takes alongside the source handle and the
 * copier.
 */
package de.torrino.ac.database;

public enum CreateMode
{
	DontCreate,
	SharedCreate,
	SeparateCreate
}
