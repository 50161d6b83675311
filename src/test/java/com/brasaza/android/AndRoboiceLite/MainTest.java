/*
 * Checks Main's first screen and its menu. The screen has the four labelled buttons and an ad area
 * that is shown but not focusable. The EXIT dialog opens both from the menu and from the back key,
 * and its button finishes Main. The HINT dialog shows the hint text from resources. Each test
 * starts Main fresh through AppTest.start and uses AppTest.select for the menu.
 */
package com.brasaza.android.AndRoboiceLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTest {

	@Test
	public void startShowsTheFourButtonsAndTheAdArea() throws Exception {
		start();
		int[] ids = {R.id.btn_rec, R.id.btn_play, R.id.btn_process, R.id.btn_save};
		String[] words = {"Rec", "Play", "Process", "Save"};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) main.findViewById(ids[i]);
			assertTrue(button.isShown());
			assertEquals(words[i], button.getText().toString());
		}
		View ads = main.findViewById(R.id.adview);
		assertTrue(ads.isShown());
		assertFalse(ads.isFocusable());
	}

	@Test
	public void exitMenuAndBackKeyOpenTheExitDialogWhoseButtonFinishes() throws Exception {
		start();
		select("EXIT");
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// The dialog is dismissed so that the back key below has to show this same instance again.
		exit.dismiss();

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exit.isShowing());
		// Back only shows the dialog, and Main keeps running until btn_exit is pressed.
		assertFalse(main.isFinishing());
		exit.findViewById(R.id.btn_exit).performClick();
		assertFalse(exit.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void hintShowsTheHintText() throws Exception {
		start();
		select("HINT");
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		// The first child of the dialog's content view is the TextView holding the hint.
		TextView text = (TextView) ((ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(main.getString(R.string.hint_dialog_text), text.getText().toString());
	}
}
