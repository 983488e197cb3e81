/*
 * Gives the pager one CategoryFragment per category, in list order. Each fragment gets its
 * category's product ids and device names as arguments. Page titles are the upper-cased category
 * names, and the page count is the size of the list.
 */
package it.evnebex.lemconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.evnebex.lemconfig.model.Category;

import java.util.ArrayList;
import java.util.Locale;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keeps the list reference passed in by MainActivity; index i is page i.
     */
    ArrayList<Category> listCategory;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Category> listCategory) {
        super(fm);
        this.listCategory = listCategory;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        // The two lists are index-aligned.
        args.putIntegerArrayList(CategoryFragment.DEVICES_ID_ARG, listCategory.get(i).getDeviceIdList());
        args.putStringArrayList(CategoryFragment.DEVICES_NAME_ARG, listCategory.get(i).getDeviceNameList());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listCategory.get(position).getName().toUpperCase(Locale.US);
    }

    @Override
    public int getCount() {
        return listCategory.size();
    }
}
