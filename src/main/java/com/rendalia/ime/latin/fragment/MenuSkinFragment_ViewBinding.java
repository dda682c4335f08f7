package com.rendalia.ime.latin.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.widget.EmptyLayout;
import com.rendalia.ui.widget.KeyboardDownloadTips;

/**
 * Binds MenuSkinFragment's views by id and routes the five clickable views to the target's
 * onClick. unbind must be called exactly once. A second call throws.
 */
public class MenuSkinFragment_ViewBinding<T extends MenuSkinFragment> implements Unbinder {
  protected T target;

  private View skinBackView;

  private View skinArrowLayoutView;

  private View skinArrowButtonView;

  private View skinKeyboardLayoutView;

  private View skinKeyboardButtonView;

  @UiThread
  public MenuSkinFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field, and the method where one is wired, for the lookup's error
    // message.
    target.mLayoutMenuSkinTop = Utils.findRequiredViewAsType(source, R.id.menu_skin_top, "field 'mLayoutMenuSkinTop'", RelativeLayout.class);
    target.mLayoutSkinContent = Utils.findRequiredViewAsType(source, R.id.layout_skin_content, "field 'mLayoutSkinContent'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleview_skin, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_skin_back, "field 'mBtnSkinMore' and method 'onClick'");
    target.mBtnSkinMore = Utils.castView(view, R.id.img_skin_back, "field 'mBtnSkinMore'", TextView.class);
    // The view is kept so unbind can remove its click listener.
    skinBackView = view;
    // All five listeners call the same target.onClick, which has to tell the views apart by the
    // View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_skin_arrow, "field 'mLayoutBackArrow' and method 'onClick'");
    target.mLayoutBackArrow = Utils.castView(view, R.id.rl_skin_arrow, "field 'mLayoutBackArrow'", RelativeLayout.class);
    skinArrowLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skin_arrow, "field 'mBtnSkinArrow' and method 'onClick'");
    target.mBtnSkinArrow = Utils.castView(view, R.id.btn_skin_arrow, "field 'mBtnSkinArrow'", ImageButton.class);
    skinArrowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_skin_keyboard, "field 'mLayoutBackKeyboard' and method 'onClick'");
    target.mLayoutBackKeyboard = Utils.castView(view, R.id.rl_skin_keyboard, "field 'mLayoutBackKeyboard'", RelativeLayout.class);
    skinKeyboardLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skin_keyboard, "field 'mBtnSkinKeyboard' and method 'onClick'");
    target.mBtnSkinKeyboard = Utils.castView(view, R.id.btn_skin_keyboard, "field 'mBtnSkinKeyboard'", ImageButton.class);
    skinKeyboardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLayoutSkinBottom = Utils.findRequiredViewAsType(source, R.id.layout_skin_bottom, "field 'mLayoutSkinBottom'", RelativeLayout.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'mEmptyLayout'", EmptyLayout.class);
    target.downloadTips = Utils.findRequiredViewAsType(source, R.id.download_tips, "field 'downloadTips'", KeyboardDownloadTips.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutMenuSkinTop = null;
    target.mLayoutSkinContent = null;
    target.mRecyclerView = null;
    target.mBtnSkinMore = null;
    target.mLayoutBackArrow = null;
    target.mBtnSkinArrow = null;
    target.mLayoutBackKeyboard = null;
    target.mBtnSkinKeyboard = null;
    target.mLayoutSkinBottom = null;
    target.mEmptyLayout = null;
    target.downloadTips = null;

    // The anonymous listeners capture target. Removing them keeps the views from holding the
    // fragment after unbinding.
    skinBackView.setOnClickListener(null);
    skinBackView = null;
    skinArrowLayoutView.setOnClickListener(null);
    skinArrowLayoutView = null;
    skinArrowButtonView.setOnClickListener(null);
    skinArrowButtonView = null;
    skinKeyboardLayoutView.setOnClickListener(null);
    skinKeyboardLayoutView = null;
    skinKeyboardButtonView.setOnClickListener(null);
    skinKeyboardButtonView = null;

    // Cleared last. Its null value marks the bindings as already released.
    this.target = null;
  }
}
