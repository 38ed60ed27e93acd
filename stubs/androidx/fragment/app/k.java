// Stand-in for the shrunk name androidx.fragment.app.k, which movudrop's tab adapter extends: it is
// androidx.fragment.app.FragmentPagerAdapter (fragment 1.1.0) under its shrunk member names.
//   c(int) = getItem    a() = getCount    a(int) = getPageTitle
package androidx.fragment.app;

public abstract class k extends FragmentPagerAdapter {

    @SuppressWarnings("deprecation")
    public k(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment c(int position);

    public abstract int a();

    public CharSequence a(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return c(position);
    }

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return a(position);
    }
}
