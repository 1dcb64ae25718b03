// Stand-in for the studio's com.tibco.bw.design.field.FilePickerField: a path text box with a tool bar whose first item opens a file dialog.
package com.tibco.bw.design.field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FilePickerField extends Composite {

	protected Text fileText;
	protected ToolBar toolBar;

	public FilePickerField(Composite parent, final String[] extensions, final String title) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		fileText = new Text(this, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolBar = new ToolBar(this, SWT.FLAT);
		ToolItem choose = new ToolItem(toolBar, SWT.PUSH);
		choose.setText("...");
		choose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setText(title);
				if (extensions != null) {
					dialog.setFilterExtensions(extensions);
				}
				String selected = dialog.open();
				if (selected != null) {
					fileText.setText(selected);
				}
			}
		});
	}

	public Text getFileText() {
		return fileText;
	}
}
