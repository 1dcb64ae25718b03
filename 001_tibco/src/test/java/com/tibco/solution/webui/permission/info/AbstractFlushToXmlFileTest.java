package com.tibco.solution.webui.permission.info;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The monitor thread's flush of a cache such as the favourites: a change marked while the file is
 * being written stays unsaved, so the next round writes it.
 */
public class AbstractFlushToXmlFileTest {

	@Test
	public void aChangeMadeDuringTheWriteIsFlushedLater() {
		AbstractFlushToXmlFile cache = new AbstractFlushToXmlFile() {
			@Override
			protected void flushToXml() {
				setDirty(); // another thread changes the cache while the XML is written
			}
		};
		cache.setDirty();
		cache.doFlush();
		assertTrue(cache.isDirty());
	}
}
