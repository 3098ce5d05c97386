/*
 * A CoordinatorLayout behaviour for TamosActionMenu that moves the menu in response to an
 * AppBarLayout and a Snackbar. layoutDependsOn picks those two views, and onDependentViewChanged
 * sets the menu's translationY from their position each time they move.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.utils.widgets.fab.TamosActionMenu;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import unnamed.ViewUtils;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior<TamosActionMenu> {

    public int appBarHeight;

    /**
     * The (Context, AttributeSet) signature is the one CoordinatorLayout needs to create a
     * behaviour declared in XML; appBarHeight is read once here.
     */
    public ScrollingFABBehavior(Context context, AttributeSet attributeSet) {
        super();
        this.appBarHeight = ViewUtils.getActionBarHeight(context);
    }

    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, TamosActionMenu tamosActionMenu, View view) {
        return view instanceof Snackbar.SnackbarLayout || view instanceof AppBarLayout;
    }

    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, TamosActionMenu tamosActionMenu, View view) {
        boolean onDependentViewChanged = super.onDependentViewChanged(coordinatorLayout, tamosActionMenu, view);
        if (view instanceof AppBarLayout) {
            int i = ((CoordinatorLayout.LayoutParams) tamosActionMenu.getLayoutParams()).bottomMargin;
            // As the app bar scrolls up, its y goes from 0 to -appBarHeight, so the menu moves
            // down by up to its height plus bottom margin. For example, height 56, margin 16 and y
            // at half the bar height give a shift of 36.
            tamosActionMenu.setTranslationY(-(((float) (tamosActionMenu.getHeight() + i)) * (view.getY() / ((float) this.appBarHeight))));
        } else if (view instanceof Snackbar.SnackbarLayout) {
            // Lifts the menu by the visible part of the snackbar; min with 0 ensures the menu is
            // never pushed downward. When the snackbar's translation equals its height, the result
            // is 0.
            tamosActionMenu.setTranslationY(Math.min(0.0f, view.getTranslationY() - ((float) view.getHeight())));
        }
        return onDependentViewChanged;
    }
}
