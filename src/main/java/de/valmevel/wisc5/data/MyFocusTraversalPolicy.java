/*
 * Gives keyboard focus a fixed cyclic order taken from the array passed to the constructor.
 * Forward and backward steps find the current component by equals and move one slot, wrapping at
 * the ends. First, default and initial components are all slot 0, and last is the final slot, so
 * the array must not be empty.
 */
package de.valmevel.wisc5.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

public class MyFocusTraversalPolicy extends FocusTraversalPolicy {

	private Component[] myFocusOrder;

	public MyFocusTraversalPolicy(Component[] focusOrder) {
		myFocusOrder = focusOrder;
	}

	/**
	 * Linear search by equals, then the next index with wrap-around: with three components, index
	 * 2 yields index 0. A component not in the array yields null.
	 */
	private Component nextFocusableComponent(Component c) {
		int i = 0;
		boolean found = false;
		Component next = null;
		while (i < myFocusOrder.length && !found) {
			if (myFocusOrder[i].equals(c)) {
				found = true;
			} else
				i++;
		}
		if (found) {
			if (i == myFocusOrder.length - 1)
				next = myFocusOrder[0];
			else
				next = myFocusOrder[i + 1];
		}
		return next;
	}

	/**
	 * Mirrors the forward search: index 0 wraps to the last slot, any other index gives i - 1, and
	 * a miss gives null.
	 */
	private Component previousFocusableComponent(Component c) {
		int i = 0;
		boolean found = false;
		Component prev = null;
		while (i < myFocusOrder.length && !found) {
			if (myFocusOrder[i].equals(c)) {
				found = true;
			} else
				i++;
		}
		if (found) {
			if (i == 0)
				prev = myFocusOrder[myFocusOrder.length - 1];
			else
				prev = myFocusOrder[i - 1];
		}
		return prev;

	}

	/**
	 * The focus cycle root is ignored, so one order serves every container.
	 */
	public Component getComponentAfter(Container focusCycleRoot,
			Component aComponent) {
		return nextFocusableComponent(aComponent);
	}

	public Component getComponentBefore(Container focusCycleRoot,
			Component aComponent) {
		return previousFocusableComponent(aComponent);
	}

	public Component getDefaultComponent(Container focusCycleRoot) {
		return myFocusOrder[0];
	}

	public Component getInitialComponent(Window window) {
		return myFocusOrder[0];
	}

	public Component getFirstComponent(Container focusCycleRoot) {
		return myFocusOrder[0];
	}

	public Component getLastComponent(Container focusCycleRoot) {
		return myFocusOrder[myFocusOrder.length - 1];
	}

}
