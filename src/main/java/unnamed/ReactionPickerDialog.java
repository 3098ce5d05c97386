/*
 * Shows a bottom sheet with a row of quick reaction emojis and an add button, and below them a
 * list of AccountOption entries. The constructor builds all views at once; showWithListener then
 * attaches the caller's listener and shows the sheet. Tapping an emoji, the add button or a list
 * row first dismisses the sheet and then reports to the listener. The listener gets a reaction
 * string, a request for more reactions, or the row position.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

public class ReactionPickerDialog extends BottomSheetDialog {
    public static final String TAG = ReactionPickerDialog.class.getSimpleName();

    /**
     * Highlighted in the emoji row; if it is not among the defaults, it replaces the last default
     * emoji.
     */
    public String selectedReaction;
    /**
     * Controls whether the whole emoji row is visible, not just the divider line beneath it.
     */
    public boolean showDivider;
    public ArrayList<AccountOption> reactions;
    public ActionCallbacks adapter;
    /**
     * Set by showWithListener; the emoji and add handlers check it for null before reporting.
     */
    public ActionCallbacks.ActionListener listener;

    public ReactionPickerDialog(Context context, String selected, ArrayList<AccountOption> reactions, boolean showDivider) {
        super(context, R.style.SheetDialog);
        this.reactions = reactions;
        this.selectedReaction = selected;
        this.showDivider = showDivider;
        buildContent(context);
    }

    /**
     * Row taps come through here with the listener captured at show time, passed explicitly rather
     * than read from the field.
     */
    private void notifySelected(ActionCallbacks.ActionListener listener, int position) {
        dismissPicker();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    /**
     * Passes false to mark a chosen emoji, while the add button passes null and true.
     */
    private void onReactionClicked(String reaction, View view) {
        dismissPicker();
        if (listener != null) {
            listener.onReactionSelected(reaction, false);
        }
    }

    private void onAddClicked(View view) {
        dismissPicker();
        if (listener != null) {
            listener.onReactionSelected(null, true);
        }
    }

    public void dismissPicker() {
        dismiss();
    }

    public void buildContent(Context context) {
        // Ten scaled units, reused for the header's vertical padding and the add button's
        // horizontal padding.
        int p10 = AppController.scaleCeil(10f);
        ThemeManager st = ThemeManager.getInstance();
        LinearLayout sheetContainer = new LinearLayout(context);
        setContentView(sheetContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sheetContainer.setOrientation(LinearLayout.VERTICAL);
        // Only the top corners are rounded, by 15 scaled units, and the bottom corners stay
        // square.
        sheetContainer.setBackground(ViewUtils.createCornerDrawable(st.getColor("key_blockView"), AppController.scaleCeil(15f), AppController.scaleCeil(15f), 0, 0));

        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        headerContainer.setPadding(0, p10, 0, p10);
        // The row views are built even when hidden, so the emoji and add listeners exist either
        // way.
        headerContainer.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        sheetContainer.addView(headerContainer, ViewUtils.createWrapHeightLinear());

        if (showDivider) {
            View viewDery = new View(context);
            viewDery.setBackgroundColor(st.getColor("key_deviderGrey"));
            sheetContainer.addView(viewDery, ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, 1, 0.0f));
        }

        // Cloned so that putting the selected reaction into the last slot below does not change
        // the shared default array.
        String[] reactions = ApiConstants.reactionEmojis.clone();
        // A selected reaction missing from the defaults takes the last slot
        if (!TextUtils.isEmpty(selectedReaction)) {
            // If the selected reaction matches no default, it overwrites the last slot, so the row
            // keeps its length; a selected reaction that matches a default is only highlighted.
            boolean not = true;
            for (String emoji : reactions) {
                if (not && selectedReaction.equals(emoji)) {
                    not = false;
                }
            }

            if (not) {
                reactions[reactions.length - 1] = selectedReaction;
            }
        }

        // Width 0 with weight 1 splits the row evenly between every emoji and the add button.
        LinearLayout.LayoutParams lpReaction = ViewUtils.createLinearParamsWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        FrameLayout.LayoutParams lp3 = ViewUtils.createFrameParamsScaledGravity(38, 38, Gravity.CENTER);

        for (String emoji : reactions) {
            FrameLayout container = new FrameLayout(context);
            headerContainer.addView(container, lpReaction);

            ChatTextView reactionText = new ChatTextView(context);
            container.addView(reactionText, lp3);
            reactionText.setEmojiSize(AppController.scaleCeil(25));
            reactionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            reactionText.setText(emoji);
            // Only the emoji equal to selectedReaction gets the highlight colour; the others use
            // the plain reaction background.
            String colorKeyBg = emoji.equals(selectedReaction) ? "key_tamosColor" : "key_ReactionEmoji";
            reactionText.setBackground(ViewUtils.createOvalDrawable(st.getColor(colorKeyBg)));
            reactionText.setGravity(Gravity.CENTER);
            reactionText.setOnClickListener(v -> onReactionClicked(emoji, v));
        }
        ImageView reactionImage = new ImageView(context);
        FrameLayout container = new FrameLayout(context);
        headerContainer.addView(container, lpReaction);
        container.addView(reactionImage, lp3);
        reactionImage.setImageResource(R.drawable.ic_add);
        reactionImage.setBackground(ViewUtils.createOvalDrawable(st.getColor("key_ReactionEmoji")));
        reactionImage.setPadding(p10, 0, p10, 0);
        reactionImage.setOnClickListener(this::onAddClicked);


        // The list shows the AccountOption items from the constructor, which is the field and not
        // the local emoji array of the same name.
        RecyclerView listView = new RecyclerView(context);
        sheetContainer.addView(listView, ViewUtils.createWrapHeightLinear());
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), 0));
        listView.setAdapter(adapter = new ActionCallbacks(context, this.reactions));
    }

    public void showWithListener(ActionCallbacks.ActionListener listener) {
        this.listener = listener;
        // Row clicks go through notifySelected so the sheet closes before the listener hears of
        // the position.
        adapter.setItemClickListener((item, position) -> notifySelected(listener, position));
        show();
    }

    /**
     * Lets a caller trigger the same dismiss-then-notify path as a row tap.
     */
    public void selectReaction(ActionCallbacks.ActionListener listener, int position) {
        notifySelected(listener, position);
    }
}
