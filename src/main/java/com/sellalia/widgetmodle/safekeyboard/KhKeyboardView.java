package com.sellalia.widgetmodle.safekeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sellalia.R;

/**
 * The app's own keyboard for secret input: keys type into the bound EditText, so nothing passes
 * through the system input method. The mode keys switch between the letter, upper-case letter,
 * number, number-with-point and symbol keyboards; the done key calls the done listener.
 */
public class KhKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    public enum KeyboardType {
        KEYBOARD_LETTER(R.xml.keyboard_letter),
        KEYBOARD_WORD(R.xml.keyboard_word),
        KEYBOARD_NUMBER(R.xml.keyboard_number),
        KEYBOARD_NUMBERS(R.xml.keyboard_numbers),
        KEYBOARD_SYMBOL(R.xml.keyboard_symbol);

        final int xmlId;

        KeyboardType(int xmlId) {
            this.xmlId = xmlId;
        }
    }

    private static final int KEYCODE_LETTER = -10;
    private static final int KEYCODE_NUMBER = -11;
    private static final int KEYCODE_SYMBOL = -12;

    private EditText editText;
    private KeyboardType keyboardType;
    private Runnable doneListener;

    public KhKeyboardView(Context context) {
        this(context, null);
    }

    public KhKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreviewEnabled(false);
        setOnKeyboardActionListener(this);
        setKeyboardType(KeyboardType.KEYBOARD_NUMBER);
    }

    public void setKeyboardType(KeyboardType type) {
        keyboardType = type;
        setKeyboard(new Keyboard(getContext(), type.xmlId));
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setDoneListener(Runnable doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT:
                setKeyboardType(keyboardType == KeyboardType.KEYBOARD_LETTER ? KeyboardType.KEYBOARD_WORD : KeyboardType.KEYBOARD_LETTER);
                return;
            case Keyboard.KEYCODE_MODE_CHANGE:
                setKeyboardType(keyboardType == KeyboardType.KEYBOARD_NUMBER ? KeyboardType.KEYBOARD_LETTER : KeyboardType.KEYBOARD_NUMBER);
                return;
            case KEYCODE_LETTER:
                setKeyboardType(KeyboardType.KEYBOARD_LETTER);
                return;
            case KEYCODE_NUMBER:
                setKeyboardType(KeyboardType.KEYBOARD_NUMBER);
                return;
            case KEYCODE_SYMBOL:
                setKeyboardType(KeyboardType.KEYBOARD_SYMBOL);
                return;
            case Keyboard.KEYCODE_CANCEL:
            case Keyboard.KEYCODE_DONE:
                if (doneListener != null) {
                    doneListener.run();
                }
                return;
            default:
                break;
        }
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (end > start) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (primaryCode == -10000 || primaryCode == -30000 || primaryCode == -50000) {
            text.replace(start, end, primaryCode == -10000 ? "600" : primaryCode == -30000 ? "300" : "00");
        } else {
            text.replace(start, end, String.valueOf((char) primaryCode));
        }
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
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
