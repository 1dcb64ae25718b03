/*
 * Applies edits made on cross-reference schema objects (applications, participants, relationships)
 * to the EMF ERModel. Each edit is wrapped in a RecordingCommand and run on the command stack of
 * the editing domain taken from one static working copy. Removals and changes look up the model
 * element by id or name in the lists from the model's AllForGenerator methods and act only on the
 * first match. Creations build new elements through SmartmapperFactory and refuse names that are
 * already taken. initWorkingCopy must run before any other method, because every method reads the
 * editing domain from that shared field.
 */
package com.tibco.bw.sharedresource.smartmapper.design.utils;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ApplicationFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Applications;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * This class use EMF commands to manipulate the model data.
 * Please don't add any model operation to bypass these commands.
 *
 */
public class ERModelFileUtil {
	/**
	 * Shared by every method and by the name generator below; it stays null until initWorkingCopy
	 * is called, and getEditingDomain then fails with a NullPointerException.
	 */
	private static WorkingCopy workingCopy;

	/**
	 * Replaces the working copy for all later calls; the last caller wins, since the field is
	 * static.
	 */
	public static void initWorkingCopy(WorkingCopy workingCopy2) {
		ERModelFileUtil.workingCopy = workingCopy2;
	}

	/**
	 * remove a participant
	 * @param p participant
	 * @param model ERModel
	 */
	public static void removeEntityRes(
			final Participant p, final ERModel model) {
		// The cast assumes the working copy uses a transactional domain; RecordingCommand needs
		// one to record the changes so they can be undone.
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();		
		final RecordingCommand removeEntityCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//delete entity
				List<Entity> entities = model.getEntityAllForGenerator();
				// Matches by id, not name. Only the first entity with that id is removed, and
				// nothing happens when no id matches.
				for(Entity entity : entities){
					if(entity.getId().equals(p.getId())){
						((Application)entity.eContainer()).getEntity().remove(entity);
						break;
					}
				}
			}
		};
		// Runs doExecute inside a transaction; the match is searched only at this point, not when
		// the command is built.
		editingDomain.getCommandStack().execute(removeEntityCmd);		
	}
	
	/**
	 * remove a relationship
	 */
	public static void removeRelationshipRes(
			final Relationship schemaRelationship, final ERModel model) {		
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();	
		final RecordingCommand removeRelCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//delete relationship
				List<com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship> relationships = model.getRelAllForGenerator();
				// Unlike entity removal, relationships are matched by name, and only the first
				// relationship with that name is removed.
				for(com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship relationship : relationships){
					if(relationship.getName().equals(schemaRelationship.getName())){
						EObject eContainer = relationship.eContainer();
						// A relationship sits either directly under the Relationships root or
						// inside a RelationshipFolder, so the container decides which list it is
						// removed from.
						if(eContainer instanceof Relationships){
							((Relationships)relationship.eContainer()).getRelationship().remove(relationship);
						}else{
							((RelationshipFolder)relationship.eContainer()).getRelationship().remove(relationship);
						}
						break;
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(removeRelCmd);
	}

	/**
	 * remove an application
	 * @param application schema application
	 * @param model ERModel
	 */
	public static void removeApplicationRes(
			final com.tibco.bw.palette.smartmapper.common.xref.schema.Application application, final ERModel model) {		
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();	
		final RecordingCommand removeAppCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//delete application
				List<Application> applications = model.getAppAllForGenerator();
				// Applications are matched by name; the first match is removed together with
				// whatever it contains, such as its entities.
				for(Application app : applications){
					if(app.getName().equals(application.getName())){
						// Same two-container rule as for relationships: Applications root or
						// ApplicationFolder.
						if(app.eContainer() instanceof Applications){
							((Applications)app.eContainer()).getApplication().remove(app);
						}else{
							((ApplicationFolder)app.eContainer()).getApplication().remove(app);
						}
						break;
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(removeAppCmd);
	}

	/**
	 * modify a application
	 * @param schemaApplication new schema application
	 * @param model ERModel
	 */
	public static void modifyAppResByApplication(
			final com.tibco.bw.palette.smartmapper.common.xref.schema.Application schemaApplication, final ERModel model) {	
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();	
		final RecordingCommand modifyApp = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//Edit application
				List<Application> applications = model.getAppAllForGenerator();
				for(Application app : applications){
					// Matched by id, so the name can change; only the name is copied, and nothing
					// happens when no id matches.
					if(app.getId().equals(schemaApplication.getId())){
						app.setName(schemaApplication.getName());
						break;
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(modifyApp);
	}

	/**
	 * modify a relationship
	 * @param schemaRelationship new schema relationship
	 * @param model ERModel
	 */
	public static void modifyRelResByRelationship(
			final Relationship schemaRelationship, final ERModel model) {		
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();	
		final RecordingCommand modifyRelCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//Edit relationship
				List<com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship> res_relationships = model.getRelAllForGenerator();
				for(com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship res_relationship : res_relationships){
					// Found by id, then rewritten in place: name, type, and a participant list
					// rebuilt from scratch.
					if(res_relationship.getId().equals(schemaRelationship.getId())){
						res_relationship.setName(schemaRelationship.getName());
						res_relationship.setRelationship_Type(schemaRelationship.getRelType());
						EList<com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant> participants = res_relationship.getParticipant();
						// Clears the list from the end so that no index shifts during removal.
						for(int i=participants.size() - 1; i >= 0; i--){
							participants.remove(i);
						}
						Collection<Relationship.ParticipantEntry> participantEntries = schemaRelationship.getParticipantEntries();
						for(Relationship.ParticipantEntry participantEntry : participantEntries){
							com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant participant = SmartmapperFactory.eINSTANCE.createParticipant();
							participant.setName(participantEntry.getParticipant().getName());
							// The entity reference is filled with the participant's name, so the
							// link is by name and goes stale if that entity is renamed later.
							participant.setEntity(participantEntry.getParticipant().getName());
							participant.setCardinality_is_many(participantEntry.isMany());
							participants.add(participant);
						}
						break;
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(modifyRelCmd);
	}

	/**
	 * modify a participant
	 * @param participant new participant
	 * @param model Model file
	 */
	public static void modifyEntityResByParticipant(
			final Participant participant, final ERModel model) {		
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();	
		final RecordingCommand modifyEntityCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//Edit entity
				List<Entity> entitys = model.getEntityAllForGenerator();
				for(Entity res_entity : entitys){
					if(res_entity.getId().equals(participant.getId())){
						// Checks for a name clash before any change: renaming entity id E1 to
						// "Order" goes ahead when no entity is named "Order" or when "Order" is E1
						// itself.
						Entity entityByName = model.getEntityByName(participant.getName());
						if(entityByName == null || entityByName.getId().equals(res_entity.getId())){
							res_entity.setName(participant.getName());
							res_entity.setTIBCO_Managed_Entity(participant.isAutomatic());
							EList<com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart> keyParts = res_entity.getKeyParts();
							// Old key parts are dropped and rebuilt from the schema participant,
							// so their order follows participant.getKeyParts().
							for(int i=keyParts.size() - 1; i >= 0; i--){
								keyParts.remove(i);
							}
							ArrayList<KeyPart> keyParts2 = participant.getKeyParts();
							for(KeyPart keyPart : keyParts2){
								addEntityKeyPart(keyPart, res_entity);
							}
						}else{//found repetition name, throw exception
							// Thrown inside doExecute, before any field of the entity has been
							// changed.
							throw new RuntimeException("the name "+ participant.getName() +" exists ");
						}
						break;
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(modifyEntityCmd);
	}

	/**
	 * Converts one schema key part; the schema keeps the flags as strings, and only "Y" becomes
	 * true, so "N", null or any other value becomes false.
	 */
	private static void addEntityKeyPart(KeyPart keyInfo,
			Entity res_entity) {
		com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart keyPart = SmartmapperFactory.eINSTANCE.createKeyPart();
		keyPart.setIs_Required("Y".equals(keyInfo.getIsRequired()) ? true : false);
		keyPart.setKey("Y".equals(keyInfo.getIsKey()) ? true : false);
		keyPart.setLength(keyInfo.getLength());
		keyPart.setName(keyInfo.getName());
		keyPart.setType(keyInfo.getType());
		res_entity.getKeyParts().add(keyPart);
	}

	/**
	 * create new application(s)
	 * @param it applications
	 * @param model Model file
	 */
	public static void createAppResByApplication(final Iterator<?> it, final ERModel model) {				
		// Each application gets its own command, so each one can be undone separately; the
		// iterator must yield only schema Application objects, or the cast fails.
		while(it.hasNext()){
			com.tibco.bw.palette.smartmapper.common.xref.schema.Application application = (com.tibco.bw.palette.smartmapper.common.xref.schema.Application)it.next();
			createAppResByApplication(application, model);
		}
	}

	/**
	 * create new application
	 * @param sApplication schema application
	 * @param model Model file
	 */
	protected static void createAppResByApplication(
			final com.tibco.bw.palette.smartmapper.common.xref.schema.Application sApplication, final ERModel model) {				
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) ERModelFileUtil.workingCopy.getEditingDomain();	

		final RecordingCommand addAppCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				// Applications are unique by name; an existing one with the same name always
				// throws, even if its id matches.
				Application aApplication = model.getApplicationByName(sApplication.getName());
				if(aApplication == null){
					//Add application
					aApplication = SmartmapperFactory.eINSTANCE.createApplication();
					aApplication.setId(sApplication.getId());
					aApplication.setName(sApplication.getName());
					// New applications always go into the root Applications list, never into a
					// folder.
					model.getApplications().getApplication().add(aApplication);
				}else{//found repetition name, throw exception
					throw new RuntimeException("the name "+ aApplication.getName() +" exists ");
				}
			}
		};
		editingDomain.getCommandStack().execute(addAppCmd);
	}

	/**
	 * create new relationship(s)
	 * @param it Relationship
	 * @param model Model file
	 */
	public static void  createRelResByRelationship(final Iterator<?> it,
			final ERModel model) {		
		// Unlike the application variant, every relationship from the iterator is added in one
		// single command.
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) ERModelFileUtil.workingCopy.getEditingDomain();	
		final RecordingCommand addRelCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				// The iterator is read only when the command runs, so it must not be used up
				// before execute.
				while(it.hasNext()){
					Relationship sRelationship = (Relationship) it.next();

					com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship aRelationship = model
							.getRelationshipByName(sRelationship.getName());
					// An existing name throws, which stops the loop; relationships added earlier
					// in this loop stay in the model.
					if (aRelationship == null) {
						// add relationship
						aRelationship = SmartmapperFactory.eINSTANCE
								.createRelationship();
						aRelationship.setId(sRelationship.getId());
						aRelationship.setName(sRelationship.getName());
						aRelationship.setRelationship_Type(sRelationship
								.getRelType());

						// The relationship is attached before its participants are added;
						// participants keep the schema entry order.
						model.getRelationships().getRelationship()
								.add(aRelationship);
						Collection<Relationship.ParticipantEntry> participantEntries = sRelationship
								.getParticipantEntries();
						for (Relationship.ParticipantEntry participantEntry : participantEntries) {
							com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant participant = SmartmapperFactory.eINSTANCE
									.createParticipant();

							participant.setName(participantEntry.getParticipant()
									.getName());

							participant.setEntity(participantEntry.getParticipant()
									.getName());
							participant.setCardinality_is_many(participantEntry
									.isMany());

							aRelationship.getParticipant().add(participant);
						}
					} else {// found repetition name, throw exception
						throw new RuntimeException("the name "
								+ aRelationship.getName() + " exists ");
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(addRelCmd);
	}

	/**
	 * create new relationship
	 * @param sRelationship schema relationship
	 * @param model Model file
	 */
	protected static void createRelResByRelationship(
			final Relationship sRelationship, final ERModel model) {		
		// Adds one relationship without checking for a name clash, unlike the iterator-based
		// variant.
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();	
		final RecordingCommand addRelCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				//add relationship
				com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship aRelationship = SmartmapperFactory.eINSTANCE.createRelationship();
				aRelationship.setId(sRelationship.getId());
				aRelationship.setName(sRelationship.getName());
				aRelationship.setRelationship_Type(sRelationship.getRelType());

				model.getRelationships().getRelationship().add(aRelationship);
				Collection<Relationship.ParticipantEntry> participantEntries = sRelationship.getParticipantEntries();
				for(Relationship.ParticipantEntry participantEntry : participantEntries){
					com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant participant = SmartmapperFactory.eINSTANCE.createParticipant();

					participant.setName(participantEntry.getParticipant().getName());

					participant.setEntity(participantEntry.getParticipant().getName());
					participant.setCardinality_is_many(participantEntry.isMany());

					aRelationship.getParticipant().add(participant);
				}

			}
		};
		editingDomain.getCommandStack().execute(addRelCmd);
	}

	/**
	 * create entity(ies)
	 * @param it schema participant collection
	 * @param model Model file
	 */
	public static void createEntityResByParticipant(final Iterator<?> it,
			final ERModel model) {		
		final TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) ERModelFileUtil.workingCopy.getEditingDomain();
		final RecordingCommand addEntityCmd = new RecordingCommand(editingDomain) {
			@Override
			protected void doExecute() {
				while(it.hasNext()){
					Participant participant = (Participant) it.next();
					//add entity

					//judge whether the target application exists
					Application aApplication = model.getApplicationByName(participant.getApplication().getName());
					if(aApplication == null){
						// This runs its own command on the same stack while the outer command is
						// still running.
						createAppResByApplication(participant.getApplication(), model);
						aApplication = model.getApplicationByName(participant.getApplication().getName());

					}else{
						com.tibco.bw.palette.smartmapper.common.xref.schema.Application participantApp = participant.getApplication();
						// An existing application must match both the id and the name of the
						// participant's application; for example, same name "CRM" but another id
						// throws.
						if(!aApplication.getId().equals(participantApp.getId())
								|| !aApplication.getName().equals(participantApp.getName())){//found repetition name, throw exception
							throw new RuntimeException("the name "+ aApplication.getName() +" exists ");
						}
					}

					Entity aEntity = SmartmapperFactory.eINSTANCE.createEntity();

					aEntity.setId(participant.getId());
					aEntity.setName(model.getEntityByName(participant.getName()) == null ? participant.getName()
							: new AutoGeneratedIdClass(participant.getName()).generateNewName());
					aEntity.setTIBCO_Managed_Entity(participant.isAutomatic());

					// The entity is attached before its key parts are added, so addEntityKeyPart
					// works on an entity already in the model.
					aApplication.getEntity().add(aEntity);

					ArrayList<com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart> keyParts = participant.getKeyParts();
					for(KeyPart keyPart : keyParts){
						addEntityKeyPart(keyPart, aEntity);
					}
				}
			}
		};
		editingDomain.getCommandStack().execute(addEntityCmd);
	}

	/**
	 * automatic Name Generator 
	 */
	static class AutoGeneratedIdClass {
		/**
		 * Builds names as "<name>_<n>"; the existing entity names are read through the static
		 * workingCopy, whose root must be a NamedResource holding an ERModel.
		 */
		private SequenceNameGenerator generator;

		AutoGeneratedIdClass(final String name) {
			generator = new SequenceNameGenerator() {
				@Override
				public List<? extends Object> getExistingObjects() {
					//get existing objects to check if a name exists. 
					ERModel model = (ERModel) ( (NamedResource) workingCopy.getRootElement()).getConfiguration();
					// Every entity in the model counts, so a generated name is unique across all
					// applications, not just within one.
					return model.getEntityAllForGenerator();
				}

				@Override
				public String getObjectName(Object object) {
					return ((Entity)object).getName();
				}

				@Override
				public String getPrefixName() {
					return name + "_";
				}

				@Override
				public String generateNewName(){
					// Resets the counter and name map on each call, so numbering always restarts
					// at 1 and depends only on what preprare puts in nameMap.
					counter = 0;
					nameMap.clear();
					preprare();
					String prefixName = getPrefixName();
					String defaultName = null;

					//add default name    			
					do{
						// Pre-increment means the first candidate is prefix + 1, for example
						// "Customer_1".
						defaultName = prefixName + (++counter);
						if(!nameMap.containsKey(defaultName)){
							// The returned name is recorded, so it also counts as taken for the
							// rest of this call.
							nameMap.put(defaultName,"");
							return defaultName;
						}				
					}while(counter < Integer.MAX_VALUE);		

					// Reached only after the counter hits Integer.MAX_VALUE; it returns the last
					// candidate even if that name is taken.
					return defaultName;
				}
			};
		}

		public String generateNewName(){
			return generator.generateNewName();
		}
	}

}
