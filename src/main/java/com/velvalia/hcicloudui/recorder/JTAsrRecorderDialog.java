/*
 * Wraps an AsrRecorderView in a title-less dialog and hands the listener and settings to the view
 * at construction. Each show builds the view's controller and starts recording. Each dismiss
 * releases the recording and tears the SDK down before the dialog itself closes.
 */
package com.velvalia.hcicloudui.recorder;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import java.util.ArrayList;

/**
 * The voice input dialog: it records as soon as it is shown and reports to its listener.
 */
public class JTAsrRecorderDialog extends Dialog
{
	public interface JTAsrListener
	{
		void onResult(ArrayList results);

		void onProcess(ArrayList results);

		void onError(int code, String msg);
	}

	private final AsrRecorderView view;

	public JTAsrRecorderDialog(Context context, String asrConfig, String callType, String appKey,
			JTAsrListener listener)
	{
		super(context);
		// A window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = new AsrRecorderView(getContext(), this);
		view.setListener(listener);
		view.setAsrConfig(asrConfig);
		view.setCallType(callType);
		view.setAppKey(appKey);
		setContentView(view);
	}

	@Override
	public void show()
	{
		super.show();
		// Runs on every show, before startRecording, which uses view.controller straight after.
		view.initController();
		view.controller.startRecording();
	}

	/**
	 * Cancel and back come here too: the recording is released and the SDK torn down.
	 */
	@Override
	public void dismiss()
	{
		view.dismiss();
		view.destroy();
		super.dismiss();
	}
}
