/*
 * Builds the configuration section for a JDBC service shared resource: twenty input controls
 * covering connection settings, caching and the as-prefixed attributes, each tied to one
 * JdbcService attribute in SmartmapperPackage. createChildControl creates every widget with
 * BWFieldFactory, adds its label and wraps it in an SRAttributeBindingField stored in a field.
 * initBindings later passes those fields with getInput() to the binding manager, so
 * createChildControl has to run first. Two controls are check boxes bound as booleans, one is a
 * combo viewer over a fixed list, and the other seventeen are text boxes bound as strings.
 */
package com.tibco.bw.sharedresource.smartmapper.design.sections;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.util.PropertyTypeQnameConstants;
import com.tibco.bw.sharedresource.common.design.sr.AbstractBWSharedResourceSection;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Holds each widget in a field next to its binding field so that initBindings, called separately,
 * can reach the binding created for every control.
 */
public class JdbcServiceSection extends AbstractBWSharedResourceSection {
	private SRAttributeBindingField activeBinding;
	private Button activeCheckBox;
	private SRAttributeBindingField databaseBinding;
	/**
	 * The combo viewer is kept both for its own viewer binding and, through its underlying
	 * control, for the attribute binding field stored in databaseBinding.
	 */
	private CustomComboViewer databaseViewer;
	private SRAttributeBindingField jdbcDriverClassBinding;
	private Text jdbcDriverClassText;
	private SRAttributeBindingField jdbcUrlBinding;
	private Text jdbcUrlText;
	private SRAttributeBindingField userBinding;
	private Text userText;
	private SRAttributeBindingField passwordBinding;
	private Text passwordText;
	/**
	 * Pool size, login timeout, maximum entries and cache interval are plain text boxes; their
	 * binding fields use the string property type, so the value reaches the binding as typed text.
	 */
	private SRAttributeBindingField connectionPoolSizeBinding;
	private Text connectionPoolSizeText;
	private SRAttributeBindingField loginTimeoutBinding;
	private Text loginTimeoutText;
	private SRAttributeBindingField nameBinding;
	private Text nameText;
	private SRAttributeBindingField erModelBinding;
	private Text erModelText;
	/**
	 * enableCache is collected in a text box bound as a string, unlike active and
	 * asReplicationAll, which are check boxes bound as booleans.
	 */
	private SRAttributeBindingField enableCacheBinding;
	private Text enableCacheText;
	private SRAttributeBindingField cacheTypeBinding;
	private Text cacheTypeText;
	private SRAttributeBindingField maxNumberOfEntriesBinding;
	private Text maxNumberOfEntriesText;
	private SRAttributeBindingField cacheIntervalBinding;
	private Text cacheIntervalText;
	/**
	 * The as-prefixed fields are grouped after the cache settings and bound to the JdbcService
	 * attributes whose literals carry the AS_ prefix.
	 */
	private SRAttributeBindingField asMetaNameBinding;
	private Text asMetaNameText;
	private SRAttributeBindingField asDiscoveryUrlBinding;
	private Text asDiscoveryUrlText;
	private SRAttributeBindingField asListenUrlBinding;
	private Text asListenUrlText;
	private SRAttributeBindingField asRelCapacityBinding;
	private Text asRelCapacityText;
	/**
	 * Declared as a Button because createChildControl makes it with createCheckBox, matching
	 * activeCheckBox.
	 */
	private Button asReplicationAllButton;
	private SRAttributeBindingField asReplicationAllBinding;
	private Text asDistributionRoleText;
	private SRAttributeBindingField asDistributionRoleBinding;
	private Button spareCheckBox;
	private SRAttributeBindingField spareCheckBoxBinding;
	private Button spareButton;
	private SRAttributeBindingField spareFieldBinding;

	/**
	 * Registers the bindings in the same order the widgets are created. Each call takes a binding
	 * field, the section's input object and one JdbcService attribute literal. If
	 * createChildControl had not run yet, every field passed here would still be null.
	 */
	@Override
	protected void initBindings() {
		getBindingManager().bind(activeBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__ACTIVE);
		// The database attribute gets two bindings. This one attaches the viewer itself, using the
		// factory's target-to-model update strategy for changes going from the combo to the model
		// and null for the remaining strategy argument.
		getBindingManager().bindCustomViewer(this.databaseViewer, getInput(),
			SmartmapperPackage.Literals.JDBC_SERVICE__DATABASE, BWFieldFactory.getInstance().getPropertyTargetToModelUpdateValueStrategy(), null);
		// The second binding on the same attribute goes through the binding field that
		// createChildControl built around the combo's control.
		getBindingManager().bind(databaseBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__DATABASE);
		getBindingManager().bind(jdbcDriverClassBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_DRIVER_CLASS);
		getBindingManager().bind(jdbcUrlBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__JDBC_URL_STRING);
		getBindingManager().bind(userBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__USER);
		getBindingManager().bind(passwordBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__PASSWORD);
		getBindingManager().bind(connectionPoolSizeBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__CONNECTION_POOL_SIZE);
		getBindingManager().bind(loginTimeoutBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__LOGIN_TIMEOUT);
		getBindingManager().bind(nameBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__NAME);
		getBindingManager().bind(enableCacheBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__ENABLE_CACHE);
		getBindingManager().bind(cacheTypeBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__CACHE_TYPE);
		getBindingManager().bind(maxNumberOfEntriesBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__MAX_NUMBER_OF_ENTRIES);
		getBindingManager().bind(cacheIntervalBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__CACHE_INTERVAL);
		getBindingManager().bind(asMetaNameBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__AS_META_NAME);
		getBindingManager().bind(asDiscoveryUrlBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISCOVERY_URL);
		getBindingManager().bind(asListenUrlBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__AS_LISTEN_URL);
		getBindingManager().bind(asRelCapacityBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__AS_REL_CAPACITY);
		// asReplicationAll is the only as-prefixed attribute whose control is a check box.
		getBindingManager().bind(asReplicationAllBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__AS_REPLICATION_ALL);
		getBindingManager().bind(asDistributionRoleBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__AS_DISTRIBUTION_ROLE);
		// The ER model binding comes last, matching its position as the final control built in
		// createChildControl.
		getBindingManager().bind(erModelBinding, getInput(), SmartmapperPackage.Literals.JDBC_SERVICE__ER_MODEL);
	}

	/**
	 * Creates the controls in one pass, each with the same three steps: the widget from
	 * BWFieldFactory, a label from FormToolkit with its text from Messages, and a binding field
	 * wrapping the widget. That binding field uses BOOLEAN_PRIMITIVE for check boxes and
	 * STRING_PRIMITIVE otherwise. The widget is always added to parent before its label, so
	 * swapping the steps changes the children's order in the composite. Each binding field is
	 * assigned to a field here and registered only later, in initBindings.
	 */
	@Override
	protected void createChildControl(FormToolkit toolkit, Composite parent) {

		// The active flag is a check box whose binding uses BOOLEAN_PRIMITIVE rather than the
		// string type used by the text fields.
		activeCheckBox = BWFieldFactory.getInstance().createCheckBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_ACTIVE);
		activeBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, activeCheckBox, PropertyTypeQnameConstants.BOOLEAN_PRIMITIVE);

		// The combo keeps a fixed list of four strings, and the first entry is a prompt rather
		// than a database; an unchosen value therefore stores "Select a database" as the attribute
		// text.
		this.databaseViewer = BWFieldFactory.getInstance().createComboViewer(parent);
		// ArrayContentProvider lets setInput take a plain String array, each element becoming one
		// combo entry in array order.
		databaseViewer.setContentProvider(new ArrayContentProvider());
		databaseViewer.setInput(new String[] {"Select a database", "MySQL", "Oracle", "SQLServer"});
		toolkit.createLabel(parent, Messages.JDBCSERVICE_DATABASE);
		// The binding field is built around the viewer's underlying SWT control, as the other
		// binding fields are built around SWT widgets, and is stored in databaseBinding for the
		// second database binding.
		databaseBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, databaseViewer.getControl(), PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// Driver class, JDBC URL and user follow the plain text-box pattern with string binding
		// fields.
		jdbcDriverClassText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_JDBC_DRIVER_CLASS);
		jdbcDriverClassBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, jdbcDriverClassText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		jdbcUrlText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_JDBC_URL_STRING);
		jdbcUrlBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, jdbcUrlText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		userText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_USER);
		userBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, userText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// The password goes in a text box from the same factory call as the other fields, with
		// its characters masked, and binds as a plain string.
		passwordText = BWFieldFactory.getInstance().createTextBox(parent);
		passwordText.setEchoChar('*');
		toolkit.createLabel(parent, Messages.JDBCSERVICE_PASSWORD);
		passwordBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, passwordText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// Pool size and login timeout are entered as free text; nothing here restricts the input
		// to digits.
		connectionPoolSizeText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_CONNECTION_POOL_SIZE);
		connectionPoolSizeBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, connectionPoolSizeText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		loginTimeoutText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_LOGIN_TIMEOUT);
		loginTimeoutBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, loginTimeoutText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		nameText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_NAME);
		nameBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, nameText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// The cache group (enable flag, cache type, maximum entries and interval) uses text boxes
		// throughout, the enable flag included, so each value is stored from typed text.
		enableCacheText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_ENABLECACHE);
		enableCacheBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, enableCacheText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		cacheTypeText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_CACHETYPE);
		cacheTypeBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, cacheTypeText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		maxNumberOfEntriesText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_MAXNUMBEROFENTRIES);
		maxNumberOfEntriesBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, maxNumberOfEntriesText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		cacheIntervalText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_CACHEINTERVAL);
		cacheIntervalBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, cacheIntervalText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// The as-prefixed settings follow in the order meta name, discovery URL, listen URL and
		// relative capacity, then replication and distribution role.
		asMetaNameText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_AS_METANAME);
		asMetaNameBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, asMetaNameText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		asDiscoveryUrlText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_AS_DISCOVERY_URL);
		asDiscoveryUrlBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, asDiscoveryUrlText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		asListenUrlText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_AS_LISTENURL);
		asListenUrlBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, asListenUrlText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		asRelCapacityText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_AS_REL_CAPACITY);
		asRelCapacityBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, asRelCapacityText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// The replication control is a check box, and its selection listener does nothing.
		asReplicationAllButton = BWFieldFactory.getInstance().createCheckBox(parent);
		asReplicationAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {}
		});
		toolkit.createLabel(parent, Messages.JDBCSERVICE_AS_REPLICATIONALL);
		// This check box's binding uses BOOLEAN_PRIMITIVE, as the active check box does.
		asReplicationAllBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, asReplicationAllButton, PropertyTypeQnameConstants.BOOLEAN_PRIMITIVE);

		// Distribution role returns to the text-box pattern after the replication check box.
		asDistributionRoleText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_AS_DISTRIBUTIONROLE);
		asDistributionRoleBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, asDistributionRoleText, PropertyTypeQnameConstants.STRING_PRIMITIVE);

		// The ER model reference is a free-text box bound as a string, created last in the
		// section.
		erModelText = BWFieldFactory.getInstance().createTextBox(parent);
		toolkit.createLabel(parent, Messages.JDBCSERVICE_ERMODEL);
		erModelBinding = BWFieldFactory.getInstance().createSRAttributeBindingField(parent, erModelText, PropertyTypeQnameConstants.STRING_PRIMITIVE);


	}

	/**
	 * Returns a fixed, unlocalised header string, unlike the field labels, which come from
	 * Messages.
	 */
	@Override
	protected String getSectionHeaderLabel() {
		return "jdbcservice Configuration";
	}

}
