/*
 * A wedding's id and name, both empty strings until set.
 */
package com.talrato.model

class WeedingList {
    var id = ""
    var name = ""
}
