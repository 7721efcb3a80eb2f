/*
 * Binds a list of Match entries to rows of single_match_item, showing each team's name and loading
 * its flag image with Glide. setOnItemClickListener must run before the RecyclerView creates any
 * row, because onCreateViewHolder passes the stored listener with a non-null assertion. A tap on a
 * row reports the holder's adapter position to that listener.
 */
package com.evdetec.apps.letscric.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evdetec.apps.letscric.R
import com.evdetec.apps.letscric.dataclasses.Match
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

class LiveMatchesAdapter(val context: Context, val mMatchesDetail: ArrayList<Match>) :
    RecyclerView.Adapter<LiveMatchesAdapter.ItemViewHolder>() {
    var mListener: OnItemClickListener? = null

    /**
     * Holders that already exist keep the listener they were given, so this only affects rows
     * created afterwards.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    var mContext = context

    class ItemViewHolder(itemView: View, mListener: OnItemClickListener): RecyclerView.ViewHolder(itemView) {
        var mTeamAName: TextView = itemView.findViewById(R.id.team_a_name)
        var mTeamAFlag: CircleImageView = itemView.findViewById(R.id.team_a_image)
        var mTeamBName: TextView = itemView.findViewById(R.id.team_b_name)
        var mTeamBFlag: CircleImageView = itemView.findViewById(R.id.team_b_image)

        init {
            itemView.setOnClickListener {
                mListener.onItemClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMatchesAdapter.ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_match_item, parent, false)
        return ItemViewHolder(view, mListener!!)
    }

    override fun getItemCount(): Int {
        return mMatchesDetail.size
    }

    override fun onBindViewHolder(holder: LiveMatchesAdapter.ItemViewHolder, position: Int) {
        // Rows are recycled, so every bind sets both names and both flags to replace the previous
        // match's values.
        var match = mMatchesDetail[position]
        holder.mTeamAName.text = match.teamA
        Glide.with(context)
            .load(match.teamAflag)
            .into(holder.mTeamAFlag)
        holder.mTeamBName.text = match.teamB
        Glide.with(context)
            .load(match.teamBflag)
            .into(holder.mTeamBFlag)
    }
}
