/*
 * Shows one welcome carousel page. create stores the page number in the argument bundle, onCreate
 * reads it back, and onCreateView fills the top and bottom text from the matching WelcomePage
 * entry. Only numbers 1 to 4 map to an entry; any other number leaves the layout's own text in
 * place.
 */
package com.evdetec.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.R;

public class WelcomePagerFragment extends Fragment
{
    public static final String TAG = WelcomePagerFragment.class.getSimpleName();

    public static final String ARG_PAGE = "page";
    private int mPageNumber;

    /**
     * Passing the number through arguments rather than a field lets the framework rebuild the page
     * with the same number after re-creation.
     */
    public static WelcomePagerFragment create(int pageNumber)
    {
        WelcomePagerFragment fragment = new WelcomePagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires arguments, so instances must come from create; a fragment built with the plain
        // constructor has none.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout containing the top and bottom text.
        View rootView = inflater.inflate(R.layout.fragment_pager_welcome, null);

        // Entries are 1-based: page 3 reads values()[2], PAGE_3, while 0 or 5 fails the check and
        // sets no text.
        if ((mPageNumber > 0) && (mPageNumber <= WelcomePage.values().length))
        {
            WelcomePage page = WelcomePage.values()[mPageNumber - 1];
            ((TextView) rootView.findViewById(R.id.text_top)).setText(getString(page.mStringResourceTop));
            ((TextView) rootView.findViewById(R.id.text_bottom)).setText(getString(page.mStringResourceBottom));
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Declaration order is the page order, since onCreateView indexes values() by page number
     * minus one; adding an entry widens the accepted range.
     */
    private enum WelcomePage
    {
        PAGE_1(R.string.welcome_page_one_text_top, R.string.welcome_page_one_text_bottom),
        PAGE_2(R.string.welcome_page_two_text_top, R.string.welcome_page_two_text_bottom),
        PAGE_3(R.string.welcome_page_three_text_top, R.string.welcome_page_three_text_bottom),
        PAGE_4(R.string.welcome_page_four_text_top, R.string.welcome_page_four_text_bottom);

        private final int mStringResourceTop;
        private final int mStringResourceBottom;

        // Constructor.
        WelcomePage(int stringResourceTop, int stringResourceBottom)
        {
            mStringResourceTop = stringResourceTop;
            mStringResourceBottom = stringResourceBottom;
        }
    }
}
