package com.lorleza.android.timebosscloud;

import android.content.Context;
import android.content.Intent;

import app.util.IntentHandler;

public class CommandFragment extends android.support.v4.app.f {
	private IntentHandler listener;

	@Override
	public void T(Context context) {
		super.T(context);

		// A host that is not an IntentHandler gets null, so deliver drops commands.
		listener = context instanceof IntentHandler ? (IntentHandler) context : null;
	}

	@Override
	public void e0() {
		super.e0();
		listener = null;
	}

	public void deliver(final Intent intent) {
		if(listener != null)
			listener.handle(intent);
	}

	public void sendCommand(boolean commandOn) {
		final Intent intent = new Intent();
		// Only COMMAND is set: 1103 for on, 1104 for off.
		intent.putExtra("COMMAND", commandOn ? 1103 : 1104);
		deliver(intent);
	}
}
