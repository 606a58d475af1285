/*
 * Supplies the pages of a five-step intro pager by inflating one layout per entry of the layouts
 * array and wiring that page's buttons according to its index. Navigation moves the static
 * IntroActivity.viewPager to a fixed index. The terms page advances only when the first two boxes
 * are checked. The third page hands the permission request to the listener. Either button on the
 * last page stores FirstTimeStartFlag as false in the IntroSliderApp preferences and then hands
 * control to the listener. Positions past 4 are inflated with no listeners attached.
 */
package com.zallato.soapvpn.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.soapvpn.IntroActivity;
import com.zallato.soapvpn.R;

public class IntroAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Layout ids in page order, and getCount is its length. Each switch case in instantiateItem
     * expects its layout to contain the button ids it looks up; otherwise findViewById returns
     * null and setOnClickListener throws.
     */
    private int[] layouts;

    /**
     * Listener must be set through setListener before the buttons on pages 2 and 4
     * are tapped, or those clicks throw a NullPointerException.
     */
    OngoingInterface listener;

    public interface OngoingInterface {

        /**
         * Invoked from the button on page index 2; the adapter does not move the pager for this
         * step, so any page change is up to the implementer.
         */
        void allowpermission();

        void onRegisterDeviceClick();
    }

    public void setListener(OngoingInterface listener) {
        this.listener = listener;
    }

    public IntroAdapter(int[] layouts, Context context) {
        this.layouts = layouts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false so the container supplies layout params without attaching the
        // view; addView at the end attaches it exactly once.
        final View view = inflater.inflate(layouts[position], container, false);

        switch (position) {
            case 0:
                view.findViewById(R.id.btn_next1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Advances to page index 1 through the pager held statically by
                        // IntroActivity, so that activity must have set it before any click.
                        IntroActivity.viewPager.setCurrentItem(1);
                    }
                });
                break;
            case 1:

                final CheckBox cb_1 = view.findViewById(R.id.cb_1);
                final CheckBox cb_2 = view.findViewById(R.id.cb_2);
                final CheckBox cb_3 = view.findViewById(R.id.cb_3);

                TextView termsLink = view.findViewById(R.id.txtCheck1);
                TextView privacyLink = view.findViewById(R.id.txtCheck2);
                termsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The terms link and the privacy link both open the same screen through
                        // IntroActivity.termActivity.
                        IntroActivity.termActivity();

                    }
                });
                privacyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroActivity.termActivity();
                    }
                });
                cb_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked_1 = cb_1.isChecked();
                        boolean checked_2 = cb_2.isChecked();
                    }
                });
                cb_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean checked_1 = cb_1.isChecked();
                        boolean checked_2 = cb_2.isChecked();
                    }
                });


                view.findViewById(R.id.btn_next2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked_1 = cb_1.isChecked();
                        boolean checked_2 = cb_2.isChecked();
                        boolean checked_3 = cb_3.isChecked();
                        // Both the first and second boxes must be checked to reach page index 2;
                        // if either is unchecked, the pager stays put and a short toast asks the
                        // user to agree.
                        if (checked_1 && checked_2)
                            IntroActivity.viewPager.setCurrentItem(2);
                        else {
                            Toast.makeText(context, "Please agree Terms and Conditions", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 2:
                view.findViewById(R.id.btn_next3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.allowpermission();
                    }
                });
                break;
            case 3:
                view.findViewById(R.id.btn_next4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Next and Not now behave the same: each jumps straight to page index 4.
                        IntroActivity.viewPager.setCurrentItem(4);
                    }
                });

                view.findViewById(R.id.btn_notnow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroActivity.viewPager.setCurrentItem(4);
                    }
                });
                break;
            case 4:
                view.findViewById(R.id.btn_next5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes the preference synchronously, so the flag is saved before
                        // onRegisterDeviceClick runs; apply would return before the disk write.
                        SharedPreferences.Editor mEditor = context.getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE).edit();
                        mEditor.putBoolean("FirstTimeStartFlag", false);
                        mEditor.commit();
                        Log.e("btn6", "btn6");

                        listener.onRegisterDeviceClick();


                    }
                });
                // Not now takes the same path as the primary button: the flag is cleared and the
                // same listener callback runs, so the host cannot tell the two apart.
                view.findViewById(R.id.btn_notnow2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor mEditor = context.getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE).edit();
                        mEditor.putBoolean("FirstTimeStartFlag", false);
                        mEditor.commit();
                        Log.e("btn7", "btn7");

                        listener.onRegisterDeviceClick();


                    }
                });
                break;
        }

        // The inflated view itself is the page key returned to the pager, which isViewFromObject
        // checks by identity and destroyItem removes.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
