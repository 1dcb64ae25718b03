/*
 * Edits a single KeyPart: its name, type (stored as "S" or "I", shown as String or Integer),
 * length, key flag and required flag. createContents builds the widgets. selectionChanged takes
 * the first selected element as the KeyPart, rebinds every field and updates which rows are
 * visible. Name, type and length write through a strategy that refreshes the tree viewer and
 * rechecks visibility after each write. The length row is hidden for integer parts and the
 * required row for key parts. Ticking the key box uses the checkbox state directly, before any
 * model change.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.design.field.BWFieldFactory;
import com.tibco.bw.design.field.SRAttributeBindingField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.design.utils.Utils;
import com.tibco.bw.sharedresource.smartmapper.model.helper.Messages;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.IFormPart;

public class KeyPartEditorDetailPage extends BasePageDetail implements IFormPart {
	
	/**
	 * Must be supplied through setTreeViewer before any name, type or length edit, because the
	 * update strategy refreshes it.
	 */
	protected TreeViewer treeViewer;
	
	//bindings
	protected Text kp_name;
	protected SRAttributeBindingField kp_nameAttribute;
	
	protected CustomComboViewer kp_type;
	
	protected Label lengthLabel;
	protected Spinner length;
	protected SRAttributeBindingField lengthAttribute;

	protected Button key;
	protected SRAttributeBindingField keyAttribute;
	
	protected Label is_requiredLabel;
	protected Button is_required;
	protected SRAttributeBindingField is_requiredAttribute;

	/**
	 * Set by setKeyPart before createContents or by selectionChanged; null means nothing is
	 * selected yet.
	 */
	private KeyPart keyPart;
	
	public KeyPartEditorDetailPage(ApplicationsDetailBlock block) {
		super(block);
	}

	protected void setTreeViewer(TreeViewer _treeViewer) {
		this.treeViewer = _treeViewer;
	}
	
	protected void setKeyPart(KeyPart _keyPart) {
		this.keyPart = _keyPart;
	}

	public void createContents(Composite parent) {
		toolkit = managedForm.getToolkit();

		composite = toolkit.createComposite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolkit.paintBordersFor(composite);	
		
		
		//name
		toolkit.createLabel(composite, Messages.KEYPART_NAME);
		kp_name = BWFieldFactory.getInstance().createTextBox(composite);
		// on focus out, replace a leading non-letter with '_'
		kp_name.addListener(SWT.FocusOut, new Listener() {
            // Example: "1abc" becomes "_abc" and "_x" becomes "_x" too, since '_' is not a letter;
            // empty text is left unchanged.
            public void handleEvent(Event e) {
                Widget w = e.widget;
                if ((w!=null) && (w instanceof Text)) {
    	            String text = ((Text)w).getText();
    	            char[] chars = text.toCharArray();
    	    		if (chars.length > 0 && !Character.isLetter(chars[0])) {
    	    			chars[0] = '_';
    	    		}
    	    		((Text)w).setText(new String(chars));
                }
            }
        });
		
		//type
		toolkit.createLabel(composite, Messages.KEYPART_TYPE);
		 
		kp_type = BWFieldFactory.getInstance().createComboViewer(composite);
		kp_type.setContentProvider(new ArrayContentProvider());
		// The model holds the codes "S" and "I"; the label provider below maps them to icons and
		// names.
		kp_type.setInput(new String[]{ "S","I" });
		kp_type.setLabelProvider(new LabelProvider() {
	        
	        @Override
	        public Image getImage(Object element) {
	        	// Any value other than "I", including null, is shown as String.
	        	if ("I".equals(element)){
	        		return SmartmapperUIPlugin.ICON.IMG_ENTITY_INTEGER.getImage();
	        	}else{
	        		return SmartmapperUIPlugin.ICON.IMG_ENTITY_STRING.getImage();
	        	}
	        }
	        
	        @Override
	        public String getText(Object element) {
	        	if ("I".equals(element)){
	        		return "Integer";
	        	}else{
	        		return "String";
	        	}
	        }
	    });
		
		//length
		if(keyPart == null || (keyPart!=null && !keyPart.isIntegerType())){
			// The length row is created only when no KeyPart is set or it is not an integer type;
			// otherwise length stays null and its binding is skipped.
			lengthLabel = toolkit.createLabel(composite, Messages.KEYPART_LENGTH);
			length = BWFieldFactory.getInstance().createSpinner(composite, SWT.BORDER, SWT.BORDER);
			// The length may range from 1 to 9999 and starts at 32 until binding sets the model
			// value.
			length.setMinimum(1);
			length.setMaximum(9999);
			length.setSelection(32);
		}
		
		//key
		toolkit.createLabel(composite, Messages.KEYPART_KEY);
		key = BWFieldFactory.getInstance().createCheckBox(composite);
		key.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                Button btn = (Button) e.getSource();
	                // Passing the checkbox makes updateFieldVisibility use its current state
	                // instead of the model's key flag.
	                updateFieldVisibility(btn);
	            }
	    });
		
		//is_required
		if(keyPart == null || (keyPart!=null && !keyPart.isKey())){
			// The required row is likewise created only when no KeyPart is set or it is not a key.
			is_requiredLabel = toolkit.createLabel(composite, Messages.KEYPART_IS_REQUIRED);
			is_required = BWFieldFactory.getInstance().createCheckBox(composite);
		}

		parent.pack();
	}

	Composite getParent() {
		return composite;
	}

	// BEGIN FORM PART

	public void selectionChanged(IFormPart part, ISelection selection) {
		// THE selection changes
		modelObject = (EObject) ((IStructuredSelection) selection).getFirstElement();
		// The cast requires the first selected element to be a KeyPart or null.
		keyPart = (KeyPart)modelObject;
		// An empty selection returns here, leaving earlier bindings in place.
		if (keyPart == null) return;
		
		initalBinding();
		// With null, visibility follows the model's values.
		updateFieldVisibility(null);
	}

	/**
	 * Filled on the first visibility update with the widget references that exist at that time,
	 * and reused afterwards.
	 */
	private Object[] lengthRowControls = null;
	private Object[] requiredRowControls = null;

	
	
	/**
	 * Update the row visibility.
	 */
	private void updateFieldVisibility(Control ctrl) {
		if (keyPart == null) return;
		// Length row
		if (lengthRowControls == null){
			lengthRowControls = new Object[2];
			lengthRowControls[0] = lengthLabel;
			lengthRowControls[1] = length;
		}
		if (requiredRowControls == null){
			requiredRowControls = new Object[2];
			requiredRowControls[0] = is_requiredLabel;
			requiredRowControls[1] = is_required;
		}
		Utils.setVisiableTo(this.lengthRowControls, !keyPart.isIntegerType());
		// Example: ticking key passes ctrl == key with selection true, so the required row is
		// hidden; called with null, it follows keyPart.isKey().
		Utils.setVisiableTo(this.requiredRowControls, (ctrl == key) ?!key.getSelection():!keyPart.isKey());
		Utils.reLayout( composite);
	}
	
	
	protected class TreeUpdateValueStrategy_KeyPart extends BasePageDetail.TreeUpdateValueStrategy{
		@Override
		protected IStatus doSet(IObservableValue observableValue, Object value) {
			// The tree refresh and visibility update run after the model write, whatever status
			// super.doSet returns.
			IStatus s = super.doSet(observableValue, value);
			treeViewer.refresh();
			updateFieldVisibility(null);
			return s;
		}
	}
	
	// END FORM PART

	@Override
	protected void initalBinding() {
		if (bindingManager != null) {
			bindingManager.dispose();
		}
		bindingManager.initialize(workingCopy);

		// Name and type share this strategy instance; length gets a new one of its own.
		TreeUpdateValueStrategy_KeyPart strategy = new TreeUpdateValueStrategy_KeyPart();
		
		if (kp_name != null)
			bindingManager
					.bind(kp_name, SmartmapperPackage.Literals.KEY_PART__NAME, modelObject, strategy, null);
		
		if (kp_type != null)
			bindingManager.bindCustomViewer(kp_type,
					modelObject, SmartmapperPackage.Literals.KEY_PART__TYPE, strategy, null);

		if (length != null) {
			strategy = new TreeUpdateValueStrategy_KeyPart();
			bindingManager.bind(length, SmartmapperPackage.Literals.KEY_PART__LENGTH, modelObject,
				strategy, null);
		}

		// Key and required are bound without the tree strategy, so their writes do not refresh the
		// tree or recheck visibility.
		if (key != null)
			bindingManager.bind(key, SmartmapperPackage.Literals.KEY_PART__KEY, modelObject,
				null, null);

		if (is_required != null)
			bindingManager.bind(is_required, SmartmapperPackage.Literals.KEY_PART__IS_REQUIRED, modelObject,
					null, null);
	}
}
