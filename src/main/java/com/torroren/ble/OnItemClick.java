package com.torroren.ble;

// Interface for RecyclerView item click events
public interface OnItemClick {

    // Sends a click event based on the item's position
    void onItemClick(int pos);
}
