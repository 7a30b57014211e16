/*
 * Robolectric tests that drive the speech recorder dialog end to end, choosing the recognised
 * result through the audio itself: the bytes handed to ImeHost.microphone are read by the
 * HciCloudAsr stub as UTF-8 text, giving one result per non-blank line. Some tests tap keys on an
 * ImeHost and check the editor text; others open a JTAsrRecorderDialog through record(), whose
 * listener writes each final result and error into heard. The helpers find the dialog and its
 * AsrRecorderView through ShadowDialog's latest dialog, so they always act on the dialog shown
 * last. Each step polls with ImeHost.until because the dialog's state changes after the calls that
 * start it have returned.
 */
package com.velvalia.hcicloudui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnora.ime.chaowen.ImeHost;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The qualifiers fix the screen size and density, so every test lays the dialog out the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class VoiceInputTest {
    /** What the dialog's listener heard, one line a call. */
    final ArrayList<String> heard = new ArrayList<String>();

    /**
     * onProcess ignores partial results, so heard holds only final results and errors. The field
     * is not final so that a test can set it to null before calling record().
     */
    JTAsrRecorderDialog.JTAsrListener listener = new JTAsrRecorderDialog.JTAsrListener() {
        public void onResult(ArrayList results) {
            // ArrayList.toString gives the bracketed form, so two lines of audio "再来" and "一次" are
            // recorded as "result [再来, 一次]".
            heard.add("result " + results);
        }

        public void onProcess(ArrayList results) {
        }

        public void onError(int code, String msg) {
            heard.add("error " + code + " " + msg);
        }
    };

    static AsrRecorderView view() {
        // Assumes the recorder view is the first child of the dialog's content root; the cast
        // throws ClassCastException if the layout puts anything else there.
        return (AsrRecorderView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    static String leftButton() {
        return ((Button) ShadowDialog.getLatestDialog().findViewById(com.solnora.ime.chaowen.R.id.id_btn_left)).getText().toString();
    }

    /** Shows a dialog that reports to heard, and waits until it records. */
    JTAsrRecorderDialog record() throws InterruptedException {
        JTAsrRecorderDialog dialog = new JTAsrRecorderDialog(ImeHost.start("0").activity, "", "", null, listener);
        dialog.show();
        // The assertion fails the test if the view hasn't reached START_RECOGNIZE within the 5000
        // limit given to ImeHost.until.
        assertTrue(ImeHost.until(5000, () -> view().state == RecorderState.START_RECOGNIZE));
        return dialog;
    }

    static void stop(String nextLeftButton) throws InterruptedException {
        ImeHost.dialogButton("id_btn_left");
        // Waits either for the left button to show the next text or for the dialog to close;
        // callers that expect the dialog to close pass "".
        assertTrue(ImeHost.until(5000, () -> leftButton().equals(nextLeftButton) || !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void voiceKeyCommitsTheRecognisedText() throws InterruptedException {
        ImeHost.microphone("你好".getBytes(StandardCharsets.UTF_8));
        ImeHost host = ImeHost.start("0");
        host.tap("-116");
        // The editor already shows the recognised "你好" while the left button still reads "我说完了",
        // which is before recording is stopped.
        assertTrue(ImeHost.until(5000, () -> "我说完了".equals(leftButton()) && host.text().equals("你好")));
        stop("");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("你好", host.text());
        // getComposingSpanStart returns -1 when there is no composing region, so the text was
        // committed rather than left composing.
        assertEquals(-1, android.view.inputmethod.BaseInputConnection.getComposingSpanStart(host.editor.getText()));
    }

    @Test
    public void recorderReadErrorShowsTheDeviceError() throws InterruptedException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read fails with -3, so the recorder never gets any audio.
                return -3;
            }
        });
        new JTAsrRecorderDialog(ImeHost.start("0").activity, "", "", null, listener).show();
        assertTrue(ImeHost.until(5000, () -> view().state == RecorderState.INIT_RECORDER));
        assertEquals("初始化", leftButton());
        // The error text is a newline followed by the controller's message for a device error
        // carrying the same -3.
        assertEquals("\n" + AsrRecorderController.getErrorMessage(AsrRecorderController.RecorderErrorType.DEVICE_ERROR, -3),
                view().errorText.getText().toString());
    }

    @Test
    public void emptyAudioIsAnEngineErrorToTheViewAndTheListener() throws InterruptedException {
        ImeHost.microphone(new byte[0]);
        record();
        stop("初始化");
        assertEquals(RecorderState.INIT_SYS, view().state);
        // With no bytes, the stub returns ERR_EMPTY_VOICE, and HciCloudSys.hciGetErrorInfo maps
        // that code to "没有录到声音".
        assertEquals("[error " + HciCloudAsr.ERR_EMPTY_VOICE + " 没有录到声音]", heard.toString());
        // record() passes the field when it builds the dialog, so the second dialog has no
        // listener. It must still return to INIT_SYS without one.
        listener = null;
        record();
        stop("初始化");
        assertEquals(RecorderState.INIT_SYS, view().state);
    }

    @Test
    public void silenceAsksToRecordAgainAndTheNextRecordingWorks() throws InterruptedException {
        // The stub drops the 640 zero bytes, which leaves no lines: the recording gives no result
        // and no error, and the left button offers to record again.
        ImeHost.microphone(new byte[640]);
        record();
        stop("重新录音");
        // The new audio is set before tapping the retry button, so the second recording reads it.
        ImeHost.microphone("再来\n一次".getBytes(StandardCharsets.UTF_8));
        ImeHost.dialogButton("id_btn_left");
        assertTrue(ImeHost.until(5000, () -> view().state == RecorderState.START_RECOGNIZE));
        stop("");
        // heard holds only the second recording's result; the silent first recording reported
        // nothing to the listener.
        assertEquals("[result [再来, 一次]]", heard.toString());
    }

    @Test
    public void volumeReachesTheAnimation() throws InterruptedException {
        ImeHost.microphone("he".getBytes(StandardCharsets.UTF_8));
        record();
        assertTrue(ImeHost.until(5000, () -> view().animationView.active));
        // The right button closes the dialog, as the last test asserts.
        ImeHost.dialogButton("id_btn_right");
    }

    @Test
    public void cancellingLeavesTheEditorAsItWasAfterTheVoiceKeyFinishedComposing() throws InterruptedException {
        ImeHost.microphone("不要".getBytes(StandardCharsets.UTF_8));
        ImeHost host = ImeHost.start("0");
        host.tap("d", "k", "-116");
        // The d and k taps leave "아" in the editor, and the recognised "不要" follows it.
        assertTrue(ImeHost.until(5000, () -> host.text().equals("아不要")));
        ImeHost.dialogButton("id_btn_right");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("아", host.text());
    }
}
