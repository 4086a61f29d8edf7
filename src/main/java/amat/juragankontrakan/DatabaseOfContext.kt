@file:JvmName("DatabaseOfContext")

package amat.juragankontrakan

import android.content.Context

/** The same shared helper as Context.database, in the form ctx.getDatabase(). */
fun Context.getDatabase(): MyDatabaseOpenHelper = database
