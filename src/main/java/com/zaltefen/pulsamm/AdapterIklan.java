package com.zaltefen.pulsamm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterIklan extends PagerAdapter {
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
        ImageView iv = new ImageView(con);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
