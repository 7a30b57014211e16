/*
 * Maps the left button to the view's current state. The two init states rebuild the controller and
 * fall through to the recording case.
 */
package com.velvalia.hcicloudui.recorder;

import android.view.View;

/**
 * Acts on the view's state: after an error it initialises again and records, or records again;
 * while recording it stops, so that the recording is recognised.
 */
final class LeftButtonClickListener implements View.OnClickListener
{
	private final AsrRecorderView view;

	LeftButtonClickListener(AsrRecorderView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		switch (view.state)
		{
		case INIT_RECORDER:
		case INIT_SYS:
			view.initController();
			// then records again, as below
		case START_RECORD:
			view.controller.startRecording();
			break;

		case START_RECOGNIZE:
			// Ending the recording lets the controller's worker leave its loop and run the final
			// recognition.
			view.stopRecording();
			break;

		default:
			break;
		}
	}
}
