/*
 * Holds a static query string shared through the class; as an adapter it reports zero rows and
 * returns no items or views.
 */
package app.cart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class QueryHolderAdapter extends BaseAdapter
{

    public static String query ="";
	
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) 
	{
		return null;
	}
}
