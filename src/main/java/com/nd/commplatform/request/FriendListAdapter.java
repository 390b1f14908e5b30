/*
 * Backs a friend list that is sorted into letter sections and can be searched. loadData hands the
 * items and a StringConverter to a SectionLoader, whose worker thread builds and sorts a
 * SortedIndex; SectionLoadHandler then stores it in data and calls the LoadListener. FriendFilter
 * narrows that same index by keyword on the Filter's worker thread, and publishResults reorders it
 * and refreshes the list. The section methods turn data's letter runs into pinned-header states
 * and per-row headers, while ItemRenderer creates, binds and handles clicks on the rows. Until a
 * load finishes, data is null, so the list is empty and filtering yields nothing.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.nd.commplatform.friend.FriendHeaderListView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * FriendListAdapter
 * 
 *
 * @param <T>
 */
public class FriendListAdapter<T> extends BaseAdapter
    implements View.OnClickListener, AbsListView.OnScrollListener, Filterable, SectionIndexer,
    FriendHeaderListView.PinnedHeaderAdapter {

    /** NdFriendListAdapter */
    private static final String TAG = "NdFriendListAdapter";

    /**
     * ItemRenderer
     * 
     *
     * @param <T>
     */
    public static interface ItemRenderer<T> {

        /**
         * 创建行对象
         * 
         * @param inflater LayoutInflater
         * @return View
         */
        View createView(LayoutInflater inflater);

        /**
         * 创建布局对象
         * 
         * @param view View
         * @return FriendSectionItemPresenter
         */
        FriendSectionItemPresenter createHolder(View view);

        /**
         * 单击事件
         * 
         * @param holder FriendSectionItemPresenter
         */
        void onItemClick(FriendSectionItemPresenter holder);

        /**
         * 绑定页
         * 
         * @param holder Object
         * @param obj T 泛型
         * @param section String
         * @param headerVisible boolean
         */
        void bindItem(Object holder, T obj, String section, boolean headerVisible);

        /**
         * 绑定小节
         * 
         * @param tag Object
         * @param section String
         * @param position int
         */
        void bindSection(Object tag, String section, int position);

        /**
         * 处理内容更改
         * 
         * @param hasKeyword 是否存在关键字
         */
        void onFilterChanged(boolean hasKeyword);

        /**
         * createTag
         * 
         * @param view View
         * @return Object
         */
        Object createTag(View view);
    }

    /**
     * LoadListener
     * 
     *
     * @param <T>
     */
    public static interface LoadListener<T> {

        /**
         * 载入完成后调用
         */
        void onLoaded();
    }

    /**
     * SectionLoader
     * 
     *
     * @param <T>
     */
    final class SectionLoader<T> {

        /** MSG_LOADED */
        private static final int MSG_LOADED = 235;

        /**
         * Read by SectionLoadHandler after the index is stored, so onLoaded runs with data already
         * replaced.
         */
        LoadListener<T> listener;

        /** 所属的适配器，SectionLoadHandler 通过它回写数据 */
        final FriendListAdapter<?> adapter = FriendListAdapter.this;

        public SectionLoader(LoadListener<T> listener) {
            this.listener = listener;

        }

        /**
         * Created with the no-argument Handler constructor, so MSG_LOADED is handled on the Looper
         * thread that built this loader, normally the caller of loadData.
         */
        private Handler handler = new SectionLoadHandler(this);

        /**
         * Drops the worker thread and its inputs. start calls this first, so one loader tracks at
         * most one worker.
         */
        public void cancel() {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }

            thread = null;
            items = null;
            extractor = null;
        }

        private T[] items;
        private StringConverter<T> extractor;
        private Thread thread;

        public void start(T[] items, StringConverter<T> extractor) {
            cancel();

            this.items = items;
            this.extractor = extractor;

            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // buildIndex must come before sortAll, because reorder reads the indexLetters
                    // that buildIndex fills.
                    SortedIndex<T> sortedData = new SortedIndex<T>(SectionLoader.this.items,
                            SectionLoader.this.extractor);
                    sortedData.buildIndex();
                    sortedData.sortAll();
                    // The finished SortedIndex travels as msg.obj; the adapter's data is replaced
                    // only when the handler runs, never on this worker thread.
                    handler.sendMessage(handler.obtainMessage(MSG_LOADED, sortedData));
                }
            });
            thread.start();
        }
    }

    /**
     * FriendFilter
     * 
     *
     */
    final class FriendFilter extends Filter {

        /**
         * Each run fills its own results object. performFiltering runs on the Filter's worker
         * thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills its own results object, so results from runs that overlap do not
            // share state.
            FilterResults results = new FilterResults();
            if (null == data) {
                results.values = null;
                results.count = 0;
                return results;
            }

            // A null keyword is treated like an empty one, which returns every source item.
            if (null == constraint) {
                constraint = "";
            }

            synchronized (results) {

                // keys comes from the same index as items, so keys[i] is the pinyin key of
                // items[i].
                T[] items = (T[]) data.getSourceItems();
                int[] indexes;
                int size = 0;
                String[] keys = data.getPinyinKeys();
                String keyword = constraint.toString();
                // An empty keyword keeps all items with identity indexes, e.g. three items give
                // indexes {0, 1, 2}, which publishResults sorts just as sortAll would.
                if (items == null || "".equals(keyword)) {
                    if (items != null) {
                        // 如果items有数据但是关键字为空，则items原样返回
                        size = items.length;
                        indexes = new int[size];
                        for (int i = 0; i < size; i++) {
                            indexes[i] = i;
                        }
                    } else {
                        size = 0;
                        indexes = null;
                    }
                } else {
                    // 如果items有数据并且关键字不为空，则按照关键字搜索过滤
                    ArrayList<T> list = new ArrayList<T>();
                    ArrayList<Integer> indexList = new ArrayList<Integer>();

                    // isPy is true when converting the keyword to pinyin leaves its upper-cased
                    // form unchanged. Only then is the converted keyword searched for inside the
                    // stored pinyin keys.
                    String py = PinyinHelper.toPinyin(context, keyword);
                    boolean isPy = keyword.toUpperCase().equals(py);
                    StringConverter<T> extractor = data.getExtractor();

                    // Items are checked in source order, so matches keep their source order before
                    // reorder groups them by letter.
                    for (int i = 0; i < items.length; i++) {
                        // 先拿到需要被匹配的字符串
                        String str = extractor.convert(items[i]);
                        if (str == null) {
                            // 如果字符串为null则跳过
                            continue;
                        }

                        String key = keys[i];
                        // A pinyin-key hit is tried first; failing that, the plain keyword is
                        // searched for inside the extracted string, case-sensitively.
                        if (isPy && key != null && key.indexOf(py) >= 0) {
                            // 如果关键字是英文字母且在key中找到关键字的拼音则匹配
                            list.add(items[i]);
                            indexList.add(i);
                        } else if (str.indexOf(keyword) >= 0) {
                            // 否则直接在str中查找关键字
                            list.add(items[i]);
                            indexList.add(i);
                        }
                    }

                    size = list.size();
                    if (size > 0) {
                        // 若有匹配过滤的内容，则创建同类型新数组存放数据
                        items = (T[]) Array.newInstance(items.getClass().getComponentType(), size);
                        list.toArray(items);

                        indexes = new int[size];
                        for (int i = 0; i < size; i++) {
                            indexes[i] = indexList.get(i);
                        }
                    } else {
                        // 如果没有匹配的内容则都设为null
                        items = null;
                        indexes = null;
                    }
                }

                // values pairs the matched items with their positions in sourceItems; reorder
                // needs those positions to look up each item's first letter.
                results.values = new Object[] {items, indexes};
                results.count = size;

                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so data is changed only there and then notifyDataSetChanged
            // is called.
            if (null != data) {
                // 总是需要从头开始过滤
                data.reset();
                if (results.count > 0) {
                    // 如果发现有过滤，则由SortedIndex重建索引
                    Object[] parts = (Object[]) results.values;
                    // If nothing matched, data stays reset, so getCount becomes 0 and the list
                    // shows no rows.
                    data.reorder((T[]) parts[0], (int[]) parts[1]);
                } else {
                    // 如果没有过滤结果则清空显示的数据
                    data.reset();
                }
            }

            // 先通知过滤器发生改变，然后更新类表
            if (itemRenderer != null) {
                // The renderer learns whether a keyword is active before the list redraws, so rows
                // and headers are bound in the new mode.
                itemRenderer.onFilterChanged(isNotEmpty(constraint));
            }

            notifyDataSetChanged();
        }
    }

    /** context */
    private Context context;
    /** sectionLoader */
    private SectionLoader<T> sectionLoader;
    /** data */
    SortedIndex<T> data;
    /** filter */
    private FriendFilter filter;
    /** keyword */
    private String keyword = "";
    /** itemRenderer */
    private ItemRenderer<T> itemRenderer;

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 是否不为空字符串
     * 
     * @param s 字符序列
     * @return boolean
     */
    public static boolean isNotEmpty(CharSequence s) {
        return s != null && !"".equals(s);
    }
    
    @Override
    public int getPinnedHeaderState(int position) {
        // 0: 不显示, 1: 完整显示, 2: 渐隐
        if (getCount() == 0 || hasKeyword()) {
            return 0;
        }

        int section = getSectionForPosition(position);
        int new_position = getPositionForSection(section + 1);
        // With sections A (start 0, count 2) and B (start 2), position 1 is in section 0 and the
        // next section starts at 2, so it returns 2. In the last section, the next start is -1, so
        // it returns 1.
        if (new_position != -1 && position == new_position - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        Object tag = header.getTag();
        // The tag is created once per header view and kept on it, so later calls reuse it; if
        // createTag returns null, the section is not bound.
        if (tag == null && itemRenderer != null) {
            tag = itemRenderer.createTag(header);
            if (tag != null) {
                header.setTag(tag);
            }
        }

        int section = getSectionForPosition(position);
        Object[] sect = getSections();
        String sectionTitle = sect[section].toString();
        if (tag != null) {
            // The alpha value is passed as bindSection's third argument.
            itemRenderer.bindSection(tag, sectionTitle, alpha);
        }
    }

    /**
     * 将行渲染器和本适配器关联
     * 
     * @param renderer
     */
    public void setItemRenderer(ItemRenderer<T> renderer) {
        itemRenderer = renderer;
    }

    /**
     * 关键字
     * 
     * @param keyword String
     */
    public void setKeyword(String keyword) {
        // The keyword is trimmed, and null becomes "". Setting " ab " after "ab" changes nothing
        // and starts no new filter run.
        if (keyword == null) {
            keyword = "";
        } else {
            keyword = keyword.trim();
        }

        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            getFilter().filter(keyword);
        }
    }

    /**
     * 加载列表的数据，用来为列表提供显示内容
     * 
     * @param items T[]
     * @param extractor StringConverter<T>
     * @param listener LoadListener<T>
     */
    public void loadData(T[] items, StringConverter<T> extractor, LoadListener<T> listener) {
        // Any running worker is cancelled first, so only the newest loader stays referenced.
        cancelLoad();
        sectionLoader = new SectionLoader<T>(listener);
        sectionLoader.start(items, extractor);
    }

    /**
     * applyKeyword
     * 
     * @return boolean
     */
    public boolean applyKeyword() {
        // A finished load shows the full sorted list; calling this afterwards filters it again by
        // the keyword already set.
        if (hasKeyword()) {
            getFilter().filter(keyword);
            return true;
        }
        return false;
    }

    /**
     * getSectionLetter
     * 
     * @param position int
     * @return String
     */
    String getSectionLetter(int position) {
        return data.getLetter(position);
    }

    /**
     * hasKeyword
     * 
     * @return boolean
     */
    public boolean hasKeyword() {
        return isNotEmpty(keyword);
    }

    /**
     * 取消加载
     */
    public void cancelLoad() {
        if (sectionLoader != null) {
            sectionLoader.cancel();
            sectionLoader = null;
        }
    }

    @Override
    public int getCount() {
        // A null index (nothing loaded yet) counts as an empty list.
        return data == null ? 0 : data.getCount();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every keyword change goes through the same
        // Filter.
        if (filter == null) {
            filter = new FriendFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes whenever filtering or reloading reorders
        // the rows.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        if (data != null) {
            SortedIndex.IndexSection[] parts = data.getSections();
            // Returns -1 for a section index past the last one. getPinnedHeaderState uses this to
            // detect that no section follows.
            if (parts != null && parts.length > section) {
                return parts[section].start;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (data != null) {
            SortedIndex.IndexSection[] parts = data.getSections();
            if (parts != null) {
                // A linear scan of the runs; a position outside every run gives -1.
                for (int i = 0; i < parts.length; i++) {
                    SortedIndex.IndexSection part = parts[i];
                    if (position >= part.start && position < part.start + part.count) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        if (data != null) {
            SortedIndex.IndexSection[] parts = data.getSections();
            if (parts != null) {
                // Each section title is the run's single letter, such as "A" or "#", in the order
                // of the runs.
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < parts.length; i++) {
                    list.add(String.valueOf(parts[i].letter));
                }
                String[] sections = new String[list.size()];
                list.toArray(sections);
                return sections;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is created only when there is no recycled view. Its FriendSectionItemPresenter
        // is kept as the tag and reused on later binds.
        if (convertView == null && itemRenderer != null) {
            convertView = itemRenderer.createView(LayoutInflater.from(context));
            convertView.setTag(itemRenderer.createHolder(convertView));
        }

        if (convertView != null) {
            FriendSectionItemPresenter list = (FriendSectionItemPresenter) convertView.getTag();
            list.setPosition(position);
            T obj = (T) getItem(position);
            // A row shows its section header only when there is no keyword and it is the first row
            // of its section, e.g. position 2 when B starts at 2.
            boolean headerVisible = !hasKeyword() && getPositionForSection(getSectionForPosition(position)) == position;
            if (itemRenderer != null && obj != null) {
                itemRenderer.bindItem(list, obj, getSectionLetter(position), headerVisible);
                // The click listener is set only on rows that were bound, and cleared otherwise,
                // so a recycled view does not keep the handler of an earlier row.
                convertView.setOnClickListener(this);
            } else {
                convertView.setOnClickListener(null);
            }

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The presenter set in getView is the view's tag, so the renderer gets the row's holder,
        // including the position set on it.
        Object obj = v.getTag();
        FriendSectionItemPresenter list = (FriendSectionItemPresenter) obj;
        if (list != null) {
            itemRenderer.onItemClick(list);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * onScroll casts the list to FriendHeaderListView, so the adapter may only be registered as
     * the scroll listener of that list type.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ((FriendHeaderListView) view).updateHeader(firstVisibleItem);
    }

}
