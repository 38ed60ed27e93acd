// Stand-in for mehdi.sakout.fancybuttons.FancyButton (Fancy Buttons): a button whose icon is drawn
// to the left of its text. Its text comes from android:text in the layout.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FancyButton extends AppCompatButton {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable resId as the icon, left of the text. */
    public void setIconResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
