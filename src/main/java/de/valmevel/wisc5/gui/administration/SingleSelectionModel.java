package de.valmevel.wisc5.gui.administration;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * List selection model for one row at a time that reports every change of the selected row.
 */
public abstract class SingleSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = -5467425419264384411L;
	private int selected = -1;

	public SingleSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Every change of the selection passes here: choosing a row, clearing, a Ctrl+click and the
	 * list being emptied or filled anew.
	 */
	@Override
	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		// Listeners of the base model are told first; the row change is reported only after them.
		int oldIndex = selected;
		// getMinSelectionIndex gives -1 when nothing is selected, so clearing or emptying reports
		// newIndex -1.
		selected = getMinSelectionIndex();
		// Repeated events for the same row, such as those sent while the user is still adjusting,
		// are not reported again.
		if (oldIndex != selected) {
			updateSingleSelection(oldIndex, selected);
		}
	}

	/**
	 * Called when the selected row changes.
	 */
	public abstract void updateSingleSelection(int oldIndex, int newIndex);
}
