package com.fennoto.common.common.component;

import java.util.ArrayList;

/**
 * 工具栏成员: a tab or menu entry of a ToolBar or CustomizeMenu, identified by its string resource
 * id. Sub-members make the bottom ToolBar open them as a popup menu.
 */
public class ToolBarMember {
	private int stringResourceID;
	private int iconResourceId;
	private int mSelectedIconResourceId;
	private ArrayList<ToolBarMember> toolBarMembers = new ArrayList<ToolBarMember>();

	public interface OnTabClickListener {
		void onTabClick(int stringResourceID);
	}

	public ToolBarMember(int titleStrRes, int icon, int iconSelected) {
		this.stringResourceID = titleStrRes;
		this.iconResourceId = icon;
		this.mSelectedIconResourceId = iconSelected;
	}

	public int getStringResourceID() {
		return stringResourceID;
	}

	public void setStringResouceId(int stringResourceID) {
		this.stringResourceID = stringResourceID;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public int getmSelectedIconResourceId() {
		return mSelectedIconResourceId;
	}

	public void setmSelectedIconResourceId(int mSelectedIconResourceId) {
		this.mSelectedIconResourceId = mSelectedIconResourceId;
	}

	public ArrayList<ToolBarMember> getToolBarMembers() {
		return toolBarMembers;
	}
}
