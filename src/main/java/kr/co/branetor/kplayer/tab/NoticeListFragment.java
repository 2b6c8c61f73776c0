package kr.co.branetor.kplayer.tab;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Message;
import kr.co.branetor.kplayer.dto.NoticeItem;

/**
 * Notice list of NoticeActivity: one row per message title, in the order of the result. The
 * activity sets the row click listener, and a row's position is the message's index.
 */
public class NoticeListFragment extends BaseListFragment {

	public void setResult(HttpResultDTO<NoticeItem> result) {
		List<String> titles = new ArrayList<String>();
		for (Message msg : result.getObject().getMessages()) {
			titles.add(msg.getTitle());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}
}
