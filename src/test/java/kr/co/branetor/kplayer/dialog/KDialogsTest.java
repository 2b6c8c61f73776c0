/*
 * Builds KAlertDialog and KProgressDialog on a Robolectric activity and checks that each puts its
 * title and message into its own views, hides the parts it was not given, and reports clicks
 * through the listener. The alert test reuses one recording listener for buttons and list rows, so
 * the order of the recorded values shows which callback fired when.
 */
package kr.co.branetor.kplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.branetor.kplayer.tab.R;

/** The app's own dialogs show what they are given and report the chosen button or row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KDialogsTest {

	@Test
	public void alertShowsItsTextsAndReportsTheButton() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> clicks = new ArrayList<String>();
		DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Records the which value as text, so the list reads like "[0]".
				clicks.add("" + which);
			}
		};
		KAlertDialog dialog = new KAlertDialog.Builder(a).setTitle("알림").setMessage("삭제하시겠습니까?")
				.setPositiveButton("확인", record).setNegativeButton("취소", null).show();
		assertEquals("알림", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("삭제하시겠습니까?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// No neutral button was given, so its view is gone.
		assertEquals(View.GONE, dialog.findViewById(R.id.neuButton).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.line).getVisibility());
		dialog.findViewById(R.id.posButton).performClick();
		assertFalse(dialog.isShowing());
		// The positive button dismissed the dialog and passed which = 0 to the listener.
		assertEquals("[0]", clicks.toString());

		// A single-choice list keeps the dialog open on a row tap; the positive button reports
		// the row checked last.
		clicks.clear();
		dialog = new KAlertDialog.Builder(a).setTitle("화질").setSingleChoiceItems(new String[] { "저화질", "일반", "고화질" }, 1, record)
				.setPositiveButton("확인", record).show();
		// The choice list is read as the second child, index 1, of the content frame.
		ListView rows = (ListView) ((FrameLayout) dialog.findViewById(R.id.content)).getChildAt(1);
		// Idling lets the list lay out its rows, so the initial check on row 1 is applied and
		// getChildAt(2) is not null.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getCheckedItemPosition());
		// Tapping row 2 calls the listener with 2 and leaves the dialog showing.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.posButton).performClick();
		// The first 2 comes from the row tap, the second from the positive button reporting row 2.
		assertEquals("[2, 2]", clicks.toString());
	}

	@Test
	public void progressShowsItsMessageAndHidesAMissingTitle() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A null title is passed on purpose to check the title view is hidden.
		KProgressDialog dialog = KProgressDialog.show(a, null, "불러오는 중입니다.", null, null);
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
		assertEquals("불러오는 중입니다.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}
}
