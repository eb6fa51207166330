/*
 * Holds a timeline listener and another instance of this class, both null until set.
 */
package com.talrato.model

class BroadCastNotifyUpdate {
    var leaderShipItemUpdate: LeaderShipItemUpdate? = null
    var createPostModel: BroadCastNotifyUpdate? = null
}
