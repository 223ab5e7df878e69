/*
 * Runnable that starts a stored Animation on a view held only through a WeakReference, so a
 * pending starter does not keep the view from being collected.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final Animation animation;
  private final WeakReference<View> viewRef;
  
  public AnimationStarter(View view, Animation animation)
  {
    this.viewRef = new WeakReference<View>(view);
    this.animation = animation;
  }
  
  public final void run()
  {
    View view = this.viewRef.get();
    // Gone or collected views get no animation.
    if ((view != null) && (this.animation != null) && (view.getVisibility() != View.GONE)) {
      view.startAnimation(this.animation);
    }
  }
}
