/*
 * Holds one group's id, name, order position and number of apps, all set once in the constructor.
 */
package com.torvodor.slm.lists;

public class GroupList {

    private String groupID, groupName;
    /**
     * Both values are stored as given, with no range check.
     */
    private int groupOrder, noOfApps;

    public GroupList(String groupID, String groupName, int groupOrder, int noOfApps) {
        this.groupID    = groupID;
        this.groupName  = groupName;
        this.groupOrder = groupOrder;
        this.noOfApps   = noOfApps;
    }

    public String getGroupID() { return groupID; }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public int getNoOfApps() {
        return noOfApps;
    }
}
