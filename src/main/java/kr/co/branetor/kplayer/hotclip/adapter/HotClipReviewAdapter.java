/*
 * Lays out a flat list of hot clips as rows of side-by-side cells for a list view, with each
 * adapter row taking the next columnCount clips: three in portrait and five in landscape. getCount
 * divides the clip total into rows. getItem slices out one row's clips as an array padded with
 * nulls, and getView fills one inflated five-slot cell layout from that array. addItem and
 * removeAll change the one shared clip list and ask the view to redraw. The drag-and-drop
 * callbacks do nothing.
 */
package kr.co.branetor.kplayer.hotclip.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.util.Utils;

public class HotClipReviewAdapter extends BaseAdapter implements DragAndDropAdapter {
	/**
	 * Number of slot views in the cell layout. getLayoutId has exactly this many IDs, so
	 * columnCount has to stay at or below it.
	 */
	private static final int MAX_CELL_COUNT = 5;
	private Context context;
	private LayoutInflater inflater;
	private HotClipListImpl items;
	private View.OnClickListener clickListener;
	private int columnCount = 3;
	
	/**
	 * Clip id whose cell shows the current-play marker. When it is null, no cell shows the marker.
	 */
	private String currentHotclipId;
	
	public HotClipReviewAdapter(Context context, View.OnClickListener onClickListener,String currentHotclipId) {
		this.context = context;
		this.clickListener = onClickListener;
		this.inflater = LayoutInflater.from(context);
		this.currentHotclipId = currentHotclipId;
	}
	
	/**
	 * Regroups the same clips for the new column count. For 7 clips, portrait gives 3 rows (3, 3,
	 * 1) and landscape gives 2 rows (5, 2).
	 */
	public void setOrientation(int orientaion){
        if (orientaion == Configuration.ORIENTATION_LANDSCAPE) {
            this.columnCount = 5;
        } else {
            this.columnCount = 3;
        }
        notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		int count = 0;
		
        if (items != null && items.rows != null) {
        	int length = items.rows.size();
        	count = length/columnCount;
        	// Rounds up so a partly filled last row still counts. For 7 clips at 3 columns, 7/3 is
        	// 2 with remainder 1, which gives 3 rows.
        	count = (length%columnCount > 0) ? (count + 1) : count ; 
        }
        return count;
	}

	 /**
	  * The first list is kept by reference, and later lists' rows are appended to its rows, so the
	  * caller's first list object grows as well.
	  */
	 public void addItem(HotClipListImpl list) {
        if (items == null) {
            items = list;
        } else {
            items.rows.addAll(list.rows);
        }
        notifyDataSetInvalidated();
    }
	 
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (items != null && items.rows != null ) {
			// Before any list is added, null is returned. Otherwise the array is always
			// columnCount long, with null past the end: for 7 clips in 3 columns, position 2 reads
			// indices 6, 7 and 8 and gives [clip 6, null, null].
			HotClipItemImpl[] array = new HotClipItemImpl[columnCount];
			int realLeangth =  items.rows.size();
			
			for (int i=0; i<columnCount;i++) {
				int index = (position * columnCount) + i;
				if (index < realLeangth) {
					array[i] = items.rows.get(index);
				}
			}
			
			obj = array;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public int getItemViewType(int position) {
    	// Type 0, the empty placeholder, is used only when a list exists but has no rows.
    	if (items != null && items.rows != null) {
    		if (items.rows.size() == 0) {
    			return 0;
    		}
    	}
    	return 1;
    }
	    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (getItemViewType(position) != 0) {
	        View view = convertView;
	        if (view == null) {
	        	try {
	        		view = new LinearLayout(context);
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
	        }
	        ((ViewGroup)view).removeAllViews();
	        
	        final HotClipItemImpl[] array = (HotClipItemImpl[])getItem(position);
	        // A new cell layout is inflated on every call. Only the outer LinearLayout from
	        // convertView is reused, and its old children are removed first.
	        View cellLayout = inflater.inflate(R.layout.hotclip_review_item_layout, parent, false);
	        // All five slots start GONE, so slots beyond columnCount take no width. Slots inside
	        // the row that have no clip are then set INVISIBLE, which keeps their width so a short
	        // last row lines up with full rows.
	        setCellViewGone(cellLayout);
	        for (int i=0; i<array.length; i++){
	        	HotClipItemImpl item = array[i];
	        	int layoutId = getLayoutId(i);
	        	if (item != null) {
		        	setHotclipRowView(view, array, cellLayout, i, item, layoutId);
	        	} else {
	        		cellLayout.findViewById(layoutId).setVisibility(View.INVISIBLE);
	        	}
	        }
	        ((LinearLayout)view).addView(cellLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	        return view;
    	} else {
    		View view = convertView;
    		if (view == null) {
    			view = inflater.inflate(R.layout.list_empty_item, parent,false);
    		}
    		return view;
    	}
    }

	private void setHotclipRowView(View view, final HotClipItemImpl[] array,	View cellLayout, int i, HotClipItemImpl item, int layoutId) {
		View cell;
		cell = cellLayout.findViewById(layoutId);
		cell.setVisibility(View.VISIBLE);
		
		WebImageView webImageView = ((WebImageView)cell.findViewById(R.id.program_main_img));
		webImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		webImageView.setURL(item.getImageUrl());
		
		TextView titleText = (TextView)cell.findViewById(R.id.program_title);
		titleText.setText( item.shortclip_title);
		
		TextView textView = (TextView)cell.findViewById(R.id.programming_date);
		// The play count is comma-grouped into a string resource. If that throws, the trace is
		// printed and the text stays as inflated.
		try {
			textView.setText( context.getString(R.string.main_info_hotclip_programming4, Utils.getMakeNumberComma(item.getPlay_count())) );
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		TextView durationTimeText = (TextView)cell.findViewById(R.id.duration_time);
		durationTimeText.setText(KTextUtils.timeFormatDuration(item.duration_time));
		
		TextView episodeText = (TextView)cell.findViewById(R.id.episode_story);
		episodeText.setVisibility(View.GONE);
		
		// The item is stored as the tag so the one shared click listener can tell which clip was
		// tapped.
		cell.setOnClickListener(clickListener);
		cell.setTag(item);
		
		ImageView imgView = ((ImageView)cell.findViewById(R.id.best));
		// The best badge shows only when tCode is "1001" and recome_yn is y in either case. In
		// every other case it is INVISIBLE and keeps its space.
		if ("1001".equals(item.tCode)) {
			if (item.recome_yn.equalsIgnoreCase("y")) {
				imgView.setVisibility(View.VISIBLE);
			} else {
				imgView.setVisibility(View.INVISIBLE);
			}
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
		
		ImageView currentPlayView = (ImageView)cell.findViewById(R.id.current_play);
		if (currentHotclipId != null && currentHotclipId.equals(item.getShortclip_id())) {
			currentPlayView.setVisibility(View.VISIBLE);
		} else {
			currentPlayView.setVisibility(View.GONE);
		}
	}
    
	private void setCellViewGone( View cellLayout) {
		for (int i=0; i < MAX_CELL_COUNT; i++){
        	cellLayout.findViewById(getLayoutId(i)).setVisibility(View.GONE);
        }
	}


	/**
	 * Indices 0 to 3 map to the first four slots, and every other index maps to the fifth.
	 */
	private int getLayoutId(int i) {
		return i == 0 ? R.id.hot_clip_item1 : i == 1 ? R.id.hot_clip_item2 : i == 2 ? R.id.hot_clip_item3 : i == 3 ? R.id.hot_clip_item4 : R.id.hot_clip_item5; 
	}

	/**
	 * The drag-and-drop callbacks leave the clip list and its order unchanged.
	 */
	@Override
	public void startDrag(int position) {
		
	}

	@Override
	public void drag(int currentPosition, int targetPosition) {
		
	}

	@Override
	public void delete(int position) {
	}
	
	/**
	 * Empties the rows in place. The list object stays, so a later addItem appends to it rather
	 * than replacing it.
	 */
	public void removeAll() {
		if (items != null ) {
			items.rows.clear();
		}
		notifyDataSetInvalidated();
	}

	@Override
	public void drop(int position) {
		
	}

}
