package de.valmevel.wisc5.gui.administration;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * List selection model for one row at a time that reports every change of the selected row.
 */
public abstract class SingleSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = -5467425419264384411L;

	public SingleSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	@Override
	public void setSelectionInterval(int index0, int index1) {
		int oldIndex = getMinSelectionIndex();
		super.setSelectionInterval(index0, index1);
		int newIndex = getMinSelectionIndex();
		if (oldIndex != newIndex) {
			updateSingleSelection(oldIndex, newIndex);
		}
	}

	/**
	 * Called when the selected row changes.
	 */
	public abstract void updateSingleSelection(int oldIndex, int newIndex);
}
