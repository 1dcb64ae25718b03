/*
 * Adds a JDBC, adapter or XML file storage service to the working copy's ERModel, with one action
 * instance per SERVICE_TYPE. The constructor picks the label and icon from the type and builds a
 * SequenceNameGenerator over the model's service list for that type. run() creates the service
 * with default settings inside a RecordingCommand on the editing domain and appends it to the
 * matching ERModel list. Afterwards it refreshes the viewer and selects the service.
 */
package com.tibco.bw.sharedresource.smartmapper.design.actions;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.palette.smartmapper.common.xref.ServiceConstants;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.utils.SequenceNameGenerator;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.XmlFileService;
import com.tibco.xpd.resources.WorkingCopy;

import java.util.List;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class AddStorageServiceAction extends Action {

    private WorkingCopy workingCopy;
    private SequenceNameGenerator nameGenerator;
    private TreeViewer viewer;
    private Object addedService;

	/**
	 * foldername holds a display word for each constant; the type checks below use name() instead.
	 */
	public enum SERVICE_TYPE {

		ADAPTER("Adapter"), FILE("File"), JDBC("Jdbc");
		protected String foldername;
		private SERVICE_TYPE(String foldername) {
			this.foldername = foldername;
		}
	};

	private SERVICE_TYPE serviceType;

	/**
	 * Matches on the constant's name, ignoring case, so ADAPTER gives true here and false for the
	 * other two checks.
	 */
	protected boolean isAdapter(SERVICE_TYPE serviceType) {
		return "adapter".equalsIgnoreCase(serviceType.name());
	}

	protected boolean isFile(SERVICE_TYPE serviceType) {
		return "file".equalsIgnoreCase(serviceType.name());
	}

	protected boolean isJdbc(SERVICE_TYPE serviceType) {
		return "jdbc".equalsIgnoreCase(serviceType.name());
	}

	public AddStorageServiceAction(WorkingCopy workingCopy, TreeViewer viewer, SERVICE_TYPE serviceType) {

		this.serviceType = serviceType;
		// name() is the upper-case constant, so JDBC gives the label "Add JDBC Service".
		setText("Add " + this.serviceType.name() + " Service");
		setToolTipText("Add " + this.serviceType.name() + " Service");
		ImageDescriptor imageDescriptor = null;

		if (isAdapter(serviceType)) {
			imageDescriptor = SmartmapperUIPlugin.ICON.AdapterService.getImageDescriptor();
		} else if (isFile(serviceType)) {
			imageDescriptor = SmartmapperUIPlugin.ICON.XmlFileService.getImageDescriptor();
		} else if (isJdbc(serviceType)) {
			imageDescriptor = SmartmapperUIPlugin.ICON.JdbcService.getImageDescriptor();
		}
		// Each of ADAPTER, FILE and JDBC matches one branch above, so a descriptor is set for
		// every constant.
		setImageDescriptor(imageDescriptor);

        this.workingCopy = workingCopy;
        this.viewer = viewer;
        // The generator is created only when there is a working copy. run() returns early without
        // one, so doExecute always has a generator.
        if (workingCopy != null) {
            nameGenerator = new SequenceNameGenerator() {

				@Override
                public List<? extends Object> getExistingObjects() {
					// Reads the list again from the working copy's root on each call, so it
					// reflects services added by earlier runs.
					NamedResource config = (NamedResource) workingCopy.getRootElement();
					ERModel erModel = (ERModel) config.getConfiguration();
					if (isAdapter(serviceType)) {
						return erModel.getAdapterService();
					} else if (isFile(serviceType)) {
						return erModel.getXmlFileService();
					} else if (isJdbc(serviceType)) {
						return erModel.getJdbcService();
					}
					return null;
                }

				@Override
                public String getObjectName(Object object) {
					// Tests each service class in turn; an object of none of these classes gives a
					// null name.
					if (object instanceof JdbcService) {
						return ((JdbcService) object).getName();

					} else if (object instanceof XmlFileService) {
						return ((XmlFileService) object).getName();

					} else if (object instanceof AdapterService) {
						return ((AdapterService) object).getName();
					}
					return null;
                }

                @Override
                public String getPrefixName() {
					// Each type has its own prefix; for example, JDBC uses "JDBC-Based SmartMapper
					// Service".
					if (isAdapter(serviceType)) {
						return "Adapter-Based SmartMapper Service";
					} else if (isFile(serviceType)) {
						return "File-Based SmartMapper Service";
					} else if (isJdbc(serviceType)) {
						return "JDBC-Based SmartMapper Service";
					}
					return null;
                }

            };
        }
    }

    @Override
    public void run() {

        if (workingCopy == null) {
            return;
        }

        TransactionalEditingDomain editingDomain = (TransactionalEditingDomain) workingCopy.getEditingDomain();

        RecordingCommand command = new RecordingCommand(editingDomain) {

            @Override
            protected void doExecute() {
                NamedResource config = (NamedResource) workingCopy.getRootElement();
                ERModel erModel = (ERModel) config.getConfiguration();
                // The branch order differs from the constructor's, but each type reaches exactly
                // one branch.
                if (isJdbc(serviceType)) {
					JdbcService jdbcService = SmartmapperFactory.eINSTANCE.createJdbcService();
					jdbcService.setName(nameGenerator.generateNewName());
					// A new JDBC service takes ServiceConstants defaults for cache type, pool
					// size, login timeout, cache size and the metaspace settings. It also gets a
					// cache interval of 120 and an empty database name.
					jdbcService.setCacheType(ServiceConstants.DEFAULT_CACHE_TYPE);
					jdbcService.setConnection_Pool_Size(ServiceConstants.DEFAULT_POOL_SIZE);
					jdbcService.setLogin_Timeout(ServiceConstants.DEFAULT_TIME_OUT);
					jdbcService.setMaxNumberOfEntries(ServiceConstants.DEFAULT_CACHE_MAX_SIZE);
					jdbcService.setCacheInterval(120);
					jdbcService.setAS_MetaName(ServiceConstants.DEFAULT_METASPACE_NAME);
					jdbcService.setAS_Rel_Capacity(ServiceConstants.DEFAULT_RELATIONSHIP_CAPACITY);
					jdbcService.setAS_DistributionRole(ServiceConstants.DEFAULT_DISTRIBUTIONROLE);
					jdbcService.setDatabase(""); //$NON-NLS-1$

					erModel.getJdbcService().add(jdbcService);
					viewer.refresh();
					viewer.expandToLevel(jdbcService, 1);
					// the added service
					addedService = jdbcService;

				} else if (isAdapter(serviceType)) {
					AdapterService adapterService = SmartmapperFactory.eINSTANCE.createAdapterService();
					adapterService.setName(nameGenerator.generateNewName());
					// An adapter service starts on the first entry of
					// AdapterService.TRANSPORT_TYPE, with fixed RV and JMS settings, a batch size
					// of 0 and a timeout of 10.
					adapterService.setTransportType(AdapterService.TRANSPORT_TYPE[0]);
					adapterService.setRV_Daemon("tcp:7500");
					adapterService.setRV_SchedulerHeartBeat(1000);
					adapterService.setRV_SchedulerWeight(1);
					adapterService.setRV_SchedulerActivation(3000);
					adapterService.setRV_WorkerWeight(1);
					adapterService.setRV_WorkerTasks(1);
					adapterService.setJMS_FactoryName("QueueConnectionFactory");
					adapterService.setJMS_ProviderUrl("tcp://localhost:7222");
					adapterService.setJMS_JNDIContextFactory("com.tibco.tibjms.naming.TibjmsInitialContextFactory"); //$NON-NLS-1$
					adapterService.setBatchSize(0);
					adapterService.setTimeout(10);

					erModel.getAdapterService().add(adapterService);
					viewer.refresh();
					viewer.expandToLevel(adapterService, 1);
					// the added service
					addedService = adapterService;

				} else if (isFile(serviceType)) {
					// A file service gets only a generated name; its other settings stay as the
					// factory creates them.
					XmlFileService xmlFileService = SmartmapperFactory.eINSTANCE.createXmlFileService();
					xmlFileService.setName(nameGenerator.generateNewName());

					erModel.getXmlFileService().add(xmlFileService);
					viewer.refresh();
					viewer.expandToLevel(xmlFileService, 1);
					// the added service
					addedService = xmlFileService;
				}

            }
        };
        editingDomain.getCommandStack().execute(command);
        // addedService is set inside doExecute, so selection happens only after the command has
        // run.
        if (addedService != null) {
            viewer.refresh();
            viewer.setSelection(new StructuredSelection(addedService));
        }

    }

    /**
     * @return the viewer
     */
    public TreeViewer getTreeViewer() {
        return viewer;
    }

}
