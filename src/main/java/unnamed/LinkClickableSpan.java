/*
 * Wraps one LinkItem in a clickable text span: a click passes that item to handleClick, and the
 * text keeps its default link style apart from the underline.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class LinkClickableSpan extends ClickableSpan {

    public LinkItem link;

    public LinkClickableSpan(LinkItem link) {
        super();
        this.link = link;
    }

    @Override
    public void onClick(View widget) {
        handleClick(link);
    }

    // 링크 텍스트 밑줄 없애기
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    /**
     * Does nothing by default, so a click has no effect unless a subclass overrides this.
     */
    public void handleClick(LinkItem link) {}
}
