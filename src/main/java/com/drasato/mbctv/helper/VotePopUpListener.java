/*
 * Callbacks for the voting pop-ups; onVoteButtonClicked carries the chosen candidate.
 */
package com.drasato.mbctv.helper;

import com.drasato.mbctv.model.Candidate;

/**
 * Steps of the voting pop-ups.
 */
public interface VotePopUpListener {
    void onCloseInitiated();

    void onCandidateListInitialised();

    void onVoteButtonClicked(Candidate.CandidateList item);
}
