package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import tj.takom.salom.widgets.RecyclerViewFastScroller;
import unnamed.ContactsFragment;

/** The contacts tab's fast scroller on a list longer than the screen. */
public class FastScrollTest extends AppUser {
    @Test
    public void draggedToBottomShowsLastContactAndItsLetter() throws Exception {
        ContactsFragment tab = contactsTab(signedInWithContacts("Dan", "Emma", "Finn", "Gail", "Hugo", "Ivy", "Jack", "Kim", "Liam", "Mia",
                "Noah", "Olga", "Paul", "Rose", "Sam", "Tom", "Uma", "Vera", "Will", "Zoe"));
        waitUntil("all contacts", () -> tab.adapter.getItemCount() == 22);
        RecyclerViewFastScroller scroller = tab.fastScroller;
        waitUntil("the scroller for a long list", () -> scroller.getVisibility() == View.VISIBLE && scroller.getHeight() > 0);
        float x = scroller.handle.getX() + 1, bottom = scroller.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom / 2, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, bottom, 0));
        assertEquals("Z", scroller.bubble.getText().toString());
        assertEquals(View.VISIBLE, scroller.bubble.getVisibility());
        waitUntil("Zoe in sight", () -> names(tab.recyclerView).stream().anyMatch(n -> n.startsWith("Zoe")));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bottom, 0));
        assertEquals(View.INVISIBLE, scroller.bubble.getVisibility());
    }
}
