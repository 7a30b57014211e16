/*
 * Stands in for Android's side of an input method under Robolectric. start builds the service and
 * an activity window holding an editor, the candidate bar and the input view, then binds the
 * editor through the IME's InputMethod interface. Key names become Key objects of the keyboard
 * currently shown. They are pressed with synthetic touch events at their centres, and the main
 * looper is advanced for the press length so long-press timers fire. Every step that posts work
 * ends by idling the main looper, so tests can assert right after a call.
 */
package com.solnora.ime.chaowen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard.Key;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bramevo.UyghurKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The IME's host, not a test: Android's part, played by Robolectric. It starts OpenWnnZHCN, binds an
 * EditText as its editor, shows the candidate bar and the input view in a phone-size window, and
 * taps what -Dkeys names (space separated) on the keyboard layout -Dlayout (the layout preference,
 * 0 to 6, default 0):
 * a key by label or code (q, -114), ~key holds it for a long press, #id taps a toolbar button
 * (#keyboards, #number), @n taps candidate n of the bar, !left and !right tap the voice dialog's
 * buttons. -Dmic=TEXT feeds TEXT's bytes to the microphone. It prints the editor's text and writes
 * a PNG of the window to -Dshot. Tests use it as their host too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeHost {
    /**
     * Public so that tests can reach the views and swap the keyboard or editor for others.
     */
    public OpenWnnZHCN ime;
    public Activity activity;
    public EditText editor;
    public CandidateBar bar;
    public View inputView;
    public UyghurKeyboardView keyboard;

    /** Sets the keyboard-layout preference, starts the IME and shows its views with an editor bound. */
    public static ImeHost start(String layout) {
        // commit() writes synchronously, so the IME created just below already finds this layout.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(OpenWnnZHCN.KEYBOARD_LAYOUT, layout).commit();
        ImeHost host = new ImeHost();
        host.ime = Robolectric.setupService(OpenWnnZHCN.class);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        host.activity = controller.get();
        host.editor = new EditText(host.activity);
        host.bar = (CandidateBar) host.ime.onCreateCandidatesView();
        host.inputView = host.ime.onCreateInputView();
        host.keyboard = host.inputView.findViewById(R.id.keyboard);
        LinearLayout window = new LinearLayout(host.activity);
        window.setOrientation(LinearLayout.VERTICAL);
        window.addView(host.editor);
        window.addView(host.bar);
        window.addView(host.inputView);
        host.activity.setContentView(window);
        // Gives the activity window focus so that the editor's requestFocus takes effect.
        controller.windowFocusChanged(true);
        host.editor.requestFocus();
        host.edit(host.editor);
        return host;
    }

    /** Binds the editor to the IME, as Android does when an editor takes focus. */
    public void edit(EditText editor) {
        this.editor = editor;
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info with the editor's settings, and startInput then
        // passes both to the IME.
        InputConnection connection = editor.onCreateInputConnection(info);
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, info);
        idle();
    }

    /** Feeds bytes to the microphone; once they are read, reads give 0. */
    public static void microphone(byte[] bytes) {
        // The source is static in ShadowAudioRecord, so it serves every AudioRecord created
        // afterwards, and they all share at. With 7 bytes and reads of 1280, the first read
        // returns 7 and every later read 0, which keeps the recorder controller's loop running
        // until it is stopped.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, bytes.length - at);
                System.arraycopy(bytes, at, data, offset, n);
                at += n;
                return n;
            }
        });
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets worker threads run, handling what they post, until done or ms have passed. */
    public static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms. With ms 300 and a check that stays false, it sleeps 15 times, runs
        // posted messages after each sleep, and returns false.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 20) {
            Thread.sleep(20);
            idle();
        }
        return done.getAsBoolean();
    }

    /** The key of the current keyboard with that label, else with that code. */
    public Key key(String name) {
        // The label pass comes first, so a name such as 1 matches a key labelled 1 before a key
        // whose code is 1. A name matching neither reaches Integer.parseInt, which throws
        // NumberFormatException for text that is not a number.
        for (Key key : keyboard.getKeyboard().getKeys())
            if (key.label != null && name.contentEquals(key.label))
                return key;
        for (Key key : keyboard.getKeyboard().getKeys())
            if (key.codes[0] == Integer.parseInt(name))
                return key;
        throw new IllegalArgumentException("no key " + name);
    }

    /** Touches the key's centre for ms. */
    public void press(String name, long ms) {
        Key key = key(name);
        // Key coordinates lie inside the keyboard's padding, so the padding is added to get view
        // coordinates.
        float x = key.x + key.width / 2f + keyboard.getPaddingLeft();
        float y = key.y + key.height / 2f + keyboard.getPaddingTop();
        long down = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by ms lets timers posted on ACTION_DOWN fire. The 1000 ms of
        // hold triggers the long press in these tests; the 50 ms of tap does not.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        // ACTION_UP reuses the down time of ACTION_DOWN so that both belong to one gesture.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public void tap(String... names) {
        for (String name : names)
            press(name, 50);
    }

    public void hold(String name) {
        press(name, 1000);
    }

    public void toolbar(String idName) {
        // The id is looked up by name in the activity's package, so number clicks R.id.number.
        inputView.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        idle();
    }

    public void candidate(int place) {
        bar.getChildAt(place).performClick();
        idle();
    }

    public static void dialogButton(String idName) {
        // Acts on the last dialog shown, such as the voice dialog, and looks its button up by name
        // in the package of the dialog's context.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName())).performClick();
        idle();
    }

    public String text() {
        return editor.getText().toString();
    }

    public void shot(String file) throws Exception {
        // The parent is the LinearLayout built in start, which holds the editor, the bar and the
        // input view.
        View window = (View) inputView.getParent();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs under JUnit like the tests. With no properties set, it starts layout 0, taps nothing
     * and prints an empty editor.
     */
    @Test
    public void run() throws Exception {
        if (System.getProperty("mic") != null)
            microphone(System.getProperty("mic").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
        ImeHost host = start(System.getProperty("layout", "0"));
        // Splitting an empty or blank property gives one empty name, which the loop skips.
        for (String name : System.getProperty("keys", "").trim().split("\\s+")) {
            if (name.isEmpty())
                continue;
            if (name.startsWith("~"))
                host.hold(name.substring(1));
            else if (name.startsWith("#"))
                host.toolbar(name.substring(1));
            else if (name.startsWith("@"))
                host.candidate(Integer.parseInt(name.substring(1)));
            else if (name.startsWith("!"))
                dialogButton("id_btn_" + name.substring(1));
            else
                host.tap(name);
            // Waits 300 ms after each step while handling posted messages, so work on other
            // threads, such as a voice recording, can progress between taps.
            until(300, () -> false);
        }
        System.out.println("editor: " + host.text());
        if (System.getProperty("shot") != null)
            host.shot(System.getProperty("shot"));
    }
}
