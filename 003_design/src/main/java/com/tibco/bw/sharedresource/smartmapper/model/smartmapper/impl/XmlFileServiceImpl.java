/*
 * Gets and sets an XML file service's name, active flag and data file through the reflective
 * storage. Every setter goes through eSet and so marks its feature set. A getter for a feature
 * never set returns the type's default: null for the strings and false for isActive.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;

/**
 * An XML file storage service.
 */
public class XmlFileServiceImpl extends SmartmapperObjectImpl implements XmlFileService {

	protected XmlFileServiceImpl() {
		super(XML_FILE_SERVICE);
	}

	public String getName() {
		return getString(XML_FILE_SERVICE__NAME);
	}

	public void setName(String value) {
		eSet(XML_FILE_SERVICE__NAME, value);
	}

	public boolean isActive() {
		return getBoolean(XML_FILE_SERVICE__ACTIVE);
	}

	public void setActive(boolean value) {
		eSet(XML_FILE_SERVICE__ACTIVE, value);
	}

	public String getDataFile() {
		return getString(XML_FILE_SERVICE__DATA_FILE);
	}

	public void setDataFile(String value) {
		eSet(XML_FILE_SERVICE__DATA_FILE, value);
	}
}
