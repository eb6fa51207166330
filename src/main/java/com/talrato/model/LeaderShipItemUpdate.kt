package com.talrato.model

// Told when the timeline's posts change: -1 for the whole list, else the changed position.
interface LeaderShipItemUpdate {
    fun getUpdate(position: Int)
}
