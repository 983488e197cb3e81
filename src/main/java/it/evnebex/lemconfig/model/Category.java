/*
 * Holds a category id and name together with two lists, one of device ids and one of device names.
 * The lists are stored and returned as given, with no copies, so changes callers make through the
 * getters show up here. Nothing ties the lengths of the two lists together.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class Category {

    int id;
    String name;
    ArrayList<Integer> deviceIdList;
    ArrayList<String> deviceNameList;

    public Category(int id, String name, ArrayList<Integer> deviceIdList, ArrayList<String> deviceNameList) {
        this.id = id;
        this.name = name;
        this.deviceIdList = deviceIdList;
        this.deviceNameList = deviceNameList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getDeviceIdList() {
        return deviceIdList;
    }

    public void setDeviceIdList(ArrayList<Integer> deviceIdList) {
        this.deviceIdList = deviceIdList;
    }

    public ArrayList<String> getDeviceNameList() {
        return deviceNameList;
    }

    public void setDeviceNameList(ArrayList<String> deviceNameList) {
        this.deviceNameList = deviceNameList;
    }
}
