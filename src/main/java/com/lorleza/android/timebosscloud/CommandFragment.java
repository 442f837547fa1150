/*
 * Forwards intents to the hosting context when it implements IntentHandler. sendCommand stores one
 * of two integer codes, chosen by the flag, under the COMMAND extra and hands the intent to
 * deliver.
 */
package com.lorleza.android.timebosscloud;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.util.IntentHandler;

public class CommandFragment extends Fragment {
	private IntentHandler listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host without IntentHandler leaves listener null, as does detaching, and deliver then
		// drops the intent silently.
		listener = context instanceof IntentHandler ? (IntentHandler) context : null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public void deliver(final Intent intent) {
		if(listener != null)
			listener.handle(intent);
	}

	public void sendCommand(boolean commandOn) {
		final Intent intent = new Intent();
		intent.putExtra("COMMAND", commandOn ? 1103 : 1104);
		deliver(intent);
	}
}
