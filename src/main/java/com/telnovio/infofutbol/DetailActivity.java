/*
 * Shows one feed item picked by the "index" and "position" extras from the static lists in Main.
 * It fills in the title, a clickable link and the HTML description, and offers a share chooser.
 * While visible, it hosts the app-wide banner ad.
 */
package com.telnovio.infofutbol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DetailActivity extends Activity {
	
	private int index;
	private FrameLayout layoutAd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaillayout);
		
		Bundle extras = getIntent().getExtras();
		index = extras.getInt("index");
		int position = extras.getInt("position");
		TextView title = (TextView) findViewById(R.id.titledetail);
		TextView description = (TextView) findViewById(R.id.descriptiondetail);
		// Declared final so the share click listener below can capture it.
		final FeedItem sharedItem;
		
		// A position of 0 reads from Main.itemsNews and any other value from Main.items; index
		// must be in range for the chosen list.
		if (position==0){
			sharedItem = Main.itemsNews.get(index);
		} else {
			sharedItem = Main.items.get(index);
		}
		
		TextView lblLink = (TextView) findViewById(R.id.lblLink);
		// Needed for links in the text to respond to taps.
		lblLink.setMovementMethod(LinkMovementMethod.getInstance());
		lblLink.setText(sharedItem.getLink());
		
		ImageView share = (ImageView) findViewById(R.id.shareImage);
		share.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						sharedItem.getTitle()
						);
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								sharedItem.getTitle() + "\n\n" + sharedItem.getLink()
										+ "\n V\ufffda Info F\ufffdtbol for Android");
				startActivity(Intent.createChooser(sharingIntent,
						"Compartir con..."));
	         }
	      });

		title.setText(HTMLDecoder.compact(sharedItem.getTitle()));
		// Images embedded in the description are replaced by empty drawables
		description.setText(Html.fromHtml(sharedItem.getDescription(), new Html.ImageGetter() {
			
			@Override
			 public Drawable getDrawable(String source) {
				Drawable d = getResources().getDrawable(R.drawable.arrow_down);
				d.setBounds(0,0, 0, 0);
				return d;
			}
		}, null));
	}

	@Override
	public void onResume() {
		
		layoutAd = (FrameLayout) findViewById(R.id.frameLayout1);
		// The banner is one shared view, and a view can have only one parent. Adding it again
		// while another layout still holds it throws IllegalStateException, so onPause must detach
		// it.
		layoutAd.addView(AdViewSingleton.getInstance(this));
		super.onResume();
	}

	@Override
	public void onPause() {
		layoutAd = (FrameLayout) findViewById(R.id.frameLayout1);
		// getInstance returns the view already built, so this detaches the same banner that
		// onResume added.
		layoutAd.removeView(AdViewSingleton.getInstance(this));
		super.onPause();
	}
	
	
}
