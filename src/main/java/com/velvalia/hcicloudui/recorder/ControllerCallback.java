/*
 * Turns each report into a Message for the view's uiHandler, so reports from the worker thread are
 * handled on that handler's thread.
 */
package com.velvalia.hcicloudui.recorder;

/**
 * Hands the controller's reports to the view's handler as the messages AsrRecorderHandler reads.
 */
final class ControllerCallback
{
	private final AsrRecorderView view;

	ControllerCallback(AsrRecorderView view)
	{
		this.view = view;
	}

	void post(int what, int arg1)
	{
		// arg2 is always 0. sendToTarget enqueues the message and returns without waiting for it
		// to be handled.
		view.uiHandler.obtainMessage(what, arg1, 0).sendToTarget();
	}
}
