package app.common;

import android.view.View;

/**
 * Moves the sort menu's rows in and out and turns the add button while the menu is open.
 */
public class ViewAnimationHelper {

    private static final long DURATION = 200;

    /** Hides a row until showIn. */
    public static void init(View view) {
        view.setVisibility(View.GONE);
        view.setAlpha(0f);
    }

    public static void rotateFab(View view, boolean open) {
        view.animate().setDuration(DURATION).rotation(open ? 135f : 0f);
    }

    public static void showIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.animate().setDuration(DURATION).translationY(0f).alpha(1f);
    }

    public static void showOut(View view) {
        view.animate().setDuration(DURATION).translationY(view.getHeight()).alpha(0f)
                .withEndAction(() -> view.setVisibility(View.GONE));
    }
}
