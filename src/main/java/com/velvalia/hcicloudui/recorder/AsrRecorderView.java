/*
 * Hosts the recorder dialog's content: an inflated layout with two buttons and a centre container
 * holding either the animated microphone or an error panel. The show methods swap the centre
 * content and relabel the left button, recording in state the RecorderState passed with the label.
 * The configuration setters store values that initController later passes to a new or existing
 * AsrRecorderController, so they must be called before it. uiHandler dispatches recorder messages,
 * handled by AsrRecorderHandler, onto this view. stopRecording and dismiss use the controller
 * without a null check, so initController must run first.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

final class AsrRecorderView extends RelativeLayout
{

	private Button leftButton;

	RelativeLayout centerContainer;

	/**
	 * Holds the RecorderState last passed to setLeftButton; it is NULL while the button is
	 * disabled during loading or recognition.
	 */
	RecorderState state = RecorderState.NULL;

	ImageView errorIcon;

	TextView errorText;

	RecorderAnimationView animationView;
	
	Handler uiHandler ;

	AsrRecorderController controller = null;

	JTAsrRecorderDialog dialog = null;

	private String asrConfig;

	private String callType;

	private String appKey;

	JTAsrRecorderDialog.JTAsrListener listener;

	public AsrRecorderView(Context context, JTAsrRecorderDialog dialog)
	{
		super(context);
		uiHandler = new AsrRecorderHandler(this);
		this.dialog = dialog;
		removeAllViews();

		View repView = LayoutInflater.from(context).inflate(
				Utils.getLayoutIdByName(context, "view_hci_asr_recorder"), this);
		leftButton = (Button) repView.findViewById(Utils.getIdIdByName(context, "id_btn_left"));
		leftButton.setOnClickListener(new LeftButtonClickListener(this));

		Button right = (Button) repView.findViewById(Utils.getIdIdByName(context, "id_btn_right"));
		right.setOnClickListener(new RightButtonClickListener(this));
		
		centerContainer = (RelativeLayout) repView.findViewById(Utils.getIdIdByName(context, "id_center_container"));

	}

    // mode: 0 recording, 1 recognizing, 2 loading
    final void showAnimation(Context context, int mode)
    {
    	
        if (animationView == null)
        {
            centerContainer.removeAllViews();
            animationView = new RecorderAnimationView(context);
            animationView.setMode(mode);
            // Converts 100 dp to pixels with integer maths, e.g. 100 * 480 / 160 = 300 px on a 480
            // dpi screen.
            int px = 100 * context.getResources().getDisplayMetrics().densityDpi / 160;
            LayoutParams lp = new LayoutParams(px, px);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(CENTER_HORIZONTAL);
            centerContainer.addView(animationView, lp);
        }
        else
        {
            // An existing animation view is kept and given the new mode.
            animationView.setMode(mode);
        }
        
		animationView.startRandomWave();
		// Loading and recognizing restart the rotation from frame 0; recording leaves it alone and
		// draws volume and wave frames instead.
		if (mode == 2 || mode == 1)
		{
			animationView.stopAnimation();
			animationView.startAnimation();
		}

    }

	final void showErrorView(String msg, String text, RecorderState state)
	{
		CloudLog.i("NewAsrRecorderView", "showErrorView() invoke");
		CloudLog.i("NewAsrRecorderView", "msg:" + msg);
		Context context = getContext();
		Log.i("NewAsrRecorderView", "error layout");

		centerContainer.removeAllViews();

        // With the animation view dropped, later volume messages do nothing and the next
        // showAnimation builds a fresh view.
        if (animationView != null)
        {
            animationView.reset();
            animationView = null;
        }
        System.gc();
        
		int densitydpi = getContext().getResources().getDisplayMetrics().densityDpi;

		LinearLayout errorContainer = new LinearLayout(context);

		// Margins of 8 dp and a 60 dp square icon, e.g. 16 px and 120 px at 320 dpi.
		int marginSize = 8 * densitydpi / 160;
		int width = 60 * densitydpi / 160;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.topMargin = marginSize;
		params.leftMargin = marginSize;
		params.rightMargin = marginSize;
		errorIcon = new ImageView(context);
		errorIcon.setId(4);
		errorIcon.setBackgroundResource(Utils.getDrawableIdByName(context, "img_asr_recorder_error"));
		errorIcon.setScaleType(ImageView.ScaleType.CENTER);
		errorContainer.addView(errorIcon, params);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.rightMargin = 5 * densitydpi / 160;

		errorText = new TextView(context);
		errorText.setId(5);
		errorText.setGravity(Gravity.CENTER_VERTICAL);
		errorText.setTextColor(0xffa4a4a4);
		errorText.setTextSize(15);
		errorContainer.addView(errorText, textParams);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		centerContainer.addView(errorContainer, lp);

		// Messages longer than 36 characters use 12 sp text instead of 15; the leading newline
		// moves the text down one line.
		if (msg.length() > 36)
		{
			errorText.setTextSize(12);
		}
		else
		{
			errorText.setTextSize(15);
		}
		errorText.setText("\n" + msg);

		setLeftButton(text, true, state);
	}

	final void setLeftButton(String text, boolean enable, RecorderState state)
	{
		leftButton.setText(text);
		leftButton.setEnabled(enable);
		this.state = state;
	}

	/**
	 * Recording enables the left button and pairs it with START_RECOGNIZE.
	 */
	final void showRecordingView()
	{
		CloudLog.i("NewAsrRecorderView", "showRecordingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecording() invoke");
		showAnimation(context, 0);
		setLeftButton("我说完了", true, RecorderState.START_RECOGNIZE);
	}

	final void showRecognizingView()
	{
		CloudLog.i("NewAsrRecorderView", "showRecogingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecoging() invoke");
		showAnimation(context, 1);
		setLeftButton("正在识别", false, RecorderState.NULL);
	}

	final void showLoadingView()
	{
		CloudLog.i("NewAsrRecorderView", "showLoadingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecoging() invoke");
		showAnimation(context, 2);
		setLeftButton("初始化中", false, RecorderState.NULL);
	}


	public final synchronized void initController()
	{
		CloudLog.i("NewAsrRecorderView", "init() start");
		showLoadingView();
		if (controller == null)
		{
			// The first call builds the controller with this view's callback; later calls keep it
			// and push the current configuration.
			controller = new AsrRecorderController(null, asrConfig, callType, new ControllerCallback(this));
			controller.setAppKey(appKey);
		}
		else
		{
			controller.setAsrConfig(asrConfig);
			controller.setCallType(callType);
			controller.setAppKey(appKey);
		}
		CloudLog.i("NewAsrRecorderView", "init() stop");
	}

	protected final void setListener(JTAsrRecorderDialog.JTAsrListener listener)
	{
		this.listener = listener;
	}

	protected final void setAsrConfig(String asrConfig)
	{
		this.asrConfig = asrConfig;
	}

	public final void stopRecording()
	{
		controller.stopRecording();
	}

	protected final void setCallType(String callType)
	{
		// Every call type gets the prefix, e.g. "x=2" becomes "calltype=1,x=2".
		this.callType = "calltype=1," + callType;
	}

	public final void dismiss()
	{

		CloudLog.d("NewAsrRecorderView", "dismiss invoke!");
		// Needs a controller from initController, since it is used here without a null check.
		controller.release();

        if (animationView != null)
        {
            animationView.reset();
            animationView = null;
        }
        System.gc();
	}

	protected final void setAppKey(String key)
	{
		this.appKey = key;
	}

	public final void destroy()
	{
		CloudLog.d("NewAsrRecorderView", "destory invoke!");
		if (controller != null)
		{
			// Teardown is handed to a DestroyTask started here; the controller field itself is not
			// cleared.
			new DestroyTask(controller).start();
		}

	}

}
