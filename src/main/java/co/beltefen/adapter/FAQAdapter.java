/*
 * Shows FAQ entries as an expandable list: each string in faq_questions is a group with exactly
 * one child, the string at the same index in faq_answers. The constructor reads both arrays once.
 * The group count follows the questions array, so the answers array must be at least as long, or
 * expanding a later group throws ArrayIndexOutOfBoundsException.
 */
package co.beltefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import co.beltefen.R;

public class FAQAdapter extends BaseExpandableListAdapter {
    String[] questions;
    String[] answers;

    public FAQAdapter(Context context){
        questions=context.getResources().getStringArray(R.array.faq_questions);
        answers=context.getResources().getStringArray(R.array.faq_answers);
    }
    @Override
    public int getGroupCount() {
        return questions.length;
    }

    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return questions[i];
    }

    @Override
    public Object getChild(int i, int i1) {
        // The child position is ignored; the group index alone picks the answer.
        return answers[i];
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Always 0, since 0 is the only child position.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Questions use the primary color at 16sp; answers use the same layout at 14sp with the
     * layout's own color.
     */
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.faq_question_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.content);
        textView.setText(questions[i]);
        textView.setTextColor(viewGroup.getContext().getResources().getColor(R.color.colorPrimary));
        textView.setTextSize(16);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.faq_question_textview, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.content);
        textView.setText(answers[i]);
        textView.setTextSize(14);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }
}
