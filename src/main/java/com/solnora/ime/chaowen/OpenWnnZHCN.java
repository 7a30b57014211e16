/*
 * Runs the input method: the keyboard view reports keys to onKey, letters and jamo pass through
 * input into the typed layer of a ComposingText, and updateCandidates rebuilds the candidate list
 * and the editor's composing region after each change. On Korean layouts compose turns jamo into
 * Hangul syllables, and each finished syllable is committed once the next one starts; in Chinese
 * input the pinyin is looked up in the user dictionary and the cloud recogniser, and the
 * candidates go to CandidateBar. Other text first finishes composing, then is committed. sendKey
 * also serves the settings and user dictionary screens.
 */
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
import com.velvalia.hcicloudsdk.common.kb.KbRecogResultItem;
import com.velvalia.hcicloudui.recorder.JTAsrRecorderDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * The input method: Korean jamo compose into Hangul syllables; Cyrillic, symbols and numbers are
 * committed as typed; Chinese pinyin is composed and converted through the candidate bar; key -116
 * opens voice input.
 */
public class OpenWnnZHCN extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /** The preference of the keyboard layout, the mode 0..6 as a string. */
    public static final String KEYBOARD_LAYOUT = "keyboard_layout";

    /**
     * The 19 initial consonants in Unicode's Hangul syllable order, so indexOf gives the initial
     * index that syllable multiplies by 21 and 28.
     */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    /**
     * The 28 final slots in Unicode order; index 0 is a NUL meaning no final, so a real final must
     * have an index above 0 and FINALS.indexOf(0) adds nothing. ㄸ, ㅃ and ㅉ are absent, so they
     * always start a new syllable.
     */
    private static final String FINALS = "\0ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Two jamo and the one they make: the compound vowels and the double finals. */
    private static final String PAIRS = "ㅗㅏㅘㅗㅐㅙㅗㅣㅚㅜㅓㅝㅜㅔㅞㅜㅣㅟㅡㅣㅢㄱㅅㄳㄴㅈㄵㄴㅎㄶㄹㄱㄺㄹㅁㄻㄹㅂㄼㄹㅅㄽㄹㅌㄾㄹㅍㄿㄹㅎㅀㅂㅅㅄ";

    /**
     * Set in onCreate; CandidateBar's taps reach the service through getInstance, which returns
     * null before the service exists.
     */
    private static OpenWnnZHCN instance;

    /**
     * Shared with the keyboard view; onKey flips upperCase together with the keyboard's shift
     * state.
     */
    public ZhInputState zhState = new ZhInputState();

    /** While false, INPUT_CHARS text goes straight to the editor. */
    public boolean commitEnabled = true;

    private UyghurKeyboardView inputView;
    private Keyboard chineseKeyboard;
    private CandidateBar candidateBar;
    /**
     * Only layer 0, the typed chars, is written and read by this class.
     */
    private final ComposingText composing = new ComposingText();
    private final VelvaliaCandidateSource candidateSource = new VelvaliaCandidateSource(null);
    /**
     * Raw list of DictionaryWord; updateCandidates replaces it with a new list each time and hands
     * that list to the bar, so the bar and this field share one list until the next update.
     */
    private ArrayList candidates = new ArrayList();
    /** The layout last used on each side: Korean and Cyrillic (0-3), Chinese (4-6). */
    private final int[] sideLayouts = { 0, 4 };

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
        // select needs the toolbar, so it is published here, before any key can be pressed.
        KeyIdSelector.toolbar = view.findViewById(R.id.toolbar);
        inputView = view.findViewById(R.id.keyboard);
        inputView.setOnKeyboardActionListener(this);
        inputView.setOnTouchListener(inputView);
        chineseKeyboard = new Keyboard(this, R.xml.default_cn_qwerty_27);
        // Goes back to UyghurKeyboardView.previousMode through setMode, so composing is finished
        // first.
        view.findViewById(R.id.keyboards).setOnClickListener(v -> setMode(UyghurKeyboardView.previousMode));
        ImageButton number = view.findViewById(R.id.number);
        number.setImageBitmap(UyghurKeyboardView.getNumberBitmap());
        // Opens number page 1; key -115 opens page 0.
        number.setOnClickListener(v -> switchNumberPage(1));
        // Runs last because setMode needs inputView and chineseKeyboard already set.
        applyKeyboardPreference();
        return view;
    }

    @Override
    public View onCreateCandidatesView() {
        candidateBar = new CandidateBar(this);
        // The bar becomes candidateSource's session, so page moves the source makes are shown on
        // it.
        candidateSource.setSession(candidateBar);
        return candidateBar;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // The candidate bar is shown for every editor, in every mode.
        setCandidatesViewShown(true);
    }

    /** A new editor starts with nothing composed and an empty bar; its input view may not exist yet. */
    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        // Text typed for the previous editor is dropped, not committed; candidates.clear also
        // empties the list the bar holds, and setWords redraws it on page 0.
        composing.delete(0, composing.getText(0).length());
        candidates.clear();
        if (candidateBar != null)
            candidateBar.setWords(candidates);
    }

    private void applyKeyboardPreference() {
        // Stored as a string and parsed; with nothing stored, mode 4 is used.
        setMode(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(KEYBOARD_LAYOUT, "4")));
    }

    private void setMode(int mode) {
        // Composing is finished before the layout changes, so text typed under one layout is
        // committed by that layout's rules.
        finishComposing();
        // mode / 4 picks the side: modes 0-3 are remembered in slot 0 and 4-6 in slot 1, e.g. mode
        // 5 goes to slot 1, where key -114 finds it later.
        sideLayouts[mode / 4] = mode;
        inputView.setKeyboardMode(mode, chineseKeyboard);
    }

    private void switchNumberPage(int page) {
        finishComposing();
        inputView.switchNumberPage(page);
    }

    /**
     * Handles an event from the settings, the user dictionary or the keyboard view.
     *
     * @return true if the event was handled
     */
    public boolean sendKey(InputKeyEvent event) {
        switch (event.code) {
        case InputKeyEvent.INPUT_CHARS:
            // With commitEnabled, the chars take the same path as typed keys and may join the
            // composing text; without it, pending composing text is committed first so it stays
            // ahead of the new chars in the editor.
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
            // Each key is cut at its first newline to give the reading, and the value is the word:
            // key ni, a newline and 你 lists reading ni with word 你.
            for (Map.Entry<String, ?> entry : userDictionary().getAll().entrySet())
                event.words.add(new DictionaryWord((String) entry.getValue(),
                        entry.getKey().substring(0, entry.getKey().indexOf('\n'))));
            return true;
        case InputKeyEvent.ADD_WORD:
            // The key joins reading and word, so one word may be stored under several readings,
            // and adding the same pair again overwrites its entry.
            userDictionary().edit().putString(event.word.reading + '\n' + event.word.text, event.word.text).apply();
            return true;
        case InputKeyEvent.DELETE_WORD:
            // Removes by the same key ADD_WORD builds, so both reading and text must match
            // exactly.
            userDictionary().edit().remove(event.word.reading + '\n' + event.word.text).apply();
            return true;
        default:
            return false;
        }
    }

    /**
     * Same as sendKey, dropping whether the event was handled.
     */
    public void sendKeyEvent(InputKeyEvent event) {
        sendKey(event);
    }

    /** The user dictionary: each key is reading, newline and word; each value the word. */
    private SharedPreferences userDictionary() {
        // Each call opens the private file user_dictionary; writes use apply, which updates memory
        // at once and writes to disk later.
        return getSharedPreferences("user_dictionary", MODE_PRIVATE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
        case Keyboard.KEYCODE_SHIFT:
            // Shift flips both the keyboard's shifted flag and zhState.upperCase, then every key
            // is redrawn so the labels follow.
            Keyboard keyboard = inputView.getKeyboard();
            keyboard.setShifted(!keyboard.isShifted());
            zhState.upperCase = !zhState.upperCase;
            inputView.invalidateAllKeys();
            break;
        // Key -100 deletes: the last typed char while composing, otherwise a DEL key event to the
        // editor.
        case -100:
            String typed = composing.getText(0);
            if (typed.length() > 0) {
                composing.delete(typed.length() - 1, typed.length());
                updateCandidates();
            } else {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
            break;
        // Key -101: with text composed, commits it as typed rather than the first candidate;
        // otherwise sends ENTER.
        case -101:
            if (composing.getText(0).length() > 0)
                commitTyped();
            else
                sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
            break;
        // Key -114 switches side: from previousMode 5, 1 - 5 / 4 = 0, so the layout last used on
        // side 0 is set.
        case -114:
            setMode(sideLayouts[1 - UyghurKeyboardView.previousMode / 4]);
            break;
        // Key -115 leaves modes 7 and 8 for previousMode; from any other mode it opens number page
        // 0.
        case -115:
            if (UyghurKeyboardView.mode == 7 || UyghurKeyboardView.mode == 8)
                setMode(UyghurKeyboardView.previousMode);
            else
                switchNumberPage(0);
            break;
        case -116:
            showVoiceDialog();
            break;
        // Space in Chinese input with pinyin typed commits the first candidate without adding a
        // space; otherwise the space is input like other text, which also finishes any composing.
        case 32:
            if (InputMode.CHINESE == inputView.getInputMode() && composing.getText(0).length() > 0)
                finishComposing();
            else
                input(" ");
            break;
        default:
            // Other codes are looked up as key labels by the keyboard view and passed to input.
            input(inputView.getKeyLabel((char) primaryCode));
            break;
        }
    }

    /**
     * In Chinese input letters and ' are composed, on the Korean layouts jamo; any other text finishes
     * composing and is committed.
     */
    private void input(String text) {
        // jamo needs a Korean layout, modes 0-2, and exactly one char in the compatibility jamo
        // range ㄱ to ㅣ; longer text never composes there.
        boolean jamo = UyghurKeyboardView.mode <= 2 && text.matches("[ㄱ-ㅣ]");
        if (jamo || InputMode.CHINESE == inputView.getInputMode() && text.matches("[A-Za-z']+")) {
            composing.append(text);
            // the syllables before the one being built are done
            String typed = composing.getText(0);
            // Tries split points from the left; the first split where the tail composes to one
            // syllable and both parts together equal the whole composition commits the head. E.g.
            // typed ㄱㅏㄴㅏ: at 1 the tail gives ㅏ나, two chars; at 2 it gives 가 and 나, and 가나
            // matches, so 가 is committed and ㄴㅏ stays. For ㄱㅏㄴ nothing is committed, since 가 plus
            // ㄴ differs from 간.
            for (int at = 1; jamo && at < typed.length(); at++) {
                String done = compose(typed.substring(0, at)), building = compose(typed.substring(at));
                if (building.length() == 1 && (done + building).equals(compose(typed))) {
                    composing.delete(0, at);
                    commitText(done);
                    break;
                }
            }
            // Also runs for Chinese letters; there the loop above never runs because jamo is
            // false.
            updateCandidates();
        } else {
            // Any other text, e.g. a digit, commits what is composed before itself.
            finishComposing();
            commitText(text);
        }
    }

    /** Commits the word and cuts its reading from the front of the composing text. */
    public void commitCandidate(DictionaryWord word) {
        // Only the reading's length is cut, not its chars: typed nihao with reading ni leaves hao,
        // which updateCandidates looks up next. The cut assumes the reading matches the front of
        // the typed text.
        commitText(word.text);
        composing.delete(0, word.reading.length());
        updateCandidates();
    }

    /** Commits the first candidate, or the composing text as typed when there is none. */
    private void finishComposing() {
        // With candidates, only the first one is committed and the rest of the typed text stays
        // composing; with none, everything typed is committed.
        if (candidates.isEmpty())
            commitTyped();
        else
            commitCandidate((DictionaryWord) candidates.get(0));
    }

    private void commitTyped() {
        // Returns at once when nothing is typed, which lets finishComposing run before every mode
        // change.
        String typed = composing.getText(0);
        if (typed.isEmpty())
            return;
        composing.delete(0, typed.length());
        // compose leaves non-jamo chars unchanged, so pinyin is committed as typed and jamo as
        // syllables; commitText replaces the composing region shown in the editor.
        commitText(compose(typed));
        // Clears the candidates and the editor's composing region for the now empty input.
        updateCandidates();
    }

    private static char pair(char first, char second) {
        // Scans PAIRS in steps of three, first, second and result; returns 0 when the two don't
        // combine: pair(ㅗ, ㅏ) is ㅘ, pair(ㅏ, ㅗ) is 0.
        for (int i = 0; i < PAIRS.length(); i += 3)
            if (PAIRS.charAt(i) == first && PAIRS.charAt(i + 1) == second)
                return PAIRS.charAt(i + 2);
        return 0;
    }

    /** Composes Korean jamo into Hangul syllables by the two-set rules; other chars stay as they are. */
    private static String compose(String jamo) {
        StringBuilder text = new StringBuilder();
        // initial, vowel and last hold the syllable being built, 0 where a part is still empty;
        // each branch either extends it or closes it with syllable.
        char initial = 0, vowel = 0, last = 0;
        for (char c : jamo.toCharArray()) {
            boolean isVowel = c >= 'ㅏ' && c <= 'ㅣ';
            // A second vowel joins the first only before any final, e.g. ㄱㅗㅏ gives 과.
            if (isVowel && vowel != 0 && last == 0 && pair(vowel, c) != 0) {
                vowel = pair(vowel, c);
            } else if (isVowel && last != 0) {
                // the final, or the second half of a double final, starts the next syllable
                char next = last;
                last = 0;
                // A double final is split back into its halves by finding it as a result in PAIRS:
                // in ㄱㅏㄹㄱㅏ the final ㄺ gives ㄹ to 갈 and ㄱ to the next syllable, making 갈가. A
                // single final finds no match, so last stays 0 and the whole final moves on.
                for (int i = 2; i < PAIRS.length(); i += 3)
                    if (PAIRS.charAt(i) == next) {
                        last = PAIRS.charAt(i - 2);
                        next = PAIRS.charAt(i - 1);
                        break;
                    }
                syllable(text, initial, vowel, last);
                initial = next;
                vowel = c;
                last = 0;
            } else if (isVowel && initial != 0 && vowel == 0) {
                // A vowel after a lone initial completes the pair, e.g. ㄱ then ㅏ.
                vowel = c;
            } else if (!isVowel && vowel != 0 && initial != 0 && last == 0 && FINALS.indexOf(c) > 0) {
                // A consonant becomes the final only after an initial and a vowel, and only if
                // FINALS lists it above index 0.
                last = c;
            } else if (!isVowel && last != 0 && pair(last, c) != 0) {
                // A second consonant may join a final into a double final, e.g. ㄹ then ㄱ gives ㄺ.
                last = pair(last, c);
            } else {
                // Anything else closes the current syllable and starts afresh: a vowel alone, an
                // initial consonant, or a non-jamo char copied through as it is.
                syllable(text, initial, vowel, last);
                initial = vowel = last = 0;
                if (isVowel)
                    vowel = c;
                else if (INITIALS.indexOf(c) >= 0)
                    initial = c;
                else
                    text.append(c);
            }
        }
        // Flushes the last syllable, which may still be incomplete.
        syllable(text, initial, vowel, last);
        return text.toString();
    }

    private static void syllable(StringBuilder text, char initial, char vowel, char last) {
        if (initial != 0 && vowel != 0) {
            // Unicode's Hangul formula, 0xAC00 + (initial × 21 + vowel) × 28 + final, with the
            // vowel counted from ㅏ since the compatibility vowels run in syllable order. E.g. ㄱ,
            // ㅏ, ㄴ: (0 × 21 + 0) × 28 + 4 = 4, giving 0xAC04, 간.
            text.append((char) (0xAC00 + (INITIALS.indexOf(initial) * 21 + vowel - 'ㅏ') * 28 + FINALS.indexOf(last)));
        } else {
            // Without both initial and vowel the held jamo are written out unjoined; a lone final
            // can't occur, because a final is only taken after both.
            if (initial != 0)
                text.append(initial);
            if (vowel != 0)
                text.append(vowel);
        }
    }

    private void commitText(String text) {
        // A new cursor position of 1 puts the cursor just after the committed text.
        getCurrentInputConnection().commitText(text, 1);
    }

    /** Converts the composing text, shows its candidates and shows it in the editor. */
    private void updateCandidates() {
        String typed = composing.getText(0);
        RecognitionDataHolder.Result result = RecognitionDataHolder.getInstance().recognitionResult;
        // in Chinese input, the user dictionary's words of this reading first, then the converter's, no text twice
        ArrayList<KbRecogResultItem> items = new ArrayList<KbRecogResultItem>();
        if (InputMode.CHINESE == inputView.getInputMode()) {
            // Dictionary readings are compared lowercased, so shifted letters still match; the
            // recogniser gets the typed text as it is.
            String reading = typed.toLowerCase();
            HashSet<String> texts = new HashSet<String>();
            InputKeyEvent list = new InputKeyEvent(InputKeyEvent.LIST_WORDS);
            // Goes through sendKey's LIST_WORDS, so the whole user dictionary is read on every
            // update.
            sendKey(list);
            for (DictionaryWord word : list.words)
                if (word.reading.equals(reading) && texts.add(word.text))
                    items.add(new KbRecogResultItem(word.text, reading));
            // The second argument is true only in mode 6; recogniser items whose text the
            // dictionary already gave are skipped.
            for (KbRecogResultItem item : HciCloudKb.hciKbRecog(typed, UyghurKeyboardView.mode == 6))
                if (texts.add(item.getResult()))
                    items.add(item);
        }
        // The holder is filled with these results and the input they belong to before
        // candidateSource is asked; outside Chinese input it gets an empty list.
        result.results = items;
        result.input = typed;
        candidates = new ArrayList();
        // All candidates are requested, then read from nextWord until it returns null.
        candidateSource.getCandidates(composing, 0, Integer.MAX_VALUE);
        for (DictionaryWord word = candidateSource.nextWord(); word != null; word = candidateSource.nextWord())
            candidates.add(word);
        candidateBar.setWords(candidates);
        // Shows the typed text, composed into syllables where it is jamo, as the editor's
        // composing region; empty text clears it.
        getCurrentInputConnection().setComposingText(compose(typed), 1);
    }

    private void showVoiceDialog() {
        // Pending text is committed first, so partial voice results shown as composing text don't
        // overwrite it.
        finishComposing();
        JTAsrRecorderDialog dialog = new JTAsrRecorderDialog(this, "", "", null, new JTAsrRecorderDialog.JTAsrListener() {
            @Override
            public void onResult(ArrayList results) {
                // The first result is committed, replacing the partial text onProcess showed.
                commitText((String) results.get(0));
            }

            @Override
            public void onProcess(ArrayList results) {
                // Each partial result replaces the previous one in the editor's composing region.
                getCurrentInputConnection().setComposingText((String) results.get(0), 1);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // cancelled, the partial text shown goes; a result is committed before this runs
        dialog.setOnDismissListener(d -> commitText(""));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A service has no activity window, so the dialog is attached to the keyboard's window
        // token as an attached dialog; FLAG_ALT_FOCUSABLE_IM keeps it from taking the input method
        // for itself.
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    @Override
    public void swipeLeft() {
        // Horizontal swipes pass action 1 for left and 2 for right to candidateSource.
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
