/*
 * Each row is a map with keys "icon" and "label", built by getIconList from names plus either
 * image bytes or resource ids. SimpleAdapter binds these two keys to Adapter_Icon and
 * Adapter_Label. setSelectedIndex stores the chosen row, and getDropDownView marks it when the
 * list is drawn.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图标列表适配器: spinner rows of icon and label. Icons are resource ids or decoded image bytes. The
 * selected index is checked (or highlighted) in the drop-down list.
 */
public class IconAdapter extends SimpleAdapter {
	private static final String ICON = "icon";
	private static final String LABEL = "label";
	private int selectedIndex = -1;

	public IconAdapter(Context context, List<? extends Map<String, ?>> iconList) {
		super(context, iconList, GlobalUtil.getResourcesID(context.getResources(), "market_icon_list_item", "layout"),
				new String[] { ICON, LABEL },
				new int[] { GlobalUtil.getResourcesID(context.getResources(), "Adapter_Icon", "id"),
						GlobalUtil.getResourcesID(context.getResources(), "Adapter_Label", "id") });
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Bitmaps and null icons are bound here, and null clears the image. Returning
				// false leaves an int icon to SimpleAdapter's own binding, which sets it as an
				// image resource.
				if (view instanceof ImageView && (data instanceof Bitmap || data == null)) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}

	public static List<Map<String, Object>> getIconList(CharSequence[] names, List<byte[]> icons) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			// Names beyond the end of the icon list get a null icon. Empty bytes also give null,
			// and so do bytes that decodeByteArray cannot decode, since it returns null.
			byte[] bytes = i < icons.size() ? icons.get(i) : null;
			list.add(item(names[i], bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
		}
		return list;
	}

	public static List<Map<String, Object>> getIconList(CharSequence[] names, int[] iconResIds) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			// iconResIds needs at least names.length entries, or this line throws
			// ArrayIndexOutOfBoundsException.
			list.add(item(names[i], iconResIds[i]));
		}
		return list;
	}

	private static Map<String, Object> item(CharSequence name, Object icon) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(ICON, icon);
		map.put(LABEL, name);
		return map;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Redraws the rows so the new selection shows in a drop-down that is already open.
		notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		View text = view.findViewById(android.R.id.text1);
		if (text instanceof TextView) {
			((TextView) text).setText((CharSequence) ((Map<?, ?>) getItem(position)).get(LABEL));
		}
		// When the row has no checkable text1, the selection is shown with a grey background
		// instead. The initial index -1 marks no row.
		if (text instanceof Checkable) {
			((Checkable) text).setChecked(position == selectedIndex);
		} else {
			view.setBackgroundColor(position == selectedIndex ? Color.LTGRAY : Color.TRANSPARENT);
		}
		return view;
	}
}
