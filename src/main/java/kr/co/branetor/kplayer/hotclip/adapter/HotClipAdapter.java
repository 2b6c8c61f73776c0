/*
 * Lays out a flat list of hot clip items as a grid inside a list. Each list row is one
 * LinearLayout holding a cell layout with five cell slots, of which the first columnCount are
 * used. getCount and getItem both slice the flat rows list by columnCount, so setOrientation (3
 * columns in portrait, 5 in landscape) changes both the row count and which items land in each
 * row. getView asks getItem for the row's array, hides all five slots, then fills or blanks each
 * one through setHotclipRowView. addItem and removeAll change the stored items object and trigger
 * a refresh, while currentHotclipId marks the playing clip on the next render.
 */
package kr.co.branetor.kplayer.hotclip.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.util.Utils;

/*
 * 핫클립 목록 어댑터
 */
public class HotClipAdapter extends BaseAdapter implements DragAndDropAdapter {

    /**
     * Number of cell slots in hotclip_item_layout reachable through getLayoutId, and also the
     * column count used in landscape.
     */
    private static final int MAX_CELL_COUNT = 5;
    /**
     * Items per list row. getCount and getItem both divide by it, so it must stay non-zero. It is
     * changed only by setOrientation.
     */
    private int columnCount = 3;

    /**
     * Null until the first addItem. After that it holds the first list object passed in, with
     * later rows appended to it.
     */
    private HotClipListImpl items;

    private LayoutInflater inflater;

    private OnClickListener clickListener;

    private Context context;

    /**
     * Short clip id whose cell shows the current_play marker. Null marks no cell.
     */
    private String currentHotclipId;

    public HotClipAdapter(Context mContext, OnClickListener mClickListener) {
        this.context = mContext;
        this.clickListener = mClickListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * No refresh is triggered here, so the marker moves only when the list next calls getView.
     */
    public void setCurrentHotclipId(String hotClipId){
        this.currentHotclipId = hotClipId;
    }

    /**
     * Any value other than landscape, including an undefined orientation, falls back to three
     * columns. notifyDataSetChanged makes the list recount rows and rebind them with the new
     * width.
     */
    public void setOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.columnCount = MAX_CELL_COUNT;
        } else {
            this.columnCount = 3;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null && items.rows != null) {
            int realLeangth = items.rows.size();
            // Ceiling division: 7 items with 3 columns gives 7 % 3 = 1 > 0, so 7 / 3 + 1 = 3 rows,
            // while 6 items gives exactly 2. An empty rows list gives 0 rows.
            count = realLeangth % columnCount > 0 ? realLeangth / columnCount + 1 : realLeangth / columnCount;
        }
        return count;
    }

    /**
     * The first call adopts the passed object as storage instead of copying it. Later calls append
     * into that same object's rows, and removeAll clears it.
     */
    public void addItem(HotClipListImpl item) {
        if (items == null) {
            this.items = item;
        } else {
            this.items.rows.addAll(item.rows);
        }
        notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.rows != null) {
            // The array always has columnCount slots, and slots past the end of the list stay
            // null. For position 2 with 3 columns and 7 items, indices 6, 7 and 8 are checked, and
            // only slot 0 gets an item.
            HotClipItemImpl[] rowsData = new HotClipItemImpl[columnCount];
            int realLeangth = items.rows.size();
            for (int i = 0; i < columnCount; i++) {
                int realPosition = (columnCount * position) + i;

                if (realPosition < realLeangth) {
                    rowsData[i] = items.rows.get(realPosition);
                }
            }

            return rowsData;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 (the empty placeholder) applies only when a rows list exists but holds nothing. A
        // null items or null rows counts as type 1.
        if (items != null && items.rows != null && items.rows.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnedView = null;

        int modelViewType = getItemViewType(position);
        if (modelViewType == 0) {

            returnedView = convertView;
            if (returnedView == null) {
                returnedView = inflater.inflate(R.layout.list_empty_item, parent, false);
            }

        } else {
            // The row container is a plain LinearLayout. A recycled one is emptied below and
            // refilled, because its old cell layout shows another row's data.
            returnedView = convertView;
            if (returnedView == null) {
                try {
                    returnedView = new LinearLayout(this.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ViewGroup layout = (ViewGroup) returnedView;
            layout.removeAllViews();

            HotClipItemImpl[] row = (HotClipItemImpl[]) getItem(position);
            // A fresh cell layout is inflated on every call and added as the row's only child.
            final View cellLayout = inflater.inflate(R.layout.hotclip_item_layout, parent, false);
            // All five slots start GONE. The loop then sets only the first columnCount of them, so
            // in portrait slots 4 and 5 stay GONE and take no width.
            setCellViewGone(cellLayout);
            for (int i = 0; i < row.length; i++) {
                HotClipItemImpl item = row[i];
                final int layoutId = getLayoutId(i);
                if (item != null) {
                    setHotclipRowView(returnedView, row, cellLayout, i, item, layoutId);

                } else {
                    // Trailing slots in a short last row are INVISIBLE rather than GONE. They keep
                    // their width, so the filled cells line up with the rows above.
                    cellLayout.findViewById(layoutId).setVisibility(View.INVISIBLE);
                }
            }

            // Width 0 with weight 1 stretches the cell layout across the whole row.
            LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            layout.addView(cellLayout, params);
        }

        return returnedView;
    }

    /**
     * Binds one item into slot layoutId of cellLayout: image, title, play count, duration, click
     * handling and the two badges.
     */
    private void setHotclipRowView(View returnedView, final HotClipItemImpl[] row, final View cellLayout, int i, HotClipItemImpl item, final int layoutId) {
        View hotClipView = cellLayout.findViewById(layoutId);
        hotClipView.setVisibility(View.VISIBLE);

        WebImageView hotClipImageIv = (WebImageView) hotClipView.findViewById(R.id.program_main_img);
        hotClipImageIv.setScaleType(ImageView.ScaleType.FIT_XY);
        hotClipImageIv.setURL(item.getImageUrl());

        TextView programTxt = (TextView) hotClipView.findViewById(R.id.program_title);
        programTxt.setText(item.shortclip_title);

        TextView hotClipViewCntTxt = (TextView) hotClipView.findViewById(R.id.programming_date);
        try {
            // The play count goes through Utils.getMakeNumberComma into the
            // main_info_hotclip_programming4 format string. Any exception is printed, and the slot
            // keeps the layout's text.
            hotClipViewCntTxt.setText(context.getString(R.string.main_info_hotclip_programming4, Utils.getMakeNumberComma(item.getPlay_count())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView durationTxt = (TextView) hotClipView.findViewById(R.id.duration_time);
        durationTxt.setText(KTextUtils.timeFormatDuration(item.duration_time));

        TextView episodeStoryTxt = (TextView) hotClipView.findViewById(R.id.episode_story);
        episodeStoryTxt.setVisibility(View.GONE);

        // Every slot shares one listener. The item goes into the view's tag, so the listener can
        // tell which clip was tapped from the view it receives.
        hotClipView.setOnClickListener(this.clickListener);
        hotClipView.setTag(item);

        ImageView bestImg = (ImageView) hotClipView.findViewById(R.id.best);
        // recommend_icon_yn takes precedence when present, and recome_yn decides only when it is
        // null. In either case "y" in any letter case shows the badge, and anything else hides it
        // while keeping its space.
        if (item.recommend_icon_yn == null) {
            if (item.recome_yn.equalsIgnoreCase("y")) {
                bestImg.setVisibility(View.VISIBLE);
            } else {
                bestImg.setVisibility(View.INVISIBLE);
            }
        } else {
            if (item.recommend_icon_yn.equalsIgnoreCase("y")) {
                bestImg.setVisibility(View.VISIBLE);
            } else {
                bestImg.setVisibility(View.INVISIBLE);
            }
        }

        ImageView currentPlayView = (ImageView) hotClipView.findViewById(R.id.current_play);
        // A null currentHotclipId matches nothing, so every cell hides the marker.
        if(this.currentHotclipId != null && this.currentHotclipId.equals(item.getShortclip_id())){
            currentPlayView.setVisibility(View.VISIBLE);
        }else{
            currentPlayView.setVisibility(View.GONE);
        }
    }

    private void setCellViewGone(View cellLayout) {
        for (int i = 0; i < MAX_CELL_COUNT; i++) {
            cellLayout.findViewById(getLayoutId(i)).setVisibility(View.GONE);
        }
    }

    /**
     * Maps slot index 0 to 3 to its own view id. Index 4 and anything larger map to
     * hot_clip_item5.
     */
    private int getLayoutId(int i) {
        return i == 0 ? R.id.hot_clip_item1 :
                i == 1 ? R.id.hot_clip_item2 :
                        i == 2 ? R.id.hot_clip_item3 :
                                i == 3 ? R.id.hot_clip_item4 : R.id.hot_clip_item5;
    }

    /**
     * Returns the adapter's own storage object, so changes made through it show up on the next
     * refresh.
     */
    public HotClipListImpl getItems() {
        return this.items;
    }

    /**
     * The drag-and-drop callbacks are empty, so drag gestures never reorder or delete items.
     */
    @Override
    public void startDrag(int position) {
    }

    @Override
    public void drag(int oldPosition, int newPosition) {
    }

    @Override
    public void drop(int oldPosition) {
    }

    @Override
    public void delete(int oldPosition) {
    }

    /**
     * Clears the rows but keeps the same object, so a later addItem appends to it instead of
     * adopting the new one. With no items yet, it only notifies.
     */
    public void removeAll() {
        if (this.items != null) {
            items.rows.clear();
        }
        notifyDataSetInvalidated();
    }
}
