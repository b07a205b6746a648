package es.elnefen.adapters.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Una página por fragmento de la lista. notifyDataSetChanged vuelve a crear la vista de cada
 * página, así la sección que pasa a ser la actual carga su contenido.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;

    public PagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        // Only the page on screen is resumed; the others stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as gone on notifyDataSetChanged. FragmentPagerAdapter reattaches
        // the same fragment instances from the list, so only their views are rebuilt.
        return POSITION_NONE;
    }
}
