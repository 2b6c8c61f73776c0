/*
 * Shows a flat List of ProgramRow entries as a grid of rows, with columnCount entries per list
 * row: 3 in portrait and 5 in landscape, set through setOrientation. getCount and getItem share
 * the same columnCount arithmetic. getView asks getItem for one row's array, hides all five slots
 * of a freshly inflated hotclip_item_layout, then fills or blanks each slot. Each filled slot
 * shows the program's chosen image, its title and its start date. addItem copies entries into a
 * list the adapter owns, removeAll empties it, and both trigger a refresh.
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

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.hotclip.data.ProgramRelationImage;
import kr.co.branetor.kplayer.hotclip.data.ProgramRow;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.WebImageView;

public class HotClipProgramAdapter extends BaseAdapter implements DragAndDropAdapter {

    private static final int MAX_CELL_COUNT = 5;
    private int columnCount = 3;

    /**
     * Null until the first addItem, which creates the adapter's own ArrayList.
     */
    private List<ProgramRow> items;

    private LayoutInflater inflater;

    private OnClickListener clickListener;

    private Context context;

    public HotClipProgramAdapter(Context mContext, OnClickListener mClickListener) {
        this.context = mContext;
        this.clickListener = mClickListener;
        inflater = LayoutInflater.from(context);
    }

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
        if (items != null) {
            int realLeangth = items.size();
            // Ceiling division: 10 programs with 3 columns gives 10 % 3 = 1, so 10 / 3 + 1 = 4
            // rows. In landscape, 10 / 5 = 2 rows exactly. An empty or null list gives 0 rows.
            count = realLeangth % columnCount > 0 ? realLeangth / columnCount + 1 : realLeangth / columnCount;
        }
        return count;
    }

    /**
     * Copies the given entries into the adapter's own list, so the caller's list object isn't
     * kept. Passing null throws from addAll.
     */
    public void addItem(List<ProgramRow> item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(item);
        notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // The array has columnCount slots. For position 1 with 5 columns and 7 programs,
            // indices 5 to 9 are checked, so only slots 0 and 1 are filled and the rest stay null.
            ProgramRow[] rowsData = new ProgramRow[columnCount];
            int realLeangth = items.size();
            for (int i = 0; i < columnCount; i++) {
                int realPosition = (columnCount * position) + i;

                if (realPosition < realLeangth) {
                    rowsData[i] = items.get(realPosition);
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
        // Type 0 applies only to an existing list that is empty. A null list counts as type 1.
        if (items != null && items.size() == 0) {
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
            // A recycled row container is reused but emptied below, because its old cell layout
            // shows another row's programs.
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

            ProgramRow[] row = (ProgramRow[]) getItem(position);
            // A fresh cell layout is inflated on every call and becomes the row's only child.
            final View cellLayout = inflater.inflate(R.layout.hotclip_item_layout, parent, false);
            // All five slots start GONE, and only the first columnCount are then set. In portrait,
            // slots 4 and 5 stay GONE and take no width.
            setCellViewGone(cellLayout);
            for (int i = 0; i < row.length; i++) {
                ProgramRow item = row[i];
                final int layoutId = getLayoutId(i);
                if (item != null) {
                    setHotclipRowView(returnedView, row, cellLayout, i, item, layoutId);

                } else {
                    // Empty trailing slots in the last row stay INVISIBLE, so they keep their
                    // width and the filled cells line up with full rows.
                    cellLayout.findViewById(layoutId).setVisibility(View.INVISIBLE);
                }
            }

            // Width 0 with weight 1 makes the cell layout fill the row.
            LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            layout.addView(cellLayout, params);
        }

        return returnedView;
    }

    /**
     * Binds one program into slot layoutId. The duration and episode story views are hidden, which
     * leaves the image, title and start date.
     */
    private void setHotclipRowView(View returnedView, final ProgramRow[] row, final View cellLayout, int i, ProgramRow item, final int layoutId) {
        View hotClipView = cellLayout.findViewById(layoutId);
        hotClipView.setVisibility(View.VISIBLE);

        WebImageView hotClipImageIv = (WebImageView) hotClipView.findViewById(R.id.program_main_img);
        // The URL comes from getThumbnailImage and is null when the program has no images.
        hotClipImageIv.setURL(getThumbnailImage(item.getProgramRelationImage()));

        TextView programTxt = (TextView) hotClipView.findViewById(R.id.program_title);
        programTxt.setText(item.getProgramTitle());

        TextView hotClipViewCntTxt = (TextView) hotClipView.findViewById(R.id.programming_date);
        // The programming_date view, which holds the play count in the hot clip grid, here holds
        // the program's start date formatted by KTextUtils.dateFormat.
        hotClipViewCntTxt.setText(KTextUtils.dateFormat(item.getProgramStartDate(), null));

        TextView episodeStoryTxt = (TextView) hotClipView.findViewById(R.id.episode_story);
        episodeStoryTxt.setVisibility(View.GONE);

        TextView durationTimeTxt = (TextView) hotClipView.findViewById(R.id.duration_time);
        durationTimeTxt.setVisibility(View.GONE);

        // All slots share one listener, and the tag carries the ProgramRow so the listener can
        // identify the tapped program.
        hotClipView.setOnClickListener(this.clickListener);
        hotClipView.setTag(item);

        ImageView bestImg = (ImageView) hotClipView.findViewById(R.id.best);
        // Both branches set the best badge INVISIBLE, so for every genre code it stays hidden but
        // keeps its space.
        if ("1001".equals(item.getProgramGenreCode())){
            bestImg.setVisibility(View.INVISIBLE);
        }else{
            bestImg.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns the URL of the first image whose ktype is "S" or "s". If none matches, it returns
     * the first image's URL, and it returns null for a null or empty list. For example, types [L,
     * S, S] return the second image's URL.
     */
    private String getThumbnailImage(List<ProgramRelationImage> images) {
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                if ("S".equals(images.get(i).getKtype()) || "s".equals(images.get(i).getKtype())) {
                    return images.get(i).getImageUrl();
                }
            }
            return images.get(0).getImageUrl();
        } else {
            return null;
        }
    }

    /**
     * Hides all five slots regardless of columnCount, so that unused slots take no width.
     */
    private void setCellViewGone(View cellLayout) {
        for (int i = 0; i < MAX_CELL_COUNT; i++) {
            cellLayout.findViewById(getLayoutId(i)).setVisibility(View.GONE);
        }
    }

    /**
     * Indices 0 to 3 map to their own slot ids, and 4 or more map to hot_clip_item5.
     */
    private int getLayoutId(int i) {
        return i == 0 ? R.id.hot_clip_item1 :
                i == 1 ? R.id.hot_clip_item2 :
                        i == 2 ? R.id.hot_clip_item3 :
                                i == 3 ? R.id.hot_clip_item4 : R.id.hot_clip_item5;
    }

    /**
     * The drag-and-drop callbacks are empty, so drags don't change the list.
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
     * Empties the owned list in place, so later addItem calls append to the same list.
     */
    public void removeAll() {
        if (this.items != null) {
            items.clear();
        }
        notifyDataSetInvalidated();
    }
}
