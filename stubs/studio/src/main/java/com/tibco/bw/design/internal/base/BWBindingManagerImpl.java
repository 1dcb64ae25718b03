// Stand-in for the studio's com.tibco.bw.design.internal.base.BWBindingManagerImpl: JFace data binding of SWT controls to EMF attributes.
package com.tibco.bw.design.internal.base;

import com.tibco.bw.design.field.AttributeBindingField;
import com.tibco.bw.design.field.PasswordField;
import com.tibco.bw.design.field.FilePickerField;
import com.tibco.bw.design.field.viewer.CustomComboViewer;
import com.tibco.bw.design.propertysection.BWBindingManager;
import com.tibco.xpd.resources.WorkingCopy;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.NativePropertyListener;
import org.eclipse.core.databinding.property.value.SimpleValueProperty;
import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Spinner;

public class BWBindingManagerImpl implements BWBindingManager {

	private EditingDomain editingDomain;
	private DataBindingContext context;

	public void initialize(WorkingCopy workingCopy) {
		editingDomain = workingCopy == null ? null : workingCopy.getEditingDomain();
	}

	public void dispose() {
		if (context != null) {
			context.dispose();
			context = null;
		}
	}

	public void bind(Control control, EObject object, EAttribute attribute) {
		bind(control, attribute, object, null, null);
	}

	public void bind(Control control, EAttribute attribute, EObject object, UpdateValueStrategy targetToModel,
			UpdateValueStrategy modelToTarget) {
		context(control.getDisplay()).bindValue(observe(control), model(control.getDisplay(), object, attribute),
				targetToModel, modelToTarget);
	}

	public void bindCustomViewer(CustomComboViewer viewer, EObject object, EAttribute attribute) {
		bindCustomViewer(viewer, object, attribute, null, null);
	}

	public void bindCustomViewer(CustomComboViewer viewer, EObject object, EAttribute attribute,
			UpdateValueStrategy targetToModel, UpdateValueStrategy modelToTarget) {
		Display display = viewer.getControl().getDisplay();
		context(display).bindValue(ViewerProperties.singleSelection().observe(viewer),
				model(display, object, attribute), targetToModel, modelToTarget);
	}

	private DataBindingContext context(Display display) {
		if (context == null) {
			context = new DataBindingContext(DisplayRealm.getRealm(display));
		}
		return context;
	}

	/** The value of a control; a binding field stands for the control it holds. */
	private static IObservableValue<?> observe(Control control) {
		if (control instanceof AttributeBindingField) {
			return observe(((AttributeBindingField) control).getControl());
		}
		if (control instanceof PasswordField) {
			return observe(((PasswordField) control).getText());
		}
		if (control instanceof FilePickerField) {
			return observe(((FilePickerField) control).getFileText());
		}
		if (control instanceof Button) {
			return WidgetProperties.buttonSelection().observe((Button) control);
		}
		if (control instanceof Spinner) {
			return WidgetProperties.spinnerSelection().observe((Spinner) control);
		}
		if (control instanceof Combo) {
			return WidgetProperties.text().observe((Combo) control);
		}
		return WidgetProperties.text(SWT.Modify).observe(control);
	}

	private IObservableValue<Object> model(Display display, EObject object, EAttribute attribute) {
		Realm realm = DisplayRealm.getRealm(display);
		return new AttributeProperty(attribute, editingDomain).observe(realm, object);
	}

	/** An EAttribute of an EObject; writes run as SetCommands on the editing domain, if there is one. */
	private static final class AttributeProperty extends SimpleValueProperty<EObject, Object> {

		private final EAttribute attribute;
		private final EditingDomain domain;

		AttributeProperty(EAttribute attribute, EditingDomain domain) {
			this.attribute = attribute;
			this.domain = domain;
		}

		public Object getValueType() {
			return attribute.getEType().getInstanceClass();
		}

		protected Object doGetValue(EObject source) {
			return source.eGet(attribute);
		}

		protected void doSetValue(EObject source, Object value) {
			if (domain != null) {
				domain.getCommandStack().execute(SetCommand.create(domain, source, attribute, value));
			} else {
				source.eSet(attribute, value);
			}
		}

		public INativePropertyListener<EObject> adaptListener(
				final ISimplePropertyListener<EObject, ValueDiff<? extends Object>> listener) {
			return new NativePropertyListener<EObject, ValueDiff<? extends Object>>(this, listener) {
				private final Adapter adapter = new AdapterImpl() {
					public void notifyChanged(Notification msg) {
						if (msg.getFeature() == attribute && !msg.isTouch()) {
							fireChange((EObject) msg.getNotifier(), Diffs.createValueDiff(msg.getOldValue(), msg.getNewValue()));
						}
					}
				};

				protected void doAddTo(EObject source) {
					source.eAdapters().add(adapter);
				}

				protected void doRemoveFrom(EObject source) {
					source.eAdapters().remove(adapter);
				}
			};
		}
	}
}
