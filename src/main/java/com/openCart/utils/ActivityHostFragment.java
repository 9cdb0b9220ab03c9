package com.openCart.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment that's actually an embedded activity.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

    /**
     * Id under which the hosted activity is registered with the manager; every instance uses the
     * same one.
     */
    private static final String ACTIVITY_TAG = "hosted";

    /**
     * Return the class of the activity to be embedded.
     * Should be overriden by the subclass that creates a real concrete fragment instance, e.g:
     * <pre><code>
     * public class Frag1 extends ActivityHostFragment {
     *
     *     protected Class<? extends Activity> getActivityClass() {
     *         return Activity1.class;
     *     }
     *
     *     protected Bundle getBundle() {
     *         return Bundle.EMPTY; // or your data bundle
     *     }
     * }
     * </code></pre>
     *
     * @return A non-null reference => the fragment will actually embed this activity;
     * null => no embedding, behaves as a regular fragment
     */
    protected abstract Class<? extends Activity> getActivityClass();

    /**
     * The bundle to be passed to the embedded activity, in case it needs some initialization data.
     */
    protected abstract Bundle getBundle();

    /**
     * Returns the hosted activity's decor view, or the superclass's view when no activity class is
     * given. It returns null if the manager gives back no window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;
        Class<? extends Activity> klass = getActivityClass();
        if (klass == null) {
            result = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            Intent intent = new Intent(this.getActivity(), getActivityClass());
            // getBundle() must not return null, because putExtras copies every entry from it.
            intent.putExtras(getBundle());
            Window window = this.getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
            result = window != null ? window.getDecorView() : null;
            if (result != null) {
                // A decor view still attached from an earlier creation must be detached first, or
                // adding it to the container throws IllegalStateException.
                ViewParent parent = result.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(result);
                }
                result.setVisibility(View.VISIBLE);
                result.setFocusableInTouchMode(true);
                if (result instanceof ViewGroup) {
                    ((ViewGroup) result).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }
        return result;
    }
}
