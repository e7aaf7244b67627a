/*
 * Runs a five-circle loading animation on a given view, either from this screen's own layout or
 * through the static helpers called with another view. showDialog makes the view visible and
 * starts a handler loop that every 200 ms moves one shared animation to the next circle,
 * repainting the circle it leaves with the outer background. The loop reposts itself only while
 * the view is VISIBLE, so removeDialog setting GONE is what stops it. Each new Handler binds to
 * the calling thread's Looper, so these helpers must run on such a thread, normally the UI thread.
 */
package com.payu.custombrowser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class CustomProgressBar extends Activity {


    /*
     * Closes the progress bar by setting its visibility to GONE.
     */
    public static void removeDialog(View view) {
        view.setVisibility(View.GONE);
    }


    /**
     * Order matters: the first step runs 200 ms later and, unless the view is VISIBLE by then,
     * ends the loop without moving anything.
     */
    public static void showDialog(Context m_Context, View view) {
        view.setVisibility(View.VISIBLE);

        showProgressDialog(m_Context, view);
    }

    /*
     * Shows the progress UI: an animation running through five circles in turn.
     */
    public static void showProgressDialog(final Context m_Context, final View view) {
        final Handler handler = new Handler();
        final LinearLayout firstInnerCircle;
        final LinearLayout secondInnerCircle;
        final LinearLayout thirdInnerCircle;
        final LinearLayout forthInnerCircle;
        final LinearLayout fifthInnerCircle;

        // All five ids must exist under view; findViewById returns null for a missing one and the
        // first use would then throw.
        firstInnerCircle = (LinearLayout) view.findViewById(R.id.firstOuterCircle);
        secondInnerCircle = (LinearLayout) view.findViewById(R.id.secondOuterCircle);
        thirdInnerCircle = (LinearLayout) view.findViewById(R.id.thirdOuterCircle);
        forthInnerCircle = (LinearLayout) view.findViewById(R.id.forthOuterCircle);
        fifthInnerCircle = (LinearLayout) view.findViewById(R.id.fifthOuterCircle);

        firstInnerCircle.setBackgroundResource(R.drawable.inner_circle);
        // One Animation instance is shared, and the steps keep it on at most one circle, so
        // getAnimation() tells the loop where the animation currently is.
        final Animation animation = AnimationUtils.loadAnimation(m_Context, R.anim.cb_animation);
        firstInnerCircle.startAnimation(animation);

        handler.postDelayed(new Runnable() {

            boolean forthImage = false;

            @Override
            public void run() {
                if (view.getVisibility() == View.VISIBLE) {
                    // The else-if chain makes one move per tick: the animating circle gets the
                    // outer background and loses its animation, and the next circle takes both.
                    if (firstInnerCircle.getAnimation() != null) {
                        firstInnerCircle
                                .setBackgroundResource(R.drawable.outer_circle);
                        firstInnerCircle.clearAnimation();
                        secondInnerCircle.startAnimation(animation);
                        secondInnerCircle
                                .setBackgroundResource(R.drawable.inner_circle);

                    } else if (secondInnerCircle.getAnimation() != null) {
                        secondInnerCircle
                                .setBackgroundResource(R.drawable.outer_circle);
                        secondInnerCircle.clearAnimation();
                        thirdInnerCircle.startAnimation(animation);
                        thirdInnerCircle
                                .setBackgroundResource(R.drawable.inner_circle);

                    } else if (thirdInnerCircle.getAnimation() != null) {
                        thirdInnerCircle
                                .setBackgroundResource(R.drawable.outer_circle);
                        thirdInnerCircle.clearAnimation();
                        forthInnerCircle.startAnimation(animation);
                        forthInnerCircle
                                .setBackgroundResource(R.drawable.inner_circle);

                    } else if (forthInnerCircle.getAnimation() != null) {
                        forthInnerCircle
                                .setBackgroundResource(R.drawable.outer_circle);
                        forthInnerCircle.clearAnimation();
                        fifthInnerCircle.startAnimation(animation);
                        fifthInnerCircle
                                .setBackgroundResource(R.drawable.inner_circle);

                    } else if (fifthInnerCircle.getAnimation() != null) {
                        fifthInnerCircle
                                .setBackgroundResource(R.drawable.outer_circle);
                        fifthInnerCircle.clearAnimation();
                        forthImage = true;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                firstInnerCircle.startAnimation(animation);
                                firstInnerCircle
                                        .setBackgroundResource(R.drawable.inner_circle);
                            }
                        }, 200);
                    }

                    // Worked timing: the fifth circle clears at t, the first restarts at t+200,
                    // and this loop next runs at t+400, after the restart, so the first branch
                    // matches again.
                    if (forthImage) {
                        handler.postDelayed(this, 400);
                        forthImage = false;
                    } else {
                        handler.postDelayed(this, 200);
                    }

                }
            }

        }, 200);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainprogress);
        // The layout must hold a view with id progress that contains the five circle ids.
        showDialog(this, (findViewById(R.id.progress)));
    }

    @Override
    protected void onDestroy() {
        // Hiding the view ends the animation loop, which would otherwise keep this screen alive.
        removeDialog(findViewById(R.id.progress));
        super.onDestroy();
    }
}
