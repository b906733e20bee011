/*
 * Binds five views from a Live activity's layout to its fields when constructed, and sets the same
 * fields back to null on unbind.
 */
package dba.ir.moviehouse;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * View binding for {@link Live}
 */
public class Live_ViewBinding implements Unbinder {
  private Live target;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public Live_ViewBinding(Live target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws if an id is missing or its view has another type, so a layout
   * lacking any of these five views fails here.
   */
  public Live_ViewBinding(Live target, View source) {
    this.target = target;

    target.VIDEO = Utils.findRequiredViewAsType(source, R.id.VIDEO, "field 'VIDEO'", LinearLayout.class);
    target.Counter = Utils.findRequiredViewAsType(source, R.id.Counter, "field 'Counter'", TextView.class);
    target.Play = Utils.findRequiredViewAsType(source, R.id.Play, "field 'Play'", ImageView.class);
    target.spinnerVideoDetails = Utils.findRequiredViewAsType(source, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar.class);
    target.videoFullScreenPlayer = Utils.findRequiredViewAsType(source, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView.class);
  }

  @Override
  public void unbind() {
    Live target = this.target;
    // The target is cleared before the fields, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.VIDEO = null;
    target.Counter = null;
    target.Play = null;
    target.spinnerVideoDetails = null;
    target.videoFullScreenPlayer = null;
  }
}
