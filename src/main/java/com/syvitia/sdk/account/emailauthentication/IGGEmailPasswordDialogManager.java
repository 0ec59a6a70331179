package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

/**
 * Shows and closes the email password dialogs
 *
 */
public class IGGEmailPasswordDialogManager {

	private static final String TAG = "EmailPasswordDialogManager";
	
	/**
	 * Lazily created singleton. sharedInstance() is synchronized, so only one instance is ever
	 * made.
	 */
	private static IGGEmailPasswordDialogManager instance;
	
	private IGGEmailPasswordModificationDialog modificationDialog;
	private IGGEmailPasswordRetrieveDialog retrieveDialog;
	
	private IGGEmailPasswordDialogManager(){};
	
	public synchronized static IGGEmailPasswordDialogManager sharedInstance() {
		if (instance == null) {
			instance = new IGGEmailPasswordDialogManager();
		}
		return instance;
	}
	
	/**
	 * Pop up the dialog of password modification
	 * @param context
	 * @param closeIconVisible visibility of the close icon in the dialog
	 */
	public synchronized void showPasswordModificationDialog(Context context, int closeIconVisible) {
		// An existing dialog is reused with the new close-icon setting. A context passed on later
		// calls is ignored until the dialog is closed.
		if(modificationDialog == null) {
			modificationDialog = new IGGEmailPasswordModificationDialog(context);
		}
		modificationDialog.setCloseIconVisible(closeIconVisible);
		modificationDialog.show();
	}
	
	/**
	 * Close the dialog of password modification
	 */
	public synchronized void closePasswordModificationDialog() {
		if(modificationDialog != null) {
			modificationDialog.close();
			// Cleared so the next show builds a fresh dialog with the caller's context.
			modificationDialog = null;
		}
	}
	
	/**
	 * Pop up the dialog of password retrieve
	 * @param context
	 * @param closeIconVisible visibility of the close icon in the dialog
	 */
	public synchronized void showPasswordRetrieveDialog(Context context, int closeIconVisible) {
		if(retrieveDialog == null) {
			retrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
		}
		retrieveDialog.setCloseIconVisible(closeIconVisible);
		retrieveDialog.show();
	}
	
	/**
	 * Close the dialog of password retrieve
	 */
	public synchronized void closePasswordRetrieveDialog() {
		if(retrieveDialog != null) {
			retrieveDialog.close();
			retrieveDialog = null;
		}
	}
	
	/**
	 * Closes both dialogs. Either may already be closed, which is a no-op.
	 */
	public synchronized void closeActivedDialog() {
		closePasswordModificationDialog();
		closePasswordRetrieveDialog();
	}
}
