package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.DialogHelper;
import unnamed.KeyboardDefaults;
import unnamed.LanguageManager;
import unnamed.LanguageRecord;
import unnamed.LanguageRecordUtil;
import unnamed.Stats;
import unnamed.AppInstallUtil;
import unnamed.CollectionUtil;
import unnamed.StringUtil;
import unnamed.ViewDimenUtil;

/**
 * Screen for managing the available languages: toggling which ones are in use, and, in edit mode,
 * picking ones to delete. Edit mode and the pending selection reset when the sliding panel
 * collapses.
 */
public class LanguageManageFragment extends Fragment implements SlidingUpPanelLayout.PanelSlideListener {

    static final Logger logger = LoggerFactory.getLogger("LanguageManageFragment");

    private ViewGroup rootView;
    private ViewGroup editPanel;
    private ViewGroup deletePanel;
    private ListView languageListView;
    private LanguageAdapter adapter;
    private ImageView deleteButton;
    private CheckBox selectAllCheckBox;
    private TextView selectTextView;

    public static LanguageManageFragment newInstance(Bundle args) {
        LanguageManageFragment fragment = new LanguageManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts still arrive while the view
        // is torn down and rebuilt. The action strings must match the checks in
        // languageReceiver.onReceive.
        AppInstallUtil.registerReceiver(getActivity(), languageReceiver,
                AppInstallUtil.createIntentFilter(null,
                        LanguageManager.ACTION_LANGUAGE_REMOVED,
                        LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS,
                        LanguageManager.ACTION_LANGUAGE_UPDATE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppInstallUtil.unregisterReceiver(getActivity(), languageReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view is cached and reused, so detach it from its old parent.
        ViewDimenUtil.removeFromParent(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume builds a new adapter. Any pending delete selection is dropped, but editMode
        // survives because it lives on the fragment.
        reloadLanguages();
    }

    private void bindViews(View view) {
        languageListView = view.findViewById(R.id.lv_language);
        editPanel = view.findViewById(R.id.layout_panel_edit);
        deletePanel = view.findViewById(R.id.layout_panel_delete);
        deleteButton = view.findViewById(R.id.btn_delete);
        selectAllCheckBox = view.findViewById(R.id.cb_select_all);
        selectTextView = view.findViewById(R.id.tv_select);
        // Always start with the edit panel shown, including when a cached root view is bound
        // again.
        setEditing(false);

        editPanel.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditing(true);
                if (adapter != null) {
                    adapter.setEditMode(true);
                }
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking select-all clears every selection, including rows picked one by one.
                selectTextView.setTextColor(getResources().getColor(isChecked ? R.color.sub_title_color : R.color.title_tv_1));
                if (adapter != null) {
                    if (isChecked) {
                        adapter.selectAll();
                    } else {
                        adapter.deselectAll();
                    }
                }
            }
        });

        deletePanel.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.hasSelection()) {
                    showDeleteConfirm(getActivity());
                }
            }
        });
    }

    private void reloadLanguages() {
        List<LanguageRecord> dataSource = CollectionUtil.copyOf(LanguageManager.getInstance().getLanguages());
        dataSource = LanguageRecordUtil.filterAvailable(dataSource);

        // If only one language is available, it is forced into use, both on the object and in
        // LanguageManager, so it is never left unchecked.
        if (dataSource.size() == 1) {
            dataSource.get(0).setChecked(true);
            LanguageManager.getInstance().setLanguageChecked(dataSource.get(0).getId(), true);
        }

        adapter = new LanguageAdapter(getActivity(), dataSource);
        languageListView.setAdapter(adapter);
        // The delete button state must follow the new, empty selection.
        updateDeleteButton();
    }

    private void onLanguageDownloaded(String id) {
        reloadLanguages();
        // The list is rebuilt before the current language is switched to the downloaded id.
        LanguageManager.getInstance().updateCurrentLanguage(id);
    }

    private void onLanguageRemoved() {
        reloadLanguages();
        LanguageManager.getInstance().refreshLanguages();
    }

    private void setEditing(boolean editing) {
        // INVISIBLE rather than GONE keeps both panels' space reserved, so they swap in place.
        editPanel.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        deletePanel.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every selection or mode change in the adapter ends here, which keeps the delete button's
     * enabled state in step with the selection.
     */
    void onAdapterUpdated(LanguageAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateDeleteButton();
    }

    /**
     * Held by the fragment rather than the adapter so it outlives the adapter that reloadLanguages
     * replaces.
     */
    boolean editMode = false;

    class LanguageAdapter extends BaseAdapter {

        class ViewHolder {
            TextView languageNameText;
            TextView inUseText;
            CheckBox languageCheckBox;
            CheckBox inUseCheckBox;
            ViewGroup editLayout;
            ViewGroup deleteLayout;
            ViewGroup editCheckLayout;
            ImageView editImage;
            ImageView deleteImage;
        }


        final Context context;
        final List<LanguageRecord> languages = new ArrayList<>();
        final List<LanguageRecord> installedLanguages = new ArrayList<>();
        final List<LanguageRecord> selectedLanguages = new ArrayList<>();
        LanguageRecord defaultLanguage;

        public LanguageAdapter(Context context, List<LanguageRecord> languages) {
            this.context = context;
            if (languages != null) {
                this.languages.addAll(languages);
            }
            // Languages in this list count as in use. They can never be selected for deletion, and
            // the in-use checkbox adds them to or removes them from this list.
            this.installedLanguages.addAll(LanguageRecordUtil.getInstalledLanguages(this.languages));

            for (LanguageRecord language : this.languages) {
                // The first case-insensitive match wins. If no language matches, defaultLanguage
                // stays null.
                if (language.getLang().equalsIgnoreCase(KeyboardDefaults.Layouts.DEFAULT)) {
                    this.defaultLanguage = language;
                    break;
                }
            }
        }

        public void setEditMode(boolean editMode) {
            LanguageManageFragment.this.editMode = editMode;
            onAdapterUpdated(this);
        }

        public void selectLanguage(LanguageRecord language) {
            // A language can be selected only if it is listed, not in use, not already selected
            // and not the default locale. getView's deleteAble applies the same rules.
            if (language != null && languages.contains(language)
                    && !installedLanguages.contains(language)
                    && !selectedLanguages.contains(language)
                    && !StringUtil.isEqual(language.getLang(), KeyboardDefaults.Layouts.DEFAULT)) {
                selectedLanguages.add(language);
                onAdapterUpdated(this);
            }
        }

        public void deselectLanguage(LanguageRecord language) {
            if (language != null && languages.contains(language)
                    && selectedLanguages.contains(language)) {
                selectedLanguages.remove(language);
                onAdapterUpdated(this);
            }
        }

        /**
         * Applies the same rules as selectLanguage but refreshes only once, after the whole loop.
         */
        public void selectAll() {
            for (LanguageRecord language : languages) {
                if (!installedLanguages.contains(language)
                        && !selectedLanguages.contains(language)
                        && !StringUtil.isEqual(language.getLang(), KeyboardDefaults.Layouts.DEFAULT)) {
                    selectedLanguages.add(language);
                }
            }
            onAdapterUpdated(this);
        }

        public void deselectAll() {
            selectedLanguages.clear();
            onAdapterUpdated(this);
        }

        public boolean hasSelection() {
            return selectedLanguages.size() > 0;
        }

        public void deleteSelected() {
            // The loop walks languages, not selectedLanguages, so removing from selectedLanguages
            // inside it is allowed. Languages that are both in use and selected are skipped.
            for (LanguageRecord language : languages) {
                if (!installedLanguages.contains(language) && selectedLanguages.contains(language)) {
                    selectedLanguages.remove(language);

                    LanguageManager.getInstance().removeLanguage(language.getId());
                    Stats.logLanguageDeleted(language.getName());
                    Stats.GuideStats.onLanguageDeleted(language.getId());
                }
            }
        }

        @Override
        public int getCount() {
            return CollectionUtil.size(languages);
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LanguageRecord l = languages.get(position);

            final boolean selected = selectedLanguages.contains(l);
            // Decides whether the row's delete checkbox is enabled and whether the in-use label
            // shows in edit mode.
            boolean deleteAble = !installedLanguages.contains(l) && !StringUtil.isEqual(l.getLang(), KeyboardDefaults.Layouts.DEFAULT);

            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_available_languages_manage, parent, false);
                vh = new ViewHolder();
                vh.languageCheckBox = convertView.findViewById(R.id.cb_language_select);
                vh.languageNameText = convertView.findViewById(R.id.tv_language);
                vh.inUseText = convertView.findViewById(R.id.tv_in_use);
                vh.editCheckLayout = convertView.findViewById(R.id.layout_edit_check);
                vh.editLayout = convertView.findViewById(R.id.layout_edit);
                vh.editImage = convertView.findViewById(R.id.img_edit);
                vh.inUseCheckBox = convertView.findViewById(R.id.cb_language_check);
                vh.deleteLayout = convertView.findViewById(R.id.layout_delete);
                vh.deleteImage = convertView.findViewById(R.id.img_delete);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.inUseText.setText("(" + getString(R.string.lbl_skin_using) + ")");
            vh.editCheckLayout.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            vh.inUseText.setVisibility(editMode && !deleteAble ? View.VISIBLE : View.INVISIBLE);
            vh.deleteLayout.setVisibility(editMode && deleteAble && selected ? View.VISIBLE : View.INVISIBLE);
            // Outside edit mode the checkbox takes no space. In edit mode it keeps its slot but is
            // hidden on rows that cannot be deleted, so the rows stay aligned.
            vh.languageCheckBox.setVisibility(editMode ? deleteAble ? View.VISIBLE : View.INVISIBLE : View.GONE);
            // Recycled rows still carry the listener bound to their previous language. Clearing it
            // stops setChecked from selecting or deselecting the wrong language.
            vh.languageCheckBox.setOnCheckedChangeListener(null);
            vh.languageCheckBox.setChecked(selected);
            vh.languageCheckBox.setEnabled(deleteAble);
            vh.languageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectLanguage(l);
                    } else {
                        deselectLanguage(l);
                    }
                }
            });

            // Same as above: a stale listener would change another language's in-use state.
            vh.inUseCheckBox.setOnCheckedChangeListener(null);
            vh.inUseCheckBox.setChecked(l.isChecked());
            vh.inUseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Stats.logLanguageChecked(l.getName());
                    } else {
                        Stats.logLanguageUnchecked(l.getName());
                    }

                    // Any in-use toggle drops the pending delete selection.
                    selectedLanguages.clear();

                    // At least one language must stay in use. setChecked(true) fires this listener
                    // again with isChecked true. That second pass persists the checked state and
                    // refreshes the list.
                    if (installedLanguages.size() == 1 && !isChecked) {
                        Toast.makeText(getActivity(), getString(R.string.lbl_at_least), Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(true);
                        return;
                    }

                    if (isChecked) {
                        if (!installedLanguages.contains(l)) {
                            installedLanguages.add(l);
                        }
                    } else {
                        installedLanguages.remove(l);
                    }

                    l.setChecked(isChecked);
                    LanguageManager.getInstance().setLanguageChecked(l.getId(), isChecked);

                    onAdapterUpdated(LanguageAdapter.this);
                }
            });

            // The display name is looked up by the lower-cased id.
            vh.languageNameText.setText(l.getDisplayName(l.getId().toLowerCase()));
            // An empty lang falls back to the default language for the layout lookup.
            String lang = StringUtil.isEmpty(l.getLang()) ? KeyboardDefaults.Layouts.DEFAULT : l.getLang();
            // The layout editor is offered only when the language has more than one layout.
            final boolean multipleLayout = CollectionUtil.size(LanguageManager.getInstance().getLayouts(lang)) > 1;
            vh.editLayout.setVisibility(multipleLayout ? View.VISIBLE : View.INVISIBLE);

            vh.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageFragment.openEdit(getActivity(), l);
                }
            });
            vh.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageFragment.openDelete(getActivity(), l);
                }
            });

            return convertView;
        }
    }

    public void showDeleteConfirm(Context context) {
        Stats.GuideStats.onDeleteConfirmShown();
        final DialogHelper dialog = new DialogHelper(context);
        dialog.setTitle(R.string.lbl_tips);
        dialog.setMessage(R.string.lbl_confirm_del);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before deleting. Deletion leaves the adapter's list as
                // it is; rows change on the next reloadLanguages.
                dialog.dismiss();
                if (adapter != null) {
                    adapter.deleteSelected();
                }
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

    final BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions are checked one after another without else, so each action string
            // triggers only its own handler.
            if (intent != null) {
                String action = intent.getAction();
                if (LanguageManager.ACTION_LANGUAGE_REMOVED.equals(action)) {
                    onLanguageRemoved();
                }
                if (LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS.equals(action)) {
                    onLanguageDownloaded(LanguageRecordUtil.getLanguageIdFromIntent(intent));
                }
                if (LanguageManager.ACTION_LANGUAGE_UPDATE.equals(action)) {
                    reloadLanguages();
                    LanguageManager.getInstance().refreshLanguages();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's whole life and handed back on recreation.
        // onDestroyView detaches it so it can be attached again.
        if (rootView != null) {
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_language_manage, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached again each time, even when the root view was reused.
        bindViews(rootView);
    }

    void updateDeleteButton() {
        if (adapter != null) {
            // Has no effect until the first reloadLanguages creates an adapter.
            deleteButton.setEnabled(adapter.hasSelection());
        }
    }

    void cancelEdit() {
        setEditing(false);
        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.deselectAll();
            // After deselectAll this is always false. If the box was checked, its listener fires
            // and clears the selection again, which does nothing more.
            selectAllCheckBox.setChecked(adapter.hasSelection());
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Reacts to the state the panel has reached.
        switch (newState) {
            case EXPANDED:
                reloadLanguages();
                break;
            // Only reaching COLLAPSED ends edit mode. States not listed are ignored.
            case COLLAPSED:
                if (adapter != null) {
                    cancelEdit();
                }
                break;
        }
    }
}
