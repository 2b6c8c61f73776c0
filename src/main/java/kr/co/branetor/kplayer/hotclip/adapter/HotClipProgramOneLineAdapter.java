/*
 * Shows a flat List of ProgramRow entries as a grid of rows built from web_drama_item_layout
 * cells, with columnCount entries per list row (3 in portrait, 5 in landscape). For an existing
 * empty list, getCount reports one row and getItemViewType returns 0, so getView inflates the
 * placeholder with the empty_msg_01 text. getViewTypeCount declares both types, so the list
 * recycles each kind separately. Filled rows get a new LinearLayout holding one cell layout whose
 * slots show an image and a title of up to two lines. addItem ignores null, getItemAll exposes the
 * live list, and removeAll empties it.
 */
package kr.co.branetor.kplayer.hotclip.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.hotclip.data.ProgramRelationImage;
import kr.co.branetor.kplayer.hotclip.data.ProgramRow;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.WebImageView;

public class HotClipProgramOneLineAdapter extends BaseAdapter implements DragAndDropAdapter {

    private static final int MAX_CELL_COUNT = 5;
    private int columnCount = 3;

    /**
     * Created empty on the first addItem, even when that call passes null.
     */
    private List<ProgramRow> items;

    private LayoutInflater inflater;

    private OnClickListener clickListener;

    private Context context;

    public HotClipProgramOneLineAdapter(Context mContext, OnClickListener mClickListener) {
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
            // An existing empty list still yields 1 row, so the placeholder can show. Otherwise
            // this is ceiling division: 11 programs with 5 columns gives 11 / 5 + 1 = 3 rows. A
            // null list gives 0.
            count = realLeangth == 0 ? 1 : realLeangth % columnCount > 0 ? realLeangth / columnCount + 1 : realLeangth / columnCount;
        }
        return count;
    }

    /**
     * A null argument still creates the list, but it adds nothing and triggers no refresh.
     */
    public void addItem(List<ProgramRow> item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (item != null) {
            items.addAll(item);
            notifyDataSetInvalidated();
        }
    }

    /**
     * Returns the live list, so callers see and can change the adapter's contents directly.
     */
    public List<ProgramRow> getItemAll(){
        return items;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // The array has columnCount slots, and slots past the end stay null. For position 0
            // with 3 columns and 2 programs, slot 2 stays null.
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
        // Type 0 pairs with the single row that getCount reports for an empty list.
        if (items != null && items.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnedView = null;

        int modelViewType = getItemViewType(position);
        if (modelViewType == 0) {

            returnedView = convertView;
            if (returnedView == null) {
                // The empty text is set only when the placeholder is first inflated, and a
                // recycled placeholder already carries it.
                returnedView = inflater.inflate(R.layout.list_empty_item, parent, false);
                TextView emptyText = (TextView)returnedView.findViewById(R.id.empty_text);
                emptyText.setText(R.string.empty_msg_01);
            }

        } else {
                // A new LinearLayout is created on every call, because convertView isn't reused
                // for grid rows.
                try {
                    returnedView = new LinearLayout(this.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            ViewGroup layout = (ViewGroup) returnedView;
            layout.removeAllViews();

            ProgramRow[] row = (ProgramRow[]) getItem(position);
            // Cells come from web_drama_item_layout, whose slot ids come from getLayoutId.
            final View cellLayout = inflater.inflate(R.layout.web_drama_item_layout, parent, false);
            // All five slots start GONE, and only the first columnCount are then set. In portrait,
            // slots 4 and 5 take no width.
            setCellViewGone(cellLayout);
            for (int i = 0; i < row.length; i++) {
                ProgramRow item = row[i];
                final int layoutId = getLayoutId(i);
                if (item != null) {
                    setHotclipRowView(returnedView, row, cellLayout, i, item, layoutId);

                } else {
                    // Empty trailing slots are INVISIBLE, keeping their width so the filled cells
                    // keep the same size as in full rows.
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
     * Fills one slot with only the image, the title and the click tag. The title is capped at two
     * lines and ends with an ellipsis when it is longer.
     */
    private void setHotclipRowView(View returnedView, final ProgramRow[] row, final View cellLayout, int i, ProgramRow item, final int layoutId) {
        View hotClipView = cellLayout.findViewById(layoutId);
        hotClipView.setVisibility(View.VISIBLE);

        WebImageView hotClipImageIv = (WebImageView) hotClipView.findViewById(R.id.program_main_img);
        hotClipImageIv.setURL(getThumbnailImage(item.getProgramRelationImage()));

        TextView programTxt = (TextView) hotClipView.findViewById(R.id.program_title);
        programTxt.setText(item.getProgramTitle());
        programTxt.setMaxLines(2);
        programTxt.setEllipsize(TextUtils.TruncateAt.END);

        hotClipView.setOnClickListener(this.clickListener);
        hotClipView.setTag(item);
    }


    /**
     * Returns the first image whose ktype is "S" or "s", otherwise the first image, or null for a
     * null or empty list. For example, types [L, P] return the first image's URL.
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
     * Hides all five slots regardless of columnCount, before getView shows the ones in use.
     */
    private void setCellViewGone(View cellLayout) {
        for (int i = 0; i < MAX_CELL_COUNT; i++) {
            cellLayout.findViewById(getLayoutId(i)).setVisibility(View.GONE);
        }
    }

    /**
     * Indices 0 to 3 map to their own slot ids, and 4 or more map to web_drama_item5.
     */
    private int getLayoutId(int i) {
        return i == 0 ? R.id.web_drama_item1 :
                i == 1 ? R.id.web_drama_item2 :
                        i == 2 ? R.id.web_drama_item3 :
                                i == 3 ? R.id.web_drama_item4 : R.id.web_drama_item5;
    }

    /**
     * The drag-and-drop callbacks are empty, so drags leave the list unchanged.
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
     * Empties the list in place. Because getCount then reports one row, the list shows the empty
     * placeholder.
     */
    public void removeAll() {
        if (this.items != null) {
            items.clear();
        }
        notifyDataSetInvalidated();
    }
}
