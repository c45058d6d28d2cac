/*
 * Shows a static about screen: the view inflates a layout, gives five text views one typeface with
 * differing styles, and fills them with fixed text run through Html.fromHtml. The body text goes
 * in tvContact, followed by a bold-italic label and an italic paragraph for the mission, then the
 * same pair for the vision. Declaring an options menu makes the host call onCreateOptionsMenu,
 * which adds the menu_web items.
 */
package com.drasato.mbctv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasato.mbctv.helper.FontCache;

public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // Without this flag the host never calls onCreateOptionsMenu below, so the menu_web items
        // would not appear.
        setHasOptionsMenu(true);
        // The font name comes from a string resource, and whatever FontCache returns is shared by
        // all five text views below.
        Typeface mTypeface = FontCache.get(getString(R.string.font), getActivity());

        TextView tvLabelContact = view.findViewById(R.id.tvContact);
        TextView tvLabelContact1 = view.findViewById(R.id.tvContact1);
        TextView tvLabelContact2 = view.findViewById(R.id.tvContact2);
        TextView tvLabelContact3 = view.findViewById(R.id.tvContact3);
        TextView tvLabelContact4 = view.findViewById(R.id.tvContact4);


        // The main text keeps the typeface's own style, while the headings below get bold italic
        // and their paragraphs italic, so the pairs alternate.
        tvLabelContact.setTypeface(mTypeface);
        tvLabelContact1.setTypeface(mTypeface, Typeface.BOLD_ITALIC);
        tvLabelContact2.setTypeface(mTypeface, Typeface.ITALIC);
        tvLabelContact3.setTypeface(mTypeface, Typeface.BOLD_ITALIC);
        tvLabelContact4.setTypeface(mTypeface, Typeface.ITALIC);


        // Html.fromHtml treats "\n" characters as whitespace, so they are turned into <br> tags
        // below to keep the two paragraphs apart.
        String about = "Nova Channel stands the most popular and fastest growing infotainment channel in Odisha. Known for its commitment in delivering programmes that resolve to be tender with the young, compassionate with the aged, sympathetic with the striving and tolerant of the weak and wrong in sync with the needs of the times. While unfailingly dedicated to accuracy, speed and credibility in our news content as in NOVA NEWS,NONSTOP AT 7, NOVA NEWS 360, BISHES REPORTS, SUBHA SAKALA, CHUTKIRE KHABAR, METRO EXPRESS, SUCCESS STORY, NOVA NEWS AT 1 PM, it also deliver informative content in entertaining way as in SHANITA SWARA, BHAGABATA TUNGIRE PANDITE, BHAKTI ARGHYA, BAYAGEETA, BHAGYA DARPAN, BHAKTI ARADHANA,  NONSTOP JHANKAR, NIRMALYA, SRIRAM KATHA, BREAK FREE, ADHAYATIMKA BARTA, MUTHAE SAPANA, AMA CINEMA, JUNGLE JUNGLE, SANTIRA SANDHANA, AARTI, ODISHA FOCUS in order to meet interesting and trending topics- politics, economics and society. It produces thrilling, amazing and surprising essence of an event and makes an entertaining & exciting story out of it as in TALAASH. In adhere to current trending scenario our channel programmed BADNAAM BABA, TRAIN TRAGEDY, HEALTH LINE, WOW, BISHES REPORTS, NUAKHAI JUHAR, 15thAUGUST QUIZ, MATRICULATION FELICITATION, RAAHGIRI MEET etc. Nova Channel is also about interactivity as it offers viewers every opportunity to express themselves on issues and happenings close to their heart and mind through VIEWS TONIGHT.\n" +
                "\n" +
                "novachannel.example though is a budding dynamic digital product , it borne out by analytics to be a web entity that is all set to create more waves in the days and years to come.";

        // Mission and vision contain no tags, so Html.fromHtml passes their words through; only
        // the about text needs the line-break conversion.
        String aboutMission = "Our Mission is to present hard, unbiased regional, national and international news with accuracy and speed even as we deliver perspectives about unfolding events from across the political, social and economic spectrum.";
        String aboutVision = "At Nova Channel, our vision is to inform, educate and entertain our audiences not just within Odisha but beyond, while we remain true to the values of ethics of Journalism.";


        tvLabelContact.setText(Html.fromHtml(about.replace("\n", "<br>")));
        tvLabelContact1.setText(Html.fromHtml("MISSION:"));
        tvLabelContact2.setText(Html.fromHtml(aboutMission));
        tvLabelContact3.setText(Html.fromHtml("VISION:"));
        tvLabelContact4.setText(Html.fromHtml(aboutVision));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items from menu_web are added to the menu the host supplies before the superclass hook
        // runs.
        inflater.inflate(R.menu.menu_web, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
