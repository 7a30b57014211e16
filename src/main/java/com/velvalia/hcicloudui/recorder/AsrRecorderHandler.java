/*
 * Turns numbered messages into updates of the owning AsrRecorderView. what 0 switches the panel by
 * arg1: 0 loading, 1 recording, 2 recognizing. what 1 shows the controller's stored error, and
 * what 2 passes arg1 to the animation as volume. what 3 delivers the final result and 4 a partial
 * one. The handler runs on the looper of the thread that constructed the view, so every view
 * change here happens on that thread.
 */
package com.velvalia.hcicloudui.recorder;

import android.os.Handler;
import android.os.Message;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.util.ArrayList;

final class AsrRecorderHandler extends Handler
{

	private AsrRecorderView view;

	AsrRecorderHandler(AsrRecorderView view)
	{
		this.view = view;
	}

	/**
	 * 将识别结果返回显示
	 */
	private void deliverResult()
	{
		// Closes the dialog before notifying, even when no listener is set, then hands the
		// listener the plain result string of each recognition item in order.
		AsrRecogResult recogResult = view.controller.getRecogResult();
		view.dialog.cancel();
		if (view.listener != null)
		{
			ArrayList recogItemList = recogResult.getRecogItemList();
			ArrayList recogResultList = new ArrayList();
			for (int i = 0; i < recogItemList.size(); ++i)
			{
				AsrRecogItem recogItem = (AsrRecogItem) recogItemList.get(i);
				recogResultList.add(recogItem.getRecogResult());
			}
			view.listener.onResult(recogResultList);
		}

	}

	private void deliverProcess()
	{
		// Unlike deliverResult, this leaves the dialog open.
		AsrRecogResult recogResult = view.controller.getRecogResult();
		if (view.listener != null)
		{
			ArrayList recogItemList = recogResult.getRecogItemList();
			ArrayList recogResultList = new ArrayList();
			for (int i = 0; i < recogItemList.size(); ++i)
			{
				AsrRecogItem recogItem = (AsrRecogItem) recogItemList.get(i);
				recogResultList.add(recogItem.getRecogResult());
			}
			view.listener.onProcess(recogResultList);
		}
	}

	@Override
	public final void handleMessage(Message message)
	{
		if (message.what == 0)
		{
			switch (message.arg1)
			{
			case 0:
				view.showLoadingView();
				break;

			case 1:
				view.showRecordingView();
				break;

			case 2:
				view.showRecognizingView();
				break;

			default:
				return;
			}
		}
		else if (message.what == 1)
		{
			AsrRecorderController.AsrRecorderErrorEntity error = view.controller.getErrorEntity();
			AsrRecorderController.RecorderErrorType errorType = error.getErrorType();
			int errorCode = error.getErrorCode();

			switch (errorType)
			{
			case DEVICE_ERROR:

				view.showErrorView(AsrRecorderController.getErrorMessage(errorType, errorCode), "初始化",
						RecorderState.INIT_RECORDER);
				break;

			// Engine errors are also reported to the listener with the SDK's text for the code,
			// and the left button leads back to system initialisation; error types not listed here
			// are ignored.
			case ENGINE_ERROR:
				String msg = HciCloudSys.hciGetErrorInfo(errorCode);
				if (view.listener != null)
				{
					view.listener.onError(errorCode, msg);
				}
				view.showErrorView("引擎错误:" + msg, "初始化", RecorderState.INIT_SYS);
				break;

			case NON_REAL_TIME_ERROR:
				view.showErrorView(AsrRecorderController.getErrorMessage(errorType, errorCode), "重新录音",
						RecorderState.START_RECORD);
				break;

			default:
				break;
			}
		}
		else if (message.what == 2)
		{
			if (view.animationView != null)
			{
				view.animationView.setVolume(message.arg1);
			}
		}
		else if (message.what == 3)
		{
			deliverResult();
		}
		else if (message.what == 4)
		{
			deliverProcess();
		}
	}


}
