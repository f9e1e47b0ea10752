/*
 * Supplies the overlay picker's cells from a fixed static table of drawable resources. Each cell
 * is an ImageView 80 dp square that shows the entry's icon over a background resource read from
 * the theme, while getItem returns the entry's full image resource id rather than the entry
 * itself.
 */
package com.lanravan.ghost;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	
	private Context m_context = null;	
  
  /**
   * Static and filled once per class load, so every adapter shows the same entries in this order;
   * the one-argument constructor uses the same drawable as icon and image.
   */
  public static final ArrayList<ImageItem> Images = new ArrayList<ImageItem>();
  static {
	  ImageItem item;
	  item = new ImageItem(R.drawable.ghost_1);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_2);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_3);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_4);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_5);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_6);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_7);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_8);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_9);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_10);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_11);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_12);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_13);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_14);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_15);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_16);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_18);
	  Images.add(item);
	  item = new ImageItem(R.drawable.ghost_19);
	  Images.add(item);
	  }

  public ImageAdapter(Context c) {
    m_context = c;
    // Reads the first attribute of the MainActivity styleable from the theme; 0 means none was
    // set.
    TypedArray attr = m_context.obtainStyledAttributes(R.styleable.MainActivity);
    m_background = attr.getResourceId(0, 0);
    attr.recycle();
  }

  public int getCount() {
    return Images.size();
  }

  public Object getItem(int position) {
    return Images.get(position).imageId;
  }

  public long getItemId(int position) {
    return position;
  }
  
  /**
   * Converts dp to pixels and truncates: 80 dp at density 1.5 is 120 px.
   */
  private int getPixels(Resources res, int dipValue) {
      return (int)( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dipValue, res.getDisplayMetrics() ) );
  }
  
  private int m_background = 0;

  public View getView(final int position, View convertView, ViewGroup parent) {

	ImageView imageView;
	// A recycled view already has its size, scale type and background, so only the picture is
	// replaced.
	if (convertView != null) {
		imageView = (ImageView) convertView;
	} else {
		imageView = new ImageView(m_context);
		final int size = getPixels(parent.getResources(), 80);
		imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(m_background);
	}

	imageView.setImageResource(Images.get(position).iconId);
	return imageView;
  }
}
