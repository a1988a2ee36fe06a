/*
 * Supplies ViewPager pages built on demand by a PageFactory, adding each new view to the container
 * and using the view itself as the page key. The page count and optional titles are fixed when the
 * adapter is built.
 */
package com.security.antivirus.scan.applock;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class CardPagerAdapter extends PagerAdapter {
    public interface PageFactory {
        View createPage(int position);
    }

    private int pageCount; //页面数
    private PageFactory pageFactory; //页面工厂
    private String[] titles; //页面标题

    public CardPagerAdapter(int pageCount, PageFactory pageFactory) {
        this.pageCount = pageCount;
        this.pageFactory = pageFactory;
    }

    public CardPagerAdapter(int pageCount, PageFactory pageFactory, String[] titles) {
        this.pageCount = pageCount;
        this.pageFactory = pageFactory;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pageFactory.createPage(position);
        container.addView(page);

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception from removing the page is swallowed.
        try {
            container.removeView((View) object);
        } catch (Exception e) {

        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page gets an empty title; with titles, position must lie inside the
        // array.
        return titles == null ? "" : titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop every page and rebuild it through the
        // factory.
        return POSITION_NONE;
    }
}
