/*
 * Shows ad images in a ViewPager. The static listgambar holds the image URLs. Each page is an
 * ImageView created on demand, and its bitmap is filled in later when that page's HTTP GET
 * completes. destroyItem removes the page view again.
 */
package com.zaltefen.pulsamm;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltefen.HttpSend;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

// One ad image a page, its bytes loaded from the URL through HttpSend
public class AdapterIklan extends PagerAdapter {
    /**
     * This list is static and shared by every adapter. getCount reads its size live, and as with
     * any PagerAdapter, changes reach the pager only through notifyDataSetChanged.
     */
    public static List<String> listgambar = new ArrayList<String>();
    private final Context con;

    public AdapterIklan(Context con) {
        this.con = con;
    }

    @Override
    public int getCount() {
        return listgambar.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView iv = new ImageView(con);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The ImageView is returned empty at once and the bitmap arrives asynchronously. On
        // failure the page stays blank.
        new HttpSend().get(con, listgambar.get(position), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                iv.setImageBitmap(BitmapFactory.decodeByteArray(response, 0, response.length));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable th) {
            }
        });
        // The page's key object is the view itself, which isViewFromObject compares by identity.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
