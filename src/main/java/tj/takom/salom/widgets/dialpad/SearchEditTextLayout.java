package tj.takom.salom.widgets.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import tj.takom.salom.R;

/**
 * The dialer's search bar: back button, search field and a close button that clears the field.
 */
public class SearchEditTextLayout extends FrameLayout {

    public OnKeyListener preImeKeyListener;
    public Callback callback;

    public SearchEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.search_back_button).setOnClickListener(v -> {
            if (callback != null) callback.onBackClicked();
        });
        findViewById(R.id.search_close_button).setOnClickListener(v -> {
            ((EditText) findViewById(R.id.search_view)).setText(null);
            if (callback != null) callback.onCloseClicked();
        });
    }

    public void setPreImeKeyListener(OnKeyListener listener) {
        preImeKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (preImeKeyListener != null && preImeKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onBackClicked();

        void onCloseClicked();
    }
}
