/*
 * Base for keyed values read through get; EmptyExtras returns null for every key.
 */
package app.viewmodel

abstract class ViewModelExtras {
    abstract operator fun get(key: ExtrasKey): Any?

    val extras: MutableMap<ExtrasKey, Any?> = mutableMapOf()

    interface ExtrasKey

    object EmptyExtras : ViewModelExtras() {
        override fun get(key: ExtrasKey): Any? = null
    }
}
