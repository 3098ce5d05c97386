/*
 * Changes how pasting works in an emoji-aware edit field. A paste that inserts exactly one object
 * replacement character is undone and replaced by the clipboard's first item, coerced to text. In
 * every paste, the text is then set again and the selection is restored. All other context-menu
 * actions go straight to the superclass.
 */
package tj.takom.salom.widgets.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tj.takom.salom.widgets.emoji.ui.EmojiEditText;

public class ChatEditText extends EmojiEditText {

    public ChatEditText(Context context) {
        super(context);
    }
    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            // Cursor position before the paste; subtracting it from the position after tells how
            // many characters the paste inserted.
            int selectionBefore = getSelectionStart();
            boolean b = super.onTextContextMenuItem(id);
            CharSequence res = getText();
            int selectionAfter = getSelectionStart();
            int max = getSelectionEnd();

            // A single object replacement character was pasted: replace it with the clipboard's plain text
            if (selectionAfter - selectionBefore == 1 && res.charAt(selectionAfter - 1) == 65532 ) {
                ClipboardManager manager = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = manager.getPrimaryClip();
                if (clipData != null) {
                    // Only the first clip item is read, even if the clip holds several.
                    ClipData.Item item = clipData.getItemAt(0);
                    StringBuilder builder = new StringBuilder(res);
                    String insert = item.coerceToText(getContext()).toString();
                    builder.replace(selectionBefore, selectionAfter, insert);
                    res = builder.toString();
                    // Example: if selectionBefore is 5 and the inserted text is "abc", the cursor
                    // lands at 8 with a collapsed selection.
                    selectionAfter = selectionBefore + insert.length();
                    max = selectionAfter;
                }
            }
            // Both the plain and the replaced paste result go through this reset, followed by
            // restoring the selection computed above.
            setText(res.toString(), TextView.BufferType.EDITABLE);
            setSelection(selectionAfter, max);
            // Returns the superclass paste result even when the clipboard text replaced the
            // character.
            return b;
        }
        return super.onTextContextMenuItem(id);
    }

}
