// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;

/** An action where the user types on the watch; the text comes back through the callback intent. */
public class SrnRemoteInputAction extends SrnAction {
    private KeyboardInputMode requestedInputMode;

    public SrnRemoteInputAction(String label) {
        super(label);
    }

    public void setRequestedInputMode(KeyboardInputMode inputMode) {
        this.requestedInputMode = inputMode;
    }

    public KeyboardInputMode getRequestedInputMode() {
        return requestedInputMode;
    }

    public static final class InputModeFactory {
        private InputModeFactory() {
        }

        public static KeyboardInputMode createKeyboardInputMode() {
            return new KeyboardInputMode();
        }
    }

    public static final class KeyboardInputMode {
        public enum KeyboardType {
            NORMAL
        }

        private int characterLimit;
        private KeyboardType keyboardType = KeyboardType.NORMAL;

        private KeyboardInputMode() {
        }

        public KeyboardInputMode setCharacterLimit(int characterLimit) {
            this.characterLimit = characterLimit;
            return this;
        }

        public int getCharacterLimit() {
            return characterLimit;
        }

        public KeyboardInputMode setKeyboardType(KeyboardType keyboardType) {
            this.keyboardType = keyboardType;
            return this;
        }

        public KeyboardType getKeyboardType() {
            return keyboardType;
        }
    }
}
