/*
 * Builds a vertical form, hidden at first, for rating call quality from a list of question
 * options, and collects the answers. setQuestions rebuilds the form: a "check" option becomes a
 * CheckBox whose state is written into its QualityAnswer, and an "input" option shows the shared
 * comment field, whose text a TextWatcher copies into that answer's comment. The answers map,
 * keyed by option id, is the state shared by setQuestions and getAnswers, which reads the current
 * values out. The view starts GONE, so the caller must make it visible.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.utils.protocols.CallMethods;
import app.utils.protocols.CallMethods.QualityAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class CallQualityView extends LinearLayout {
    public LinearLayout optionsContainer;
    public int paddingSmall;
    public int paddingLarge;
    public EditText commentField;
    /**
     * Keyed by option id, so a repeated id replaces the earlier answer; the HashMap keeps no
     * question order.
     */
    public final Map<String, QualityAnswer> answers = new HashMap<>();
    public Typeface typeface = ViewUtils.getRobotoTypeface();
    /**
     * Kept so that the next setQuestions call can detach this listener before it builds a new
     * form.
     */
    private TextWatcher commentWatcher;
    public ThemeManager themeManager = ThemeManager.getInstance();

    public CallQualityView(Context context) {
        super(context);
        initView(context);
    }

    public CallQualityView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CallQualityView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    /**
     * Инициализирует макет представления и подготавливает интерфейс
     */
    public void initView(Context context) {
        // Both paddings are scaled through AppController.scaleCeil; the small one is used for the
        // sides of the checkboxes.
        paddingLarge = AppController.scaleCeil(10.0f);
        paddingSmall = AppController.scaleCeil(7.0f);

        setLayoutParams(ViewUtils.createWrapHeightLinear());
        setOrientation(VERTICAL);
        // 8 is View.GONE, so the form stays hidden until the caller shows it.
        setVisibility(8);
        setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        optionsContainer = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the options stack at full
        // width.
        addView(optionsContainer, -1, -2);
        optionsContainer.setOrientation(VERTICAL);

        commentField = new EditText(getContext());
        LinearLayout.LayoutParams layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, AppController.scaleCeil(5.0f), 0, 0);

        commentField.setTextColor(themeManager.getColor("key_rowTextBlack"));
        commentField.setHintTextColor(themeManager.getColor("key_greyColor"));
        commentField.setTypeface(typeface);
        commentField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        commentField.setFocusable(true);
        commentField.setFocusableInTouchMode(true);
        commentField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // Stays hidden unless setQuestions receives an "input" option.
        commentField.setVisibility(View.GONE);
        addView(commentField, layoutParams);
    }

    /**
     * Возвращает массив ответов
     */
    public QualityAnswer[] getAnswers() {
        // The order follows HashMap iteration, not question order, and an empty map gives an empty
        // array. The elements are the same answer objects that the listeners update, so later
        // edits in the form still change them.
        QualityAnswer[] result = new QualityAnswer[answers.size()];
        int index = 0;
        for (String id : answers.keySet()) {
            result[index] = answers.get(id);
            index++;
        }
        return result;
    }

    /**
     * Устанавливает список вопросов в форму
     */
    public void setQuestions(ArrayList<CallMethods.Option> questions) {
        // The checkbox views, the earlier answers and the comment field are reset here.
        optionsContainer.removeAllViews();
        answers.clear();
        // The old watcher is detached before the text is cleared, so setText("") cannot write an
        // empty comment through it.
        if (commentWatcher != null) {
            commentField.removeTextChangedListener(commentWatcher);
            commentWatcher = null;
        }
        commentField.setText("");
        commentField.setVisibility(View.GONE);

        if (questions != null) {
            for (CallMethods.Option question : questions) {
                String type = question.type;
                // Every option gets an answer with value FALSE up front, so a box that is never
                // touched still reports false; an option of any other type gets an answer but no
                // view.
                QualityAnswer answer = new QualityAnswer(question.id, null, Boolean.FALSE);
                answers.put(question.id, answer);

                if ("input".equals(type)) {
                    answer.value = null;
                    answer.comment = "";

                    commentField.setVisibility(View.VISIBLE);
                    // The length limit comes from inputLimit and falls back to 128 characters when
                    // it is null.
                    commentField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(question.inputLimit != null ? question.inputLimit : 128)});
                    if (!TextUtils.isEmpty(question.text)) {
                        // With an empty question text the hint from an earlier setup is left in
                        // place.
                        commentField.setHint(question.text);
                    }

                    commentWatcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            answer.comment = charSequence.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }
                    };
                    commentField.addTextChangedListener(commentWatcher);
                } else if ("check".equals(type)) {
                    CheckBox checkBox = new CheckBox(getContext());
                    optionsContainer.addView(checkBox, ViewUtils.createWrapHeightLinear());

                    checkBox.setText(question.text);
                    checkBox.setTypeface(typeface);
                    checkBox.setTextColor(themeManager.getColor("key_rowTextBlack"));
                    checkBox.setPadding(paddingSmall, paddingLarge, paddingSmall, paddingLarge);

                    // The lambda captures this option's answer, so each box updates only its own
                    // entry.
                    checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> answer.value = isChecked);
                }
            }
        }
    }
}
