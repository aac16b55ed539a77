/*
 * A Gson factory that wraps the normal adapter of classes implementing PostProcess, so each object
 * read gets deserializationPostProcess called after its fields are filled. Writing passes through
 * unchanged, and other types get null so Gson keeps looking.
 */
package com.renvanix.serialization.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.renvanix.model.PostProcess

class PostProcessTypeAdapter : TypeAdapterFactory {
    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Class.interfaces lists only interfaces the raw class declares itself, so a type that
        // gets PostProcess only through a superclass is not wrapped.
        type.rawType.interfaces?.forEach {
            if (PostProcess::class.java == it) {
                return processAdapter(gson, type)
            }
        }
        return null
    }

    private fun <T> processAdapter(
        gson: Gson,
        type: TypeToken<T>
    ): TypeAdapter<T> = object : TypeAdapter<T>() {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise use, and the wrapper never wraps itself.
        val delegate: TypeAdapter<T> = gson.getDelegateAdapter(this@PostProcessTypeAdapter, type)

        override fun write(out: JsonWriter, value: T) {
            delegate.write(out, value)
        }

        override fun read(input: JsonReader): T {
            val data = delegate.read(input)
            if (data is PostProcess) {
                data.deserializationPostProcess()
            }
            return data
        }
    }
}
