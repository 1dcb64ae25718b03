package com.tibco.bw.sharedresource.smartmapper.design.provider;

import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.neo.svar.svarmodel.provider.SubstitutableObjectItemProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class JdbcServiceItemProvider extends SubstitutableObjectItemProvider
        implements
        IEditingDomainItemProvider,
        IStructuredItemContentProvider,
        ITreeItemContentProvider,
        IItemLabelProvider,
        IItemPropertySource
{
    /**
     * This constructs an instance from a factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public JdbcServiceItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addActivePropertyDescriptor(object);
            addDatabasePropertyDescriptor(object);
            addJDBC_Driver_ClassPropertyDescriptor(object);
            addJDBC_URL_StringPropertyDescriptor(object);
            addUserPropertyDescriptor(object);
            addPasswordPropertyDescriptor(object);
            addConnection_Pool_SizePropertyDescriptor(object);
            addLogin_TimeoutPropertyDescriptor(object);
            addNamePropertyDescriptor(object);
            addEnableCachePropertyDescriptor(object);
            addCacheTypePropertyDescriptor(object);
            addMaxNumberOfEntriesPropertyDescriptor(object);
            addCacheIntervalPropertyDescriptor(object);
            addAS_MetaNamePropertyDescriptor(object);
            addAS_Discovery_UrlPropertyDescriptor(object);
            addAS_ListenUrlPropertyDescriptor(object);
            addAS_Rel_CapacityPropertyDescriptor(object);
            addAS_ReplicationAllPropertyDescriptor(object);
            addAS_DistributionRolePropertyDescriptor(object);
            addERModelPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Active feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addActivePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_Active_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_Active_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__ACTIVE,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Database feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addDatabasePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_Database_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_Database_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__DATABASE,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the JDBC Driver Class feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addJDBC_Driver_ClassPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_JDBC_Driver_Class_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_JDBC_Driver_Class_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_DRIVER_CLASS,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the JDBC URL String feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addJDBC_URL_StringPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_JDBC_URL_String_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_JDBC_URL_String_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_URL_STRING,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the User feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addUserPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_User_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_User_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__USER,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Password feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addPasswordPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_Password_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_Password_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__PASSWORD,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Connection Pool Size feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addConnection_Pool_SizePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_Connection_Pool_Size_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_Connection_Pool_Size_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__CONNECTION_POOL_SIZE,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Login Timeout feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addLogin_TimeoutPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_Login_Timeout_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_Login_Timeout_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__LOGIN_TIMEOUT,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Name feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addNamePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_Name_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_Name_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__NAME,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Enable Cache feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addEnableCachePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_EnableCache_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_EnableCache_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__ENABLE_CACHE,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Cache Type feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addCacheTypePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_CacheType_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_CacheType_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__CACHE_TYPE,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Max Number Of Entries feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addMaxNumberOfEntriesPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_MaxNumberOfEntries_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_MaxNumberOfEntries_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the Cache Interval feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addCacheIntervalPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_CacheInterval_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_CacheInterval_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__CACHE_INTERVAL,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the AS Meta Name feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addAS_MetaNamePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_AS_MetaName_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_AS_MetaName_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__AS_META_NAME,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the AS Discovery Url feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addAS_Discovery_UrlPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_AS_Discovery_Url_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_AS_Discovery_Url_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISCOVERY_URL,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the AS Listen Url feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addAS_ListenUrlPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_AS_ListenUrl_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_AS_ListenUrl_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__AS_LISTEN_URL,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the AS Rel Capacity feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addAS_Rel_CapacityPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_AS_Rel_Capacity_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_AS_Rel_Capacity_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__AS_REL_CAPACITY,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the AS Replication All feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addAS_ReplicationAllPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_AS_ReplicationAll_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_AS_ReplicationAll_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__AS_REPLICATION_ALL,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the AS Distribution Role feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addAS_DistributionRolePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_AS_DistributionRole_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_AS_DistributionRole_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISTRIBUTION_ROLE,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This adds a property descriptor for the ER Model feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addERModelPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
            (createItemPropertyDescriptor
                (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_JdbcService_ERModel_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_JdbcService_ERModel_feature", "_UI_JdbcService_type"),
                 SmartmapperPackage.Literals.JDBC_SERVICE__ER_MODEL,
                 true,
                 false,
                 false,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
                 null,
                 null));
    }

    /**
     * This returns the JdbcService icon.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object getImage(Object object) {
        return overlayImage(object, getResourceLocator().getImage("full/obj16/JdbcService"));
    }

    /**
     * This returns the label text for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String getText(Object object) {
        // no label attribute is used, so only the type name is shown
        String label = null;
        return label == null || label.length() == 0 ?
            getString("_UI_JdbcService_type") :
            getString("_UI_JdbcService_type") + " " + label;
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        // feature IDs of the twenty JdbcService properties added above
        switch (notification.getFeatureID(JdbcService.class)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
     * that can be created under this object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    /**
     * Return the resource locator for this item provider's resources.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public ResourceLocator getResourceLocator() {
        return SmartmapperUIPlugin.getDefault();
    }
}
