/*
 * Binds the views of USBCameraActivity's layout into that activity's fields and later clears them.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * accepts any root view and does the lookups. Every one of the seventeen lookups demands that its
 * id be present, so a layout missing one fails at construction rather than on first use. unbind
 * may run once after binding, and it leaves each bound field of the activity null.
 */
package com.jalnonia.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnonia.app.R;

public class USBCameraActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  private USBCameraActivity target;

  @UiThread
  public USBCameraActivity_ViewBinding(USBCameraActivity target) {
    // Searches the whole window content, so this form works only after the activity's content view
    // has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public USBCameraActivity_ViewBinding(USBCameraActivity target, View source) {
    this.target = target;

    // This is the only lookup with no type check; the others also cast to the given widget class.
    // The quoted string names the field in the exception raised when an id is missing.
    target.mTextureView = Utils.findRequiredView(source, R.id.camera_view, "field 'mTextureView'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSeekBrightness = Utils.findRequiredViewAsType(source, R.id.seekbar_brightness, "field 'mSeekBrightness'", SeekBar.class);
    target.mSeekContrast = Utils.findRequiredViewAsType(source, R.id.seekbar_contrast, "field 'mSeekContrast'", SeekBar.class);
    target.mSwitchVoice = Utils.findRequiredViewAsType(source, R.id.switch_rec_voice, "field 'mSwitchVoice'", Switch.class);
    target.camera_icon = Utils.findRequiredViewAsType(source, R.id.camera_icon, "field 'camera_icon'", Button.class);
    target.gallery_icon = Utils.findRequiredViewAsType(source, R.id.gallery_icon, "field 'gallery_icon'", Button.class);
    target.gallery_txt = Utils.findRequiredViewAsType(source, R.id.gallery_txt, "field 'gallery_txt'", TextView.class);
    target.retake_btn = Utils.findRequiredViewAsType(source, R.id.retake_btn, "field 'retake_btn'", TextView.class);
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", RelativeLayout.class);
    target.save_btn = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'save_btn'", Button.class);
    target.save_txt = Utils.findRequiredViewAsType(source, R.id.save_txt, "field 'save_txt'", TextView.class);
    target.check_img = Utils.findRequiredViewAsType(source, R.id.check_img, "field 'check_img'", ImageView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.center_lay = Utils.findRequiredViewAsType(source, R.id.center_lay, "field 'center_lay'", RelativeLayout.class);
    target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
    target.front_lay = Utils.findRequiredViewAsType(source, R.id.front_lay, "field 'front_lay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before the fields makes any later unbind throw instead of silently doing
    // nothing again.
    USBCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference stops the activity from holding on to the old view hierarchy.
    target.mTextureView = null;
    target.mToolbar = null;
    target.mSeekBrightness = null;
    target.mSeekContrast = null;
    target.mSwitchVoice = null;
    target.camera_icon = null;
    target.gallery_icon = null;
    target.gallery_txt = null;
    target.retake_btn = null;
    target.parent_lay = null;
    target.save_btn = null;
    target.save_txt = null;
    target.check_img = null;
    target.preview = null;
    target.center_lay = null;
    target.back_lay = null;
    target.front_lay = null;
  }
}
