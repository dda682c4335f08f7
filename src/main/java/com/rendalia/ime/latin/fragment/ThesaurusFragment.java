/*
 * Shows downloadable dictionaries grouped by category in a RecyclerView and keeps each row's
 * download state in step with broadcasts. buildItemGroup flattens DictionaryManager's categories
 * and their items into one list, each category header followed by its items, and ThesaurusAdapter
 * renders that list with two holder types. A receiver registered in onCreate and unregistered in
 * onDestroy either rebuilds the whole list or, for download start, progress, failure and success,
 * finds the visible row by id and changes only its layouts. onResume and the error layout's retry
 * both reload online data on a worker thread and then post message 0 to the handler, which
 * rebuilds the list.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ui.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AppInstallUtil;
import unnamed.DictionaryCategory;
import unnamed.DictionaryDownload;
import unnamed.DictionaryItem;
import unnamed.DictionaryManager;
import unnamed.EmptyPageHelper;
import unnamed.ImeSettings;
import unnamed.LanguageManager;
import unnamed.NetworkClickListener;
import unnamed.NetworkUtil;
import unnamed.OnlineDataManager;
import unnamed.PrefUtil;
import unnamed.SizeFormatter;
import unnamed.Stats;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.ViewDimenUtil;

public class ThesaurusFragment extends Fragment {
    /**
     * Broadcast action for a local dictionary deletion; the receiver answers it by rebuilding the
     * whole list rather than touching one row.
     */
    public static final String ACTION_DICTIONARY_DEL = "com.keyboard.spry.MSGDELLOCAL";
    private static final String NO_NET_TIME_THESAURUS = "no_net_time_thesaurus";

    private static final Logger LOG = LoggerFactory.getLogger("ThesaurusFragment");
    /**
     * Cached root view, kept after onDestroyView so onCreateView can hand back the same hierarchy;
     * refreshList also uses its null check to skip list work before the view exists.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Created lazily on the first refreshList and reused afterwards; until then the download
     * helpers pass null to findHolderById, which then returns null.
     */
    private ThesaurusAdapter adapter;
    /**
     * Empty/error overlay passed to EmptyPageHelper with the same "thesauru" key on every refresh,
     * so its state follows the latest data.
     */
    private EmptyLayout errorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so broadcasts still arrive while the
        // view is detached and act on the cached views.
        registerReceiver(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call returns the cached hierarchy; onDestroyView has already removed it from
        // its old parent so it can be attached again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_thesauru, container, false);
        recyclerView = rootView.findViewById(R.id.thesaurus_rv);
        errorLayout = rootView.findViewById(R.id.thesaurus_error_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        errorLayout.setRetryListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                Stats.GuideStats.thesaurusRetryClicked();
                Stats.GuideStats.emptyPageRetryClicked();
                // With no network only a toast is shown, yet the click time below is still stored
                // and the reload thread still starts.
                if (!NetworkUtil.isNetworkAvailable(MainApp.getAppContext())) {
                    ToastUtil.show(MainApp.getAppContext(), getString(R.string.lbl_empty_page_network_error), 1000);
                } else {
                    errorLayout.setErrorType(EmptyLayout.LOADING);
                    EmptyPageHelper.getInstance().update("thesauru", errorLayout);
                }
                PrefUtil.putLong("click_time_thesaurus", System.currentTimeMillis());
                // The five reloads run one after another on a worker thread; only after all of
                // them return is message 0 sent, and the handler's handleMessage, not this thread,
                // rebuilds the list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OnlineDataManager.getInstance().reload(true);
                        OnlineDataManager.getInstance().reloadExtras(true);
                        LanguageManager.getInstance().reload(true);
                        DictionaryManager.getInstance().reload(true);
                        ImeSettings.getInstance().reload(true);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to another container, so the cached root
        // is detached here before onCreateView returns it again.
        ViewDimenUtil.removeFromParent(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Installs a fresh LinearLayoutManager each time the view is created, replacing the one
        // set in onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
    }

    /**
     * Receives the completion signal from the reload threads; only what == 0 is acted on, and it
     * triggers a full list rebuild.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshList();
            }
        }
    };
    private long lastResumeTime;

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();

        // The stats event fires only when all three hold: the stored "no_net_work_time" is at most
        // 2 * 60 * 1000 = 120000 ms old, the network is up now, and categories are loaded. For
        // example, a stamp set 90 s before this resume qualifies; one set 150 s before does not.
        if (System.currentTimeMillis() - PrefUtil.getLong("no_net_work_time") <= 2 * 60 * 1000 &&
                NetworkUtil.isNetworkAvailable(MainApp.getAppContext()) && DictionaryManager.getInstance().getCategories().size() != 0) {
            Stats.GuideStats.networkRecovered();
        }
        // Rebuilds from whatever DictionaryManager already holds, so cached data shows at once
        // while any reload started below is still running.
        refreshList();
        EmptyPageHelper.getInstance().update("thesauru", errorLayout);

        // A background reload starts only when online and both categories and dictionaries are
        // empty; if either list has entries the cached data is kept as it is.
        if (NetworkUtil.isNetworkAvailable(MainApp.getAppContext()) && DictionaryManager.getInstance().getCategories().size() == 0
                && DictionaryManager.getInstance().getDictionaries().size() == 0) {
            // The loading state stays until the handler's refreshList hands the layout to
            // EmptyPageHelper again.
            errorLayout.setErrorType(EmptyLayout.LOADING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OnlineDataManager.getInstance().reload(true);
                    OnlineDataManager.getInstance().reloadExtras(true);
                    LanguageManager.getInstance().reload(true);
                    DictionaryManager.getInstance().reload(true);
                    ImeSettings.getInstance().reload(true);
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the fragment is destroyed.
        unregisterReceiver(getActivity());
    }

    /**
     * Updates the empty page first; only when the view exists does it rebuild the flat list from
     * DictionaryManager and push it into the adapter. Before onCreateView, rootView is null and
     * just the empty page helper runs.
     */
    private void refreshList() {
        EmptyPageHelper.getInstance().update("thesauru", errorLayout);
        if (rootView != null) {
            ItemGroup itemGroup = buildItemGroup();
            if (adapter == null) {
                adapter = new ThesaurusAdapter(getActivity());
            }
            adapter.setItemGroup(itemGroup);
            // The first call attaches the adapter; later calls replace the whole list, so a full
            // data-set change is signalled instead of per-row updates.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * All six actions go to the single receiver below, which tells them apart by action string.
     */
    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.keyboard.spry.DICTIONARY_UPDATE");
        filter.addAction("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_START");
        filter.addAction("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_PROGRESS");
        filter.addAction("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_FAILED");
        filter.addAction("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_SUCCESS");
        filter.addAction(ACTION_DICTIONARY_DEL);
        AppInstallUtil.registerReceiver(context, receiver, filter);
    }

    private void unregisterReceiver(Context context) {
        AppInstallUtil.unregisterReceiver(context, receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested separately rather than with else-if; an intent carries one
            // action, so at most one branch runs.
            String action = intent.getAction();
            if (action.equals("com.keyboard.spry.DICTIONARY_UPDATE")) {
                refreshList();
            }

            // Start, progress, failure and success change only the on-screen row for that download
            // id; rows off screen pick up the current state from DictionaryManager in bindSubItem
            // when they are bound again.
            if ("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_START".equals(action)) {
                final String name = DictionaryDownload.getDownloadId(intent);
                showDownloadStart(name);
            }

            if ("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_PROGRESS".equals(action)) {
                final String name = DictionaryDownload.getDownloadId(intent);
                final long total = DictionaryDownload.getTotalLength(intent);
                final long progress = DictionaryDownload.getDownloadedLength(intent);
                showDownloadProgress(name, total, progress);
            }

            if ("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_FAILED".equals(action)) {
                // A canceled download also arrives as a failure; isCanceled only suppresses the
                // toast, and the row still goes back to its download button.
                boolean checkError = DictionaryDownload.isCanceled(intent);
                final String msg = DictionaryDownload.getErrorMessage(intent);
                final String name = DictionaryDownload.getDownloadId(intent);
                showDownloadFailed(name, checkError, msg);
            }

            if ("com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_SUCCESS".equals(action)) {
                final String name = DictionaryDownload.getDownloadId(intent);
                showDownloadSuccess(name);
            }
            if (ACTION_DICTIONARY_DEL.equals(action)) {
                refreshList();
            }
        }
    };

    /**
     * Switches the row to the cancel/progress state and resets the bar and text to zero; does
     * nothing when the row is not on screen.
     */
    private void showDownloadStart(String name) {
        SubItemViewHolder h = (SubItemViewHolder) ThesaurusFragment.findHolderById(recyclerView, adapter, name);
        if (h != null) {
            h.downloadLayout.setVisibility(View.INVISIBLE);
            h.cancelLayout.setVisibility(View.VISIBLE);
            h.updateLayout.setVisibility(View.INVISIBLE);
            h.downloadedLayout.setVisibility(View.INVISIBLE);
            h.progressBar.setProgress(0);
            h.progressText.setText("0%");
        }
    }

    /**
     * Passes both lengths to setProgress, which computes the percentage.
     */
    private void showDownloadProgress(String name, long total, long progress) {
        SubItemViewHolder h = (SubItemViewHolder) ThesaurusFragment.findHolderById(recyclerView, adapter, name);
        if (h != null) {
            h.setProgress(progress, total);
        }
    }

    /**
     * Shows the downloaded mark and hides the other three layouts; the update layout is hidden
     * even if the row showed it before.
     */
    private void showDownloadSuccess(String name) {
        SubItemViewHolder h = (SubItemViewHolder) ThesaurusFragment.findHolderById(recyclerView, adapter, name);
        if (h != null) {
            h.downloadedLayout.setVisibility(View.VISIBLE);
            h.cancelLayout.setVisibility(View.INVISIBLE);
            h.downloadLayout.setVisibility(View.INVISIBLE);
            h.updateLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the download button whatever the cause, and shows the error message as a toast only
     * when the download was not canceled.
     */
    private void showDownloadFailed(String name, boolean checkError, String msg) {
        SubItemViewHolder h = (SubItemViewHolder) ThesaurusFragment.findHolderById(recyclerView, adapter, name);
        if (h != null) {
            h.downloadedLayout.setVisibility(View.INVISIBLE);
            h.cancelLayout.setVisibility(View.INVISIBLE);
            h.downloadLayout.setVisibility(View.VISIBLE);
            h.updateLayout.setVisibility(View.INVISIBLE);
            if (!checkError) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Categories keep DictionaryManager's order. A category with no entry in getCategoryItems is
     * left out, header included, while an empty item list still yields a lone header. For example,
     * categories A (id 1) and B (id 2) with items only for id 1, [x, y], give [A, x, y]. Returns
     * null when categories is null.
     */
    public ItemGroup buildItemGroup() {
        List<DictionaryCategory> categories = DictionaryManager.getInstance().getCategories();
        ItemGroup itemGroup = null;
        if (categories != null) {
            itemGroup = new ItemGroup();
            itemGroup.layoutType = 2;
            for (DictionaryCategory category : categories) {
                // Category ids are strings and are parsed to int for the item lookup; a
                // non-numeric id throws NumberFormatException out of this method.
                int id = Integer.parseInt(category.getId());
                List<DictionaryItem> items = DictionaryManager.getInstance().getCategoryItems().get(id);
                if (items != null) {
                    ListItem<DictionaryCategory> categoryItem = new ListItem<>();
                    categoryItem.viewType = ListItem.TYPE_CATEGORY;
                    categoryItem.data = category;
                    itemGroup.items.add(categoryItem);
                    for (DictionaryItem item : items) {
                        ListItem<DictionaryItem> subItemItem = new ListItem<>();
                        subItemItem.viewType = ListItem.TYPE_ITEM;
                        subItemItem.data = item;
                        itemGroup.items.add(subItemItem);
                    }
                }
            }
        }
        return itemGroup;
    }

    private void bindCategory(CategoryViewHolder holder, DictionaryCategory category) {
        holder.titleText.setText(category.getName());
    }

    /**
     * Scans only children currently attached to the RecyclerView, so it finds a row only while it
     * is laid out; returns the holder of the first item row whose data id equals name, else null.
     * Any exception during a child's lookup, for example a child whose adapter position is -1, is
     * swallowed and the scan moves on to the next child.
     */
    public static RecyclerView.ViewHolder findHolderById(RecyclerView listView, ThesaurusAdapter adapter, String name) {
        if (listView != null && adapter != null) {
            int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = listView.getChildAt(i);
                try {
                    ListItem item = adapter.getItem(listView.getChildAdapterPosition(child));
                    if (item instanceof ListItem) {
                        if (item.viewType == ListItem.TYPE_ITEM && name.equals(((DictionaryDownload) item.data).getId())) {
                            return listView.getChildViewHolder(child);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Adapter over the flat ListItem list; rows map one to one to positions in that list.
     */
    class ThesaurusAdapter extends RecyclerView.Adapter {
        private List<ListItem> items;
        private ItemGroup itemGroup;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        private Context context;

        public ThesaurusAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the group's own list rather than a copy, so changes to that list show up at the
         * next notify.
         */
        public void setItemGroup(ItemGroup group) {
            itemGroup = group;
            items = itemGroup.items;
        }

        /**
         * Ids are just positions, so a row's id changes whenever rows before it are added or
         * removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is ListItem.viewType, 0 for a category and 1 for an item, the same
            // values newViewHolder switches on.
            return items.get(position).viewType;
        }

        public ListItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        /**
         * Inflates one cell per type and caches its child views in the holder so binding needs no
         * further lookups; any other view type yields null.
         */
        public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
            LOG.debug("creat viewHolder " + viewType);
            BaseViewHolder holder = null;
            if (viewType == ListItem.TYPE_ITEM) {
                // Inflated with a null parent, so the layout parameters of the cell's root element
                // are not applied from its XML.
                holder = new SubItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_cell_sub_new, null));
                SubItemViewHolder subHolder = (SubItemViewHolder) holder;
                ViewGroup cell = (ViewGroup) holder.itemView;
                subHolder.nameText = cell.findViewById(R.id.cell_sub_name);
                subHolder.updateLayout = cell.findViewById(R.id.cell_update_ly);
                subHolder.downloadedLayout = cell.findViewById(R.id.cell_downloaded_ly);
                subHolder.cancelLayout = cell.findViewById(R.id.cell_layout_progress_cancel);
                subHolder.progressBar = cell.findViewById(R.id.cell_down_progress);
                subHolder.progressText = cell.findViewById(R.id.cell_tv_progress);
                subHolder.downloadLayout = cell.findViewById(R.id.cell_layout_download);
                subHolder.downloadButton = cell.findViewById(R.id.cell_btn_download);
                subHolder.sizeText = cell.findViewById(R.id.cell_sub_size);
                subHolder.divider = cell.findViewById(R.id.cell_item_line);

            } else if (viewType == ListItem.TYPE_CATEGORY) {
                holder = new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_cell_sub_title, null));
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                ViewGroup cell = (ViewGroup) holder.itemView;
                categoryHolder.iconView = cell.findViewById(R.id.category_img);
                categoryHolder.titleText = cell.findViewById(R.id.cell_sub_size);
            }

            return holder;
        }

        /**
         * Dispatches on the item's type; the holder cast holds because onCreateViewHolder built
         * the holder from the same type value.
         */
        public void bindViewHolder(BaseViewHolder holder, int position) {
            LOG.debug("bind view " + position);

            ListItem item = getItem(position);
            if (item.viewType == ListItem.TYPE_ITEM) {
                DictionaryItem subItem = (DictionaryItem) item.data;
                bindSubItem((SubItemViewHolder) holder, subItem, position);
            } else if (item.viewType == ListItem.TYPE_CATEGORY) {
                DictionaryCategory category = (DictionaryCategory) item.data;
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                bindCategory(categoryHolder, category);
            }
        }

        /**
         * Shows exactly one of four overlays: downloading gives cancel with progress; installed
         * but outdated gives update; installed and current gives downloaded; otherwise download.
         * Reading live state from DictionaryManager means a row re-bound after scrolling is
         * correct even if broadcasts reached it while off screen.
         */
        private void bindSubItem(SubItemViewHolder holder, final DictionaryItem subItem, int position) {
            //设置字库名
            if (subItem != null) {
                holder.nameText.setText(subItem.getName());
                holder.sizeText.setText(SizeFormatter.format(subItem.getPackageInfoLength()));

                if (DictionaryManager.isDownloading(subItem.getId())) {
                    holder.downloadLayout.setVisibility(View.INVISIBLE);
                    holder.updateLayout.setVisibility(View.INVISIBLE);
                    holder.downloadedLayout.setVisibility(View.INVISIBLE);
                    holder.cancelLayout.setVisibility(View.VISIBLE);
                    // Progress comes from DictionaryManager's running count and the total from the
                    // item's package length.
                    holder.setProgress(DictionaryManager.getDownloadedLength(subItem.getId()), subItem.getPackageInfoLength());
                } else {
                    if (subItem.isInstalled()) {
                        holder.downloadLayout.setVisibility(View.INVISIBLE);
                        holder.cancelLayout.setVisibility(View.INVISIBLE);
                        if (!subItem.isUpToDate()) {
                            holder.updateLayout.setVisibility(View.VISIBLE);
                            holder.downloadedLayout.setVisibility(View.INVISIBLE);
                        } else {
                            holder.updateLayout.setVisibility(View.INVISIBLE);
                            holder.downloadedLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                        holder.updateLayout.setVisibility(View.INVISIBLE);
                        holder.downloadedLayout.setVisibility(View.INVISIBLE);
                        holder.cancelLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The divider hides on the last row and on any row directly followed by a category
            // header, so lines only separate items inside one category. For [A, x, y, B, z] only x
            // shows a divider.
            if (position + 1 == items.size()) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                ListItem next = items.get(position + 1);
                if (next.viewType == ListItem.TYPE_CATEGORY) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are set on every bind, replacing those from the holder's previous item, so
            // clicks always act on the dictionary currently shown; download and update both call
            // the same download method.
            holder.downloadLayout.setOnClickListener(new NetworkClickListener(context) {
                @Override
                public void onStat(View v) {
                    Stats.GuideStats.dictionaryDownloadClicked(subItem.getId());
                }

                @Override
                public void onAction(View v) {
                    DictionaryManager.getInstance().download(subItem.getId());
                }
            });

            // Cancel uses a plain click listener, so it reaches cancelDownload and the stats call
            // without the network wrapper used by the other two buttons.
            holder.cancelLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DictionaryManager.getInstance().cancelDownload(subItem.getId());
                    Stats.GuideStats.dictionaryDownloadCanceled(subItem.getId());
                }
            });

            holder.updateLayout.setOnClickListener(new NetworkClickListener(context) {

                @Override
                public void onStat(View v) {
                    Stats.GuideStats.dictionaryDownloadClicked(subItem.getId());
                }

                @Override
                public void onAction(View v) {
                    DictionaryManager.getInstance().download(subItem.getId());
                }
            });
        }
    }

    /**
     * Holds its own itemView field, set to the same view passed to the superclass constructor.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public BaseViewHolder(View v) {
            super(v);
            itemView = v;
        }
    }

    class CategoryViewHolder extends BaseViewHolder {
        public TextView titleText;
        public ImageView iconView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SubItemViewHolder extends BaseViewHolder {
        public TextView nameText;
        public TextView sizeText;
        public View cancelLayout;
        public View updateLayout;
        public View downloadedLayout;
        public View downloadLayout;
        public ImageView downloadButton;
        public ProgressBar progressBar;
        public TextView progressText;
        public View divider;

        public SubItemViewHolder(View v) {
            super(v);
            itemView.setBackgroundResource(R.drawable.item_cell_bg_style);
        }

        /**
         * Multiplies before dividing so the integer result keeps its precision. For example, 512
         * of 2048 bytes gives 100 * 512 / 2048 = 25. Dividing first would give 0 until the
         * download completes. An unknown (zero) total shows 0.
         */
        public void setProgress(long progress, long total) {
            // Each view is null-checked because setProgress only writes to whichever of them the
            // holder has.
            if (progressText != null) {
                progressText.setText(StringUtil.formatProgress(progress, total));
            }
            if (progressBar != null) {
                progressBar.setProgress(total > 0 ? (int)(100 * progress / total) : 0);
            }
        }
    }

    /**
     * Container for the flat row list; buildItemGroup sets layoutType to 2, and the adapter reads
     * only items.
     */
    public static class ItemGroup {
        public int layoutType = 0;
        public List<ListItem> items = new ArrayList<>();
    }

    /**
     * One list row: viewType picks the holder and tells what data holds, a DictionaryCategory for
     * TYPE_CATEGORY and a DictionaryItem for TYPE_ITEM.
     */
    public static class ListItem<T> {
        public static final int TYPE_CATEGORY = 0;
        public static final int TYPE_ITEM = 1; //普通item
        public T data;
        public int viewType;

    }

}
