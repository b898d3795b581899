/*
 * Plain holder for a contact entry: a display name, the letters used to sort it and its phone
 * numbers, each read and written through the accessors below; nothing here derives sortLetters
 * from name.
 */
package com.velvovik.library.data;

import java.util.ArrayList;

public class SortModel {

    private String name;
    private String sortLetters;
    private ArrayList<String> phoneNums;
    private String headImg;
    private int gender;

    public String getName() {
        return name;
    }

    public ArrayList<String> getPhoneNums() {
        return phoneNums;
    }


    public String getSortLetters() {
        return sortLetters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNums(ArrayList<String> phoneNums) {
        this.phoneNums = phoneNums;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
