/*
 * Shows a full-height bottom sheet for choosing a country, built entirely in code. The sheet has a
 * title row with a close button, a search field and a RecyclerView of rows. The country list is
 * loaded once in the constructor and kept whole; each keystroke filters it into a new list and
 * swaps in a fresh CountryAdapter. show() must be called before filterCountries or showCountries,
 * because it creates the dialog and RecyclerView those methods read and it stores the selection
 * listener. Tapping a row dismisses the sheet and then reports that Country to the listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.rows.RowCountryItem;

public class CountryPicker {

    public final Activity activity;
    /**
     * Full list loaded once at construction. Filtering never changes it, and a blank query falls
     * back to it.
     */
    public final List<Country> countries;
    /**
     * Both stay null until show() runs, and each show() call replaces them with new instances.
     */
    public BottomSheetDialog dialog;
    public RecyclerView recyclerView;
    public OnCountrySelectedListener listener;

    public ThemeManager themeManager = ThemeManager.getInstance();

    /**
     * Countries are read synchronously here, so creating the picker does the loading even if
     * show() is never called.
     */
    public CountryPicker(Activity activity) {
        this.activity = activity;
        this.countries = ViewUtils.loadCountries(activity);
    }

    public static CountryPicker create(Activity activity) {
        return new CountryPicker(activity);
    }

    public void show(OnCountrySelectedListener listener) {
        this.listener = listener;
        // One scaled 10-unit padding is reused for the title, the close icon margins, the search
        // field insets and the search field margins.
        int padding = AppController.scaleCeil(10.0f);
        dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        LinearLayout linearLayout = new LinearLayout(activity);
        // Only the two top corners are rounded, by 15 scaled units; the bottom corners stay
        // square.
        linearLayout.setBackground(ViewUtils.createCornerDrawable(themeManager.getColor("key_blockView"), AppController.scaleCeil(15.0f), AppController.scaleCeil(15.0f), 0, 0));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The title and the close icon share this frame: the title spans the full width with
        // centred text, and the icon sits over its end side.
        FrameLayout frameLayout = new FrameLayout(activity);
        linearLayout.addView(frameLayout, ViewUtils.createWrapHeightLinear());

        TextView textView = new TextView(activity);
        frameLayout.addView(textView, ViewUtils.createMatchWidthParams());
        textView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        textView.setTextColor(themeManager.getColor("key_tamosColor"));
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.select_country);
        ImageView closeImage = new ImageView(activity);

        FrameLayout.LayoutParams layoutParams = ViewUtils.createFrameParamsScaledGravity(35, 35, Gravity.END | Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(0, padding, 0, padding);
        frameLayout.addView(closeImage, layoutParams);
        closeImage.setColorFilter(themeManager.getColor("key_tamosColor"));
        closeImage.setPadding(AppController.scaleCeil(6.0f), 0, AppController.scaleCeil(6.0f), 0);
        closeImage.setClickable(true);
        closeImage.setImageResource(R.drawable.ic_close);
        closeImage.setBackgroundResource(ViewUtils.getSelectableBackground(activity));
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way reports no selection to the listener.
                dialog.dismiss();
            }
        });

        EditText editText = new EditText(activity);
        editText.setHint(R.string.search);
        editText.setPadding(padding, 0, padding, 0);
        editText.setSingleLine(true);
        editText.setHintTextColor(themeManager.getColor("key_greyColor"));
        editText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        // Queries are capped at 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setBackground(ViewUtils.createRoundedRectDrawable(themeManager.getColor("key_deviderGrey"), AppController.scaleCeil(15.0f)));

        LinearLayout.LayoutParams inputParams = ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, AppController.scaleCeil(38.0f), 0.0f);
        inputParams.setMargins(padding, 0, padding, padding);

        linearLayout.addView(editText, inputParams);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so clearing the field restores the full list through the
                // blank-query branch of filterCountries.
                filterCountries(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        FrameLayout listFrame = new FrameLayout(activity);
        linearLayout.addView(listFrame, ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
        recyclerView = new RecyclerView(activity);
        listFrame.addView(recyclerView, ViewUtils.createMatchParentParams());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), 0));
        // Starts with the unfiltered list before any typing.
        showCountries(countries);

        ProgressBar progressBar = new ProgressBar(activity);
        listFrame.addView(progressBar, ViewUtils.createFrameParamsScaledGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);

        // The content height is set to the full screen height from ImageUtils.screenSize.y. The
        // behaviour is set to expanded before show() so the sheet opens at full size.
        dialog.setContentView(linearLayout, ViewUtils.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.screenSize.y, Gravity.NO_GRAVITY));
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /**
     * Non-static inner class, so row clicks can reach the picker's listener and dialog fields.
     */
    public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        /**
         * Holds whichever list showCountries passed in: the full one or a filter result.
         */
        public List<Country> countries;

        public CountryAdapter(List<Country> countries) {
            this.countries = countries;
        }

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CountryViewHolder(new RowCountryItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            // Final so the click listener below captures the country for this position; each bind
            // replaces the listener of a recycled row.
            final Country country = countries.get(position);
            ((RowCountryItem) holder.itemView).setCountry(country);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing and the sheet stays open. Otherwise
                    // the sheet is dismissed before the callback runs.
                    if (listener != null) {
                        dialog.dismiss();
                        listener.onCountrySelected(country);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {
            public CountryViewHolder(View v) {
                super(v);
            }
        }
    }

    /**
     * Replaces the adapter outright instead of updating its data, so recyclerView must already
     * exist from show().
     */
    public void showCountries(List<Country> countries) {
        recyclerView.setAdapter(new CountryAdapter(countries));
    }

    /**
     * A blank or whitespace-only query shows the full list. Otherwise a country matches when its
     * lowercased name contains the lowercased query, or its number code contains "+" followed by
     * the query. For example, "Taj" matches the name "Tajikistan", and "99" matches any code
     * containing "+99". The query is trimmed only for the blank test, not for matching.
     */
    public final void filterCountries(String query) {
        if (query.trim().length() > 0) {
            final List<Country> querySearch = new ArrayList<>();
            for (Country country : countries) {
                if (country.getName().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase()) || country.getNumberCode().contains(String.format("+%s", query.toLowerCase()))) {
                    querySearch.add(country);
                }
            }
            this.showCountries(querySearch);
        } else {
            this.showCountries(countries);
        }
    }

    /**
     * Called with the tapped country after the sheet has been dismissed.
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }
}
