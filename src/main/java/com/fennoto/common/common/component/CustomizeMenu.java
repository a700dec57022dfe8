/*
 * Builds, but does not show, a Dialog holding the members as a four-column grid at the bottom of
 * the screen; the caller shows it. Each createMenuDailog call makes a new dialog and adapter that
 * read the stored member list. A tap dismisses the dialog, then passes the tapped member's string
 * resource id to the same kind of listener ToolBar tabs use.
 */
package com.fennoto.common.common.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

/**
 * 自定义菜单: the members as a grid of icon and label in a dialog at the bottom of the screen. A tap
 * closes the dialog and reports the member's string resource id to the listener.
 */
public class CustomizeMenu {
	private Context context;
	/**
	 * The caller's list itself, not a copy, so changes to it appear when grid cells are rebuilt.
	 */
	private ArrayList<ToolBarMember> members;
	private ToolBarMember.OnTabClickListener listener;
	private Resources res;

	public CustomizeMenu(Context context, ArrayList<ToolBarMember> members, ToolBarMember.OnTabClickListener listener) {
		this.context = context;
		this.members = members;
		this.listener = listener;
		this.res = context.getResources();
	}

	public Dialog createMenuDailog() {
		final Dialog dialog = new Dialog(context, GlobalUtil.getResourcesID(res, "selectorDialog", "style"));
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(GlobalUtil.getResourcesID(res, "market_toolbar_gridview_menu", "layout"), null);
		GridView gridView = (GridView) view.findViewById(GlobalUtil.getResourcesID(res, "gridview", "id"));
		// E.g. six members fill two rows, four and two.
		gridView.setNumColumns(4);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return members.size();
			}

			public Object getItem(int position) {
				return members.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused; image and text are set on every call so it never
				// shows a previous member.
				if (convertView == null) {
					convertView = inflater.inflate(GlobalUtil.getResourcesID(res, "market_toolbar_item_menu", "layout"), parent, false);
				}
				ToolBarMember member = members.get(position);
				((ImageView) convertView.findViewById(GlobalUtil.getResourcesID(res, "item_image", "id"))).setImageResource(member.getIconResourceId());
				((TextView) convertView.findViewById(GlobalUtil.getResourcesID(res, "item_text", "id"))).setText(member.getStringResourceID());
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed before the listener runs, so the menu closes even with a null
				// listener.
				dialog.dismiss();
				if (listener != null) {
					listener.onTabClick(members.get(position).getStringResourceID());
				}
			}
		});
		// Must precede setContentView, as for any window.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// A tap outside closes the menu without calling the listener.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width, with height fitted to the grid.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
