package tj.takom.salom.widgets.mention;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tj.takom.salom.widgets.emoji.ui.EmojiEditText;

/**
 * Message field that colors @mentions, and, when enabled, #hashtags and links, as they are typed.
 */
public class MentionEditText extends EmojiEditText {

    public static final Pattern MENTION = Pattern.compile("@[\\p{L}0-9_.]+");
    public static final Pattern HASHTAG = Pattern.compile("#[\\p{L}0-9_]+");
    public static final Pattern HYPERLINK = Pattern.compile("(https?://|www\\.)\\S+");
    public int mentionColor = 0xff3f9ae0;
    public boolean hashtagEnabled = true;
    public boolean hyperlinkEnabled = true;

    public MentionEditText(Context context) {
        super(context);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colorize(s);
            }
        });
    }

    public void setMentionColor(int color) {
        mentionColor = color;
        if (getText() != null) colorize(getText());
    }

    public void setHashtagEnabled(boolean enabled) {
        hashtagEnabled = enabled;
    }

    public void setHyperlinkEnabled(boolean enabled) {
        hyperlinkEnabled = enabled;
    }

    private void colorize(Editable text) {
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            text.removeSpan(span);
        }
        mark(text, MENTION);
        if (hashtagEnabled) mark(text, HASHTAG);
        if (hyperlinkEnabled) mark(text, HYPERLINK);
    }

    private void mark(Editable text, Pattern pattern) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            text.setSpan(new MentionSpan(mentionColor), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Marks the color spans this field sets.
     */
    public static final class MentionSpan extends ForegroundColorSpan {
        public MentionSpan(int color) {
            super(color);
        }
    }
}
