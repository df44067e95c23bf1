/*
 * Marks a list entry as a section header or an ordinary row; EntryAdapter uses this to choose the
 * row layout.
 */
package com.oblalia.libraries;

public interface Item {
	public boolean isSection();
}
