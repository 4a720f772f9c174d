/*
 * Builds a layout animation for list rows. Each child fades from transparent to opaque while
 * sliding down from one of its own heights above into place, both over 200 ms. The 0.5 delay
 * starts each next child half an animation (100 ms) after the previous one.
 */
package common;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class ListViewAnimation
{
    public static LayoutAnimationController listviewAnimation()
    {
        // true makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        return new LayoutAnimationController(set, 0.5f);
    }
}
