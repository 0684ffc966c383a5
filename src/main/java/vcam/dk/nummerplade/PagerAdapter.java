/*
 * Maps each ViewPager position to a freshly built tab fragment, and reports as many pages as the
 * tab count given at construction. Positions 0 to 3 each have their own fragment; position 4 and
 * any higher position fall to the default case.
 */
package vcam.dk.nummerplade;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoWebBilBogen_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoWebCarInfo_Fragment;

/**
 * Gives MainActivity's ViewPager one fragment per tab: Tjek, Syn, SKAT, Gæld and Info.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final int mNumOfTabs;

    /**
     * NumOfTabs alone decides getCount; any pages past position 4 would all get the default
     * fragment.
     */
    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; FragmentStatePagerAdapter asks again whenever it
        // needs a page it does not hold.
        switch (position) {
            case 0:
                return new BilInfoOverblik_Fragment();
            case 1:
                return new BilInfoTrafik_Fragment();
            case 2:
                return new BilInfoSkat_Fragment();
            case 3:
                return new BilInfoWebBilBogen_Fragment();
            default:
                return new BilInfoWebCarInfo_Fragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
