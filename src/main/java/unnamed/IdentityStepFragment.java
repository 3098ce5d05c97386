package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.NgnRegisterActivity;
import tj.takom.salom.app.AppController;

/**
 * The identity page of the number registration wizard: the user picks the kind of passport
 * (R.array.passport_type) as NgnRegisterActivity.documentType: 1 for the single-page foreign
 * passport, 2 for the two-sided national one (CameraFragment sends photos in modes 1-3), then
 * continues to the passport photo. Without the camera and storage permissions it asks for them
 * (request 1010); the host moves on once they are granted.
 */
public class IdentityStepFragment extends SessionFragment {

    /** The wizard host; goNext shows the next page. */
    public interface IdentityListener {
        void goNext();
    }

    public IdentityListener listener;

    public void setListener(IdentityListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(sessionStore.getColor("key_mainBackground"));
        int padding = AppController.scaleCeil(20f);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(getContext());
        prompt.setText(R.string.passport_type);
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        prompt.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        prompt.setTypeface(ViewUtils.getRobotoTypeface());
        layout.addView(prompt, -2, -2);

        RadioGroup group = new RadioGroup(getContext());
        String[] types = getResources().getStringArray(R.array.passport_type);
        for (int i = 0; i < types.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i + 1);
            button.setText(types[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(sessionStore.getColor("key_textContenColor"));
            group.addView(button, -1, -2);
        }
        group.check(NgnRegisterActivity.documentType == 1 ? 2 : 1);
        layout.addView(group, -2, -2);

        TextView next = new TextView(getContext());
        next.setPadding(padding, padding, padding, padding);
        next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        next.setTextColor(sessionStore.getColor("key_rowTextBlack"));
        next.setText(R.string.continuee);
        next.setBackgroundResource(ViewUtils.getSelectableItemBackground(getContext()));
        next.setOnClickListener(v -> onContinue(group.getCheckedRadioButtonId() - 1));
        layout.addView(next, -2, -2);
        return layout;
    }

    private void onContinue(int type) {
        NgnRegisterActivity.documentType = type == 1 ? 1 : 2;
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), permissions, 1010);
                return;
            }
        }
        if (listener != null) listener.goNext();
    }
}
