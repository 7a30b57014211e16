/*
 * Draws an input-method keyboard entirely by hand into an offscreen bitmap, and switches among
 * nine Keyboard layouts chosen by the static mode and the per-view inputMode. For each key,
 * buildKeyChars looks the key's label up in one of the static character maps that initKeyMaps
 * fills. getPrimaryLabel and getDisplayLabel turn that result into the lower and upper text that
 * drawKey paints. The view installs itself as the superclass's action and touch listener, requests
 * a redraw on every press, release, text or swipe, and then forwards the event to the listener set
 * from outside. The constructor runs initialize(), which fills the maps, font, label strings and
 * keyboards[] before anything is drawn. The static mode, paint, text sizes and maps are shared by
 * every instance.
 */
package com.bramevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solnora.ime.chaowen.AppContext;
import com.solnora.ime.chaowen.InputKeyEvent;
import com.solnora.ime.chaowen.OpenWnnZHCN;
import com.solnora.ime.chaowen.R;
import com.solnora.ime.chaowen.ZH.ZhUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

public class UyghurKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener, View.OnTouchListener {
    /**
     * Font for all key and bitmap labels. It is static, so every view and createLabelBitmap share
     * it, and each constructor reloads it from the asset.
     */
    private static Typeface keyFont;

    /**
     * Code that was current before the latest press; onPress invalidates it so that its highlight
     * goes away.
     */
    private int previousKeyCode;

    /**
     * Primary code of the last pressed key; while keyPressed is set, drawKey highlights the key
     * whose first code matches it.
     */
    private int currentKeyCode;
    /**
     * Set by onPress and cleared by drawKey as soon as it paints the matching key, so the
     * highlight shows for one repaint. onRelease and the swipe methods also clear it.
     */
    private boolean keyPressed;

    /**
     * Listener set from outside. Every callback of this view forwards to it without a check, so it
     * must be set before events arrive.
     */
    private KeyboardView.OnKeyboardActionListener actionListener;

    /**
     * Listener passed to setOnTouchListener; it is stored here while the view itself is registered
     * with the superclass.
     */
    private OnTouchListener touchListener;

    /**
     * -1 when no repeatable key is held; onPress stores -100 here and onTouch resets it on
     * ACTION_UP.
     */
    public int repeatableKeyCode;

    /**
     * Keyboard being drawn. setKeyboard sets it, and so does onSizeChanged (from the superclass).
     * drawKeys, invalidateKey and buildKeyChars (for the shift state) read it.
     */
    private Keyboard currentKeyboard;

    /**
     * When true, the next onDraw repaints every key into keyBitmap; otherwise onDraw only copies
     * the cached bitmap.
     */
    private boolean needsRedraw;
    /**
     * Offscreen image of the whole keyboard, sized to the view. drawKeys reallocates it when the
     * view size differs, and onSizeChanged recycles it.
     */
    private Bitmap keyBitmap;

    /**
     * Canvas bound to keyBitmap; it is kept across reallocations and rebound with setBitmap.
     */
    private Canvas keyCanvas;

    /**
     * Key last targeted by invalidateKey; drawKeys resets it to null after each full repaint.
     */
    private Key highlightedKey;

    /**
     * Areas to repaint. invalidateAllKeys unions the full view into them and invalidateKey narrows
     * them to one key, but drawKeys repaints every key either way.
     */
    private final Rect dirtyRect;
    private final Rect redrawRect;

    /**
     * Per-instance language state. Combined with the static mode, it picks the character map, the
     * label layout and which keyboard setKeyboard uses.
     */
    private InputMode inputMode;

    /**
     * Each flips on every long press of a '(' or '[' key outside UYGHUR input, so successive long
     * presses send an opening and then a closing bracket. Both are static, so all views share
     * them.
     */
    public static boolean parenToggle = true;
    public static boolean bracketToggle = true;

    public static boolean enabledFlag = true;
    /**
     * Static layout index shared by all views. Values 0 to 8 index keyboards[]; for example, 5 is
     * default_cn_bpmf and 6 is default_cn_t9. Values 0 to 3 choose the UYGHUR character maps, 5
     * and 6 change the label and key-text rules, and 7 and 8 make buildKeyChars return null.
     */
    public static int mode = 4;
    /**
     * Last mode recorded by setKeyboardMode for values 0 to 6. Modes 7 and 8 and unknown values
     * leave it unchanged, and setChineseMode sets it to 4.
     */
    public static int previousMode = 4;

    /**
     * The superclass's showKey(Integer), found by reflection in initialize(); it stays null when
     * the lookup fails.
     */
    private Method showKeyMethod;

    /**
     * Nine keyboards built once per view by rebuildKeyboards and indexed by mode.
     */
    private Keyboard[] keyboards;

    /**
     * Two-slot buffer that every buildKeyChars call fills and returns; callers must read it before
     * the next call overwrites it.
     */
    private char[] resultBuffer;

    /**
     * Shared by all drawing, including the static createLabelBitmap. Earlier draws leave their
     * size, color, typeface and alignment behind, so each caller sets what it needs.
     */
    private static final Paint paint = new Paint();

    /**
     * Text sizes in pixels. initialize() raises all of them except bitmapTextSize when either
     * screen dimension exceeds 2000 pixels; since they are static, the raised values stay for the
     * process.
     */
    private static int labelSize = 45;
    private static int hintSize = 60;
    private static int smallLabelSize = 55;
    private static int bitmapTextSize = 32;
    private static int largeTextSize = 70;
    private static int iconLabelSize = 24;

    /**
     * Each is created lazily by the matching get...Bitmap method and then cached for the process.
     */
    private static Bitmap symbolBitmap = null;
    private static Bitmap handwriteBitmap = null;
    private static Bitmap englishBitmap = null;
    private static Bitmap numberBitmap = null;
    /**
     * Size used by the one-argument createLabelBitmap.
     */
    private static int bitmapHeight = 64;
    private static int bitmapWidth = 64;

    /**
     * 拼音模式下韵母匹配列表，用于拼音转换
     */
    private static final String[] pinyinFinals = { "ai", "ao", "an", "ang",
            "ei", "er", "en", "eng", "ia", "ie", "in", "ing", "iao", "iu",
            "ian", "iang", "ua", "ui", "un", "uang", "uai", "uo", "uan",
            "ou", "ong", "zh", "ch", "sh", "’ ",
    };

    /**
     * Letter groups for the T9 layout, indexed by digit minus '1': getPrimaryLabel shows "abc"
     * under key "2" and "ghi" under key "4".
     */
    private static final String[] t9Letters = { "'", "abc", "def", "ghi",
            "jkl", "mno", "pqrs", "tuv", "wxyz", };

    /**
     * In mode 6, getKeyLabel maps digit keys '2' to '9' to these by digit minus '2', so '2' gives
     * "b" and '9' gives "w".
     */
    private static final String[] initialLetters = { "b", "d", "h", "l", "n",
            "s", "t", "w", };

    /**
     * Key map used outside the Uyghur input mode.
     */
    private static HashMap<String, char[]> latinMap = new HashMap<String, char[]>();

    private static boolean initialized = false;

    /**
     * Character maps used in UYGHUR input mode: layouts A, B and C serve modes 0, 1 and 2, and the
     * two cyrillic maps serve the other modes, chosen by zhState.upperCase. Each value is {key
     * character, pair[0], pair[1]}.
     */
    private static final HashMap<String, char[]> hangulLayoutA = new HashMap<String, char[]>();
    private static final HashMap<String, char[]> hangulLayoutB = new HashMap<String, char[]>();
    private static final HashMap<String, char[]> hangulLayoutC = new HashMap<String, char[]>();
    private static final HashMap<String, char[]> cyrillicLowerMap = new HashMap<String, char[]>();
    private static final HashMap<String, char[]> cyrillicUpperMap = new HashMap<String, char[]>();

    /**
     * Index-aligned with latinLowerKeys: entry i gives the second and third slot for key i. In
     * UYGHUR input, a blank first element makes the upper label a space.
     */
    private static final char[][] hangulPairsA = { { '\u3143', '\u3142' }, { '\u3149', '\u3148' }, { '\u3138', '\u3137' }, { '\u3132', '\u3131' }, { '\u3146', '\u3145' }, { ' ', '\u315B' }, { ' ', '\u3155' }, { ' ', '\u3151' }, { '\u3152', '\u3150' }, { '\u3156', '\u3154' }, { ' ', '\u3141' }, { ' ', '\u3134' }, { ' ', '\u3147' }, { ' ', '\u3139' }, { ' ', '\u314E' }, { ' ', '\u3157' }, { ' ', '\u3153' }, { ' ', '\u314F' }, { ' ', '\u3163' }, { ' ', '\u314B' }, { ' ', '\u314C' }, { ' ', '\u314A' }, { ' ', '\u314D' }, { ' ', '\u3160' }, { ' ', '\u315C' }, { ' ', '\u3161' }, { ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' }, };

    /**
     * Index-aligned with keysLayoutB; hangulPairsC has the same contents and aligns with
     * keysLayoutC.
     */
    private static final char[][] hangulPairsB = { { '\u3143', '\u3142' }, { '\u3149', '\u3148' }, { '\u3138', '\u3137' }, { '\u3132', '\u3131' }, { '\u3146', '\u3145' }, { ' ', '\u315B' }, { ' ', '\u3141' }, { ' ', '\u3134' }, { ' ', '\u3147' }, { ' ', '\u3139' }, { ' ', '\u314E' }, { ' ', '\u3157' }, { ' ', '\u314B' }, { ' ', '\u314C' }, { ' ', '\u314A' }, { ' ', '\u314D' }, { ' ', '\u3160' }, { ' ', '\u315C' }, { ' ', '\u3155' }, { ' ', '\u3151' }, { '\u3152', '\u3150' }, { '\u3156', '\u3154' }, { ' ', '\u3161' }, { ' ', '\u3153' }, { ' ', '\u314F' }, { ' ', '\u3163' }, { ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' }, };

    private static final char[][] hangulPairsC = { { '\u3143', '\u3142' }, { '\u3149', '\u3148' }, { '\u3138', '\u3137' }, { '\u3132', '\u3131' }, { '\u3146', '\u3145' }, { ' ', '\u315B' }, { ' ', '\u3141' }, { ' ', '\u3134' }, { ' ', '\u3147' }, { ' ', '\u3139' }, { ' ', '\u314E' }, { ' ', '\u3157' }, { ' ', '\u314B' }, { ' ', '\u314C' }, { ' ', '\u314A' }, { ' ', '\u314D' }, { ' ', '\u3160' }, { ' ', '\u315C' }, { ' ', '\u3155' }, { ' ', '\u3151' }, { '\u3152', '\u3150' }, { '\u3156', '\u3154' }, { ' ', '\u3161' }, { ' ', '\u3153' }, { ' ', '\u314F' }, { ' ', '\u3163' }, { ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' }, };

    /**
     * Index-aligned with digitsLatinLower. In UYGHUR input the first char becomes the upper label
     * and the second the lower, so key "1" shows '1' above 'ё'. Some first elements repeat, such
     * as '<' and '>'.
     */
    private static final char[][] cyrillicPairsLower = { { '1', 'ё' }, { '2', 'ә' }, { '3', 'і' }, { '4', 'ң' }, { '5', 'ғ' }, { '6', 'ү' }, { '7', 'ұ' }, { '8', 'қ' }, { '9', 'ө' }, { '`', 'й' }, { '~', 'ц' }, { '@', 'у' }, { '#', 'к' }, { '$', 'е' }, { '%', 'н' }, { '^', 'г' }, { '&', 'ш' }, { '0', 'щ' }, { '*', 'ф' }, { '(', 'ы' }, { ')', 'в' }, { '_', 'а' }, { '+', 'п' }, { '-', 'р' }, { '=', 'о' }, { '[', 'л' }, { ']', 'д' }, { '{', 'я' }, { '}', 'ч' }, { '|', 'с' }, { ';', 'м' }, { ':', 'и' }, { '\'', 'т' }, { 0x22, 'ь' }, { ',', 'б' }, { '/', 'ю' }, { '<', 'һ' }, { '>', 'з' }, { '<', 'х' }, { '>', 'ъ' }, { ' ', 'ж' }, { ' ', 'э' }, { ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' }, };
    /**
     * Same order as cyrillicPairsLower, with upper-case letters; it fills cyrillicUpperMap.
     */
    private static final char[][] cyrillicPairsUpper = { { '1', 'Ё' }, { '2', 'Ә' }, { '3', 'І' }, { '4', 'Ң' }, { '5', 'Ғ' }, { '6', 'Ү' }, { '7', 'Ұ' }, { '8', 'Қ' }, { '9', 'Ө' }, { '`', 'Й' }, { '~', 'Ц' }, { '@', 'У' }, { '#', 'К' }, { '$', 'Е' }, { '%', 'Н' }, { '^', 'Г' }, { '&', 'Ш' }, { '0', 'Щ' }, { '*', 'Ф' }, { '(', 'Ы' }, { ')', 'В' }, { '_', 'А' }, { '+', 'П' }, { '-', 'Р' }, { '=', 'О' }, { '[', 'Л' }, { ']', 'Д' }, { '{', 'Я' }, { '}', 'Ч' }, { '|', 'С' }, { ';', 'М' }, { ':', 'И' }, { '\'', 'Т' }, { 0x22, 'Ь' }, { ',', 'Б' }, { '/', 'Ю' }, { '<', 'Һ' }, { '>', 'З' }, { '<', 'Х' }, { '>', 'Ъ' }, { ' ', 'Ж' }, { ' ', 'Э' }, { ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' }, };

    /**
     * Index-aligned with lowerLatinLetters: key "q" maps to {'q', '1', 'q'}, so in CHINESE input
     * its upper label is '1' and its lower label 'q'.
     */
    private static final char[][] latinPairs = { { '1', 'q' }, { '2', 'w' }, { '3', 'e' }, { '4', 'r' }, { '5', 't' }, { '6', 'y' }, { '7', 'u' }, { '8', 'i' }, { '9', 'o' }, { '0', 'p' }, { '@', 'a' }, { 183, 's' }, { '%', 'd' }, { '&', 'f' }, { '+', 'g' }, { '-', 'h' }, { '*', 'j' }, { '(', 'k' }, { '[', 'l' }, { '~', 'z' }, { '$', 'x' }, { '=', 'c' }, { ':', 'v' }, { ';', 'b' }, { '/', 'n' }, { '\\', 'm' }, { ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' }, };

    // Arabic ligature lam-alef (لا)
    private static String arabicLigatureLa = null;

    // Uyghur letter OE (ۆ)
    private static String uyghurLetterOe = null;

    /**
     * Keys for hangulLayoutA, in the same order as hangulPairsA.
     */
    private static final String[] latinLowerKeys = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "!", ",", ".", "?", };

    /**
     * Keys for hangulLayoutB. Bracket, semicolon, quote and slash keys sit among the letters, so
     * indexes differ from latinLowerKeys from "[" onward.
     */
    private static final String[] keysLayoutB = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "[", "]", "a", "s", "d", "f", "g", "h", "j", "k", "l", ";", "'", "/", "z", "x", "!", ",", ".", "?", };

    private static final String[] keysLayoutC = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "[", "]", "a", "s", "d", "f", "g", "h", "j", "k", "l", ";", "'", "/", "z", "x", "!", ",", ".", "?", };

    // for cyrillicLowerMap and cyrillicUpperMap
    private static final String[] digitsLatinLower = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", ";", "z", "x", "c", "v", "b", "n", "m", ",", ".", "[", "]", "'", "~", "#", "!", "@", };

    /**
     * Upper-case counterpart of digitsLatinLower; the last loop of initKeyMaps uses it to add keys
     * to cyrillicUpperMap.
     */
    private static final String[] digitsLatinUpper = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", ";", "Z", "X", "C", "V", "B", "N", "M", ",", ".", "[", "]", "'", "~", "#", "!", "@", };

    private static final String[] digitsLatinLowerAlt = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", ";", "z", "x", "c", "v", "b", "n", "m", ",", ".", "[", "]", "'", "~", "#", "!", "@", };

    private static final char[] symbolChars = { 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30, 0x40, 183, 0x25, 0x26, 0x2b, 0x2d, 0x2a, 0x28, 0x5b, 0x7e, 0x24, 0x3d, 0x3a, 0x3b, 0x2f, 0x5c, 0x21, 0x2c, 0x2e, 0x3f, };

    /**
     * Key strings for latinMap: 26 letters followed by four punctuation marks, matching latinPairs
     * by index.
     */
    private static final String[] lowerLatinLetters = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "!", ",", ".", "?", };

    /**
     * Upper-case letters. initKeyMaps pairs entry i with pair i of each table, so "Q" gets the
     * first pair of every table.
     */
    private static final String[] upperLatinLetters = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", };

    /**
     * initialize() slices this into three-byte runs to build the label strings below.
     */
    private static final byte[] labelBytes = { -26, -79, -119, -26, -100, -99, -25, -84, -90, -26, -119, -117, -24, -117, -79, -26, -94, -75, -29, -128, -117, -30, -128, -90, -17, -68, -116, };

    /**
     * Filled from labelBytes in initialize(); chineseLabel and uyghurLabel are drawn side by side
     * on the -114 key.
     */
    private static String chineseLabel = "";
    private static String uyghurLabel = "";
    private static String numberLabel = "";
    private static String symbolLabel = "";
    private static String handwriteLabel = "";
    private static String englishLabel = "";

    /**
     * Left and right guillemets, shown on some keys in UYGHUR modes 2 and 3.
     */
    private static String guillemetLeft = "";
    private static String guillemetRight = "";

    /**
     * Label shown on the "v" key in UYGHUR mode 2.
     */
    private static String keyboardLabel = "";

    /**
     * Curly quotes shown on the "]" and "'" keys in UYGHUR mode 3.
     */
    private static String quoteLeft = "";
    private static String quoteRight = "";

    /**
     * Both constructors set identical defaults and then call initialize(), which fills the static
     * maps on first use and builds this view's keyboards.
     */
    public UyghurKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previousKeyCode = 0;
        currentKeyCode = 0;
        keyPressed = false;
        actionListener = null;
        touchListener = null;
        repeatableKeyCode = -1;
        currentKeyboard = null;
        needsRedraw = true;

        keyBitmap = null;

        keyCanvas = null;

        highlightedKey = null;

        dirtyRect = new Rect();
        redrawRect = new Rect();

        inputMode = InputMode.CHINESE;

        showKeyMethod = null;
        keyboards = null;
        resultBuffer = new char[] {
                ' ', ' '
        };
        initialize();
    }

    /**
     * Same initialization as the two-argument constructor.
     */
    public UyghurKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        previousKeyCode = 0;
        currentKeyCode = 0;
        keyPressed = false;
        actionListener = null;
        touchListener = null;
        repeatableKeyCode = -1;
        currentKeyboard = null;
        needsRedraw = true;

        keyBitmap = null;

        keyCanvas = null;

        highlightedKey = null;

        dirtyRect = new Rect();

        redrawRect = new Rect();

        inputMode = InputMode.CHINESE;

        showKeyMethod = null;
        keyboards = null;
        resultBuffer = new char[] {
                ' ', ' '
        };
        initialize();
    }

    /**
     * Uses the shared bitmapWidth and bitmapHeight, which are 64 by 64 unless setBitmapSize
     * changed them.
     */
    public static Bitmap createLabelBitmap(String text) {
        return createLabelBitmap(text, bitmapWidth, bitmapHeight);
    }

    public static Bitmap createLabelBitmap(String text, int width, int height) {
        return createLabelBitmap(text, width, height, false);
    }

    /**
     * Renders text centered into a new transparent bitmap. Text size steps down with length; with
     * bitmapTextSize 32: one char (or empty) 32, two chars 21, three to seven chars 16, longer 10.
     * It uses the shared static paint and leaves its size, color, typeface and alignment changed.
     */
    public static Bitmap createLabelBitmap(String text, int width, int height, boolean withBack) {
        float centerX = width * 0.5F;
        float centerY = height * 0.5F;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // CLEAR ignores the given color and makes every pixel transparent.
        canvas.drawColor(-2759703, PorterDuff.Mode.CLEAR);
        if (text.length() <= 1)
            paint.setTextSize(bitmapTextSize);
        else
            if (text.length() <= 2)
                paint.setTextSize(bitmapTextSize * 2 / 3);
            else
                if (text.length() <= 7)
                    paint.setTextSize(bitmapTextSize / 2);
                else
                    paint.setTextSize(bitmapTextSize / 3);
        FontMetrics fontMetrics = paint.getFontMetrics();
        // textHeight adds the absolute ascent and descent, and the baseline goes a quarter of it
        // below center. With ascent -30 and descent 8, textHeight is 38, so in a 64-pixel bitmap
        // the baseline sits at 32 + 9.5 = 41.5.
        float ascent = Math.abs(fontMetrics.ascent);
        float descent = Math.abs(fontMetrics.descent);
        float textHeight = ascent + descent;
        if (withBack) {
            // withBack paints a rounded rectangle inset 2 pixels at the left and top, in the same
            // fill drawKey uses for plain keys.
            RectF key = new RectF(2.0F, 2.0F, width, height);
            paint.setColor(-1248775);
            canvas.drawRoundRect(key, 10F, 10F, paint);
        }
        paint.setColor(Color.BLACK);
        // Typeface, color and alignment are set only after the metrics above were read, so those
        // metrics reflect whatever typeface the shared paint held.
        paint.setTypeface(keyFont);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 0, text.length(), centerX, centerY + textHeight / 4F, paint);
        return bitmap;
    }

    /**
     * Affects only bitmaps created afterwards; the symbol, handwrite, English and number bitmaps
     * already cached keep their size.
     */
    public static void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    /**
     * Repaints the whole keyboard into keyBitmap, which onDraw then copies to the screen.
     * currentKeyboard must be set, and onDraw checks this before calling.
     */
    private void drawKeys(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A zero dimension would make Bitmap.createBitmap throw, so nothing is drawn until layout
        // gives the view a size.
        if (width == 0 || height == 0)
            return;
        // The bitmap is reused while the view size stays the same and replaced on any change; the
        // old one is recycled first and the existing canvas is rebound to the new one.
        if (keyBitmap == null || width != keyBitmap.getWidth() || height != keyBitmap.getHeight()) {
            if (keyBitmap != null)
                keyBitmap.recycle();
            keyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (keyCanvas != null)
                keyCanvas.setBitmap(keyBitmap);
            else
                keyCanvas = new Canvas(keyBitmap);
        }
        // Clears to transparent before drawing, so no earlier key state shows through.
        keyCanvas.drawColor(-5197387, PorterDuff.Mode.CLEAR);
        // The shift state is read once and passed to every key, so all keys in one pass agree.
        boolean shifted = currentKeyboard.isShifted();
        for (Key key : currentKeyboard.getKeys())
            drawKey(key, currentKeyboard, keyCanvas, paint, shifted);

        // Every key was just repainted, so the pending single-key target and the redraw area are
        // reset.
        highlightedKey = null;
        redrawRect.setEmpty();
    }

    /**
     * Shifts the canvas so the drawable can use bounds starting at 0, then shifts back so the
     * caller's origin is unchanged.
     */
    private static void drawIcon(Canvas canvas, Drawable drawable, int left, int top, int width, int height) {
        canvas.translate(left, top);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.translate(-left, -top);
    }

    /**
     * Paints one key in coordinates local to that key. The canvas is moved to the key's corner and
     * every return path moves it back; a new early return must do the same, or later keys will be
     * offset. The fill depends on key code and mode, the -114 key gets two side-by-side labels,
     * keys with a label get an upper label in mainCaseBox and a lower one in hintBox, and icons
     * are centered last.
     */
    private void drawKey(Key key, Keyboard keyboard, Canvas canvas, Paint paint, boolean isShifted) {
        int keyLeft = key.x + getPaddingLeft();
        int keyTop = key.y + getPaddingTop();
        canvas.translate(keyLeft, keyTop);
        // bodyWidth and bodyHeight are the key's width and height minus 4; halfWidth and
        // halfHeight are their halves.
        int bodyWidth = key.width - 4;
        int bodyHeight = key.height - 4;
        float halfWidth = bodyWidth * 0.5F;
        float halfHeight = bodyHeight * 0.5F;
        int textColor = Color.BLACK;
        // Codes -114, -115, -116, -101, -100 and shift share one fill. In mode 5 the tests run in
        // order: vowels a, e, i, o, u and v first, then other letters above 'a', then 'I' to 'L',
        // then '0' to 'H'. Anything else gets the default fill.
        if (-114 == key.codes[0] || -115 == key.codes[0] || -116 == key.codes[0] || -101 == key.codes[0] || -100 == key.codes[0]
                || Keyboard.KEYCODE_SHIFT == key.codes[0])
            paint.setColor(-8872249);
        else
            if (5 == mode)
                if (key.codes[0] == 'a' || key.codes[0] == 'e' || key.codes[0] == 'i' || key.codes[0] == 'o' || key.codes[0] == 'u'
                        || key.codes[0] == 'v')
                    paint.setColor(-3158316);
                else
                    if (key.codes[0] > 'a' && key.codes[0] <= 'z')
                        paint.setColor(-2822932);
                    else
                        if (key.codes[0] >= 'I' && key.codes[0] <= 'L')
                            paint.setColor(-2822932);
                        else
                            if (key.codes[0] >= '0' && key.codes[0] <= 'H')
                                paint.setColor(-3158316);
                            else
                                paint.setColor(-1248775);
            else
                paint.setColor(-1248775);
        // The highlight goes to the first key whose first code equals currentKeyCode, and
        // keyPressed is cleared at that moment. The next full repaint therefore draws that key
        // normally unless onPress sets the flag again.
        if (keyPressed) {
            if (currentKeyCode == key.codes[0]) {
                keyPressed = false;
                paint.setColor(Color.BLUE);
                textColor = Color.WHITE;
            }
        }
        // Key body with a 2-pixel margin at the left and top and, through the minus 4, a 4-pixel
        // margin at the right and bottom; a 100-pixel-wide key fills x from 2 to 96.
        RectF keyRect = new RectF(2.0F, 2.0F, bodyWidth, bodyHeight);
        canvas.drawRoundRect(keyRect, 10F, 10F, paint);
        // Splits the key into an upper and a lower band using integer division. With bodyHeight
        // 150, mainCaseBox spans y 12 to 50 and hintBox spans y 57 to 140.
        RectF mainCaseBox = new RectF(2.0F, 12.0F, bodyWidth, bodyHeight / 3);
        RectF hintBox = new RectF(2.0F, 2 + bodyHeight / 3 + 5, bodyWidth, bodyHeight - 10);
        Drawable drawable = key.icon;
        // The -114 key ignores its own label and shows chineseLabel on the left and uyghurLabel on
        // the right, with the active one in green.
        if (-114 == key.codes[0]) {
            paint.setTextSize(hintSize);
            FontMetrics fontMetrics = paint.getFontMetrics();
            float ascent = Math.abs(fontMetrics.ascent);
            float top = Math.abs(fontMetrics.top);
            float bottom = Math.abs(fontMetrics.bottom);
            // textHeight spans the font's top to bottom, so halfHeight - textHeight / 2 + ascent
            // puts the baseline near vertical center. With top -60, bottom 15, ascent 55 and
            // halfHeight 70, the baseline is at 70 - 37.5 + 55 = 87.5.
            float textHeight = top + bottom;
            paint.setColor(Color.GREEN);
            int chineseLabelColor = textColor;
            int uyghurLabelColor;
            // In modes 7 and 8 neither label is green. Otherwise, since this branch only runs for
            // -114, the colors follow inputMode: CHINESE makes the left label green, UYGHUR the
            // right one, and other input modes neither.
            if (8 == mode || 7 == mode)
                uyghurLabelColor = chineseLabelColor;
            else
                if (-114 != key.codes[0]) {
                    if (mode == 0) {
                        uyghurLabelColor = chineseLabelColor;
                        chineseLabelColor = Color.GREEN;
                    } else
                        if (mode == 1) {
                            uyghurLabelColor = Color.GREEN;
                        } else
                            if (mode == 2) {
                                uyghurLabelColor = Color.GREEN;
                            } else
                                if (mode == 3) {
                                    uyghurLabelColor = chineseLabelColor;
                                } else {
                                    uyghurLabelColor = chineseLabelColor;
                                    chineseLabelColor = Color.GREEN;
                                }
                } else
                    if (InputMode.CHINESE == inputMode) {
                        uyghurLabelColor = chineseLabelColor;
                        chineseLabelColor = Color.GREEN;
                    } else
                        if (InputMode.UYGHUR == inputMode) {
                            uyghurLabelColor = Color.GREEN;
                        } else {
                            uyghurLabelColor = chineseLabelColor;
                        }
            if (-114 == key.codes[0]) {
                paint.setColor(chineseLabelColor);
                // The two labels are centered at one quarter and three quarters of the key width
                // (halfWidth / 2 and halfWidth * 1.5).
                canvas.drawText(chineseLabel, 0, chineseLabel.length(), halfWidth / 2.0F, halfHeight
                        - textHeight / 2.0F + ascent, paint);
                paint.setColor(uyghurLabelColor);
                canvas.drawText(uyghurLabel, 0, uyghurLabel.length(), halfWidth * 1.5F, halfHeight - textHeight
                        / 2.0F + ascent, paint);
            }
        } else
            if (key.label != null) {
                // The lower label comes from slot 0, the upper label from slot 1.
                String lowerLabel = getPrimaryLabel(key.label.toString());
                String upperLabel = getDisplayLabel(key.label.toString());
                // Outside UYGHUR input, "(" is shown as "()" and "[" as "[]"; in UYGHUR modes 1
                // and 2, "{" also becomes "{}". Only the drawn text changes, because onLongPress
                // reads the label again.
                if (InputMode.UYGHUR != inputMode) {
                    if (upperLabel.equalsIgnoreCase("("))
                        upperLabel = "()";
                    else
                        if (upperLabel.equalsIgnoreCase("["))
                            upperLabel = "[]";
                } else
                    if (mode == 1) {

                        if (upperLabel.equalsIgnoreCase("("))
                            upperLabel = "()";
                        else
                            if (upperLabel.equalsIgnoreCase("["))
                                upperLabel = "[]";
                            else
                                if (upperLabel.equalsIgnoreCase("{"))
                                    upperLabel = "{}";
                    } else
                        if (mode == 2) {
                            if (upperLabel.equalsIgnoreCase("("))
                                upperLabel = "()";
                            else
                                if (upperLabel.equalsIgnoreCase("["))
                                    upperLabel = "[]";
                                else
                                    if (upperLabel.equalsIgnoreCase("{"))
                                        upperLabel = "{}";
                        }
                // In mode 5 a key's text turns a highlight color when the stored
                // zhState.lastInitial is an initial and that initial followed by this key's final
                // forms a syllable, as judged by ZhUtils. getKeyLabel updates lastInitial on each
                // mode 5 key.
                if (5 == mode) {
                    char c = OpenWnnZHCN.getInstance().zhState.lastInitial;
                    if (c != 0)
                        if (ZhUtils.isInitial(toPinyinLabel(c))
                                && ZhUtils.isSyllable(toPinyinLabel(c) + toPinyinLabel((char) key.codes[0])))
                            textColor = -65324;
                }
                paint.setTypeface(keyFont);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(textColor);
                paint.setTextSize(labelSize);
                // Metrics are taken at labelSize, the upper label's size.
                FontMetrics baseFontMetrics = paint.getFontMetrics();
                Rect baseTextBounds = new Rect(0, 0, 0, 0);
                // Only the first glyph is measured. For an empty upperLabel the bounds stay zero,
                // so centerY() is 0.
                if (upperLabel != null && upperLabel.length() > 0)
                    try {
                        paint.getTextBounds(upperLabel, 0, 1, baseTextBounds);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                // Upper label
                int baseStartDrawY = (int) (mainCaseBox.top + ((mainCaseBox.bottom - mainCaseBox.top) - baseFontMetrics.bottom + baseFontMetrics.top)
                        / 2.0F - baseFontMetrics.top);
                // For input modes other than CHINESE and ENGLISH, the baseline moves by where the
                // first glyph sits, first match wins. centerY 0 or more lifts it 6, above -3 lifts
                // 4, above -6 lifts 1, below -40 lowers it 25, below -20 lowers it 15, and -6 to
                // -20 leaves it. Modes 1 and 2 first add 6.
                if (InputMode.CHINESE != inputMode && InputMode.ENGLISH != inputMode) {
                    if (mode == 1)
                        baseStartDrawY += 6;
                    else
                        if (mode == 2)
                            baseStartDrawY += 6;
                    if (baseTextBounds.centerY() >= 0)
                        canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY - 6, paint);
                    else
                        if (baseTextBounds.centerY() > -3)
                            canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY - 4, paint);
                        else
                            if (baseTextBounds.centerY() > -6)
                                canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY - 1, paint);
                            else
                                if (baseTextBounds.centerY() < -40)
                                    canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY + 25, paint);
                                else
                                    if (baseTextBounds.centerY() < -20)
                                        canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY + 15, paint);
                                    else
                                        canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY, paint);
                    // The lower label is then sized larger: largeTextSize in mode 8, hintSize
                    // otherwise.
                    if (8 == mode)
                        paint.setTextSize(largeTextSize);
                    else
                        paint.setTextSize(hintSize);
                } else {
                    // CHINESE and ENGLISH draw the upper label without adjustment. The lower label
                    // uses smallLabelSize, minus 15 in mode 5 once the large-screen value applies,
                    // so 110 becomes 95; at the default of 55 it stays 55.
                    canvas.drawText(upperLabel, mainCaseBox.centerX(), baseStartDrawY, paint);
                    if (5 == mode && smallLabelSize != 55)
                        paint.setTextSize(smallLabelSize - 15);
                    else
                        paint.setTextSize(smallLabelSize);
                }
                paint.setColor(textColor);
                // Lower label
                FontMetrics auxFontMetrics = paint.getFontMetrics();
                Rect auxTextBounds = new Rect();
                // An empty lowerLabel makes getTextBounds throw. The exception is printed and
                // auxTextBounds stays empty, so centerY() is 0 and the label is drawn at
                // auxStartDrawY.
                try {
                    paint.getTextBounds(lowerLabel, 0, 1, auxTextBounds);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Same centering as the upper label, applied to hintBox at the lower label's size,
                // then moved 4 pixels down.
                int auxStartDrawY = (int) (hintBox.top + ((hintBox.bottom - hintBox.top) - auxFontMetrics.bottom + auxFontMetrics.top)
                        / 2.0F - auxFontMetrics.top);


                auxStartDrawY = auxStartDrawY + 4;
                // Modes 5, 8 and 7 center the lower label over the whole span from mainCaseBox.top
                // to hintBox.bottom, then lower it by largeTextSize / 5 (14, or 28 on large
                // screens). These checks run in order, so CHINESE or ENGLISH input is tested
                // before modes 8 and 7. Each branch undoes the translation before returning.
                if (5 == mode) {
                    int shiftLabelStartY = (int)(mainCaseBox.top + ((hintBox.bottom - mainCaseBox.top)
                            - auxFontMetrics.bottom + auxFontMetrics.top) / 2.0F - auxFontMetrics.top);

                    shiftLabelStartY += largeTextSize / 5;

                    canvas.drawText(lowerLabel, hintBox.centerX(), shiftLabelStartY, paint);
                    canvas.translate(-keyLeft, -keyTop);
                    return;
                } else
                    if (InputMode.CHINESE == inputMode || InputMode.ENGLISH == inputMode) {
                        canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY, paint);
                        canvas.translate(-keyLeft, -keyTop);
                        return;
                    } else
                        if (8 == mode) {
                            int shiftLabelStartY = (int)(mainCaseBox.top + ((hintBox.bottom - mainCaseBox.top)
                                    - auxFontMetrics.bottom + auxFontMetrics.top) / 2.0F - auxFontMetrics.top);

                            shiftLabelStartY += largeTextSize / 5;

                            canvas.drawText(lowerLabel, hintBox.centerX(), shiftLabelStartY, paint);
                            canvas.translate(-keyLeft, -keyTop);
                            return;
                        } else
                            if (7 == mode) {
                                int shiftLabelStartY = (int)(mainCaseBox.top + ((hintBox.bottom - mainCaseBox.top)
                                        - auxFontMetrics.bottom + auxFontMetrics.top) / 2.0F - auxFontMetrics.top);

                                shiftLabelStartY += largeTextSize / 5;

                                canvas.drawText(lowerLabel, hintBox.centerX(), shiftLabelStartY, paint);
                                canvas.translate(-keyLeft, -keyTop);
                                return;
                            }
                // The remaining cases lift the baseline 6 pixels, then apply a table keyed on the
                // first glyph's centerY, first match wins. -50 or less lowers it 35 and shifts it
                // right 5, -40 or less lowers 25, -20 or less lowers 10, -15 or less lowers 8, and
                // 0 or less keeps it. Up to 2 lifts 6, up to 5 lifts 12, up to 15 lifts 30, and
                // larger values lift 34.
                auxStartDrawY = auxStartDrawY - 6;
                if (auxTextBounds.centerY() <= -50)
                    canvas.drawText(lowerLabel, hintBox.centerX() + 5.0F, auxStartDrawY + 35, paint);
                else
                    if (auxTextBounds.centerY() <= -40)
                        canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY + 25, paint);
                    else
                        if (auxTextBounds.centerY() <= -20)
                            canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY + 10, paint);
                        else
                            if (auxTextBounds.centerY() <= -15)
                                canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY + 8, paint);
                            else
                                if (auxTextBounds.centerY() <= 0)
                                    canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY, paint);
                                else
                                    if (auxTextBounds.centerY() <= 2)
                                        canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY - 6, paint);
                                    else
                                        if (auxTextBounds.centerY() <= 5)
                                            canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY - 4 - 8, paint);
                                        else
                                            if (auxTextBounds.centerY() <= 15)
                                                canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY - 30, paint);
                                            else
                                                canvas.drawText(lowerLabel, hintBox.centerX(), auxStartDrawY - 34, paint);
            }
        // Icons are drawn centered at their intrinsic size on any key except -114 and -115, after
        // any label, so a key with both a label and an icon shows both.
        if (drawable != null && -114 != key.codes[0] && -115 != key.codes[0]) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            int xstart = (bodyWidth - width) / 2;
            int ystart = (bodyHeight - height) / 2;
            drawIcon(canvas, drawable, xstart, ystart, width, height);
            // The space key (code 32) also shows a string resource in gray, except in mode 8. Its
            // baseline sits textHeight / 2 above center: with bodyHeight 120 and textHeight 40, it
            // is at y 40.
            if (32 == key.codes[0] && 8 != mode) {
                String label = AppContext.get().getString(R.string.openwnn_chinese);
                paint.setTextSize(iconLabelSize);
                paint.setTypeface(keyFont);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(-8355712);
                FontMetrics fontMetrics = paint.getFontMetrics();
                float top = Math.abs(fontMetrics.top);
                float bottom = Math.abs(fontMetrics.bottom);
                float textHeight = top + bottom;
                canvas.drawText(label, 0, label.length(), bodyWidth / 2.0F, (bodyHeight - textHeight) / 2.0F, paint);
            }
        }
        canvas.translate(-keyLeft, -keyTop);
    }

    /**
     * Picks the map from inputMode and mode and returns the three-char entry {key, pair[0],
     * pair[1]}, or null when the key has no entry.
     */
    private char[] lookupKeyChars(String key) {
        if (InputMode.UYGHUR == inputMode)
            if (mode == 0)
                return hangulLayoutA.get(key);
            else
                if (1 == mode)
                    return hangulLayoutB.get(key);
                else
                    if (2 == mode)
                        return hangulLayoutC.get(key);
                    else
                    if (OpenWnnZHCN.getInstance().zhState.upperCase) {
                        return cyrillicUpperMap.get(key);
                    } else {
                        return cyrillicLowerMap.get(key);
                    }
        else
            return latinMap.get(key);
    }

    /**
     * Turns a map entry into the two slots that getPrimaryLabel (slot 0) and getDisplayLabel (slot
     * 1) read, written into the shared resultBuffer. Returns null in modes 7 and 8 or when the key
     * has no entry.
     */
    private char[] buildKeyChars(String key) {
        char[] keyCodes = lookupKeyChars(key);
        char[] keyLabels = null;
        if (keyCodes != null && 8 != mode && 7 != mode) {
            keyLabels = resultBuffer;
            // Slot 0 starts as the key character, upper-cased when the keyboard is shifted, and
            // slot 1 as a space.
            keyLabels[0] = currentKeyboard.isShifted() ? Character.toUpperCase(keyCodes[0]) : keyCodes[0];
            keyLabels[1] = ' ';
            if (InputMode.UYGHUR == inputMode) {
                keyLabels[1] = keyCodes[1];
                keyLabels[0] = keyCodes[2];
            } else
                if (InputMode.NUMBER != inputMode)
                    if (InputMode.CHINESE == inputMode) {
                        if (keyLabels[0] == '!')
                            keyLabels[0] = '\uFF01';
                        else
                            if (keyLabels[0] == ',')
                                keyLabels[0] = '\uFF0C';
                            else
                                if (keyLabels[0] == '.')
                                    keyLabels[0] = '\u3002';
                                else
                                    if (keyLabels[0] == '?')
                                        keyLabels[0] = '\uFF1F';
                                    else
                                        keyLabels[1] = keyCodes[1];
                    } else
                        if (InputMode.ENGLISH == inputMode) {
                            if (keyLabels[0] == '!')
                                keyLabels[0] = '!';
                            else
                                if (keyLabels[0] == ',')
                                    keyLabels[0] = ',';
                                else
                                    if (keyLabels[0] == '.')
                                        keyLabels[0] = '.';
                                    else
                                        if (keyLabels[0] == '?')
                                            keyLabels[0] = '?';
                                        else
                                            keyLabels[1] = keyCodes[1];
                        } else
                            keyLabels[1] = keyCodes[2];
        }
        return keyLabels;
    }

    /**
     * Text for the upper label and for long-press input. Mode 5 shows "iong" for "ong", "ue" for
     * "ua" and a single space otherwise. Mode 6 shows labels starting with '1' to '9' unchanged
     * and a space otherwise.
     */
    private String getDisplayLabel(String label) {
        String displayLabel = "";
        if (5 == mode) {
            if (label.compareToIgnoreCase("ong") == 0)
                displayLabel = "iong";
            else
                if (label.compareToIgnoreCase("ua") == 0)
                    displayLabel = "ue";
                else
                    displayLabel = " ";
        } else
            if (mode == 6) {
                if (label.charAt(0) >= '1' && label.charAt(0) <= '9') {
                    displayLabel = label;
                } else {
                    displayLabel = " ";
                }
            } else {
                // Other modes use slot 1 of buildKeyChars, or an empty string when there is no
                // entry.
                char[] keyLabels = buildKeyChars(label);
                String keyLabel = "";
                if (keyLabels != null)
                    keyLabel = keyLabel + keyLabels[1];
                if (InputMode.UYGHUR != inputMode || mode == 0 || 1 == mode) {
                    displayLabel = keyLabel;
                } else
                    if (2 == mode) {
                        if (label.equals("i"))
                            displayLabel = guillemetLeft;
                        else
                            if (label.equals("o"))
                                displayLabel = guillemetRight;
                            else
                                if (label.equals("v"))
                                    displayLabel = keyboardLabel;
                                else
                                    displayLabel = keyLabel;
                    } else
                        if (3 == mode) {
                            if (label.equals("."))
                                displayLabel = guillemetLeft;
                            else
                                if (label.equals("["))
                                    displayLabel = guillemetRight;
                                else
                                    if (label.equals("]"))
                                        displayLabel = quoteLeft;
                                    else
                                        if (label.equals("'"))
                                            displayLabel = quoteRight;
                                        else
                                            displayLabel = keyLabel;
                        } else
                            displayLabel = keyLabel;
            }
        return displayLabel;
    }

    /**
     * Text for the lower label. Mode 5 returns the label unchanged. Mode 6 maps digits to
     * t9Letters by digit minus '1', so "4" gives "ghi". Other modes use slot 0 of buildKeyChars,
     * falling back to the label itself when there is no map entry.
     */
    private String getPrimaryLabel(String label) {
        String primaryLabel = "";
        if (5 == mode) {
            primaryLabel = label;
        } else
            if (6 == mode) { /* 九宫格模式 */
                if (label.charAt(0) >= '1' && label.charAt(0) <= '9') {
                    primaryLabel = t9Letters[label.charAt(0) - '1'];
                } else {
                    primaryLabel = label;
                }
            } else {
                char[] keyLabels = buildKeyChars(label);
                String keyLabel = label;
                if (keyLabels != null)
                    keyLabel = "" + keyLabels[0];
                primaryLabel = keyLabel;
            }
        return primaryLabel;
    }

    /**
     * Runs once per view from the constructor. The maps are filled only by the first view, while
     * the font, label strings and keyboards are set again by each view.
     */
    private void initialize() {
        setPreviewEnabled(false);
        try {
            // Looks up the superclass's showKey(Integer); any failure just leaves showKeyMethod
            // null.
            showKeyMethod = getClass().getSuperclass().getDeclaredMethod("showKey", Integer.class);
        } catch (NoSuchMethodException nsme) {
        } catch (NullPointerException npe) {
        } catch (SecurityException se) {
        }
        if (latinMap.isEmpty())
            initKeyMaps();
        // Loads the bundled font from assets and falls back to the default typeface when the
        // result is null.
        keyFont = Typeface.createFromAsset(AppContext.get().getResources().getAssets(), "ALKATIP_Basma.ttf");
        if (keyFont == null)
            keyFont = Typeface.defaultFromStyle(Typeface.NORMAL);
        paint.setTypeface(keyFont);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(0xff);
        try {
            // Each label decodes three bytes of labelBytes, at offsets 0, 3, 6, 9, 12, 15 and 21,
            // with the default charset.
            chineseLabel = new String(labelBytes, 0, 3);
            uyghurLabel = new String(labelBytes, 3, 3);
            symbolLabel = new String(labelBytes, 6, 3);
            handwriteLabel = new String(labelBytes, 9, 3);
            englishLabel = new String(labelBytes, 12, 3);
            numberLabel = new String(labelBytes, 15, 3);
            char guillemet_left[] = {
                '\u00AB'
            };
            char guillemet_right[] = {
                '\u00BB'
            };
            guillemetLeft = new String(guillemet_left);
            guillemetRight = new String(guillemet_right);
            keyboardLabel = new String(labelBytes, 21, 3);
            char quote_left[] = {
                '\u201c'
            };
            char quote_right[] = {
                '\u201D'
            };
            quoteLeft = new String(quote_left);
            quoteRight = new String(quote_right);
            // The ligature and letter strings are built only once per process.
            if (arabicLigatureLa == null) {
                char arabic_ligature_la[] = {
                    '\u0644', '\u0627'
                };
                arabicLigatureLa = new String(arabic_ligature_la);
            }
            if (uyghurLetterOe == null) {
                char oeChar[] = {
                    '\u06C6'
                };
                uyghurLetterOe = new String(oeChar);
            }
        } catch (NullPointerException npe) {
        } catch (IndexOutOfBoundsException e) {
        }
        // On screens wider or taller than 2000 pixels the static text sizes are raised; nothing
        // lowers them again later.
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Log.i("ARS", "widthPixels:" + dm.widthPixels + "--" + dm.heightPixels);
            if (dm.widthPixels > 2000 || dm.heightPixels > 2000) {
                labelSize = 56;
                hintSize = 76;
                smallLabelSize = 110;
                bitmapTextSize = 32;
                largeTextSize = 140;
                iconLabelSize = 36;
            }
        }
        // Keyboards are built last, after the labels and sizes they are drawn with are ready.
        rebuildKeyboards();
    }

    /**
     * Builds the nine layouts once per view, indexed by mode, with the OpenWnnZHCN instance as
     * context, so that instance must exist before a view is constructed. Slots 0 and 4 load the
     * same XML into separate objects. A full redraw is always requested.
     */
    private void rebuildKeyboards() {
        if (keyboards == null) {
            keyboards = new Keyboard[9];
            keyboards[0] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_27);
            keyboards[1] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_34);
            keyboards[2] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_34b);
            keyboards[3] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_45);
            keyboards[4] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_27);
            keyboards[5] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_bpmf);
            keyboards[6] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_t9);
            keyboards[7] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_half_symbols);
            keyboards[8] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.uyghur_12key_half_num);
        }
        needsRedraw = true;
        // During construction the view has no size yet, so this area is empty until later size
        // changes reset it.
        redrawRect.set(0, 0, getWidth(), getHeight());
        invalidateAllKeys();
    }

    /**
     * Fills the static maps once, guarded by latinMap being empty. Each value is {key char,
     * pair[0], pair[1]}, taken by index from the parallel key and pair arrays; the length checks
     * skip keys that have no pair.
     */
    private static void initKeyMaps() {
        if (latinMap.isEmpty()) {
            initialized = true;
            for (int i = 0; i < lowerLatinLetters.length; i++) {
                latinMap.put(lowerLatinLetters[i],
                        new char[] {
                                lowerLatinLetters[i].charAt(0), latinPairs[i][0], latinPairs[i][1]
                        });
            }
            for (int i = 0; i < latinLowerKeys.length; i++) {
                if (i >= hangulPairsA.length) {
                    continue;
                }
                hangulLayoutA.put(latinLowerKeys[i],
                        new char[] {
                                latinLowerKeys[i].charAt(0), hangulPairsA[i][0],
                                hangulPairsA[i][1]
                        });
            }
            for (int i = 0; i < keysLayoutB.length; i++) {
                if (i >= hangulPairsB.length) {
                    continue;
                }
                hangulLayoutB.put(keysLayoutB[i],
                        new char[] {
                                keysLayoutB[i].charAt(0), hangulPairsB[i][0],
                                hangulPairsB[i][1]
                        });
            }
            for (int i = 0; i < keysLayoutC.length; i++) {
                if (i >= hangulPairsC.length) {
                    continue;
                }
                hangulLayoutC.put(keysLayoutC[i],
                        new char[] {
                                keysLayoutC[i].charAt(0), hangulPairsC[i][0],
                                hangulPairsC[i][1]
                        });
            }
            for (int i = 0; i < digitsLatinLower.length; i++) {
                if (i >= cyrillicPairsLower.length) {
                    continue;
                }
                cyrillicLowerMap.put(digitsLatinLower[i],
                        new char[] {
                                digitsLatinLower[i].charAt(0),
                                cyrillicPairsLower[i][0],
                                cyrillicPairsLower[i][1]
                        });
            }
            // cyrillicUpperMap first receives the lower-case keys with upper-case pairs, so a
            // lookup with a lower-case key label still finds upper-case letters.
            for (int i = 0; i < digitsLatinLower.length; i++) {
                if (i >= cyrillicPairsLower.length) {
                    continue;
                }
                cyrillicUpperMap.put(digitsLatinLower[i],
                        new char[] {
                                digitsLatinLower[i].charAt(0),
                                cyrillicPairsUpper[i][0],
                                cyrillicPairsUpper[i][1]
                        });
            }
            // Upper-case keys are added to five maps by their index in upperLatinLetters: key i
            // takes pair i of each table, so "Q" gets pair 0 everywhere.
            for (int i = 0; i < upperLatinLetters.length; i++) {
                latinMap.put(upperLatinLetters[i],
                        new char[] {
                                upperLatinLetters[i].charAt(0), latinPairs[i][0], latinPairs[i][1]
                        });
                hangulLayoutA.put(upperLatinLetters[i],
                        new char[] {
                                upperLatinLetters[i].charAt(0), hangulPairsA[i][0],
                                hangulPairsA[i][1]
                        });
                hangulLayoutB.put(upperLatinLetters[i],
                        new char[] {
                                upperLatinLetters[i].charAt(0), hangulPairsB[i][0],
                                hangulPairsB[i][1]
                        });
                hangulLayoutC.put(upperLatinLetters[i],
                        new char[] {
                                upperLatinLetters[i].charAt(0), hangulPairsC[i][0],
                                hangulPairsC[i][1]
                        });
                cyrillicLowerMap.put(upperLatinLetters[i],
                        new char[] {
                                upperLatinLetters[i].charAt(0), cyrillicPairsLower[i][0],
                                cyrillicPairsLower[i][1]
                        });
            }
            // Finally, each key of digitsLatinUpper takes the upper pair at its own index. Digits
            // and punctuation that appear in both key arrays are rewritten with the same values.
            for (int i = 0; i < digitsLatinUpper.length; i++) {
                cyrillicUpperMap.put(digitsLatinUpper[i],
                        new char[] {
                                digitsLatinUpper[i].charAt(0),
                                cyrillicPairsUpper[i][0],
                                cyrillicPairsUpper[i][1]
                        });
            }
        }
    }

    /**
     * Created on the first call at the current bitmap size and then cached for the process.
     */
    public static Bitmap getEnglishBitmap() {
        if (englishBitmap == null)
            englishBitmap = createLabelBitmap(englishLabel);
        return englishBitmap;
    }

    public static Bitmap getHandwriteBitmap() {
        if (handwriteBitmap == null)
            handwriteBitmap = createLabelBitmap(handwriteLabel);
        return handwriteBitmap;
    }

    public static Bitmap getNumberBitmap() {
        if (numberBitmap == null) {
            // Uses a string resource for its text rather than numberLabel.
            numberBitmap = createLabelBitmap(AppContext.get().getString(R.string.toolbar_number));
        }
        return numberBitmap;
    }

    public static Bitmap getSymbolBitmap() {
        if (symbolBitmap == null)
            symbolBitmap = createLabelBitmap(symbolLabel);
        return symbolBitmap;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    /**
     * Returns the pinyin text for a key code in mode 5 only; other modes get an empty string.
     * Codes '0' to 'L' index pinyinFinals by code minus '0': 'H' (24) gives "ong", or "iong" after
     * initial j, q or x, and '@' (16) gives "ua", or "ue" after n, l, j, q, x or y. Unlike
     * getKeyLabel, it leaves zhState.lastInitial unchanged.
     */
    public String toPinyinLabel(char c) {
        String pinyinLabel = "";
        if (5 == mode) {
            if (c >= '0' && c < 'M') {
                char chFirst = OpenWnnZHCN.getInstance().zhState.lastInitial;
                if (chFirst != 0) {
                    if (c == 'H' && (chFirst == 'j' || chFirst == 'q' || chFirst == 'x'))
                        pinyinLabel = "iong";
                    else
                        if (c == '@'
                                && (chFirst == 'n' || chFirst == 'l' || chFirst == 'j' || chFirst == 'q' || chFirst == 'x' || chFirst == 'y'))
                            pinyinLabel = "ue";
                        else
                            pinyinLabel = pinyinFinals[c - '0'];
                } else
                    pinyinLabel = pinyinFinals[c - '0'];
            } else
                if (c == ',')
                    pinyinLabel = "\uFF0C";
                else
                    if (c == '.')
                        pinyinLabel = "\u3002";
                    else
                        pinyinLabel = String.valueOf(c);
        }
        return pinyinLabel;
    }

    /**
     * Page 0 and any unknown page select mode 7; page 1 selects mode 8.
     */
    public void switchNumberPage(int pageNumber) {
        switch (pageNumber) {
        case 0:
            switchKeyboardPage(7);
            break;

        case 1:
            switchKeyboardPage(8);
            break;

        default:
            switchKeyboardPage(7);
            break;
        }
    }

    /**
     * Sets the static mode, selects a resource id through KeyIdSelector, then applies an input
     * mode through setInputMode, which swaps in the keyboard for that mode. The parameter shadows
     * the static field, hence the qualified name.
     */
    public void setKeyboardMode(int mode, Keyboard keyboard) {
        switch (mode) {
        // Modes 0 to 3 record previousMode and fall through to UYGHUR input below.
        case 0:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 0;
            previousMode = 0;
            break;

        case 1:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 1;
            previousMode = 1;
            break;

        case 2:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 2;
            previousMode = 2;
            break;

        case 3:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 3;
            previousMode = 3;
            break;

        // Modes 4, 5 and 6 use CHINESE input and return before the UYGHUR call.
        case 4:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 4;
            previousMode = 4;
            setInputMode(InputMode.CHINESE, keyboard);
            return;

        case 5:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 5;
            previousMode = 5;
            setInputMode(InputMode.CHINESE, keyboard);
            return;

        case 6:
            KeyIdSelector.select(R.id.keyboards);
            UyghurKeyboardView.mode = 6;
            previousMode = 6;
            setInputMode(InputMode.CHINESE, keyboard);
            return;

        // Modes 7 and 8 select R.id.number and leave previousMode unchanged.
        case 7:
            KeyIdSelector.select(R.id.number);
            UyghurKeyboardView.mode = 7;
            break;

        case 8:
            KeyIdSelector.select(R.id.number);
            UyghurKeyboardView.mode = 8;
            break;

        // Unknown values fall back to mode 4, but still get UYGHUR input and keep previousMode.
        default:
            UyghurKeyboardView.mode = 4;
            break;
        }
        setInputMode(InputMode.UYGHUR, keyboard);
    }

    /**
     * setKeyboard may replace the given keyboard with keyboards[mode] based on inputMode, so
     * inputMode must be assigned first. The Chinese state is then stored through
     * KeyboardStateHelper.
     */
    public void setInputMode(InputMode inputMode, Keyboard keyboard) {
        this.inputMode = inputMode;
        setKeyboard(keyboard);
        KeyboardStateHelper.setChineseState(AppContext.get(), InputMode.CHINESE == this.inputMode);
    }

    /**
     * Returns the text a key produces. In mode 5 it reads the previous zhState.lastInitial and
     * stores the key as the new one before choosing the final, so calls must arrive in key order;
     * after 'j', key 'H' gives "iong". Other modes reset lastInitial to 0.
     */
    public String getKeyLabel(char key) {
        String keyLabel = "";
        String pinyinLabel = "";
        if (5 == mode) {
            char chFirst = OpenWnnZHCN.getInstance().zhState.lastInitial;
            OpenWnnZHCN.getInstance().zhState.lastInitial = key;
            if (key >= '0' && key < 'M') {
                if (chFirst != 0) {
                    if (key == 'H' && (chFirst == 'j' || chFirst == 'q' || chFirst == 'x'))
                        pinyinLabel = "iong";
                    else
                        if (key == '@'
                                && (chFirst == 'n' || chFirst == 'l' || chFirst == 'j' || chFirst == 'q' || chFirst == 'x' || chFirst == 'y'))
                            pinyinLabel = "ue";
                        else
                            pinyinLabel = pinyinFinals[key - '0'];
                } else
                    pinyinLabel = pinyinFinals[key - '0'];
                keyLabel = pinyinLabel;
            } else
                if (key == ',') {
                    keyLabel = "\uFF0C";
                } else
                    if (key == '.') {
                        keyLabel = "\u3002";
                    } else {
                        keyLabel = getPrimaryLabel(String.valueOf(key));
                    }
        } else {
            // Mode 6 maps T9 punctuation keys to fullwidth or ideographic marks, '1' to an
            // apostrophe, and '2' to '9' to initialLetters, so '5' gives "l".
            if (6 == mode) {
                OpenWnnZHCN.getInstance().zhState.lastInitial = 0;
                if (key == '*')
                    keyLabel = "\uFF1F";
                else
                    if (key == ',')
                        keyLabel = "\uFF0C";
                    else
                        if (key == '.')
                            keyLabel = "\u3002";
                        else
                            if (key == '+')
                                keyLabel = "\uFF01";
                            else
                                if (key == '-')
                                    keyLabel = "\u3001";
                                else
                                    if (key == '/')
                                        keyLabel = "\uFF1A";
                                    else
                                        if (key == '1')
                                            keyLabel = "'";
                                        else
                                            if (key >= '2' && key < ':')
                                                keyLabel = initialLetters[key - '2'];
                                            else
                                                keyLabel = String.valueOf(key);
            } else {
                // All other modes use the lower-label text.
                OpenWnnZHCN.getInstance().zhState.lastInitial = 0;
                keyLabel = getPrimaryLabel(String.valueOf(key));
            }
        }
        return keyLabel;
    }

    /**
     * Changes state only: the keyboard is not swapped and no redraw is requested here.
     */
    public void switchToEnglish() {
        inputMode = InputMode.ENGLISH;
        mode = 4;
    }

    /**
     * Re-applies the given mode with the current keyboard; setKeyboard then picks keyboards[mode]
     * where the mode calls for it.
     */
    public void switchKeyboardPage(int page) {
        setKeyboardMode(page, currentKeyboard);
    }

    public Keyboard getCurrentKeyboard() {
        return currentKeyboard;
    }

    /**
     * Sets CHINESE input and the mode without swapping the keyboard or redrawing, and resets
     * previousMode to 4.
     */
    public void setChineseMode(int mode) {
        inputMode = InputMode.CHINESE;
        UyghurKeyboardView.mode = mode;
        previousMode = 4;
    }

    /**
     * Only sets the flag; the repaint waits for the next onDraw, which needs some other
     * invalidation to run.
     */
    public void requestRedraw() {
        needsRedraw = true;
    }

    @Override
    public void invalidateAllKeys() {
        // Grows both areas to the whole view and invalidates, so the next onDraw repaints every
        // key.
        redrawRect.union(0, 0, getWidth(), getHeight());
        dirtyRect.union(0, 0, getWidth(), getHeight());
        needsRedraw = true;
        invalidate();
    }

    @Override
    public void invalidateKey(int keyCode) {
        // Finds the first key of currentKeyboard whose primary code matches and marks its bounds;
        // an unknown code does nothing. currentKeyboard must be set. Because invalidate() covers
        // the whole view and drawKeys repaints every key, the whole keyboard is redrawn.
        Iterator<Key> it = currentKeyboard.getKeys().iterator();
        Key key;
        do {
            if (!it.hasNext()) {
                key = null;
                break;
            }
            key = it.next();
        } while (keyCode != key.codes[0]);
        if (key != null) {
            highlightedKey = key;
            int keyStartX = key.x + getPaddingLeft();
            int keyStartY = key.y + getPaddingTop();
            dirtyRect.set(keyStartX, keyStartY, keyStartX + key.width, keyStartY + key.height);
            redrawRect.set(keyStartX, keyStartY, keyStartX + key.width, keyStartY + key.height);
            needsRedraw = true;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Repaints into keyBitmap only when flagged or when no bitmap exists, clearing the flag
        // first; otherwise the cached bitmap is copied as is.
        if (currentKeyboard != null && (needsRedraw || keyBitmap == null)) {
            needsRedraw = false;
            drawKeys(canvas);
        }
        canvas.drawBitmap(keyBitmap, 0.0F, 0.0F, null);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Requests a redraw of the key, then forwards to the outside listener.
        needsRedraw = true;
        invalidateKey(primaryCode);
        actionListener.onKey(primaryCode, keyCodes);
    }

    @Override
    protected boolean onLongPress(Key key) {
        // A long press sends the key's upper-label text from getDisplayLabel as characters. In
        // mode 5 most keys yield a single space and so send a space, while "ong" sends "iong".
        // This method returns true on every path, so the superclass treats every long press as
        // handled.
        if (key.label != null) {
            String text = getDisplayLabel(key.label.toString());
            if (!text.equals("")) {
                if (5 == mode) {
                    OpenWnnZHCN.getInstance().sendKeyEvent(
                            new InputKeyEvent(InputKeyEvent.INPUT_CHARS, text.toCharArray()));
                    return true;
                }
                // Outside UYGHUR input, '(' and '[' alternate with their closing brackets through
                // the static toggles.
                if (InputMode.UYGHUR != inputMode) {
                    if (text.equalsIgnoreCase("(")) {
                        if (parenToggle)
                            text = "(";
                        else
                            text = ")";
                        parenToggle = !parenToggle;
                    } else
                        if (text.equalsIgnoreCase("[")) {
                            if (bracketToggle)
                                text = "[";
                            else
                                text = "]";
                            bracketToggle = !bracketToggle;
                        }
                }
                char[] ch = text.toCharArray();
                if (InputMode.UYGHUR == inputMode)
                    OpenWnnZHCN.getInstance().sendKeyEvent(
                            new InputKeyEvent(InputKeyEvent.INPUT_CHARS, ch));
                else {
                    // Non-UYGHUR input clears commitEnabled for the duration of the send and
                    // restores it afterwards.
                    OpenWnnZHCN.getInstance().commitEnabled = false;
                    OpenWnnZHCN.getInstance().sendKeyEvent(
                            new InputKeyEvent(InputKeyEvent.INPUT_CHARS, ch));
                    OpenWnnZHCN.getInstance().commitEnabled = true;
                }
            }
        }
        invalidateAllKeys();
        needsRedraw = true;
        return true;
    }

    @Override
    public void onPress(int primaryCode) {
        // Records the press so drawKey highlights the new key, and invalidates both the previous
        // and the new code so the old highlight disappears. Code -100 is remembered as repeatable
        // until onTouch sees ACTION_UP.
        keyPressed = true;
        previousKeyCode = currentKeyCode;
        currentKeyCode = primaryCode;
        invalidateKey(previousKeyCode);
        invalidateKey(currentKeyCode);
        actionListener.onPress(primaryCode);
        if (primaryCode == -100) {
            Log.i("ASR", "onPress:" + primaryCode);
            repeatableKeyCode = primaryCode;
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        // Forwards first, then clears the highlight and redraws the current and released keys.
        actionListener.onRelease(primaryCode);
        keyPressed = false;
        invalidateKey(currentKeyCode);
        invalidateKey(primaryCode);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Takes the keyboard from the superclass and drops the bitmap, so drawKeys allocates one
        // at the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        currentKeyboard = super.getKeyboard();
        if (keyBitmap != null)
            keyBitmap.recycle();
        keyBitmap = null;
        dirtyRect.set(0, 0, w, h);
        invalidateAllKeys();
    }

    @Override
    public void onText(CharSequence text) {
        // Flags a redraw of the current key before forwarding the text.
        needsRedraw = true;
        invalidateKey(currentKeyCode);
        actionListener.onText(text);
    }

    /**
     * Returning false lets KeyboardView still handle every touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-up event ends the repeatable-key state.
        if (event.getAction() == MotionEvent.ACTION_UP && repeatableKeyCode != -1) {
            Log.i("TAG", "Repeatable key released: " + repeatableKeyCode);
            repeatableKeyCode = -1;
        }
        return false;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // Chooses the keyboard actually shown. UYGHUR input uses keyboards[mode] once built, and
        // modes 5 and 6 use keyboards[mode] in any input mode. Otherwise CHINESE forces mode to 4,
        // and other input modes keep the given keyboard. Both areas are then reset to the full
        // view and a full redraw follows.
        if (InputMode.UYGHUR == inputMode && keyboards != null) {
            keyboard = keyboards[mode];
        } else
            if (mode == 5 || mode == 6)
                keyboard = keyboards[mode];
            else
                if (InputMode.CHINESE == inputMode)
                    mode = 4;
        super.setKeyboard(keyboard);
        currentKeyboard = keyboard;
        needsRedraw = true;
        redrawRect.set(0, 0, getWidth(), getHeight());
        dirtyRect.set(0, 0, getWidth(), getHeight());
        invalidateAllKeys();
    }

    // Registers this view as the superclass's action listener and keeps the given listener for forwarding
    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        super.setOnKeyboardActionListener(this);
        actionListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The view itself receives touches so onTouch can end the repeatable-key state; the given
        // listener is kept in touchListener.
        super.setOnTouchListener(this);
        touchListener = listener;
    }

    @Override
    public void swipeDown() {
        // Each swipe clears the pressed highlight and flags a redraw without invalidating, then
        // forwards to the outside listener.
        keyPressed = false;
        needsRedraw = true;
        actionListener.swipeDown();
    }

    @Override
    public void swipeLeft() {
        keyPressed = false;
        needsRedraw = true;
        actionListener.swipeLeft();
    }

    @Override
    public void swipeRight() {
        keyPressed = false;
        needsRedraw = true;
        actionListener.swipeRight();
    }

    @Override
    public void swipeUp() {
        keyPressed = false;
        needsRedraw = true;
        actionListener.swipeUp();
    }
}
