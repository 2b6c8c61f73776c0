/*
 * Flattens an ordered map of sections into adapter positions. Each section takes one header row
 * followed by one row per item. Every position lookup walks the sections in insertion order,
 * subtracting each section's row count until the position falls inside one. Subclasses supply the
 * header and item views.
 */
package kr.co.branetor.kplayer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class SectionedAdapter<Value> extends BaseAdapter  {
	/**
	 * Insertion order is the display order. Adding a section that is already present replaces its
	 * list and keeps its place.
	 */
	LinkedHashMap<Section, List<Value>> sections = new LinkedHashMap<Section, List<Value>>();
	
	public SectionedAdapter() {
	}
		
	
	public abstract View getItemView(Section section, Value v, View view, ViewGroup parent);
	public abstract View getSectionView(Section section, View view, ViewGroup parent);

	public void addSection(Section section, List<Value> list)
	{
		sections.put(section, list);
	}
	
	public void clearSection()
	{
		sections.clear();
	}
	
	public Iterator<Section> getSections()
	{
		return sections.keySet().iterator();
	}
	
	public List<Value> getSectionList(Section section)
	{
		return sections.get(section);
	}
	
	View getHeaderView(Section section, ViewGroup parent)
	{
		return getSectionView(section, null, parent);
	}
	
	/**
	 * Example: section A with 2 items and section B with none. A spans positions 0 to 2, position
	 * 3 is B's header, and any position past that returns null.
	 */
	public Section getCurrentSection(int position)
	{
		Iterator<Section> iterator = sections.keySet().iterator();
		while(iterator.hasNext()) {
			Section section = iterator.next();
			List<Value> v = sections.get(section);
			
			// An empty section still takes one row for its header.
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
	public Object getItem(int position)
	{
		Iterator<Section> iterator = sections.keySet().iterator();
		while(iterator.hasNext()) {
			Section section = iterator.next();
			List<Value> v = sections.get(section);
			
			int size = v.size()>0?(v.size()+1):1;
			if(position==0)
			{
				return section;
			}
			else if(position<size)
			{
				// Subtracting 1 skips the section's header row.
				return v.get(position-1);
			}
			else {
				position -= size;
			}
		}
		
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they change whenever sections are added or removed.
		return position;
	}
	
	@Override
	public int getCount() {
		// The total is one row per section plus all items, which matches the row walk in getItem
		// and getView.
		int count = 0;
		Set<Section> keys = sections.keySet();
		count += keys.size();
		
		for(Section section : keys)
			if(sections.get(section).size()>0)
				count += sections.get(section).size();
		
		return count;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Iterator<Section> iterator = sections.keySet().iterator();
		while(iterator.hasNext()) {
			Section section = iterator.next();
			List<Value> v = sections.get(section);
			
			int size = v.size()>0?(v.size()+1):1;
			if(position==0)
			{
				return getSectionView(section, convertView, parent);
			}else if(position<size)
			{
				return getItemView(section, v.get(position-1), convertView, parent);
			}
			else {
				position -= size;
			}
		}
		
		return null;
	}

}
