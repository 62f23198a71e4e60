// Stand-in for the support library's PagerAdapter under the obfuscated name the app extends
// (android.support.v4.view.q). It extends the served android.support.v4.view.PagerAdapter and maps
// the obfuscated methods onto the real ones: b() = getCount, a(View, Object) = isViewFromObject,
// a(ViewGroup, int) = instantiateItem, a(ViewGroup, int, Object) = destroyItem.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class q extends PagerAdapter {

    public abstract int b();

    public abstract boolean a(View view, Object object);

    public Object a(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public void a(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final int getCount() {
        return b();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }
}
