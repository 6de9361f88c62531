/*
 * Lays the auto-resizing text view out at a fixed width of 300 px and checks how it fits a long
 * sentence. It shrinks the text from 40 px in steps of two and stops at a 20 px floor. If the text
 * still overflows at the floor, it is cut with an ellipsis. Native graphics mode gives real text
 * measurement, so line counts agree with a StaticLayout built from the same paint.
 */
package com.telvator.bfglib.bfgutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import example.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizingTextViewTest {
	private static final String TEXT = "Deal the cards, clear the fairway and play through all of the holes before the sun goes down";

	/**
	 * Measures and lays out with exact specs, so the fit has already run when the view is
	 * returned, without attaching it to a window.
	 */
	private AutoResizingTextView layOut(int height) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoResizingTextView view = new AutoResizingTextView(activity, Robolectric.buildAttributeSet().build());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		view.setText(TEXT);
		view.setLayoutParams(new ViewGroup.LayoutParams(300, height));
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, height);
		return view;
	}

	@Test
	public void shrinksInStepsOfTwoUntilTheTextFits() {
		AutoResizingTextView view = layOut(120);
		// At 120 px the text fits somewhere between the start size and the floor. The remainder
		// check shows that only even steps were taken from 40.
		assertTrue(view.getTextSize() < 40 && view.getTextSize() > 20);
		assertEquals(0, (40 - (int) view.getTextSize()) % 2);
		assertEquals(TEXT, view.getText().toString());
	}

	@Test
	public void refitsNewTextInAFixedSizeLayout() {
		// Here the view is attached, so fitting happens in the main looper's layout pass, which
		// idle() drives.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoResizingTextView view = new AutoResizingTextView(activity, Robolectric.buildAttributeSet().build());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		view.setText("Fore!");
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new FrameLayout.LayoutParams(300, 120));
		activity.setContentView(frame);
		shadowOf(Looper.getMainLooper()).idle();
		// The short text fits at 40 px, so no shrinking happens.
		assertEquals(40f, view.getTextSize(), 0f);
		// New text in a box whose size has not changed must trigger a refit on its own.
		view.setText(TEXT);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getTextSize() < 40);
	}

	@Test
	public void endsWithAnEllipsisWhenEvenTheFloorOverflows() {
		AutoResizingTextView view = layOut(60);
		// At 60 px even 20 px text overflows, so the size stays at the floor and truncation takes
		// over.
		assertEquals(20f, view.getTextSize(), 0f);
		assertTrue(view.getText().toString().endsWith("..."));
		assertTrue(TEXT.startsWith(view.getText().toString().replace("...", "")));
		// 60 px holds two lines of 20 px text: the cut comes at the end of the second.
		assertEquals(2, new StaticLayout(view.getText(), view.getPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount());
	}
}
