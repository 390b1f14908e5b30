/*
 * Joins the pinned-header list, the section switcher and the blank view from the inflated layout
 * into one contact list. onFinishInflate finds the views first. setupList then builds a
 * FriendListAdapter whose renderer binds ContactInfo rows and section views, and links the list's
 * scroll events and the switcher's taps to that adapter. setData loads contacts, each converted to
 * its remark or nickname, and when loading ends it passes the adapter's sections to the switcher;
 * filter and refresh set and reapply a keyword. Item taps and load start and end are reported to
 * the two listener interfaces.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ContactInfo;
import com.nd.commplatform.request.FriendListAdapter;
import com.nd.commplatform.request.FriendSectionItemPresenter;
import com.nd.commplatform.request.ItemBinding;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.StringConverter;
import com.nd.commplatform.widget.NdFriendSectionListItem;
import com.nd.commplatform.widget.NdListBlankView;

public class NdFriendSectionPanel extends RelativeLayout {
    private FriendHeaderListView headerList;
    private FriendSectionSwitcher sectionSwitcher;
    private NdListBlankView blankView;

    private FriendListAdapter<ContactInfo> adapter;
    private ItemClickListener itemClickListener;
    
    private PanelStateListener stateListener;

    /**
     * Caches a section view's title, its original colors and its background, so bindSection can
     * fade them without further lookups.
     */
    final static class SectionViewHolder {
        public TextView title;
        public ColorStateList titleColors;
        public Drawable background;

        private SectionViewHolder() {}
    }

    public NdFriendSectionPanel(Context context) {
        super(context);
    }

    public NdFriendSectionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NdFriendSectionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs onFinishInflate to have found headerList and sectionSwitcher; setData and filter use
     * the adapter made here, so this must run before them.
     */
    public void setupList() {

        adapter = new FriendListAdapter<ContactInfo>(super.getContext());
        adapter.setItemRenderer(new FriendListAdapter.ItemRenderer<ContactInfo>() {
            @Override
            public View createView(LayoutInflater layoutInflater) {
                NdFriendSectionListItem view = (NdFriendSectionListItem)layoutInflater.inflate(
                    ResourceIds.LayoutIds.friendSectionListItem, null);
                return view;
            }

            @Override
            public FriendSectionItemPresenter createHolder(View view) {
                NdFriendSectionListItem concreteView = (NdFriendSectionListItem)view;
                FriendSectionItemPresenter holder = new FriendSectionItemPresenter(concreteView, new ItemBinding<ContactInfo>() {
                    @Override
                    public String getIdentity() {
                        return value.getCheckSum();
                    }


                    @Override
                    public void setIdentity(String checkSum) {
                        this.value.setCheckSum(checkSum);
                    }

                    public String emotion() {
                        return value.getEmotion();
                    }

                    @Override
                    public String getHint() {
                        // A null or empty remark falls back to the nickname; unlike the converter
                        // in setData, a remark of only spaces is kept.
                        String remark = value.getRemark();
                        return ((remark == null || remark.equals("")) ? value.getNickName() : remark);
                    }

                    @Override
                    public String getText() {
                        return value.getUin();
                    }

                    @Override
                    public CharSequence getDescription() {
                        return emotion();
                    }

                });
                return holder;
            }

            @Override
            public void onItemClick(FriendSectionItemPresenter holder) {
                if (itemClickListener != null) {
                    // The presenter's position indexes the adapter; nothing is reported when there
                    // is no listener or no item at that index.
                    int index = holder.getPosition();
                    final ContactInfo item = (ContactInfo)adapter.getItem(index);
                    if (item != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            }

            @Override
            public void bindItem(Object holder, ContactInfo data, String lastSection, boolean visibleSection) {
                FriendSectionItemPresenter concreteHolder = (FriendSectionItemPresenter)holder;
                concreteHolder.bind(data, visibleSection, lastSection);
            }

            @Override
            public void bindSection(Object holder, String section, int alpha) {
                // The holder must be a SectionViewHolder such as createTag returns.
                SectionViewHolder concreteHolder = (SectionViewHolder)holder;
                concreteHolder.title.setText(section);
                // mutate keeps the faded alpha on this view's background only.
                concreteHolder.background.mutate().setAlpha(alpha);
                // At full alpha the original color list is restored, so its state colors still
                // apply; otherwise one color is built from its default color and the given alpha,
                // for example alpha 128 on opaque black gives argb(128, 0, 0, 0).
                if (alpha == 255) {
                    concreteHolder.title.setTextColor(concreteHolder.titleColors);
                } else {
                    int color = concreteHolder.titleColors.getDefaultColor();
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    concreteHolder.title.setTextColor(Color.argb(alpha, red, green, blue));
                }
            }

            @Override
            public void onFilterChanged(boolean isEmpty) {
                // The blank view changes only while it is the list's empty view; when nothing
                // matches, the switcher turns invisible but keeps its space.
                if (isEmpty) {
                    if (headerList.getEmptyView() != null) {
                        blankView.showEmptyText(ResourceIds.StringIds.friendListEmpty);
                    }
                    sectionSwitcher.setVisibility(View.INVISIBLE);
                } else {
                    if (headerList.getEmptyView() != null) {
                        blankView.showEmptyText(ResourceIds.StringIds.friendListLoaded);
                    }
                    sectionSwitcher.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Object createTag(View view) {
                SectionViewHolder viewHolder = new SectionViewHolder();
                viewHolder.title = (TextView)view.findViewById(ResourceIds.ViewIds.sectionTitle);
                // Kept as read here so bindSection can restore them after fading.
                viewHolder.titleColors = viewHolder.title.getTextColors();
                viewHolder.background = view.getBackground();
                return viewHolder;
            }
        });

        headerList.setAdapter(adapter);

        // Inflated with the list as parent so it gets layout params, but not attached, since
        // FriendHeaderListView draws it itself.
        View pinnedHeader = ((LayoutInflater)super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            ResourceIds.LayoutIds.friendSectionHeader, headerList, false);
        headerList.setPinnedHeader(pinnedHeader);

        headerList.setOnScrollListener(adapter);

        sectionSwitcher.setSectionSelectedListener(new FriendSectionSwitcher.SectionSelectedListener() {
            @Override
            public void onSectionSelected(int section) {
                if (adapter != null && headerList != null) {
                    // The switcher's index points into the same section array that setData handed
                    // it from the adapter; a negative position is ignored, otherwise that row is
                    // placed flush with the top.
                    int position = adapter.getPositionForSection(section);
                    if (position >= 0) {
                        headerList.setSelectionFromTop(position, 0);
                    }
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    
    public void setStateListener(PanelStateListener listener) {
        this.stateListener = listener;
    }

    public void filter(String filter) {
        // Uses the adapter directly, so setupList must have run first.
        adapter.setKeyword(filter);
    }

    public void setData(ContactInfo[] items) {
        // The start is reported and the blank view reset before loading; the end is reported from
        // onLoaded.
        if (this.stateListener != null) {
            this.stateListener.onLoadStarted();
        }
        
        blankView.showMessage(0);
        adapter.loadData(items, new StringConverter<ContactInfo>() {
            @Override
            public String convert(ContactInfo value) {
                String remark = value.getRemark();
                // A remark that is null or only whitespace falls back to the nickname.
                return (remark == null || remark.trim().equals("")) ? value.getNickName() : remark;
            }
        }, new FriendListAdapter.LoadListener<ContactInfo>() {
            @Override
            public void onLoaded() {
                // The adapter's sections must be a String array at run time, or this cast throws.
                sectionSwitcher.setSections((String[])adapter.getSections());
                // The list is refreshed here only when no keyword is set.
                if (!adapter.hasKeyword()) {
                    adapter.notifyDataSetChanged();
                }
                if (headerList.getEmptyView() != null) {
                    blankView.showEmptyText(ResourceIds.StringIds.friendListLoaded);
                }
                if (stateListener != null) {
                    stateListener.onLoadFinished();
                }
            }
        });
    }

    public void refresh() {
        if (adapter != null) {
            // Reapplies the current keyword; does nothing before setupList has run.
            adapter.applyKeyword();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerList = (FriendHeaderListView)findViewById(ResourceIds.ViewIds.friendHeaderList);
        sectionSwitcher = (FriendSectionSwitcher)findViewById(ResourceIds.ViewIds.friendSectionSwitcher);

        // Making blankView the list's empty view is what lets the getEmptyView checks in the
        // callbacks pass.
        blankView = (NdListBlankView)findViewById(ResourceIds.ViewIds.friendListBlank);
        blankView.showMessage(0);
        headerList.setEmptyView(blankView);
    }

    public interface ItemClickListener {
        void onItemClick(ContactInfo item);
    }
    
    public interface PanelStateListener {
        void onLoadStarted();
        void onLoadFinished();
    }
}
