/*
 * Lists the candidates in the vote dialog. Each row shows the candidate's photo through Glide,
 * with the launcher icon as placeholder and error image, along with the candidate's name and a
 * vote button. Pressing the button animates it and hands the candidate at the holder's current
 * position to the VotePopUpListener given by the caller, which decides what the vote does.
 */
package com.drasato.mbctv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.helper.VotePopUpListener;
import com.drasato.mbctv.model.Candidate;

import java.util.List;

/**
 * Vote dialog candidate list
 */
public class VoteCandidateAdapter extends RecyclerView.Adapter<VoteCandidateAdapter.MyViewHolder> {

    /**
     * The list backing the rows; its size is the row count, so it must not be null.
     */
    private List<Candidate.CandidateList> candidateLists;
    /**
     * Receives each vote button press; the adapter only reports which candidate was chosen.
     */
    private VotePopUpListener votePopUpListener;

    public VoteCandidateAdapter(List<Candidate.CandidateList> candidateLists, VotePopUpListener votePopUpListener) {
        this.candidateLists = candidateLists;
        this.votePopUpListener = votePopUpListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_candidate_dialog, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Glide is tied to the row's own context, so no activity needs to be passed into the
        // adapter.
        Glide.with(holder.itemView.getContext())
                .load(candidateLists.get(position).getPhoto())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .apply(new RequestOptions().optionalCenterCrop())
                .into(holder.imageView);

        holder.textViewName.setText(candidateLists.get(position).getName());

        // A listener is set again on every bind, replacing the one a recycled holder carried.
        holder.voteButton.setOnClickListener(view -> {
            Utils.animateButtonView(view);

            // The candidate is looked up by the holder's position at click time rather than the
            // bound position, so it matches the row that was actually pressed.
            votePopUpListener.onVoteButtonClicked(candidateLists.get(holder.getAdapterPosition()));
        });
    }

    @Override
    public int getItemCount() {
        return candidateLists.size();
    }

    /**
     * Static because it needs nothing from the adapter and only caches the three row views.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textViewName;
        private AppCompatButton voteButton;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            textViewName = itemView.findViewById(R.id.title);
            voteButton = itemView.findViewById(R.id.voteCandidate);
        }
    }
}
