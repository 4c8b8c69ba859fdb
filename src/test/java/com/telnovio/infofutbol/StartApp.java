/*
 * Starts Main under Robolectric and finds the pager and its lists by walking the view tree. It
 * polls the main looper until every list has a feed row, then prints each page's rows, building
 * every row view afresh from its adapter. It asserts nothing, and a timeout just prints whatever
 * has loaded.
 */
package com.telnovio.infofutbol;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start: starts Main, lets both fetches finish and prints each
 * page's title and its rows' texts. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(Main.class).setup().get();
		ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
		List<ListView> lists = find(pager, ListView.class);
		// A list's parent is its PullToRefreshListView and its grandparent the page, whose left
		// edge gives the page order.
		lists.sort(Comparator.comparingInt(list -> ((View) list.getParent().getParent()).getLeft()));
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// The count must be more than one because the adapter counts the header row.
			if (lists.stream().allMatch(list -> list.getAdapter() != null && list.getAdapter().getCount() > 1)) {
				break;
			}
		}
		for (int page = 0; page < lists.size(); page++) {
			System.out.println("== " + pager.getAdapter().getPageTitle(page));
			ListView list = lists.get(page);
			for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
				// Row 0 is the header, printed as its pull text.
				for (TextView text : find(list.getAdapter().getView(row, null, list), TextView.class)) {
					System.out.println("  " + text.getText());
				}
			}
		}
	}

	private static <V extends View> List<V> find(View view, Class<V> type) {
		List<V> found = new ArrayList<V>();
		// A matching view is taken whole, without searching inside it.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
