/*
 * Holds a list of AccountInfo records, which the constructor creates empty and getChildList
 * returns for generic list handling.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class AccountMain extends MutiStructureModel {

    private static final long serialVersionUID = 1L;

    public List<AccountInfo> accountList;

    public AccountMain() {

        accountList = new ArrayList<AccountInfo>();

    }

    @Override
    public List getChildList() {
        return accountList;
    }
}
