/*
 * In-call dialpad fragment that turns key presses into call messages and shows the typed digits.
 * Button ids map to characters through a static table; touches, D-pad or Enter presses,
 * accessibility clicks and hardware keys through DtmfKeyListener all end in processDtmfKey. That
 * method accepts only 12-key characters, sends the character for the current phoneNumber through
 * CallManager when one is set, and appends it to the digits field. The view must exist before
 * setPhoneNumber is called, and button listeners are attached only when the layout has a digits
 * field.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.dialpad.DialpadKeyButton;
import tj.takom.salom.widgets.dialpad.DialpadView;

/**
 * In-call onscreen touch dialpad
 */
public class DialpadFragment2 extends SessionFragment implements
        View.OnTouchListener,
        View.OnKeyListener,
        View.OnHoverListener,
        View.OnClickListener {
    public static final String TAG = DialpadFragment2.class.getSimpleName();
    /** The tag the call screen adds and finds this fragment by. */
    public static final String DIALPAD_TAG = "DIALPAD_FRAGMENT_TAG";
    /**
     * Filled once in the static block and read by onClick, onTouch and onKey to turn a button's
     * view id into its character.
     */
    public static final HashMap<Integer, Character> keyToCharMap = new HashMap<>();
    /**
     * One main-looper handler shared by every instance of the fragment.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    static {
        keyToCharMap.put(R.id.one, '1');
        keyToCharMap.put(R.id.two, '2');
        keyToCharMap.put(R.id.three, '3');
        keyToCharMap.put(R.id.four, '4');
        keyToCharMap.put(R.id.five, '5');
        keyToCharMap.put(R.id.six, '6');
        keyToCharMap.put(R.id.seven, '7');
        keyToCharMap.put(R.id.eight, '8');
        keyToCharMap.put(R.id.nine, '9');
        keyToCharMap.put(R.id.zero, '0');
        keyToCharMap.put(R.id.pound, '#');
        keyToCharMap.put(R.id.star, '*');
    }

    /**
     * Every id here must exist in the dialpad view, since setUpButtonListeners uses each lookup
     * result without a check.
     */
    public final int[] dialpadButtonIds = new int[]{R.id.zero, R.id.one, R.id.two, R.id.three,
            R.id.four, R.id.five, R.id.six, R.id.seven,
            R.id.eight, R.id.nine, R.id.star, R.id.pound};

    public DtmfKeyListener keyListener;
    public DialpadView dialpadView;
    public EditText digitsEditText;
    /**
     * While null, keys still append digits but nothing is sent to CallManager.
     */
    public String phoneNumber = null;


    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // getView is only non-null after onCreateView, so this must not be called earlier; the
        // dialpad view is then refreshed.
        final View view = getView();
        DialpadView dialpadVue = view.findViewById(R.id.dialpad_view);
        dialpadVue.refresh();
    }


    public void appendDigit(final char digit) {
        // Does nothing when the layout has no digits field.
        if (digitsEditText != null) {
            digitsEditText.getText().append(digit);
        }
    }


    public final void setUpButtonListeners() {
        // Each key gets this fragment as touch, key, hover and click listener, so one key press
        // may reach several of the handlers below.
        for (int dialpadButtonId : dialpadButtonIds) {
            DialpadKeyButton dialpadKey = dialpadView.findViewById(dialpadButtonId);
            dialpadKey.setOnTouchListener(this);
            dialpadKey.setOnKeyListener(this);
            dialpadKey.setOnHoverListener(this);
            dialpadKey.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        int resId = view.getId();
        boolean touchExplorationEnabled =
                ((AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE))
                        .isEnabled();
        // Only with an accessibility service on and the key not in pressed state, as with a click
        // made by performClick in onHover, is the key processed here; touches are handled in
        // onTouch.
        if (touchExplorationEnabled) {
            if (!view.isPressed() && keyToCharMap.containsKey(resId)) {
                processDtmfKey(keyToCharMap.get(resId));
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        },
                        50);
            }
        }

        // The back key leaves through the activity's normal back handling.
        if (view.getId() == R.id.dialpad_back) {
            getActivity().onBackPressed();
        }
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_incall_dialpad, container, false);
        // Width fills the parent; height is 330 scaled by AppController.scaleCeil.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.scaleCeil(330f)));

        dialpadView = view.findViewById(R.id.dialpad_view);
        dialpadView.setCanDigitsBeEdited(false); // Always false for in call dialer
        // The background color comes from the session store key for the in-call dialpad.
        dialpadView.setBackgroundColor(sessionStore.getColor("key_incallDialpadBackground"));

        digitsEditText = view.findViewById(R.id.digits);
        if (digitsEditText != null) {
            digitsEditText.setTypeface(ViewUtils.getRobotoTypeface());

            // Set the key listener as the EditText to mask non-numerics.
            keyListener = new DtmfKeyListener();
            digitsEditText.setKeyListener(keyListener);

            // Disallow long presses to avoid unwanted copy and pastes casued by long presses
            digitsEditText.setLongClickable(false);

            // Disable elegant text height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                digitsEditText.setElegantTextHeight(false);
            }
            // Listeners are attached only inside this check, so without a digits field the keys
            // stay without them.
            setUpButtonListeners();
        }
        // The back key is shown and wired to onClick, while both dividers and the country row are
        // hidden.
        View back = dialpadView.findViewById(R.id.dialpad_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        dialpadView.findViewById(R.id.dialpad_divider).setVisibility(View.GONE);
        dialpadView.findViewById(R.id.dialpad_divider1).setVisibility(View.GONE);
        dialpadView.findViewById(R.id.countryLyt).setVisibility(View.GONE);

        return view;
    }


    public boolean onDtmfKeyUp(final KeyEvent event) {
        Log.d(TAG, "Notifying dtmf key up.");

        // True when the event is null or maps to an accepted character; false when keyListener is
        // null, as after onDestroyView.
        boolean handled = keyListener != null
                && keyListener.stopToneForEvent(event);
        return handled;
    }

    /**
     * Listener for dtmf keyboard events in EditText.
     */
    public class DtmfKeyListener extends DialerKeyListener {
        /**
         * The twelve dialpad characters; ok and getMatch both check against this array.
         */
        public final char[] acceptedChars = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*'
        };

        /**
         * Overriden to return correct string to determine whether given phoneKey is valid.
         */
        @Override
        public char[] getAcceptedChars() {
            return acceptedChars;
        }

        @Override
        public boolean backspace(View view, Editable content, int keyCode,
                                    KeyEvent event) {
            // Backspace is never handled, so this listener never removes digits.
            return false;
        }

        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            // The character is looked up before super.onKeyDown runs.
            char c = (char) lookup(event, content);
            // A repeat count of 0 means a held key is processed once; once super accepts the key,
            // true is returned even if the character is then rejected.
            if ((event.getRepeatCount() == 0) && super.onKeyDown(view, content, keyCode, event)) {
                if (ok(getAcceptedChars(), c)) {
                    Log.d(TAG, "DTMFKeyListener reading '" + c + "' from input.");
                    processDtmfKey(c);

                } else {
                    Log.d(TAG, "DTMFKeyListener rejecting '" + c + "' from input.");
                }
                return true;
            }
            return false;
        }

        /**
         * Reports a released accepted character as handled.
         */
        @Override
        public boolean onKeyUp(
                final View view, final Editable content, final int keyCode, final KeyEvent event) {

            // The superclass result is ignored; only the character decides the return value.
            super.onKeyUp(view, content, keyCode, event);

            // find the character
            char ch = (char) lookup(event, content);

            // if this is a number (or valid dtmf char), report it as handled
            if (ok(getAcceptedChars(), ch)) {
                Log.d(TAG, "Stopping the tone for '" + ch + "'");
                return true;
            }

            return false;
        }

        public final char getCharFromEvent(KeyEvent event) {
            int meta = event.getMetaState();
            int number = event.getNumber();

            // With shift or alt held, or when the event has no number, the accepted character
            // matching the meta state is used; if none matches, char 0 is returned and fails the
            // accepted check.
            if ((meta & (KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON)) != 0 || number == 0) {
                int match = event.getMatch(getAcceptedChars(), meta);
                if (match != 0) {
                    number = match;
                }
            }

            return (char) number;
        }

        /**
         * Returns whether the event is a number (or valid dtmf character); a null event counts as handled.
         */
        public boolean stopToneForEvent(KeyEvent event) {
            // A null event counts as handled.
            if (event == null) {
                return true;
            }
            char ch = getCharFromEvent(event);

            Log.d(TAG, "DTMFKeyListener.onKeyUp: event '" + ch + "'");

            // find the character
            if (ok(getAcceptedChars(), ch)) {
                Log.d(TAG, "Stopping the tone for '" + ch + "'");
                return true;
            }
            return false;
        }
    }


    @Override
    public void onDestroyView() {
        // Release the key listener
        keyListener = null;
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        Log.d(TAG, "onTouch");

        int resId = view.getId();

        // The key is processed on the down action; false is returned so the button still gets its
        // normal touch handling.
        if (keyToCharMap.containsKey(resId) && event.getAction() == KeyEvent.ACTION_DOWN) {
            processDtmfKey(keyToCharMap.get(resId));
        }
        return false;
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        Log.d(TAG, "onKey:  keyCode " + keyCode + ", view " + view);

        // Only center or Enter, on the first down event, sends the key; held repeats are skipped.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {

            int resId = view.getId();
            if (keyToCharMap.containsKey(resId) && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                processDtmfKey(keyToCharMap.get(resId));
            }
        }
        // Returning false leaves the event to default key handling.
        return false;
    }

    /**
     * Sends a valid dialpad key to the current call and appends it to the digits field.
     */
    public final void processDtmfKey(final char ch) {
        Log.d(TAG, "Processing dtmf key " + ch);
        // if it is a valid key, then update the display and send the dtmf tone.
        if (PhoneNumberUtils.is12Key(ch)) {
            Log.d(TAG, "updating display and sending dtmf tone for '" + ch + "'");
            if (phoneNumber != null) {
                // The character goes out as a one-character string together with the number.
                CallManager.getInstance().sendCallInfo(phoneNumber, String.valueOf(ch));
            }
            appendDigit(ch);
        } else {
            Log.d(TAG, "ignoring dtmf request for '" + ch + "'");
        }
    }


    @Override
    public boolean onHover(final View hoveredView, final MotionEvent event) {
        AccessibilityManager accent =
                (AccessibilityManager) hoveredView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accent.isEnabled() && accent.isTouchExplorationEnabled()) {
            // The bounds lie inside the padding, and the checks below are strict, so a point on
            // the edge does not click.
            int viewLeft = hoveredView.getPaddingLeft();
            int viewRight = hoveredView.getWidth() - hoveredView.getPaddingRight();
            int viewTop = hoveredView.getPaddingTop();
            int viewBottom = hoveredView.getHeight() - hoveredView.getPaddingBottom();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_EXIT:
                    // Performs a click on the view to trigger any listeners.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if ((x > viewLeft) && (x < viewRight) && (y > viewTop) && (y < viewBottom)) {
                        hoveredView.performClick();
                    }
                    // On hover exit the view becomes clickable again, after the click above, if
                    // any, has run.
                    hoveredView.setClickable(true);
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    // While hovered the view is not clickable, so only the exit inside the bounds
                    // triggers a click.
                    hoveredView.setClickable(false);
                    break;
            }
        }
        // Returning false lets the view's own hover handling continue.
        return false;
    }

}
