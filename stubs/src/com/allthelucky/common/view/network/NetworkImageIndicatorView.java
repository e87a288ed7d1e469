/*
 * Stand-in for the allthelucky ImageIndicatorView library (not served by any registry): a banner
 * that holds one ImageView per URL (loaded with Universal Image Loader) and shows one at a time.
 */
package com.allthelucky.common.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NetworkImageIndicatorView extends FrameLayout {

    private final List<ImageView> images = new ArrayList<ImageView>();
    private int currentIndex;

    public NetworkImageIndicatorView(Context context) {
        this(context, null);
    }

    public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupLayoutByImageUrl(List<String> urls) {
        removeAllViews();
        images.clear();
        currentIndex = 0;
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setVisibility(GONE);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            images.add(image);
            ImageLoader.getInstance().displayImage(url, image);
        }
    }

    /** Shows the first image. */
    public void show() {
        show(0);
    }

    /** Shows the image at index (wrapping around); the others are hidden. */
    public void show(int index) {
        if (images.isEmpty()) {
            return;
        }
        currentIndex = index % images.size();
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setVisibility(i == currentIndex ? VISIBLE : GONE);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTotalCount() {
        return images.size();
    }
}
