/*
 * Builds in code a full-screen information page with a title, a centred message and a Continue
 * button, and chooses the message from the type string passed to newInstance. Colours come from
 * the session's theme store by key, and sizes are scaled through AppController. Tapping the button
 * calls the ContinueListener that the host registers through setListener; with no listener, the
 * tap does nothing.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

public class NgnRegistrationFragment extends SessionFragment {

    /**
     * The type is stored in the arguments so it survives fragment recreation; onCreateView reads
     * it back and checks it against TYPE_WELCOME, TYPE_END and TYPE_END_RESEND.
     */
    public static NgnRegistrationFragment newInstance(String type) {
        NgnRegistrationFragment fragment = new NgnRegistrationFragment();
        Bundle b = new Bundle();
        b.putString("EXTRA_TYPE", type);
        fragment.setArguments(b);
        return fragment;
    }

    public interface ContinueListener {
        void onContinue();
    }

    /**
     * Not kept in the arguments, so a recreated fragment has no listener until setListener is
     * called again.
     */
    public ContinueListener listener;

    public void setListener(ContinueListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NgnInfoFragment", "onCreateView");
        Typeface robo = ViewUtils.getRobotoTypeface();
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(sessionStore.getColor("key_mainBackground"));
        TextView title = new TextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The title sits 80 units from the top, scaled through AppController.scaleCeil; the
        // message is centred vertically and the button is pinned 50 scaled units above the bottom.
        lp.setMargins(0, AppController.scaleCeil(80.0F), 0, 0);
        layout.addView(title, lp);


        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        title.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(robo);
        title.setText(R.string.registr_ngn);

        TextView text = new TextView(getContext());
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        layout.addView(text, lp2);


        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(sessionStore.getColor("key_textContenColor"));
        text.setGravity(Gravity.CENTER);
        text.setTypeface(robo);
        // Horizontal padding of 15 scaled units on both sides keeps the centred message off the
        // screen edges.
        text.setPadding(AppController.scaleCeil(15.0F), 0, AppController.scaleCeil(15.0F), 0);

        TextView nextBtn = new TextView(getContext());
        FrameLayout.LayoutParams lpNextBtn = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        lpNextBtn.setMargins(0, 0, 0, AppController.scaleCeil(50.0F));
        layout.addView(nextBtn, lpNextBtn);

        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        nextBtn.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        nextBtn.setTypeface(robo);
        nextBtn.setText(R.string.continuee);

        nextBtn.setClickable(true);
        nextBtn.setFocusable(true);
        nextBtn.setBackgroundResource(ViewUtils.getSelectableItemBackground(getContext()));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the button be tapped safely before a host has attached a
                // listener.
                if (listener != null)
                    listener.onContinue();
            }
        });

        // Arguments must be set, as newInstance does, and the type must not be null, or equals
        // throws. An unknown type leaves the message empty while the title still shows.
        String type = getArguments().getString("EXTRA_TYPE");
        if (type.equals("TYPE_WELCOME")) {
            text.setText(R.string.registr_ngn_text);
        } else if (type.equals("TYPE_END")) {
            text.setText(R.string.ngn_registr_finish);
        } else if (type.equals("TYPE_END_RESEND")) {
            text.setText(R.string.ngn_resend_finish);
            // The resend variant shows only the message, with the title hidden.
            title.setVisibility(View.GONE);
        }


        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
