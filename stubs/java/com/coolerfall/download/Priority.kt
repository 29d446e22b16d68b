// Stand-in for coolerfall's download Priority (not served here): queued requests with a higher
// priority start first.
package com.coolerfall.download

enum class Priority {
    LOW,
    NORMAL,
    HIGH
}
