/*
 * Cancel restores full opacity; end unhooks the listener and removes the holder from runningAdds.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/** Stand-in for the item animator's fade-in listener: forgets the holder when its fade ends. */
public final class FadeInListener extends AnimatorListenerAdapter {
    private final FadeItemAnimator animator;
    private final ItemHolder holder;
    private final View view;
    private final ViewPropertyAnimator animation;

    public FadeInListener(FadeItemAnimator animator, ItemHolder holder, View view, ViewPropertyAnimator animation) {
        this.animator = animator;
        this.holder = holder;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationCancel(Animator unused) {
        view.setAlpha(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator unused) {
        animation.setListener(null);
        animator.runningAdds.remove(holder);
    }
}
