// Stand-in for the UserX session-recording SDK (not served here): nothing is recorded; only the
// key it was started with is kept.
package pro.userx

object UserX {

    @Volatile
    var apiKey: String? = null
        private set

    fun init(apiKey: String) {
        this.apiKey = apiKey
    }
}
