// Stand-in for Firebase's Kotlin entry point object (not served here): the receiver of the
// `Firebase.analytics` and `Firebase.remoteConfig` extensions.
package com.google.firebase.ktx

object Firebase
