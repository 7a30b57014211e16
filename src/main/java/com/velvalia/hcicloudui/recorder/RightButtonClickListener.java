/*
 * Dialog.cancel goes on to dismiss, which JTAsrRecorderDialog overrides to release the recording
 * and tear down the SDK.
 */
package com.velvalia.hcicloudui.recorder;

import android.view.View;

/**
 * Cancels the dialog.
 */
final class RightButtonClickListener implements View.OnClickListener
{
	private final AsrRecorderView view;

	RightButtonClickListener(AsrRecorderView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		view.dialog.cancel();
	}
}
