/*
 * Runs the welcome screen: a looping carousel of six pager slots that advances itself every five
 * seconds, plus buttons that open sign-in or sign-up or create a throwaway test account. Slots 0
 * and 5 are wrap-around copies: onPageScrolled swaps a settled copy for the real page at the other
 * end without animation, and onPageSelected maps each slot to one of four radio dots. A
 * main-looper CarouselHandler posts FLIP_PAGE messages that call goToNextPage. Selecting a page
 * re-arms that timer, dragging cancels it, and onDestroyView clears it.
 */
package com.evdetec.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.ui.adapter.WelcomePagerAdapter;
import com.evdetec.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.UUID;

public class WelcomeFragment extends BaseSignInFragment implements ViewPager.OnPageChangeListener
{
    private static final String TAG = WelcomeFragment.class.getSimpleName();

    /**
     * Null until onCreateView and again after onDestroyView; startFlip and stopFlip check for
     * null, so calls outside that window do nothing.
     */
    private CarouselHandler mHandler;
    /**
     * Holds a slot index, not a dot index. Starting at 1 opens on the first real page instead of
     * copy slot 0, and the value kept across view re-creation restores the last page selected.
     */
    private int mCurrentPage = 1;

    private static final int PAGE_FLIP_DELAY = 5 * 1000;
    private static final int NUM_PAGES = 6;

    /**
     * Dots for slots 1 to 4: slot n checks RADIO_IDS[n - 1], so the array length must equal
     * NUM_PAGES - 2.
     */
    private static final int RADIO_IDS[] = {R.id.radioPageOne, R.id.radioPageTwo, R.id.radioPageThree, R.id.radioPageFour};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.d(TAG, "createView >>>");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        // hide the API endpoint debug controls
        rootView.findViewById(R.id.debug_container).setVisibility(View.GONE);

        AppCompatSpinner spinner = (AppCompatSpinner) rootView.findViewById(R.id.api_spinner);

        // Created here, before onViewCreated wires the pager, so pager callbacks that arm the
        // timer already find a handler.
        mHandler = new CarouselHandler(this);
        rootView.findViewById(R.id.btn_sign_in).setOnClickListener(this);
        rootView.findViewById(R.id.btn_sign_up).setOnClickListener(this);
        rootView.findViewById(R.id.btn_quick_sign_up).setOnClickListener(this);

        LogUtils.d(TAG, "<<< createView");
        return rootView;
    }

    private void showQuickSignUpButton(View view, int endpointSelectedPosition)
    {
        // if endpoint is anything but live show quick sign up button
        view.findViewById(R.id.btn_quick_sign_up).setVisibility((endpointSelectedPosition == 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        LogUtils.d(TAG, "onViewCreated >>>");

        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.welcome_viewpager);
        viewPager.setAdapter(new WelcomePagerAdapter(getChildFragmentManager(), NUM_PAGES));
        viewPager.setOnPageChangeListener(this);
        // A limit of five keeps every other slot alive, so the instant jumps between a copy and
        // its real page do not rebuild page fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(mCurrentPage);

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    private void stopFlip()
    {
        LogUtils.d(TAG, "stopFlip >>>");
        if (mHandler != null)
        {
            mHandler.removeMessages(CarouselHandler.FLIP_PAGE);
        }
        LogUtils.d(TAG, "<<< stopFlip");
    }

    private void startFlip()
    {
        LogUtils.d(TAG, "startFlip >>>");
        if (mHandler != null)
        {
            mHandler.sendEmptyMessageDelayed(CarouselHandler.FLIP_PAGE, PAGE_FLIP_DELAY);
        }
        LogUtils.d(TAG, "<<< startFlip");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        LogUtils.d(TAG, "onPageScrolled >>>");
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.welcome_viewpager);
        // Acts only once the scroll has fully settled on a copy slot (offset 0). Settling on slot
        // 5 jumps to slot 1 and settling on slot 0 jumps to slot 4, so the user never rests on a
        // copy and can keep swiping either way.
        if ((position == NUM_PAGES - 1) && (positionOffset == 0))
        {
            viewPager.setCurrentItem(1, false);
        }
        else if ((position == 0) && (positionOffset == 0))
        {
            viewPager.setCurrentItem(NUM_PAGES - 2, false);
        }
        LogUtils.d(TAG, "<<< onPageScrolled");
    }

    @Override
    public void onPageSelected(int position)
    {
        LogUtils.d(TAG, "onPageSelected >>>");
        // the first position stands in for the last real page
        if (position == 0)
        {
            // Slot 0 mirrors slot 4, so it lights the fourth dot, RADIO_IDS[3].
            mCurrentPage = NUM_PAGES - 2;
            ((RadioGroup)getView().findViewById(R.id.radioGroup)).check(RADIO_IDS[NUM_PAGES - 3]);
        }
        // if this is anything but the last page
        else if (position < NUM_PAGES - 1)
        {
            mCurrentPage = position;
            // pages start at 0 but radio buttons start at 1
            ((RadioGroup)getView().findViewById(R.id.radioGroup)).check(RADIO_IDS[position - 1]);
        }
        // if this is the last page
        else
        {
            // Slot 5 mirrors slot 1, so the first dot is checked. For example, an automatic flip
            // from slot 4 lands here before onPageScrolled snaps back to slot 1.
            mCurrentPage = 1;
            ((RadioGroup)getView().findViewById(R.id.radioGroup)).check(RADIO_IDS[0]);
        }

        // Removing before posting leaves one pending flip from this path, so the next automatic
        // flip comes a full five seconds after any selection.
        stopFlip();
        startFlip();
        LogUtils.d(TAG, "<<< onPageSelected");
    }

    @Override
    public void onPageScrollStateChanged(int scroll)
    {
        LogUtils.d(TAG, "onPageScrollStateChanged >>>");
        switch (scroll)
        {
            // Idle re-arms the timer and dragging cancels it, so the carousel does not flip under
            // the user's finger. Settling leaves any pending flip as it is.
            case ViewPager.SCROLL_STATE_IDLE:
                startFlip();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                stopFlip();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
        LogUtils.d(TAG, "<<< onPageScrollStateChanged");
    }

    @Override
    public void onClick(View v)
    {
        LogUtils.d(TAG, "onClick >>> " + v);

        BaseSignInFragment fragment = null;

        switch (v.getId())
        {
            case R.id.btn_sign_in:
                // Runs before navigation, so a device holding an FBT but no source secret is
                // re-registered whichever form is opened.
                checkIfShouldRegisterDevice();
                fragment = new SignInFragment();
                break;

            case R.id.btn_sign_up:
                checkIfShouldRegisterDevice();
                fragment = new SignUpFragment();
                break;

            case R.id.btn_quick_sign_up:
                showProgressDialog();
                String userName = UUID.randomUUID().toString().replace("-", "");
                // user name is "test" followed by at most 14 random characters
                Random random = new Random();
                // The UUID without dashes has 32 hex characters, so the bound is 14 and randomPos
                // is 0 to 13. For example, randomPos 5 gives "test" plus the first 6 characters.
                int randomPos = random.nextInt(userName.length() > 19 ? 14 : userName.length() - 5);
                userName = "test" + userName.substring(0, randomPos + 1);
                // No fragment is set on this path, so no transaction runs, and the progress dialog
                // stays up while the account request runs.
                HTTPClient.getInstance().createAccount(userName, "1234567890", userName + "@quicktest.example");
                break;
        }

        if (fragment != null)
        {
            mChangingFragment = true;
            FragmentTransaction tran = getActivity().getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.sign_in_fragment_container, fragment);
            // The back-stack entry, named after the fragment class, lets Back return to this
            // welcome screen.
            tran.addToBackStack(fragment.getClass().getSimpleName());
            // Unlike commit, this does not throw if the activity state is already saved, at the
            // cost that the change can be lost on restore.
            tran.commitAllowingStateLoss();
        }

        LogUtils.d(TAG, "<<< onClick");
    }

    private void checkIfShouldRegisterDevice()
    {
        LogUtils.d(TAG, "checkIfShouldRegisterDevice >>> ");

        // if we have an FBT but no source secret we should re-register the device
        if ((SharedPrefs.getInstance().getFBT() != null) && (SharedPrefs.getInstance().getSourceSecret() == null))
        {
            LogUtils.d(TAG, "checkIfShouldRegisterDevice >>> register call ");

            HTTPClient.getInstance().registerDevice();
        }

        LogUtils.d(TAG, "<<< checkIfShouldRegisterDevice");
    }

    private void goToNextPage()
    {
        LogUtils.d(TAG, "goToNextPage >>>");
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.welcome_viewpager);
        // Moves one slot forward with animation. From slot 4 this reaches copy slot 5, which
        // onPageScrolled then swaps for slot 1 to keep the loop going.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        LogUtils.d(TAG, "<<< goToNextPage");
    }

    @Override
    public void onDestroyView()
    {
        LogUtils.d(TAG, "onDestroyView >>>");
        // Pending flips are removed and the handler dropped before the view goes away, since
        // goToNextPage looks the pager up through getView().
        mHandler.removeMessages(CarouselHandler.FLIP_PAGE);
        mHandler = null;
        LogUtils.d(TAG, "<<< onDestroyView");
        super.onDestroyView();
    }

    //===============================================================
    // Carousel Handler
    //===============================================================
    static class CarouselHandler extends Handler
    {
        static final int FLIP_PAGE = 1;

        /**
         * Weak, so queued delayed messages do not keep a destroyed fragment reachable; a cleared
         * reference turns the message into a no-op.
         */
        private final WeakReference<WelcomeFragment> mWelcomeFragment;

        CarouselHandler(WelcomeFragment welcomeFragment)
        {
            // Bound to the main looper, so goToNextPage touches the pager on the UI thread.
            super(Looper.getMainLooper());
            mWelcomeFragment = new WeakReference<>(welcomeFragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            WelcomeFragment welcomeFragment = mWelcomeFragment.get();
            if (welcomeFragment != null)
            {
                switch (msg.what)
                {
                    case FLIP_PAGE:
                        welcomeFragment.goToNextPage();
                        break;
                }
            }
        }
    }
}
