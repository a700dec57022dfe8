/*
 * Base for container models; each subclass returns its record list through getChildList.
 */
package com.fennoto.cjs.trade.model;

import java.util.List;

public abstract class MutiStructureModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	public abstract List getChildList();

}
