/*
 * Calls the controller's destroy on its own thread once started, so hciRelease does not run on the
 * caller's thread.
 */
package com.velvalia.hcicloudui.recorder;

/**
 * Runs the controller's SDK teardown off the UI thread.
 */
final class DestroyTask extends Thread
{
	private final AsrRecorderController controller;

	DestroyTask(AsrRecorderController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		controller.destroy();
	}
}
