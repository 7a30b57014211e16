/*
 * Runs one voice recording per startRecording call on a new thread. The thread initialises the SDK
 * once, reads 16 kHz mono 16-bit PCM from the microphone into a growing buffer, and after every
 * chunk posts a volume level and tries to recognise all the audio so far. When the recording flag
 * is cleared the loop ends, and the whole recording is recognised again for the final result,
 * unless release was called first. Results and errors sit in volatile fields that the worker
 * writes before it posts the matching message. destroy undoes the SDK init, so the next recording
 * repeats it.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.io.ByteArrayOutputStream;

/**
 * Records from the microphone on a worker thread, has the recording recognised and reports each
 * step through the callback: what 0 (arg1 0 loading, 1 recording, 2 recognising), 2 volume, 4 partial result,
 * 3 final result, 1 error.
 */
public final class AsrRecorderController
{
	/**
	 * DEVICE_ERROR covers a microphone that fails to open or to read, ENGINE_ERROR a failed SDK
	 * init or final recognition, and NON_REAL_TIME_ERROR a final recognition that returned no
	 * items.
	 */
	public enum RecorderErrorType
	{
		DEVICE_ERROR, ENGINE_ERROR, NON_REAL_TIME_ERROR
	}

	public static final class AsrRecorderErrorEntity
	{
		private final RecorderErrorType errorType;
		private final int errorCode;

		AsrRecorderErrorEntity(RecorderErrorType errorType, int errorCode)
		{
			this.errorType = errorType;
			this.errorCode = errorCode;
		}

		public RecorderErrorType getErrorType()
		{
			return errorType;
		}

		public int getErrorCode()
		{
			return errorCode;
		}
	}

	/**
	 * With mono 16-bit samples, one second of audio adds 32000 bytes to the recording.
	 */
	private static final int SAMPLE_RATE = 16000;

	private final Context context;
	private final ControllerCallback callback;
	private String asrConfig;
	private String callType;
	private String appKey;
	/**
	 * Starts as an empty result, so getRecogResult never returns null. The worker replaces it with
	 * each non-empty partial and with the final result, even when the final recognition fails.
	 */
	private volatile AsrRecogResult recogResult = new AsrRecogResult();
	private volatile AsrRecorderErrorEntity errorEntity;
	/**
	 * Cleared from another thread by stopRecording or release. The worker checks it before every
	 * read, so the loop ends after at most one more buffer read.
	 */
	private volatile boolean recording;
	/**
	 * It is never cleared, so every later recording of this controller also ends without the final
	 * recognition.
	 */
	private volatile boolean released;
	/**
	 * Set after a successful hciInit and cleared by destroy. It belongs to this controller, while
	 * hciInit and hciRelease are static calls.
	 */
	private volatile boolean sysReady;

	public AsrRecorderController(Context context, String asrConfig, String callType, ControllerCallback callback)
	{
		this.context = context;
		this.asrConfig = asrConfig;
		this.callType = callType;
		this.callback = callback;
	}

	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public void setAsrConfig(String asrConfig)
	{
		this.asrConfig = asrConfig;
	}

	public void setCallType(String callType)
	{
		this.callType = callType;
	}

	public AsrRecogResult getRecogResult()
	{
		return recogResult;
	}

	public AsrRecorderErrorEntity getErrorEntity()
	{
		return errorEntity;
	}

	/** The text the view shows for a device error, or for a recording with no result. */
	public static String getErrorMessage(RecorderErrorType type, int code)
	{
		// Only DEVICE_ERROR shows its code. ENGINE_ERROR and NON_REAL_TIME_ERROR both get the
		// second text, and the code is ignored.
		if (type == RecorderErrorType.DEVICE_ERROR)
			return "录音设备错误(" + code + ")，请检查麦克风";
		return "没有识别出内容，请重新录音";
	}

	public void startRecording()
	{
		recording = true;
		// Each call starts another worker. The flag is set before the thread starts, so the new
		// loop does not end before its first read.
		new Thread(this::record).start();
	}

	public void stopRecording()
	{
		recording = false;
	}

	/** Ends the recording without a result. */
	public void release()
	{
		// released is set before recording is cleared. So when the loop ends, the worker already
		// sees released and returns before recognising.
		released = true;
		recording = false;
	}

	/** The SDK teardown. */
	void destroy()
	{
		HciCloudSys.hciRelease();
		sysReady = false;
	}

	private void record()
	{
		// The loading stage is reported first, even when the SDK init that follows fails.
		callback.post(0, 0);
		if (!sysReady)
		{
			int code = HciCloudSys.hciInit(appKey, context);
			if (code != HciCloudSys.HCI_ERR_NONE)
			{
				fail(RecorderErrorType.ENGINE_ERROR, code);
				return;
			}
			sysReady = true;
		}
		// The same size is used for every read, so each chunk, and each volume level, covers at
		// most this many bytes.
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		// A recorder that could not open the microphone is released at once and reported as
		// DEVICE_ERROR, with its state as the code.
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
		{
			recorder.release();
			fail(RecorderErrorType.DEVICE_ERROR, recorder.getState());
			return;
		}
		recorder.startRecording();
		callback.post(0, 1);
		ByteArrayOutputStream voice = new ByteArrayOutputStream();
		byte[] buffer = new byte[size];
		int read = 0;
		// read starts at 0 so that the loop is entered. A read of 0 keeps looping; only a negative
		// read or the cleared flag ends it.
		while (recording && read >= 0)
		{
			read = recorder.read(buffer, 0, buffer.length);
			if (read > 0)
			{
				voice.write(buffer, 0, read);
				callback.post(2, volume(buffer, read));
				AsrRecogResult partial = new AsrRecogResult();
				// Recognises all the audio so far, not just the new chunk, so each partial covers
				// the whole utterance. A failed or empty recognition keeps the previous partial
				// and posts nothing.
				if (HciCloudAsr.hciAsrRecog(voice.toByteArray(), callType + "," + asrConfig, partial) == HciCloudSys.HCI_ERR_NONE
						&& !partial.getRecogItemList().isEmpty())
				{
					recogResult = partial;
					callback.post(4, 0);
				}
			}
		}
		recorder.stop();
		recorder.release();
		// A negative read is an AudioRecord error code. It is reported as DEVICE_ERROR after the
		// recorder has been stopped and released.
		if (read < 0)
		{
			fail(RecorderErrorType.DEVICE_ERROR, read);
			return;
		}
		// After release, the recording ends with no recognition and no further message.
		if (released)
			return;
		callback.post(0, 2);
		AsrRecogResult result = new AsrRecogResult();
		// The final recognition runs on the whole recording again instead of reusing the last
		// partial. Its result is stored even when the code is an error.
		int code = HciCloudAsr.hciAsrRecog(voice.toByteArray(), callType + "," + asrConfig, result);
		recogResult = result;
		if (code != HciCloudSys.HCI_ERR_NONE)
			fail(RecorderErrorType.ENGINE_ERROR, code);
		else if (result.getRecogItemList().isEmpty())
			fail(RecorderErrorType.NON_REAL_TIME_ERROR, 0);
		else
			callback.post(3, 0);
	}

	private void fail(RecorderErrorType type, int code)
	{
		// The error is stored before the message is posted, so the handler that receives what 1
		// finds it.
		errorEntity = new AsrRecorderErrorEntity(type, code);
		callback.post(1, 0);
	}

	/** The loudest 16-bit sample as a level from 0 to 9. */
	private static int volume(byte[] buffer, int length)
	{
		// Samples are little-endian: the low byte is masked to 0..255 and the high byte keeps its
		// sign. A trailing odd byte is skipped.
		int max = 0;
		for (int i = 0; i + 1 < length; i += 2)
			max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
		// Dividing by 32769 keeps the top level at 9: a peak of 32768 gives 327680 / 32769 = 9,
		// and a peak of 16384 gives 163840 / 32769 = 4.
		return max * 10 / 32769;
	}
}
