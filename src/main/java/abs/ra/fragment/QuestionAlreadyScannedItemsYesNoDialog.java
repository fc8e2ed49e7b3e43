/*
 * Shows a two-button question whose title and message come from the fragment arguments and whose
 * button labels come from the setters, which therefore must be called before the dialog is built.
 * Yes casts the host activity to ScanItemActivity, so only that screen can host it; No has no
 * listener and just closes the dialog.
 */
package abs.ra.fragment;

import abs.ra.activity.ScanItemActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** A yes/no question (arguments PARAM_TITLE and PARAM_MESSAGE); Yes calls the screen's actionYes. */
public class QuestionAlreadyScannedItemsYesNoDialog extends DialogFragment {
	private String bntYesMessage;
	private String bntNoMessage;

	public void setBntYesMessage(String bntYesMessage) {
		this.bntYesMessage = bntYesMessage;
	}

	public void setBntNoMessage(String bntNoMessage) {
		this.bntNoMessage = bntNoMessage;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("PARAM_TITLE"))
				.setMessage(getArguments().getString("PARAM_MESSAGE"))
				.setPositiveButton(bntYesMessage, (dialog, which) -> ((ScanItemActivity) getActivity()).actionYes())
				.setNegativeButton(bntNoMessage, null)
				.create();
	}
}
