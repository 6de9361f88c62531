/*
 * Builds a real activity and then drives measure and layout by hand with exact specs, so the
 * view's own fitting runs once on a fixed box and outside any parent.
 */
package example;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.telvator.bfglib.bfgutils.AutoResizingTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lays an AutoResizingTextView out at 300 x 120 px with a long text and prints the text size and
 * text that it settled on.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizingTextExample {
	@Test
	public void run() {
		// setup() takes the activity through create, start and resume, which gives the view a
		// themed context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoResizingTextView view = new AutoResizingTextView(activity, Robolectric.buildAttributeSet().build());
		// 40 px is the starting size, so any other printed size comes from the view's fitting
		// during measure or layout.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		view.setText("Deal the cards, clear the fairway and play through all of the holes before the sun goes down");
		view.setLayoutParams(new ViewGroup.LayoutParams(300, 120));
		// EXACTLY specs fix the view at 300 x 120 whatever its content, so the text has to fit
		// that box rather than the box growing.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 120);
		System.out.println("text size " + view.getTextSize() + " px, text \"" + view.getText() + "\"");
	}
}
