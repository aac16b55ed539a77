/*
 * Reads and writes text files in the app's private storage and saves bitmaps as PNG temp files.
 * Read and write errors are logged and swallowed, so the caller gets an empty or partial result;
 * close() in finally can still throw IOException.
 */
package com.renvanix.util

import android.content.Context
import android.graphics.Bitmap
import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object FileUtil {
    private const val tag = "FileUtil"

    @Throws(IOException::class)
    @JvmStatic fun writeFile(fileName: String, data: String, context: Context) {
        var writer: OutputStreamWriter? = null
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            writer = OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))
            writer.write(data)
        } catch (e: Exception) {
            Timber.e("writeFile", e)
        } finally {
            writer?.close()
        }

    }

    fun writeFileTempFile(fileName: String, bitmap: Bitmap, context: Context): File? {
        val file: File
        // This runs outside the try, so its IOException reaches the caller; fileName is the
        // prefix, so it must be at least three characters, and a generated string goes between it
        // and .png.
        file = File.createTempFile(fileName, ".png", context.externalCacheDir)

        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        } catch (e: Exception) {
            Timber.e("writeFile", e)
            return null
        } finally {
            outputStream?.close()
        }
        return file
    }

    @Throws(IOException::class)
    @JvmStatic fun readFile(fileName: String, context: Context): String {
        val sb = StringBuilder()
        var inputStream: InputStream? = null
        var reader: BufferedReader? = null
        try {
            inputStream = context.openFileInput(fileName)
            reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = ""
            // readLine strips line terminators, so "a\nb" comes back as "ab"; a missing file
            // yields an empty string after logging.
            while (line != null) {
                line = reader.readLine()
                if (line != null) sb.append(line)
            }
        } catch (e: Exception) {
            Timber.e("readFile", e)
        } finally {
            reader?.close()
            inputStream?.close()
        }
        return sb.toString()
    }
}
