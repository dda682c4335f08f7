/*
 * The skin menu fragment inflates its layout and binds its views with ButterKnife. It gives the
 * RecyclerView a vertical list layout, and unbinds the views when the view is destroyed. onClick
 * sends the back views to the activity's back handling and removes this fragment for the keyboard
 * views.
 */
package com.rendalia.ime.latin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.widget.EmptyLayout;
import com.rendalia.ui.widget.KeyboardDownloadTips;

/**
 * The skin menu. Its views are bound by MenuSkinFragment_ViewBinding through ButterKnife and
 * unbound when the view is destroyed. The back views go back; the keyboard views close the menu.
 */
public class MenuSkinFragment extends Fragment {
    RelativeLayout mLayoutMenuSkinTop;
    RelativeLayout mLayoutSkinContent;
    RecyclerView mRecyclerView;
    TextView mBtnSkinMore;
    RelativeLayout mLayoutBackArrow;
    ImageButton mBtnSkinArrow;
    RelativeLayout mLayoutBackKeyboard;
    ImageButton mBtnSkinKeyboard;
    RelativeLayout mLayoutSkinBottom;
    EmptyLayout mEmptyLayout;
    KeyboardDownloadTips downloadTips;
    /**
     * The handle from bind, kept so onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_skin, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The RecyclerView is bound by the line above and needs a layout manager before it can
        // show items.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, so they no longer hold the destroyed views.
        unbinder.unbind();
    }

    void onClick(View v) {
        // Any other id is ignored.
        switch (v.getId()) {
            case R.id.img_skin_back:
            case R.id.rl_skin_arrow:
            case R.id.btn_skin_arrow:
                getActivity().onBackPressed();
                break;
            case R.id.rl_skin_keyboard:
            case R.id.btn_skin_keyboard:
                // Removes this fragment through the manager that added it; commit() runs the
                // removal later, not at once.
                getFragmentManager().beginTransaction().remove(this).commit();
                break;
            default:
                break;
        }
    }
}
