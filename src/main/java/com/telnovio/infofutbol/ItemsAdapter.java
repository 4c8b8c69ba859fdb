package com.telnovio.infofutbol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnovio.lazyImages.ImageTools;
import com.telnovio.lazyImages.LazyImageView;

import java.net.URL;
import java.util.List;

public class ItemsAdapter extends ArrayAdapter<FeedItem> {

	Context c;
	private List<FeedItem> items;

	public ItemsAdapter(Context context, int textViewResourceId,
			List<FeedItem> items) {
		super(context, textViewResourceId, items);
		c = context;
		this.items = items;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a layout is inflated only when no convertView is given.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi
					.inflate(
							R.layout.itemlist,
							null);
		}
		FeedItem o = items.get(position);
		if (o != null) {
			TextView titulo = (TextView) v.findViewById(R.id.titulo);
			titulo.setText(o.getTitle());

			LazyImageView imagen = (LazyImageView) v.findViewById(R.id.imageView1);
			String urlImagen = null; 
			// The first media entry's image URL wins, with getImagen as the fallback. When both
			// are null, no download starts.
			if(o.getMediaList().size()>0 && o.getMediaList().get(0).getImgURL() != null){
				urlImagen = o.getMediaList().get(0).getImgURL();
			}else if(o.getImagen() != null){
				urlImagen = o.getImagen();
			}
			
			if(urlImagen!=null){
				try {
					// Downloads at 90dp square converted to pixels, with the launcher icon as
					// placeholder. A malformed URL is printed and leaves the row without a picture.
					imagen.initDownload(new URL(urlImagen),urlImagen, c.getResources().getDrawable(R.drawable.ic_launcher), ImageTools.dpTopx(c, 90), ImageTools.dpTopx(c, 90));
				} catch (Exception ex) {
					ex.printStackTrace();
					imagen.setImageDrawable(null);
				}
			}else{
				// A recycled row must not keep the picture of the item it showed before.
				imagen.setImageDrawable(null);
			}
			
		}
		return v;
	}

}
