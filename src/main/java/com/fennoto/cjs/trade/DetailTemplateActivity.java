/*
 * Base for detail screens that show one child of a MutiStructureModel at a time and page through
 * the list by swiping. The model and index arrive as intent extras under DATA_KEY and
 * DATA_INDEX_KEY and are read in onResume. Horizontal swipes call moveToNext or moveToPrevious,
 * which change dataIndex and call refresh, or show a toast at either end.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fennoto.cjs.trade.model.MutiStructureModel;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 交易类信息详细画面模板
 * 该类继承AbstractDetailTemplate类并实现了滚动切换和相关方法
 */
public abstract class DetailTemplateActivity extends AbstractDetailTemplate {
	
	public static final String DATA_KEY= "model";				//获取传递数据所用Key：数据模板
	public static final String DATA_INDEX_KEY= "index";		//获取传递数据所用Key：数据索引
	//封装数据的模板
	protected MutiStructureModel dataModel;
	//数据索引
	protected int dataIndex;
	
	public MutiStructureModel getDataModel(){
		return dataModel;
	}
	
	public int getDataIndex(){
		return dataIndex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clearing the model makes the next onResume reload the model and index from getIntent().
		dataModel = null;
	}
	
	@Override
	protected void onResume() {
		//从外部取得数据
		if(dataModel==null){
			dataModel = (MutiStructureModel)this.getIntent().getExtras().getSerializable(DATA_KEY);
			this.dataIndex = this.getIntent().getExtras().getInt(DATA_INDEX_KEY);
		}
		super.onResume();
	}
	/**
	 * 根据数据索引号获得对应的展示对象，如果数据索引号超出数据范围，无法读取数据，则返回null；
	 */
	@Override
	public Object initDisplayObject(){
		// Returns null for a missing model or an index outside 0 to size-1.
		return dataModel!=null&&dataModel.getChildList().size()>dataIndex&&dataIndex>=0?dataModel.getChildList().get(dataIndex):null;
	}
	/**
	 * 执行往左移动
	 */
	@Override
	protected void onLeftTouchMoved(){
		// A left swipe shows the next item and a right swipe the previous one.
		moveToNext();
	}
	
	/**
	 * 执行往右移动
	 */
	@Override
	protected void onRightTouchMoved(){
		moveToPrevious();
	}
	/**
	 * 显示下一条信息
	 */
	@Override
	protected void moveToNext(){
		// The last valid index is size-1; at that index dataIndex stays put and a toast is shown.
		if(dataIndex<dataModel.getChildList().size()-1){
			dataIndex++;
			refresh();
		}else{
			Toast toast=Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_no_next_msg", "string"), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	/**
	 * 显示上一条信息
	 */
	@Override
	protected void moveToPrevious(){
		if(dataIndex>0){
			dataIndex--;
			refresh();
		}else{
			Toast toast=Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_no_previous_msg", "string"), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
