// Stand-in for Google Mobile Ads' InitializationStatus (not served here): there are no mediation
// adapters to report on.
package com.google.android.gms.ads.initialization

class InitializationStatus internal constructor()
