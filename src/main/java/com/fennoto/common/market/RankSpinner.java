/*
 * Lets the user pick the market code, group and sort for the ranking screen using three spinners.
 * The code spinner's choice decides which group list is loaded into the group spinner. Chosen
 * positions are kept in static fields, so they outlive this activity and are restored on every
 * resume. OK turns the selections into a char code, a char group and an int sort and starts
 * RankList with them as extras. Cancel returns RESULT_CANCELED.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 排行
 */
public class RankSpinner extends BaseActivity implements View.OnClickListener  {
	private Spinner codeSpinner;
	private ArrayAdapter<CharSequence> codeAdapter;
	private Spinner groupSpinner;
	private ArrayAdapter<CharSequence> groupAdapter;
	private Spinner sortSpinner;
	private ArrayAdapter<CharSequence> sortAdapter;
	
	/**
	 * Parallel to the code spinner's entries after filtering; each key is a decimal number that
	 * onClick casts to the char sent as the market code.
	 */
	private String[] codeKeys = null;
	private CharSequence[] groupKeys = null;
	/**
	 * Skips the first onItemSelected callback, which Spinner fires after the adapter is set, so
	 * the saved group position is not reset on start.
	 */
	private boolean isItemSelected = false;
	
	/**
	 * Static, so the last confirmed choices survive across instances in the same process; they are
	 * written only when OK is pressed.
	 */
	private static int codeIndex = 0;
	private static int groupIndex = 0;
	private static int sortIndex = 0;
	
	private Resources res;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        GlobalUtil.setLocale(res);
        setTitle(GlobalUtil.getResourcesID(res,"reinquiry_title", "string"));
        setContentView(GlobalUtil.getResourcesID(res,"market_rank_spinner", "layout"));
        /* ok、cancel **/
        Button  mbut = (Button) findViewById(GlobalUtil.getResourcesID(res,"ButtonOk", "id"));
        mbut.setOnClickListener(this);
        mbut = (Button) findViewById(GlobalUtil.getResourcesID(res,"ButtonCancel", "id"));
        mbut.setOnClickListener(this);
        // Loaded before initCodeSpinner, which filters it together with the displayed values.
        this.codeKeys = res.getStringArray(GlobalUtil.getResourcesID(res,"market_code_keys", "array")); 
        // The code spinner must come first because it also builds the group spinner.
        this.initCodeSpinner();
        this.initSortSpinner();
        super.drawTradeTel(this);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the saved positions, since the static indices may have changed while this
		// screen was in the background.
		codeSpinner.setSelection(codeIndex);
		groupSpinner.setSelection(groupIndex);
		sortSpinner.setSelection(sortIndex);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    private void initCodeSpinner() {
    	codeSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res,"Code_Spinner", "id"));
    	int DatasIndex = GlobalUtil.getResourcesID(res,"market_code_values", "array"); 
    	String[] DatasArr = res.getStringArray(DatasIndex);
        // Keys and displayed values are filtered with the same argument so their positions stay
        // aligned.
        if (!GlobalUtil.ISSHOWUSSTOCKMARKET) { // 美股市场
        	this.codeKeys = NumberUtil.removeStringArrayIndex(this.codeKeys, "4");
        	DatasArr = NumberUtil.removeStringArrayIndex(DatasArr, "4");
        }
        if (!GlobalUtil.ISSHOWOTHERMARKET
        		&& GlobalUtil.marketServerType== 0) {
        	this.codeKeys = NumberUtil.removeStringArrayIndex(this.codeKeys, "3,2,1");
        	DatasArr = NumberUtil.removeStringArrayIndex(DatasArr, "3,2,1");
        }
        codeAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, DatasArr);
        codeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        codeSpinner.setAdapter(codeAdapter);
        codeSpinner.setSelection(codeIndex);
        this.setGroupSpiner(codeIndex, groupIndex);
        codeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView av, View v, int position, long id) {
				if (!isItemSelected) {
					isItemSelected = true;
				} else {
				   // Picking a different market resets the group to its first entry, while
				   // reselecting the saved market keeps the saved group.
				   if (position != codeIndex) {
					   setGroupSpiner(position, 0);
				   } else {
					   setGroupSpiner(position, groupIndex);
				   }			   
				}
			}
			@Override
			public void onNothingSelected(AdapterView av) {
				
			}});
        
    }
    
    private void setGroupSpiner(int position, int groupSelected) {
    	// The parsed key is the same number onClick casts to a char, so 69 becomes 'E' and 78
    	// becomes 'N'; any value without a case leaves groupKeys and the group spinner as they
    	// were.
    	int marketCode = NumberUtil.getInt(codeKeys[position], 0, 10);
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~　marketCode:" + marketCode);
		switch (marketCode) {
		   case 69:
			   this.groupKeys = res.getTextArray(GlobalUtil.getResourcesID(res,"group_type_keys", "array")); 
    		   this.initGroupSpinner(GlobalUtil.getResourcesID(res,"group_type_values", "array"), groupSelected);
    		   break;
    	   case 78:
    		   this.groupKeys = res.getTextArray(GlobalUtil.getResourcesID(res,"group2_type_keys", "array")); 
    		   this.initGroupSpinner(GlobalUtil.getResourcesID(res,"group2_type_values", "array"), groupSelected);
    		   break;
    	   case -1:
    	   case 66: 
    	   case 65:
    		   this.groupKeys = res.getTextArray(GlobalUtil.getResourcesID(res,"group1_type_keys", "array")); 
    		   this.initGroupSpinner(GlobalUtil.getResourcesID(res,"group1_type_values", "array"), groupSelected);
    		   break;
		}
    }
    
    private void initGroupSpinner(int gtId, int groupSelected) {
    	// A new adapter replaces the old one each time the market changes, so the group list
    	// always matches the current code.
    	groupSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res,"Group_Spinner", "id"));
    	groupAdapter = ArrayAdapter.createFromResource(
                this, gtId, android.R.layout.simple_spinner_item);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setSelection(groupSelected);
    }
    
    private void initSortSpinner() {
    	sortSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res,"Sort_Spinner", "id"));
    	sortAdapter = ArrayAdapter.createFromResource(
                this, GlobalUtil.getResourcesID(res,"sort_type_values", "array"), android.R.layout.simple_spinner_item);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(sortIndex);
        
    }

	@Override
	public void onClick(View v) {				
		if (v.getId() == GlobalUtil.getResourcesID(res,"ButtonOk", "id")) {
			char code = 'E';
 		    // Positions are saved to the statics first; an out-of-range position, such as -1 for
 		    // no selection, keeps the defaults 'E' and 'A'.
 		    codeIndex = codeSpinner.getSelectedItemPosition();
 		    if (codeIndex >= 0 && codeIndex < codeKeys.length) {
 		    	code = (char)NumberUtil.getInt(codeKeys[codeIndex].toString(), 0, 10);
 		    }
 		    char group = 'A';
 		    groupIndex = groupSpinner.getSelectedItemPosition();
 		    if (groupIndex >= 0 && groupIndex < groupKeys.length) {
 		    	   // Only the first character of the group key is sent.
 		    	   group = groupKeys[groupIndex].charAt(0);
 		    }
 		    sortIndex = sortSpinner.getSelectedItemPosition();
 		    			  			    
 		    Intent intent = new Intent();
      	    intent.setClass(this, RankList.class);
      	    Bundle bundle = new Bundle();
      	    bundle.putChar("code", code);
      	    bundle.putChar("group", group);
      	    bundle.putInt("sort", sortIndex);
      	    intent.putExtras(bundle);
      	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      	    // This screen is closed before RankList is brought forward with the new extras.
      	    close();
      	    startActivity(intent);
		} else {
			// Cancel returns the activity's own intent with RESULT_CANCELED and leaves the saved
			// positions unchanged.
			setResult(RESULT_CANCELED, getIntent());
			backToPrevActivity(false);
		}
	}
}
