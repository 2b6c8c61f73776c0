/*
 * Counts the checked rows of a list. On API levels above 11 it returns the platform count. At
 * level 11 or below it walks the checked-position map for each adapter position from 0 to
 * mAdapter.getCount()-1, and it returns 0 when mAdapter is null or the map is absent.
 */
package kr.co.branetor.kplayer.hotclip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.ListView;

public class HotClipListView extends ListView {
    HotClipListViewAdapterImpl mAdapter;
    
    public HotClipListView(Context context) {
        this(context, null);
    }
    
    public HotClipListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HotClipListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    @SuppressLint("NewApi")
    @Override
    public int getCheckedItemCount() {
        int nResult = 0;
        
        if( Build.VERSION.SDK_INT > 11 ) {
            nResult = super.getCheckedItemCount();
        }
        else {
            if( mAdapter != null ) {
                SparseBooleanArray sba = getCheckedItemPositions();
                
                // Only positions below the adapter count are tallied, so a checked flag at or past
                // that count is ignored; e.g. with a count of 5 and positions 1 and 3 checked, the
                // result is 2.
                int nSize = mAdapter.getCount();
                if( sba != null ) {
                    for(int i = 0 ; i < nSize ; i++ ) {
                        if( sba.get(i) ) nResult++;
                    }
                }
            }
        }
        
        return nResult;
    }
}
