/*
 * Binds a list of Category objects to rows that show each category's name, reusing row views
 * through a holder stored in the view's tag.
 */
package com.qualaro.robin.cart;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list, which is kept by reference, so changes to the caller's
	 * list appear after notifyDataSetChanged.
	 */
	private List<Category> items = new ArrayList<>();
	static class CategoryViewHolder {
	    TextView textName;
	}	
	private Context context;
	
	public CategoryAdapter(Context context, List<Category> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		Log.e("sizes", "is" + items.size());
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("Inside", "GetView");
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		CategoryViewHolder viewHolder;
		Category category = (Category) getItem(position);
		/*******************************************************
		 * Create a new row view
		 * *************************************************************
		 */
		 if (convertView == null) {
	            assert inflater != null;
	            // Inflating with a null parent means layout params from the row root are not
	            // applied.
	            convertView = inflater.inflate(R.layout.repeat_list, null);
		     viewHolder = new CategoryViewHolder();
		 viewHolder.textName = (TextView) convertView
					.findViewById(R.id.text_name);
				convertView.setTag(viewHolder);
		 }
	         else {
		// A recycled row already carries its holder, so findViewById is not repeated.
		viewHolder = (CategoryViewHolder) convertView.getTag();
	 }
		 viewHolder.textName.setText(category.getName());
				
		return convertView;
	}
}
