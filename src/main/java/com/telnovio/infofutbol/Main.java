/*
 * Shows two feed lists in a swipeable pager, each filled from an RSS feed downloaded on a
 * background task and refreshable by pulling down. The pager adapter builds a page's list when the
 * page is instantiated, wires its refresh and click listeners, and starts the matching task at
 * once. The task writes the parsed items into a public static list, then binds a new adapter on
 * the UI thread and hides the refresh indicator. Tapping a row opens DetailActivity with the row's
 * item index and the page it came from. A shared ad view is attached to the layout on resume and
 * detached on pause.
 */
package com.telnovio.infofutbol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {
	
	private ViewPager pager;
	/**
	 * Items of page 1, replaced wholesale by GetPage; public and static so the loaded feed can be
	 * reached from outside this activity.
	 */
	public static List<FeedItem> items;
	/**
	 * Items of page 0, replaced wholesale by GetPageNews.
	 */
	public static List<FeedItem> itemsNews;
	private PullToRefreshListView list;
	private PullToRefreshListView listNews;
	private FrameLayout layoutAd;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Both lists start empty and are reset each time the activity is created, before any task
        // has filled them.
        items = new ArrayList<FeedItem>();
        itemsNews = new ArrayList<FeedItem>();
        
        pager = (ViewPager)findViewById(R.id.awesomepager);
        AwesomePagerAdapter adapter = new AwesomePagerAdapter(this);
        pager.setAdapter(adapter);

    }
    
    class AwesomePagerAdapter extends PagerAdapter  {
    	

        private Context cxt;
     
        public AwesomePagerAdapter(Context cxt) {
        	
            this.cxt = cxt;
    
        }
     
        @Override
        public int getCount() {
    
            // Fixed at two pages: position 0 is the news list and position 1 the transfers list,
            // matching the switches in instantiateItem and getPageTitle.
            return 2;
        }
     
        @Override
        public Object instantiateItem(View collection, int position) {
    
            // Both pages inflate the same layout; only the listener wiring and the feed task
            // differ by position.
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.listado, null);
            switch (position) {

            case 0:
                listNews = (PullToRefreshListView) v.findViewById(R.id.feeds);
                 listNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
              
              // When the PullToRefreshListView is refreshed, reload the news feed
             @Override
             public void onRefresh() {
                 parseNews();
             }
         });
                 
                 listNews.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, View view, int row,
                     long id) {
                 
                 Intent i = new Intent(Main.this, DetailActivity.class);
                 // The row is shifted down by one, so row 1 is sent as index 0 and row 2 as index
                 // 1.
                 i.putExtra("index", row-1);
                 // Records which page the row came from, 0 for this news page.
                 i.putExtra("position", 0);
                 startActivity(i);
                 
             }
         });
                 
                 // Shows the refreshing indicator before the first load; the task's onPostExecute
                 // calls onRefreshComplete to hide it again.
                 listNews.setRefreshing();
                 
                 // Starts the first download as soon as the page is built, so the list fills
                 // without the user pulling.
                 parseNews();
                 
                 ((ViewPager) collection).addView(v);
                 
                break;
                
            case 1:
            	list = (PullToRefreshListView) v.findViewById(R.id.feeds);
                 list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
              
              // When the PullToRefreshListView is refreshed, reload the transfers feed
             @Override
             public void onRefresh() {
                 parse();
             }
         });
                 
             list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, View view, int row,
                     long id) {
                 
                 Intent i = new Intent(Main.this, DetailActivity.class);
                 i.putExtra("index", row-1);
                 // Page marker 1, the counterpart of the 0 sent from the news page.
                 i.putExtra("position", 1);
                 startActivity(i);
                 
             }
         });
                 
                 list.setRefreshing();
                 
                 parse();
             	((ViewPager) collection).addView(v);
                 break;
                 
           
            }
     
            getPageTitle(position);
            return v;
        }
     

        @Override
        public void destroyItem(View collection, int position, Object view) {
        	
            ((ViewPager) collection).removeView((RelativeLayout) view);
    
        }
     
        @Override
        public boolean isViewFromObject(View view, Object object) {
    
            // instantiateItem returns the inflated layout itself as the page key, so a plain
            // identity comparison is enough.
            return view == object;
     
        }
     
        @Override
        public void finishUpdate(View collection) {}
     
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}
     
        @Override
        public Parcelable saveState() {
    
            // Returning null leaves the pager with no adapter state to hand back to restoreState.
            return null;
        }
     
        @Override
        public void startUpdate(View collection) {}
        @Override
        public CharSequence getPageTitle(int position) {
         String title = "";
         switch (position) {
     case 0:
      title = "Noticias";
      break;
     
     case 1:
    	 title = "Fichajes";
         break;
    }
    return title;
   }

 
     
    }
    

	
  /**
   * A new task is created on every call because an AsyncTask instance can only be executed once; a
   * pull while a download is still running starts a second one.
   */
  private void parse() {
            new GetPage().execute();
  }
  private void parseNews() {
      new GetPageNews().execute();
}
    
    class GetPage extends AsyncTask<Object, Object, Object> {
		
		@Override
        protected Object doInBackground(Object... params) {
                // Runs off the UI thread. Any failure, including a null feed from a failed parse,
                // is caught here and leaves items unchanged; a feed without item elements sets
                // items to null.
                try {
                	RssParser rp = new RssParser("http://www.fichajes.com/canales-rss");
                    rp.parse();
                    RssParser.RssFeed feed = rp.getFeed();
                    items = feed.getItems();
                } catch (Exception e) {
                        //TODO: log exception
                }
                return null;
        }
		
		/**
		 * Runs on the UI thread after doInBackground, rebinding the list with a new adapter over
		 * whatever items now holds and then ending the refresh indicator.
		 */
		@Override
        protected void onPostExecute(Object result) {
                // Set the adapter of the ListView

        		list.getRefreshableView().setAdapter(new ItemsAdapter(Main.this, R.layout.itemlist, items));
                	if (list != null) {
                        // Call onRefreshComplete when the list has been refreshed.
                        list.onRefreshComplete();
                	}
        }
		
}
    
    class GetPageNews extends AsyncTask<Object, Object, Object> {
		
		@Override
        protected Object doInBackground(Object... params) {
                // Same flow as GetPage for the news page: a failure keeps the previous itemsNews,
                // and a feed without items sets it to null.
                try {
                	RssParser rp = new RssParser("http://www.goal.com/es/feeds/news?fmt=rss");
                    rp.parse();
                    RssParser.RssFeed feed = rp.getFeed();
                    itemsNews = feed.getItems();
                } catch (Exception e) {
                        //TODO: log exception
                }
                return null;
        }
		
		@Override
        protected void onPostExecute(Object result) {
                // Set the adapter of the ListView

        		listNews.getRefreshableView().setAdapter(new ItemsAdapter(Main.this, R.layout.itemlist, itemsNews));
                	if (listNews != null) {
                        // Call onRefreshComplete when the list has been refreshed.
        				listNews.onRefreshComplete();
                	}
        }
		
}
    
	@Override
	public void onResume() {
		// The ad view is one shared instance, so it is added here and removed again in onPause; a
		// view can have only one parent, and adding it while it is still attached throws.
		layoutAd = (FrameLayout) findViewById(R.id.frameLayout1);
		layoutAd.addView(AdViewSingleton.getInstance(this));
		super.onResume();

	}

	/**
	 * Se esconde el anuncio si la actividad no esta en el foreground.
	 */
	@Override
	public void onPause() {
		layoutAd = (FrameLayout) findViewById(R.id.frameLayout1);
		// Removing it pairs with the add in onResume, so the next resume can attach the same
		// instance again.
		layoutAd.removeView(AdViewSingleton.getInstance(this));
		super.onPause();
	}
}
