/*
 * The language screen inflates a layout with a sliding panel. It puts a LanguageManageFragment
 * into the panel, reusing a restored one, and registers it as the panel's slide listener. Its two
 * static helpers open dialogs that change LanguageManager. openEdit sets a layout for the
 * language, and openDelete removes the language after a confirmation.
 */
package com.rendalia.ime.latin.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import unnamed.DialogHelper;
import unnamed.LanguageManager;
import unnamed.LanguageRecord;

/**
 * The language screen: a sliding panel holding LanguageManageFragment, which also follows the
 * panel's state.
 */
public class LanguageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks for a child already restored into the panel before adding one, so a recreated view
        // does not end up with two.
        LanguageManageFragment manageFragment = (LanguageManageFragment) getChildFragmentManager().findFragmentById(R.id.language_panel);
        if (manageFragment == null) {
            // The new child gets this fragment's own arguments.
            manageFragment = LanguageManageFragment.newInstance(getArguments());
            // Added synchronously, so the fragment is attached by the time it is registered as the
            // panel's listener.
            getChildFragmentManager().beginTransaction().add(R.id.language_panel, manageFragment).commitNow();
        }
        ((SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout)).addPanelSlideListener(manageFragment);
    }

    /**
     * Lets the user pick one of the language's layouts for it.
     */
    public static void openEdit(Context context, final LanguageRecord language) {
        // The list is read once; the click handler indexes this same list, so each shown name
        // matches the layout it sets.
        final List<String> layouts = LanguageManager.getInstance().getLayouts(language.getLang());
        String[] names = new String[layouts.size()];
        for (int i = 0; i < names.length; i++) {
            String name = LanguageManager.getInstance().getLayoutDisplayName(layouts.get(i));
            // Falls back to the raw layout id when it has no display name.
            names[i] = name == null ? layouts.get(i) : name;
        }
        // Choosing an item sets that layout for the language's code and closes the dialog.
        new AlertDialog.Builder(context).setTitle(R.string.lbl_layouts).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LanguageManager.getInstance().setLayoutForLanguage(language.getLang(), layouts.get(which));
            }
        }).show();
    }

    /**
     * Asks for confirmation, then removes the language.
     */
    public static void openDelete(Context context, final LanguageRecord language) {
        // Final, so both button handlers can dismiss the same dialog.
        final DialogHelper dialog = new DialogHelper(context);
        dialog.setTitle(R.string.lbl_tips);
        dialog.setMessage(R.string.lbl_confirm_del);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removal goes by the record's id, while openEdit works by its language code.
                LanguageManager.getInstance().removeLanguage(language.getId());
            }
        });
        dialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
