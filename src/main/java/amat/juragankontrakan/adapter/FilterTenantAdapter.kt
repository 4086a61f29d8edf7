/*
 * Renders FilterTenant choices as RecyclerView rows from filter_tenant_adapter, one row per list
 * entry. onBindViewHolder hands each entry and the shared listener to the holder, which highlights
 * the selected entry and reports taps. The highlight follows the isSelected value each item holds
 * at the moment it is bound.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.FilterTenant
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class FilterTenantAdapter(
    private val context: Context,
    private val filterTenant: List<FilterTenant>,
    private val listener: (FilterTenant) -> Unit): RecyclerView.Adapter<FilterTenantAdapter.NextViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextViewHolder {

        return NextViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_tenant_adapter, parent, false))

    }

    override fun getItemCount(): Int {

        return filterTenant.size

    }

    override fun onBindViewHolder(holder: NextViewHolder, position: Int) {

        holder.bindItem(filterTenant[position], listener)

    }

    class NextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val name : TextView = view.findViewById(R.id.name)

        fun bindItem(filterTenant: FilterTenant, listener: (FilterTenant) -> Unit) {

            this.name.text = filterTenant.name

            // Selected rows get the accent colour at 16sp and others grey at 14sp. Both branches
            // set both properties because a reused holder keeps the last row's styling. A null
            // isSelected makes the !! throw.
            if (filterTenant.isSelected!!) {
                name.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
                name.textSize = 16F
            } else {
                name.textSize = 14F
                name.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGrey))
            }

            itemView.setOnClickListener { listener(filterTenant)}

        }

    }

}
