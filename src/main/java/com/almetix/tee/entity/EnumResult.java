/*
 * Pairs the result code with a count and a list of names. Both fields are public, so callers can
 * read or replace them without going through the getters.
 */
package com.almetix.tee.entity;

import java.util.List;

public class EnumResult extends BaseResult{
    public int pulSize;
    public List<String> nameList;

    public EnumResult(int resultCode, int pulSize, List<String> nameList) {
        super(resultCode);
        this.pulSize = pulSize;
        this.nameList = nameList;
    }

    public int getPulSize() {
        return pulSize;
    }

    public List<String> getNameList() {
        return nameList;
    }

}
