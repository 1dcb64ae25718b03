/*
 * Keeps cross-reference data in the in-memory DOM inherited from XRefStoreDom and writes it back
 * to an XML file after each change. Each overridden mutator wraps the superclass call in
 * beginSave, save and endSave. Only the outermost endSave acts: it writes when save() was the last
 * flag change and the DOM is dirty, and it reloads from disk when an exception skipped save().
 * Writes go to a sibling ".tmp" file that is then moved over the store file. All shared state
 * (file paths, saveLevel, saveAborted, dirty) is touched inside synchronized methods.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefXmlFileBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.io.DOMReader;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XRefStoreXmlFile extends XRefStoreDom
{
    protected File file;
    protected File tmpFile;
    /**
     * Depth of open beginSave calls; endSave writes or reloads only when this drops back to zero.
     */
    protected int saveLevel = 0;
    /**
     * Set by every beginSave and cleared by every save, so at the outermost endSave it holds
     * whichever of the two ran last.
     */
    protected boolean saveAborted = false;

    public XRefStoreXmlFile(File file) throws XRefException
    {
        try {
            this.file = file;
            // The temp file sits beside the store file with ".tmp" appended and is the write
            // target in endSave before the move.
            this.tmpFile = new File(file.getCanonicalPath() + ".tmp");
            loadFile();
        } catch (Exception e) {
            // An XRefException from loadFile passes through unchanged; any other failure, such as
            // an IOException from getCanonicalPath, is wrapped.
            if (e instanceof XRefException)
                throw (XRefException) e;

            throw new XRefException("ERR_LOAD_XML_STORE",
                                    "Failed to construct XML File-based SmartMapper Store",
                                    e);
        }
    }

    protected void loadFile() throws XRefException
    {
        try {
            Document doc = null;
            Element storeElem = null;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs from the store file
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A missing or zero-length file is not an error: a skeleton xrefStore element holding
            // an xrefSchema with empty applications and relationships is built instead.
            if (file.exists() && file.length() > 0) {
                doc = builder.parse(file);
                storeElem = doc.getDocumentElement();
            } else {
                doc = builder.newDocument();
                storeElem = doc.createElement("xrefStore");
                doc.appendChild(storeElem);

                Element schemaElem = doc.createElement("xrefSchema");
                storeElem.appendChild(schemaElem);

                Element appsElem = doc.createElement("applications");
                Element relsElem = doc.createElement("relationships");
                schemaElem.appendChild(appsElem);
                schemaElem.appendChild(relsElem);
            }
            
            // The superclass gets both the root element and the owning document.
            init(storeElem,doc);
        } catch (Exception e) {
            throw new XRefException("ERR_LOAD_XML_STORE", "Failed to load xml file: " + file.getAbsolutePath(), e);
        }
    }

    @Override
    public synchronized XRefSchema reconcile(XRefSchema oldSchema, XRefSchema newSchema, boolean audit) throws XRefException
    {
        beginSave();
        try {
            // Audit is always passed as false to the superclass, whatever the caller asked for.
            XRefSchema schema = super.reconcile(oldSchema, newSchema, false);
            save();
            return schema;
        } finally {
            endSave();
        }
    }

    /**
     * Only repoints the paths; nothing is reloaded, so the next write in endSave replaces the new
     * file with the current DOM.
     */
    public synchronized void setFile(File file)
    {
        this.file = file;
        this.tmpFile = new File(file.getPath() + ".tmp");
    }

    public synchronized void beginSave()
    {
        // Starts pessimistic: unless save() runs before the matching endSave, the operation counts
        // as aborted.
        saveAborted = true;
        saveLevel++;
    }

    public synchronized void save()
        throws XRefException
    {
        // Marks the operation as completed; the write itself is deferred to the outermost endSave.
        saveAborted = false;
    }

    public synchronized void endSave() throws XRefException
    {
        // Example: nested brackets take saveLevel 0→1→2; the inner endSave brings it to 1 and does
        // nothing, and the outer one reaches 0 and writes.
        saveLevel--;
        if (saveLevel == 0) {
                if (!saveAborted) {
                    // A successful operation that changed nothing skips the file write.
                    if (dirty) {
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(tmpFile));
                            OutputFormat format = OutputFormat.createPrettyPrint();
                            XMLWriter xmlwriter = new XMLWriter(bos, format);
                            DOMReader doucmentReader = new DOMReader();
                            org.dom4j.Document doc = doucmentReader.read(document);
                            xmlwriter.write(doc);

                            // The stream must be closed so all buffered bytes reach the temp file
                            // before it is moved.
                            bos.close();
                            // Replacing the store file with the finished temp file means a failed
                            // write leaves the old store file in place.
                            Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } catch (Exception e) {
                            throw new XRefException("ERR_SAVE_XML_STORE", "Failed to save file: " + file.getAbsolutePath(), e);
                        }
                    }
                } else {
                    // An aborted operation may have changed the DOM partway, so the document and
                    // maps are rebuilt from the file on disk.
                    loadFile();
                    loadMaps();
                }
                // Cleared after a write or a reload, since memory and file now agree; skipped if
                // the write throws.
                dirty = false;
        }
    }
    
    /**
     * Same bracket as reconcile: if the superclass throws, save() is skipped and endSave reloads
     * instead of writing.
     */
    @Override
    public synchronized long createMapping(MapEntry[] entries, boolean createObjects)
        throws XRefException
    {
        beginSave();
        try {
            long retVal = super.createMapping(entries, createObjects);
            save();
            return retVal;
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized long addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries,
                                                     boolean createObjects)
        throws XRefException
    {
        beginSave();
        try {
            long retval = super.addEntriesToMapping(existingEntry, newEntries, createObjects);
            save();
            return retval;
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry)
        throws XRefException
    {
        beginSave();
        try {
            LookupResult retVal = super.maintainMapping(baseEntry, newEntry);
            save();
            return retVal;
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized OneToManyResult maintainMappingOneToMany(MapEntry oneEntry,
                                                            MapEntry[] manyEntries,
                                                            int maintainMode)
        throws XRefException
    {
        beginSave();
        try {
            OneToManyResult retVal = super.maintainMappingOneToMany(oneEntry, manyEntries, maintainMode);
            save();
            return retVal;
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized long updateObject(XRefObject oldObj, XRefObject newObj)
        throws XRefException
    {
        beginSave();
        try {
            long retVal = super.updateObject(oldObj, newObj);
            save();
            return retVal;
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized void createObjects(XRefObject[] objs) throws XRefException
    {
        beginSave();
        try {
            super.createObjects(objs);
            save();
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized void deleteObjects(XRefObject[] objects) throws XRefException
    {
        beginSave();
        try {
            super.deleteObjects(objects);
            save();
        } finally {
            endSave();
        }
    }

    @Override
    public synchronized void deleteMappings(MapEntry[] entries) throws XRefException
    {
        beginSave();
        try {
            super.deleteMappings(entries);
            save();
        } finally {
            endSave();
        }
    }

    @Override
    public XRefBatch createBatch()
    {
        // The batch is tied to this store instance.
        return new XRefXmlFileBatch(this);
    }

}
