/*
 * Callback that PopupDialog invokes after dismissing itself on a back press.
 */
package com.lorvenor.spinzizzle;

public interface DialogCancelListener {
	public void onDialogCancelled();
}
