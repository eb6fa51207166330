// Stand-in for Fast Android Networking's error (not served here).
package com.androidnetworking.error

class ANError(message: String) : Exception(message)
