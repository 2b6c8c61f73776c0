/*
 * Shows InfoSelectDialog in a plain FragmentActivity and checks its title, its list of choices and
 * the callback that carries the button id it was given. It then checks that the choices survive
 * recreating the activity. Pending fragment transactions are executed after showing and after
 * picking, so the view exists and the dismissal has happened before the assertions.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kr.co.branetor.kplayer.tab.R;

/** The info-collect form picks birth year, job and area through this dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoSelectDialogTest {
	/**
	 * Set by the listener during the item click and read afterwards.
	 */
	int pickedId;
	String picked;

	@Test
	public void listsTheChoicesAndHandsThePickedOneBackWithItsButtonId() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Title, data and listener are all set before show, so the dialog has to keep them until
		// its view is built.
		InfoSelectDialog dialog = InfoSelectDialog.newInstance();
		dialog.setTitle("직업");
		dialog.setData(Arrays.asList("학생", "회사원", "자영업"));
		dialog.setInfoSelectListener(new InfoSelectListener() {
			@Override
			public void setInfoSelected(int id, String infoText) {
				pickedId = id;
				picked = infoText;
			}
		}, R.id.btn_job);
		dialog.show(activity.getSupportFragmentManager(), "termsDialog");
		activity.getSupportFragmentManager().executePendingTransactions();

		View v = dialog.getView();
		assertEquals("직업", ((TextView) v.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) v.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the second of the three choices.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("회사원", ((TextView) row.findViewById(R.id.description)).getText().toString());

		// Clicking row 1 hands that choice's text back with the button id.
		list.performItemClick(row, 1, 1);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(R.id.btn_job, pickedId);
		assertEquals("회사원", picked);
		// The pick also dismisses the dialog, so it is no longer added.
		assertFalse(dialog.isAdded());
	}

	@Test
	public void keepsItsChoicesWhenTheScreenIsMadeAgain() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		InfoSelectDialog dialog = InfoSelectDialog.newInstance();
		dialog.setData(Arrays.asList("학생", "회사원", "자영업"));
		dialog.show(screen.get().getSupportFragmentManager(), "termsDialog");
		screen.get().getSupportFragmentManager().executePendingTransactions();
		// a rotation makes the screen and the dialog again
		screen.recreate();
		// Looked up again by the tag it was shown with, since recreating makes a new activity.
		InfoSelectDialog again = (InfoSelectDialog) screen.get().getSupportFragmentManager().findFragmentByTag("termsDialog");
		ListView list = (ListView) again.getView().findViewById(R.id.listView);
		// The three choices are still listed, although setData was not called on this instance.
		assertEquals(3, list.getAdapter().getCount());
	}
}
