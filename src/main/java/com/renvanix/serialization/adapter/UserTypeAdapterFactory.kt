/*
 * Gson factory that handles any type assignable to UserHandle and returns null for other types, so
 * Gson moves on to other factories. On read, it parses the whole JSON value into a tree and picks
 * a concrete user class from the fields that are present. On write, it hands off to the next
 * adapter for the requested type.
 */
package com.renvanix.serialization.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.renvanix.model.PostProcess
import com.renvanix.model.User
import com.renvanix.model.UserDetail
import com.renvanix.model.UserHandle

class UserTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (UserHandle::class.java.isAssignableFrom(type.rawType)) {
            userAdapter(gson, type).apply {
                if (this is PostProcess) {
                    deserializationPostProcess()
                }
            }
        } else null

    @Suppress("UNCHECKED_CAST")
    private fun <T> userAdapter(gson: Gson, type: TypeToken<T>) =

        object : TypeAdapter<T>() {

            override fun write(out: JsonWriter, value: T) {
                // getDelegateAdapter skips this factory, so Gson does not come back here and
                // recurse.
                gson.getDelegateAdapter(this@UserTypeAdapterFactory, type).write(out, value)
            }

            override fun read(input: JsonReader): T {
                // The value is parsed into a tree first so its fields can be checked before any
                // adapter consumes the stream.
                val element = Streams.parse(input)
                if (element.isJsonNull) return null as T
                // Throws if the JSON is not an object, so an array payload fails here.
                val obj = element.asJsonObject

                // The concrete user type is chosen by the fields present in the JSON
                return when {

                    // This test runs before the stats test, so JSON holding both stats and
                    // userType becomes a UserDetail.
                    obj["pickCount"] != null || obj["userType"] != null -> gson.getDelegateAdapter(
                        this@UserTypeAdapterFactory,
                        object : TypeToken<UserDetail>() {}
                    ).fromJsonTree(element)

                    // Only stats and neither pickCount nor userType: read as a plain User.
                    obj["stats"] != null -> gson.getDelegateAdapter(
                        this@UserTypeAdapterFactory,
                        object : TypeToken<User>() {}
                    ).fromJsonTree(element)

                    else -> gson.getDelegateAdapter(this@UserTypeAdapterFactory, type).fromJsonTree(element)
                } as T
            }
        } as TypeAdapter<T>
}
