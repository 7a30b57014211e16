/*
 * Draws the microphone animation, with a centred tray image at the back. In mode 0 it adds a
 * volume frame while sound is active, or a randomly chosen wave image when idle. In modes 1 and 2
 * it adds a loading image rotating in 30-degree steps. AnimationHandler drives it with four
 * self-scheduling message types on the view's own handler: 0 idle timer, 1 wave shuffle, 2
 * rotation frame, 3 volume activity. onDraw uses bitmaps loaded from assets in the constructor and
 * positions computed in onSizeChanged.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

final class RecorderAnimationView extends ImageView
{
	private static String tag = "AnimationView";

	private Bitmap loadingBitmap;
	private Bitmap trayBitmap;

	private Bitmap[] waveBitmaps = new Bitmap[2];
	private int volumeLevel;
	private Bitmap[] recordingBitmaps = new Bitmap[8];

	private int viewWidth;
	private int viewHeight;

	private int trayX;
	private int trayY;
	private int loadingX;
	private int loadingY;
	private int frameX;
	private int frameY;

	boolean running;
	int frame;
	int frameCount;

	private Random random;

	private int waveIndex = 0;

	boolean active = false;
	int idleCount;

	private int state = 2;

	AnimationHandler handler;

	static final class AnimationHandler extends Handler
	{

		private RecorderAnimationView view;

		private RecorderAnimationView owner;

		/**
		 * The view constructor passes itself for both arguments, so view and owner refer to the
		 * same instance.
		 */
		AnimationHandler(RecorderAnimationView view, RecorderAnimationView owner)
		{
			this.view = view;
			this.owner = owner;
		}

		@Override
		public final void handleMessage(Message msg)
		{

			switch (msg.what)
			{

			case 0:
				// Idle tick every 200 ms: three ticks without new volume activity (about 600 ms)
				// clear active, so the next redraw in mode 0 shows a wave image. The tick
				// reschedules itself until reset removes it.
				++view.idleCount;
				if (view.idleCount == 3)
				{
					view.idleCount = 0;
					view.active = false;
				}
				owner.handler.sendEmptyMessageDelayed(0, 200L);
				break;

			case 1:
				owner.randomizeWave();
				break;

			case 2:
				if (owner.running)
				{
					owner.frame++;

					// frame runs from 0 to frameCount inclusive, so frameCount 12 gives 13 steps,
					// and frames 0 and 12 draw at 0 and 360 degrees.
					if (owner.frame > owner.frameCount)
					{
						owner.frame = 0;
					}

					owner.invalidate();
					owner.handler.sendEmptyMessageDelayed(2, 100L);

				}
				break;

			case 3:
				// Removing queued idle ticks before posting a new one keeps a single idle chain,
				// so frequent volume reports keep active true.
				removeMessages(0);
				view.active = true;
				view.idleCount = 0;
				owner.handler.sendEmptyMessageDelayed(0, 200L);
				view.invalidate();
				break;

			default:
				super.handleMessage(msg);
				break;
			}

		}
	}

	public RecorderAnimationView(Context context)
	{
		super(context);
		random = new Random();
		handler = new AnimationHandler(this, this);
		loadBitmaps(context);
	}

	private void loadBitmaps(Context context)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Loading and tray images are scaled from 320 dpi to the screen density, e.g. 1.5 times at
		// 480 dpi; wave and recording frames are decoded at their stored size.
		opts.inDensity = 320;
		opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		// An IOException stops loading at that asset, leaving the later bitmaps null.
		try
		{
			AssetManager asset = context.getAssets();
			InputStream stream = null;

			stream = asset.open("velvalia_cloud_sdk_skin_asr/loading.png");
			loadingBitmap = BitmapFactory.decodeStream(stream, null, opts);
			stream.close();

			stream = asset.open("velvalia_cloud_sdk_skin_asr/micphone_tray.png");
			trayBitmap = BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
			int i;
			for (i = 1; i < 3; i++)
			{
				stream = asset.open("velvalia_cloud_sdk_skin_asr/wave" + i + ".png");
				waveBitmaps[i - 1] = BitmapFactory.decodeStream(stream);
				stream.close();
			}

			for (i = 0; i < 8; i++)
			{
				stream = asset.open("velvalia_cloud_sdk_skin_asr/recording" + (i + 1) + ".png");
				recordingBitmaps[i] = BitmapFactory.decodeStream(stream);
				stream.close();
			}

		}
		catch (IOException e)
		{

			e.printStackTrace();
		}

	}

	final void randomizeWave()
	{
		waveIndex = random.nextInt(2);
		invalidate();
		handler.sendEmptyMessageDelayed(1, 100L);
	}

	public final void startRandomWave()
	{
		// Removing a pending shuffle first keeps a single wave chain across the modes shown.
		handler.removeMessages(1);
		randomizeWave();
	}

	public final void setMode(int mode)
	{
		state = mode;

	}

	/**
	 * Cancels all four message chains; running and frame are left as they are, so startAnimation
	 * is needed to restart the rotation.
	 */
	public final void reset()
	{
		handler.removeMessages(0);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(1);
		active = false;
	}

	public final void setVolume(int volume)
	{
		// Volumes of 0 or 1 are ignored, so the idle timer falls back to the wave. Larger values
		// mark activity and are capped at 7, the last of the eight recording frames: 12 draws
		// frame 7 and 5 draws frame 5.
		if (volume > 1)
		{
			handler.sendEmptyMessage(3);

			if (volume > 7)
			{
				volumeLevel = 7;
			}
			else if (volume < 0)
			{
				volumeLevel = 0;
			}
			else
			{
				volumeLevel = volume;
			}
		}
	}

	public final void startAnimation()
	{
		// Each step waits 100 ms, so a full turn of 13 steps takes about 1.3 s; removing pending
		// frame messages first avoids two chains advancing the frame.
		frameCount = 12;
		running = true;
		frame = 0;
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 100);
	}

	public final void stopAnimation()
	{
		if (running)
		{
			running = false;
			handler.removeMessages(2);
			invalidate();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{

		// The view centre is rounded to the nearest pixel, e.g. width 301 gives 151, and the
		// loading image rotates around it.
		int x = (int) ((double) viewWidth / 2.0 + 0.5D);
		int y = (int) ((double) viewHeight / 2.0 + 0.5D);

		canvas.drawBitmap(trayBitmap, trayX, trayY, null);
		if (state == 0)
		{
			if (active)
			{
				canvas.drawBitmap(recordingBitmaps[volumeLevel], frameX, frameY, null);
			}
			else
			{
				canvas.drawBitmap(waveBitmaps[waveIndex], frameX, frameY, null);
			}
		}
		else if (state == 1 || state == 2)
		{
			int angle = frame * 30;
			canvas.save();
			canvas.rotate(angle, x, y);
			canvas.drawBitmap(loadingBitmap, loadingX, loadingY, null);
			canvas.restore();
			canvas.drawBitmap(recordingBitmaps[0], frameX, frameY, null);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec
				.getSize(heightMeasureSpec));
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewWidth = w;
		viewHeight = h;
		double x = (double) w / 2.0D;
		double y = (double) h / 2.0D;

		// Computes the top-left corner that centres each bitmap, e.g. view width 300 and tray
		// width 120 give 150 - 60 + 0.5 = 90.5, truncated to 90.
		trayX = (int) ((x - trayBitmap.getWidth() / 2.0D) + 0.5D);
		trayY = (int) ((y - trayBitmap.getHeight() / 2.0D) + 0.5D);

		loadingX = (int) ((x - loadingBitmap.getWidth() / 2.0D) + 0.5D);
		loadingY = (int) ((y - loadingBitmap.getHeight() / 2.0D) + 0.5D);
		CloudLog.i(tag, "size1 : w " + (int) (x - loadingBitmap.getWidth() / 2.0D) + " h " + (int) (y - loadingBitmap.getHeight() / 2.0D));
		CloudLog.i(tag, "size1~~~ : w " + trayX + " h " + trayY);

		frameX = (int) ((x - recordingBitmaps[0].getWidth() / 2.0D) + 0.5D);
		frameY = (int) ((y - recordingBitmaps[0].getHeight() / 2.0D) + 0.5D);
		CloudLog.i(tag, "size2 : w " + (int) (x - recordingBitmaps[0].getWidth() / 2.0D) + " h "
				+ (int) (y - recordingBitmaps[0].getHeight() / 2.0D));
		CloudLog.i(tag, "size2~~~ : w " + frameX + " h " + frameY);
	}

}
