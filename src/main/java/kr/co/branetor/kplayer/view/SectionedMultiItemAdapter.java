/*
 * Extends SectionedAdapter by grouping each section's items into rows of itemCount values, so one
 * list row can show several items. The flat lists stay in the parent map, while multiItemSections
 * holds the grouped rows. Counting, position lookup and views all work on rows. setItemCount
 * regroups every section from its flat list.
 */
package kr.co.branetor.kplayer.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class SectionedMultiItemAdapter<Value> extends SectionedAdapter<Value>  {
	LinkedHashMap<Section, List<List<Value>>> multiItemSections = new LinkedHashMap<Section, List<List<Value>>>();
	private int itemCount;
	
	/**
	 * The count must be above zero: grouping uses i % itemCount, which throws ArithmeticException
	 * for 0 once a list has items.
	 */
	public SectionedMultiItemAdapter(int returnItemCount) {
		itemCount = returnItemCount;
	}
	
	public abstract View getItemView(int position, Section section, List<Value> list, View view, ViewGroup parent);
	public abstract View getSectionView(Section section, View view, ViewGroup parent);

	@Override
	public void addSection(Section section, List<Value> list)
	{
		super.addSection(section, list);
		
		List<List<Value>> multiItemList = new ArrayList<List<Value>>(itemCount);
		List<Value> v = null;
		
		
		// Example: 7 items with itemCount 3 give rows [0,1,2], [3,4,5] and [6]. An empty list
		// gives no rows, so the section shows only its header.
		for(int i=0; i< list.size(); i++)
		{
			if(i%itemCount == 0)
			{
				if(v!=null)
					multiItemList.add(v);
				
				v = new ArrayList<Value>();
			}
			Value value = list.get(i);
			
			v.add(value);
		}
		if(v!=null)
			multiItemList.add(v);
		
		multiItemSections.put(section, multiItemList);
	}
	
	public int getItemCount() {
		return itemCount;
	}
	
	public void setItemCount(int count) {
		this.itemCount = count;
		
		Iterator<Section> iterater = getSections();
		while(iterater.hasNext())
		{
			Section section = iterater.next();
			// Regroups from the stored flat list. Putting an existing key does not change the
			// order of either map, so iterating the sections while re-adding them keeps their
			// order.
			this.addSection(section, this.getSectionList(section));
		}
		
		this.notifyDataSetChanged();
	}
	
	public void clearSection()
	{
		super.clearSection();
		multiItemSections.clear();
	}
	
	View getHeaderView(Section section, ViewGroup parent)
	{
		return getSectionView(section, null, parent);
	}
	
	public Section getCurrentSection(int position)
	{
		Iterator<Section> iterator = multiItemSections.keySet().iterator();
		while(iterator.hasNext()) {
			Section section = iterator.next();
			List<List<Value>> v = multiItemSections.get(section);
			
			// One row for the header plus one per group of items.
			int size = v.size()>0?(v.size()+1):1;
			if(position==0 || position<size)
			{
				return section;
			}
			else {
				position -= size;
			}
		}
		
		return null;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		Set<Section> keys = multiItemSections.keySet();
		count += keys.size();
		
		for(Section section : keys)
			if(multiItemSections.get(section).size()>0)
				count += multiItemSections.get(section).size();
		
		return count;
	}
	
	@Override
	public Object getItem(int position)
	{
		Iterator<Section> iterator = multiItemSections.keySet().iterator();
		while(iterator.hasNext()) {
			Section section = iterator.next();
			List<List<Value>> v = multiItemSections.get(section);
			
			int size = v.size()>0?(v.size()+1):1;
			if(position==0)
			{
				return section;
			}
			else if(position<size)
			{
				return v.get(position-1);
			}
			else {
				position -= size;
			}
		}
		
		return null;
	}
	/**
	 * row is an adapter position and column is an index within that row. Any failure returns null,
	 * such as a header row that cannot be cast to a list or a column past the row's end.
	 */
	public Value getItem(int row, int column) {
		Value cell = null;
		try {
			List<Value> rowItem = (List<Value>) getItem(row);
			cell = rowItem.get(column);
		}catch(Exception e) {			
		}
		return cell;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Iterator<Section> iterator = multiItemSections.keySet().iterator();
		while(iterator.hasNext()) {
			Section section = iterator.next();
			List<List<Value>> v = multiItemSections.get(section);
			
			int size = v.size()>0?(v.size()+1):1;
			if(position==0)
			{
				return getSectionView(section, convertView, parent);
			}else if(position<size)
			{
				// position has already been reduced here, so it is relative to the section, and
				// the first item row is 1.
				return getItemView(position, section, v.get(position-1), convertView, parent);
			}
			else {
				position -= size;
			}
		}
		return null;
	}
		
}
