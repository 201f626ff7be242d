/*
 * Serializable wrapper around a list of UserDataInfo entries, created empty.
 */
package com.lannero.music.bean.online;

import java.io.Serializable;
import java.util.ArrayList;

public class UserDataInfoList implements Serializable{
    private ArrayList<UserDataInfo> infos= new ArrayList<>();
}
