package com.valmerix.retrofit2

/**
 * The form fields of one request, in the order they were added. A null value is left out.
 */
class CommonParams(builder: Builder) {

    /**
     * A copy, so later adds to the builder leave built params unchanged; insertion order is kept.
     */
    private val map: Map<String, String> = LinkedHashMap(builder.map)

    fun getMap(): Map<String, String> = map

    override fun toString(): String = map.toString()

    class Builder {
        internal val map = LinkedHashMap<String, String>()

        fun add(value: Any?, key: String): Builder {
            if (value != null) map[key] = value.toString()
            return this
        }
    }
}
