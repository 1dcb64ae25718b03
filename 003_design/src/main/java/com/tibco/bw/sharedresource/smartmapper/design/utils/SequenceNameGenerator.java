package com.tibco.bw.sharedresource.smartmapper.design.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates names of the form prefix + number for new model objects, using the first number
 * whose name no existing object has (e.g. "Application1", then "Application2").
 */
public abstract class SequenceNameGenerator {

	/** The last number tried. */
	protected int counter = 0;

	/** The names in use, filled by {@link #preprare()}. */
	protected Map<String, Object> nameMap = new HashMap<String, Object>();

	/** The objects whose names are taken; null means none. */
	public abstract List<? extends Object> getExistingObjects();

	/**
	 * The returned name is compared exactly with prefix + number.
	 */
	public abstract String getObjectName(Object object);

	public abstract String getPrefixName();

	/** Fills nameMap with the names of the existing objects. */
	protected void preprare() {
		List<? extends Object> objects = getExistingObjects();
		if (objects != null) {
			for (Object object : objects) {
				// With duplicate names the last object wins; only the keys are used.
				nameMap.put(getObjectName(object), object);
			}
		}
	}

	/** The prefix followed by the first number not yet in use. */
	public String generateNewName() {
		// Resetting on every call starts again at 1 with the names as they are now, so a freed
		// name is reused. For example, with Application1 and Application3 taken, the result is
		// Application2.
		counter = 0;
		nameMap.clear();
		preprare();
		String name;
		do {
			// The pre-increment makes the first name tried prefix + 1.
			name = getPrefixName() + (++counter);
		} while (nameMap.containsKey(name));
		return name;
	}
}
