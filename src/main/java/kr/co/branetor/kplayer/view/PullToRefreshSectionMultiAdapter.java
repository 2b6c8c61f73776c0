/*
 * A sectioned adapter that groups each section's values into rows of itemCount for grid-like
 * lists. originalSection keeps the flat values and multiItemSections keeps the rows, both keyed by
 * section in insertion order. In the flat positions, each section takes one header position
 * followed by one position per row. getCount, getCurrentSection, getItem and getView all walk the
 * sections in order, subtracting each span to find a position. Changing itemCount rebuilds every
 * row list from the originals.
 */
package kr.co.branetor.kplayer.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class PullToRefreshSectionMultiAdapter<Value> extends SectionedAdapter<Value>{
	
	/**
	 * Values per row; must be nonzero, since the chunking divides by it.
	 */
	private int itemCount = 1;

    LinkedHashMap<Section, List<Value>> originalSection = new LinkedHashMap<Section, List<Value>>();
	LinkedHashMap<Section, List<List<Value>>> multiItemSections = new LinkedHashMap<Section, List<List<Value>>>();

	public PullToRefreshSectionMultiAdapter(int itemCount){
		this.itemCount = itemCount;
	}

	 /**
	  * Stores the caller's list itself, so addItemsToSection later appends into it. Example with
	  * itemCount 2 and [a, b, c, d, e]: rows close at j = 1, 3 and the last index, giving [[a, b],
	  * [c, d], [e]]. Null items records the section with no rows.
	  */
	 @Override
	 public void addSection(Section section, List<Value> items) {
		 if(items != null) {
             originalSection.put(section, items);
			 ArrayList<List<Value>> multiItems = new ArrayList<List<Value>>();
			 ArrayList<Value> item = null;
			 for(int j = 0; j < items.size(); j++){
				 if(j % itemCount == 0){
					 item = new ArrayList<Value>(itemCount);
				 }
				 item.add(items.get(j));
				 if(j % itemCount == itemCount -1 || j == items.size() -1){
					 multiItems.add(item);
				 }
			 }
			 multiItemSections.put(section, multiItems);
		     }
         else
             this.addSection(section,  new ArrayList<Value>());
	 }

    /**
     * Rebuilds and notifies only when the row width actually changes.
     */
    public void onItemCountChanged(int size) {
        if(size != itemCount){
            setItemCount(size);
            notifyDataSetChanged();
        }

    }

    public void removeSection(Section section) {
        originalSection.remove(section);
        multiItemSections.remove(section);
        notifyDataSetChanged();

    }

    /**
     * New values are chunked on their own, so a partly filled last row is not topped up. Example:
     * [[a, b], [c]] plus [d] with itemCount 2 gives [[a, b], [c], [d]] until setItemCount
     * regroups. Observers are not notified here.
     */
    public void addItemsToSection(Section section, List<Value> items) {

        List<Value> originList = originalSection.get(section);
        if(originList == null) {
            originalSection.put(section, items);
        }
        else{
            originList.addAll(items);
        }
        ArrayList<List<Value>> multiItems = new ArrayList<List<Value>>();
        ArrayList<Value> itemRow = null;
        for(int j = 0; j < items.size(); j++){
            if(j % itemCount == 0){
                itemRow = new ArrayList<Value>(itemCount);
            }
            itemRow.add(items.get(j));
            if(j % itemCount == itemCount -1 || j == items.size() -1){
                multiItems.add(itemRow);
            }
        }
        List<List<Value>> list = multiItemSections.get(section);
        if(list != null)
            list.addAll(multiItems);
        else {
            multiItemSections.put(section, multiItems);
        }
    }

    public int getItemCount(){
	 	return itemCount;
	 }
	 /**
	  * Observers are not notified; onItemCountChanged adds the notification.
	  */
	 public void setItemCount(int itemCount){
		 this.itemCount = itemCount;

		 // Iterates copies, because clearSection empties both maps. LinkedHashMap keeps
		 // insertion order, so the sections are re-added in their original order.
		 LinkedHashMap<Section, List<List<Value>>> sections = (LinkedHashMap<Section, List<List<Value>>>)multiItemSections.clone();
		 LinkedHashMap<Section, List<Value>> originals = (LinkedHashMap<Section, List<Value>>)originalSection.clone();

		 Iterator<Section> it = sections.keySet().iterator();
		 
		 clearSection();
		 
		 while( it.hasNext() ){
			 Section section = it.next();
			 addSection(section, originals.get(section));
		 }
		 
	 }
	 @Override
	 public void clearSection(){
		 originalSection.clear();
		 multiItemSections.clear();
	 }

    @Override
    View getHeaderView(Section section, ViewGroup parent){
        return getSectionView(section, null, parent);
    }

	@Override
	public Section getCurrentSection(int position) {
		if(position < 0)
			return null;

		Set<Section> set = multiItemSections.keySet();
		Iterator<Section> it = set.iterator();
		while(it.hasNext()){
			Section section = it.next();
			int current;
			List<List<Value>> list = multiItemSections.get(section);
			if(list.size() > 0)
				current = list.size() + 1;
			else
				current = 1;
			
			if(position == 0 || position < current )
				return section;
			else
				position -= current;
		}
		return null;
	}

    @Override
    public abstract View getSectionView(Section section, View convertView, ViewGroup parent);
    public abstract View getItemView(int pos, Section section, List<Value> items, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		
		Set<Section> set = multiItemSections.keySet();
		
		count += set.size();
		
		for(Section section: set){
			
			if(multiItemSections.get(section).size() > 0)
				count += multiItemSections.get(section).size();
			
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		Object item = null;
		
		Set<Section> set = multiItemSections.keySet();
		Iterator<Section> it = set.iterator();
		
		while(it.hasNext()){
			Section section = it.next();
			int current;
			List<List<Value>> list = multiItemSections.get(section);
			if(list.size() > 0)
				current = list.size() + 1;
			else
				current = 1;
			
			if(position == 0){
				item = section;
				break;
			}
			else if(position < current ){
				item = list.get(position - 1);
				break;
			}
			else{
				position -= current;
			}
			
		}
		
		return item;
	}

    /**
     * row is a flat position. A header position (ClassCastException), a position past the end or
     * an out-of-range column all end in a caught exception and give null.
     */
    public Value getItem(int row, int col) {
        Value result = null;

        try{
            List<Value> item = (List<Value>) getItem(row);
            result = item.get(col);
        }
        catch(Exception e){

        }


        return (Value)result;
    }


    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		Set<Section> set = multiItemSections.keySet();
		Iterator<Section> it = set.iterator();

		while(it.hasNext()){
			Section section = it.next();
			int current;
			List<List<Value>> list = multiItemSections.get(section);
			if(list.size() > 0)
				current = list.size() + 1;
			else
				current = 1;

			if(position == 0){
				view = getSectionView(section, convertView, parent);
				break;
			}
			else if(position < current ){
				view = getItemView(position, section, list.get(position - 1), convertView, parent);
				break;
			}
			else{
				position -= current;
			}

		}
		return view;
	}

    public abstract View getHeaderView(ViewGroup parent);
    
    public abstract void headerRefresh(ViewGroup parent, View pullView);

    public abstract void headerRelease(ViewGroup parent, View pullView);

    public abstract View getFooterView(ViewGroup parent);

    public abstract void initHeader(ViewGroup mListView, View pull);
}
