// Stand-in for Fast Android Networking's request priority (not served here).
package com.androidnetworking.common

enum class Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
