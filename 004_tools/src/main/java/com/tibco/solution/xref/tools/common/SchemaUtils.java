/*
 * Builds an XRefSchema from an XML configuration document, reading the jndi-namespaced
 * configuration element under the document root. Its Applications tree is loaded before its
 * Relationships tree, because relationships resolve participants by entity name through the schema
 * and so need them already added. Application and relationship folders are walked recursively to
 * any depth. Each application adds its entities as participants along with their key parts and
 * indexes. One shared reader parses every document.
 */
package com.tibco.solution.xref.tools.common;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Index;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Helper class for BW Project XRef schema operaations
 * 
 */
public class SchemaUtils
{
	/**
	 * Prefix given to the namespace in the lookup QName; the element is matched on namespace URI
	 * and local name.
	 */
	public final static String PRE_FIX = "jndi";
	
    public final static String JNDI_NS = "http://xsd.tns.tibco.com/amf/models/sharedresource/jndi";
    public final static String CONFIGURATION_LOCAL_NAME = "configuration";

    /**
     * Created once at class load and reused by every loadSchema call.
     */
    private final static SAXReader reader = createReader();

	// Reader that does not resolve external entities or DTDs
	private static SAXReader createReader()
	{
		SAXReader saxReader = new SAXReader();
		try
		{
			// The features are set in order inside one try, so if the parser rejects one, those
			// after it are not applied.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// feature not supported by the underlying parser
		}
		return saxReader;
	}
	
	public static XRefSchema loadSchema(String jndiConfigFile) throws DocumentException, FileNotFoundException
	{
		// Opens the path as a file stream and parses it; FileNotFoundException is raised when the
		// path cannot be opened.
		return loadSchema(new FileInputStream(jndiConfigFile));
	}
	
	public static XRefSchema loadSchema(InputStream stream) throws DocumentException
	{
		final Document doc = reader.read(stream);
		// The configuration element must be a direct child of the document root.
		final Element xrefSchemaElem = doc.getRootElement().element(new QName(CONFIGURATION_LOCAL_NAME, new Namespace(PRE_FIX, JNDI_NS)));
		return createSchema(xrefSchemaElem);
	}

	public static XRefSchema createSchema(final Element root)
	{
		XRefSchema schema = new XRefSchema();
		// Applications load before relationships so participants exist for getParticipantByName,
		// and the element must contain both an Applications and a Relationships child.
		loadApplications(root.element("Applications"), schema);
		loadRelationships(root.element("Relationships"), schema);
		return schema;
	}
	
	private static void loadApplications(final Element appRoot, final XRefSchema schema)
	{
		// Applications directly under this element are added first, and then each
		// ApplicationFolder is walked by this same method, so nesting can go to any depth.
		Iterator appIter = appRoot.elementIterator("Application");
		while (appIter.hasNext())
		{
			Element applElem = (Element) appIter.next();
			String id = applElem.attributeValue("Id");
			String appName= applElem.attributeValue("name");
			Application appl = new Application(id, appName);
			schema.addApplication(appl);
			loadParticipants(applElem, appl, schema);
		}
		appIter = appRoot.elementIterator("ApplicationFolder");
		while (appIter.hasNext())
		{
			Element applElem = (Element) appIter.next();
			loadApplications(applElem, schema);
		}	
	}
	
	private static void loadRelationships(final Element relRoot, final XRefSchema schema)
	{
		Iterator relIter = relRoot.elementIterator("Relationship");
		while (relIter.hasNext())
		{
			Element relationshipElem = (Element) relIter.next();
			String id = relationshipElem.attributeValue("Id");
			String relationshipName = relationshipElem.attributeValue("name");
	        String type = relationshipElem.attributeValue("Relationship_Type");
			Relationship relationship = new Relationship(id, relationshipName, null, type);
			schema.addRelationship(relationship);
			Iterator participantIter = relationshipElem.elementIterator("Participant");
			while (participantIter.hasNext())
			{
				Element participantElem = (Element)participantIter.next();
				String entityName = participantElem.attributeValue("Entity");
				String isMany = participantElem.attributeValue("Cardinality_is_many");
				// Cardinality defaults to one, and only the exact string "true" makes it many, so
				// "TRUE" or a missing attribute stays one.
				int cardinality = Relationship.CARDINALITY_ONE;
				if("true".equals(isMany))
					cardinality=Relationship.CARDINALITY_MANY;
				// Entities are matched by name against participants already loaded, and a name
				// with no participant is skipped without error.
				Participant entity = schema.getParticipantByName(entityName);
				if (entity != null)
					relationship.addParticipant(entity, cardinality);
			}
		}
		relIter = relRoot.elementIterator("RelationshipFolder");
		while (relIter.hasNext())
		{
			Element relElem = (Element) relIter.next();
			loadRelationships(relElem, schema);
		}
	}
	
	private static void loadParticipants(Element appElem, Application appl, final XRefSchema schema)
	{
		Iterator entityIter = appElem.elementIterator("Entity");
		while (entityIter.hasNext())
		{
			Element entityElem = (Element) entityIter.next();
			String id = entityElem.attributeValue("Id");
			String entityName = entityElem.attributeValue("name");
            // Only the exact value "true" marks the entity as automatic; such entities get no key
            // parts from the document but still load their indexes.
            boolean automatic = "true".equals(entityElem.attributeValue("TIBCO_Managed_Entity"));		
			Participant entity = new Participant(id, appl, entityName, null, automatic);
			if (!entity.isAutomatic())
			{
				Iterator keyPartIter = entityElem.elementIterator("KeyParts");
				// Key part order starts at 1 and follows document order, so three KeyParts
				// elements get orders 1, 2 and 3.
				int order = 1;
				while (keyPartIter.hasNext())
				{
					Element keyPartElem = (Element) keyPartIter.next();
					String keyPartName = keyPartElem.attributeValue("Name");
					String keyPartType = keyPartElem.attributeValue("Type");
					String keyPartLength = keyPartElem.attributeValue("Length");
					String keyPartisKey = keyPartElem.attributeValue("Key");
					String keyPartisRequired = keyPartElem.attributeValue("Is_Required");
					int length = 0;
					// Only parts of type S carry a length, and Length must then parse as an int;
					// other types get 0. Type must be present, since equals is called on it.
					if (keyPartType.equals("S"))
					{	
						length = Integer.parseInt(keyPartLength);
					}
					// Each flag becomes Y or N, and anything but the exact value true, a missing
					// attribute included, gives N.
					String isKey = "true".equals(keyPartisKey) ? "Y" : "N";
					String isRequired = "true".equals(keyPartisRequired) ? "Y" : "N";
					KeyPart kp = new KeyPart(keyPartName, keyPartType, length, isKey, isRequired,  order++);
					entity.addKeyPart(kp);
				}
			}
			loadParticipantIndexes(entityElem, entity);
			// The participant is added only after its key parts and indexes are set.
			schema.addParticipant(entity);
		}
	}
	
	private static void loadParticipantIndexes(Element entityElem, Participant entity)
	{
		// The indexes element is optional, and without it the entity has no indexes.
		Element indexesElem = entityElem.element("indexes");
		if (indexesElem != null)
		{
			Iterator indexIter = indexesElem.elementIterator("index");
			while (indexIter.hasNext())
			{
				Element indexElem = (Element)indexIter.next();
				Index index = new Index(indexElem.attributeValue("Name"));
				Iterator attrIter = indexElem.elementIterator("attribute");
				while (attrIter.hasNext())
				{
					Element attrElem = (Element)attrIter.next();
					// An attribute joins the index only when its selection text is true, ignoring
					// case, and a missing selection element counts as false.
					if (Boolean.valueOf(attrElem.elementText("selection")))
						index.add(attrElem.elementText("name"));
				}
				// Indexes with no selected attribute are dropped.
				if (index.getColumn().size() > 0)
					entity.addIndex(index);
			}
		}
	}
}
