package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle (Maven Central serves no version with
 * it): a drawer listener that subclasses override; it draws no indicator.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}
}
