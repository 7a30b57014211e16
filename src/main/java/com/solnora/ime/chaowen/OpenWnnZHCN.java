package com.solnora.ime.chaowen;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.bramevo.InputMode;
import com.bramevo.KeyIdSelector;
import com.bramevo.UyghurKeyboardView;
import com.solnora.ime.chaowen.ZH.RecognitionDataHolder;
import com.solnora.ime.chaowen.ZH.ZhInputState;
import com.solnora.ime.chaowen.candidate.VelvaliaCandidateSource;
import com.velvalia.hcicloudsdk.api.kb.HciCloudKb;
import com.velvalia.hcicloudui.recorder.JTAsrRecorderDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * The input method: Korean, Cyrillic, symbols and numbers are committed as typed; Chinese pinyin is
 * composed and converted through the candidate bar; key -116 opens voice input.
 */
public class OpenWnnZHCN extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /** The preference of the keyboard layout, the mode 0..6 as a string. */
    public static final String KEYBOARD_LAYOUT = "keyboard_layout";

    private static OpenWnnZHCN instance;

    public ZhInputState zhState = new ZhInputState();

    /** While false, INPUT_CHARS text goes straight to the editor. */
    public boolean commitEnabled = true;

    private UyghurKeyboardView inputView;
    private Keyboard chineseKeyboard;
    private CandidateBar candidateBar;
    private final ComposingText composing = new ComposingText();
    private final VelvaliaCandidateSource candidateSource = new VelvaliaCandidateSource(null);
    private ArrayList candidates = new ArrayList();

    public static OpenWnnZHCN getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public View onCreateInputView() {
        View view = getLayoutInflater().inflate(R.layout.input_view, null);
        KeyIdSelector.toolbar = view.findViewById(R.id.toolbar);
        inputView = view.findViewById(R.id.keyboard);
        inputView.setOnKeyboardActionListener(this);
        inputView.setOnTouchListener(inputView);
        chineseKeyboard = new Keyboard(this, R.xml.default_cn_qwerty_27);
        view.findViewById(R.id.keyboards).setOnClickListener(v -> setMode(UyghurKeyboardView.previousMode));
        ImageButton number = view.findViewById(R.id.number);
        number.setImageBitmap(UyghurKeyboardView.getNumberBitmap());
        number.setOnClickListener(v -> inputView.switchNumberPage(1));
        applyKeyboardPreference();
        return view;
    }

    @Override
    public View onCreateCandidatesView() {
        candidateBar = new CandidateBar(this);
        candidateSource.setSession(candidateBar);
        return candidateBar;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        setCandidatesViewShown(true);
    }

    private void applyKeyboardPreference() {
        setMode(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(KEYBOARD_LAYOUT, "4")));
    }

    private void setMode(int mode) {
        inputView.setKeyboardMode(mode, chineseKeyboard);
    }

    /**
     * Handles an event from the settings, the user dictionary or the keyboard view.
     *
     * @return true if the event was handled
     */
    public boolean sendKey(InputKeyEvent event) {
        switch (event.code) {
        case InputKeyEvent.INPUT_CHARS:
            if (commitEnabled) {
                input(new String(event.chars));
            } else {
                commitTyped();
                commitText(new String(event.chars));
            }
            return true;
        case InputKeyEvent.CHANGE_KEYBOARD:
            applyKeyboardPreference();
            return true;
        case InputKeyEvent.LIST_WORDS:
            for (Map.Entry<String, ?> entry : userDictionary().getAll().entrySet())
                event.words.add(new DictionaryWord((String) entry.getValue(),
                        entry.getKey().substring(0, entry.getKey().indexOf('\n'))));
            return true;
        case InputKeyEvent.ADD_WORD:
            userDictionary().edit().putString(event.word.reading + '\n' + event.word.text, event.word.text).apply();
            return true;
        case InputKeyEvent.DELETE_WORD:
            userDictionary().edit().remove(event.word.reading + '\n' + event.word.text).apply();
            return true;
        default:
            return false;
        }
    }

    public void sendKeyEvent(InputKeyEvent event) {
        sendKey(event);
    }

    /** The user dictionary: each key is reading, newline and word; each value the word. */
    private SharedPreferences userDictionary() {
        return getSharedPreferences("user_dictionary", MODE_PRIVATE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
        case -1:
            Keyboard keyboard = inputView.getKeyboard();
            keyboard.setShifted(!keyboard.isShifted());
            zhState.upperCase = !zhState.upperCase;
            inputView.invalidateAllKeys();
            break;
        case -100:
            String typed = composing.getText(0);
            if (typed.length() > 0) {
                composing.delete(typed.length() - 1, typed.length());
                updateCandidates();
            } else {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
            break;
        case -101:
            if (composing.getText(0).length() > 0)
                commitTyped();
            else
                sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
            break;
        case -114:
            setMode(InputMode.CHINESE == inputView.getInputMode() ? 0 : 4);
            break;
        case -115:
            if (UyghurKeyboardView.mode == 7 || UyghurKeyboardView.mode == 8)
                setMode(UyghurKeyboardView.previousMode);
            else
                inputView.switchNumberPage(0);
            break;
        case -116:
            showVoiceDialog();
            break;
        case 32:
            if (InputMode.CHINESE == inputView.getInputMode() && composing.getText(0).length() > 0)
                finishComposing();
            else
                commitText(" ");
            break;
        default:
            input(inputView.getKeyLabel((char) primaryCode));
            break;
        }
    }

    /** In Chinese input letters and ' are composed; any other text finishes composing and is committed. */
    private void input(String text) {
        if (InputMode.CHINESE == inputView.getInputMode() && text.matches("[A-Za-z']+")) {
            composing.append(text);
            updateCandidates();
        } else {
            finishComposing();
            commitText(text);
        }
    }

    /** Commits the word and cuts its reading from the front of the composing text. */
    public void commitCandidate(DictionaryWord word) {
        commitText(word.text);
        composing.delete(0, word.reading.length());
        updateCandidates();
    }

    /** Commits the first candidate, or the composing text as typed when there is none. */
    private void finishComposing() {
        if (candidates.isEmpty())
            commitTyped();
        else
            commitCandidate((DictionaryWord) candidates.get(0));
    }

    private void commitTyped() {
        String typed = composing.getText(0);
        if (typed.isEmpty())
            return;
        composing.delete(0, typed.length());
        commitText(typed);
        updateCandidates();
    }

    private void commitText(String text) {
        getCurrentInputConnection().commitText(text, 1);
    }

    /** Converts the composing text, shows its candidates and shows it in the editor. */
    private void updateCandidates() {
        String typed = composing.getText(0);
        RecognitionDataHolder.Result result = RecognitionDataHolder.getInstance().recognitionResult;
        result.results = HciCloudKb.hciKbRecog(typed);
        result.input = typed;
        candidates = new ArrayList();
        candidateSource.getCandidates(composing, 0, Integer.MAX_VALUE);
        for (DictionaryWord word = candidateSource.nextWord(); word != null; word = candidateSource.nextWord())
            candidates.add(word);
        candidateBar.setWords(candidates);
        getCurrentInputConnection().setComposingText(typed, 1);
    }

    private void showVoiceDialog() {
        finishComposing();
        JTAsrRecorderDialog dialog = new JTAsrRecorderDialog(this, "", "", null, new JTAsrRecorderDialog.JTAsrListener() {
            @Override
            public void onResult(ArrayList results) {
                commitText((String) results.get(0));
            }

            @Override
            public void onProcess(ArrayList results) {
                getCurrentInputConnection().setComposingText((String) results.get(0), 1);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    @Override
    public void swipeLeft() {
        candidateSource.handleAction(1);
    }

    @Override
    public void swipeRight() {
        candidateSource.handleAction(2);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
