@file:JvmName("DatabaseOf")

package amat.juragankontrakan

import android.content.Context

/** The same shared helper as Context.database, in the form getDatabase(ctx). */
fun getDatabase(ctx: Context): MyDatabaseOpenHelper = ctx.database
