/*
 * Contract for objects that produce each next transition from the drawable bounds and the viewport
 * bounds.
 */
package com.beltetia.mycards.view.kbv;

import android.graphics.RectF;

public interface TransitionGenerator
{
    public Transition generateNextTransition (RectF mDrawableBounds,
                                              RectF mViewport);
}
