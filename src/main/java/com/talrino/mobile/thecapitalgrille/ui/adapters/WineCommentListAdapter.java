/*
 * Shows wine comments from a list given to the constructor or to setData, one row each. A row
 * shows the commenter's first name, the comment text split across two text views at 32 characters,
 * and the creation date converted to local time by CommonUtils. setData swaps the list and
 * notifies the view so all rows are rebound.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.Comment;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import java.util.List;

/**
 * Wine comment list view adapter
 *
 */

public class WineCommentListAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getItem, so it has to be non-null whenever the list view asks
     * for data.
     */
    private List<Comment> mComment;
    private Context mContext;

    public WineCommentListAdapter(Context context, List<Comment> mComment) {

        this.mContext = context;
        this.mComment = mComment;
    }

    @Override
    public int getCount() {
        return mComment.size();
    }

    @Override
    public Object getItem(final int position) {
        return mComment.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment commentInfo = (Comment) getItem(position);
        CommentListHolder mHolder;
        View rowView;
        // Inflates the row and caches its four text views in a CommentListHolder tag; recycled
        // rows reuse the tag.
        if (convertView == null) {
            mHolder = new CommentListHolder();
            rowView = LayoutInflater.from(mContext).inflate(R.layout.wine_comment_list_item, null);
            mHolder.commentValue = (TextView) rowView.findViewById(R.id.comment_wine_value);
            mHolder.commentValue2 = (TextView) rowView.findViewById(R.id.comment_wine_value2);
            mHolder.dateOfComment = (TextView) rowView.findViewById(R.id.date_add_comment);
            mHolder.commentName = (TextView) rowView.findViewById(R.id.comment_wine_name);
            rowView.setTag(mHolder);
        } else {
            rowView = convertView;
            mHolder = (CommentListHolder) convertView.getTag();
        }

        String comment = commentInfo.getComment();
        // For example, first name "Ana" gives "Ana: ".
        String commentName = String.format("%s: ", commentInfo.getFirstName());
        mHolder.commentName.setText(commentName);

        // A 40-character comment puts characters 0 to 31 in the first view and the last 8 in the
        // second, which is then shown. Comments of 32 characters or fewer fill only the first
        // view, and the second is hidden so a recycled row loses its old overflow.
        if(comment.length() > 32) {
            mHolder.commentValue.setText(comment.substring(0, 32));
            mHolder.commentValue2.setText(comment.substring(32, comment.length()));
            mHolder.commentValue2.setVisibility(View.VISIBLE);
        } else {
            mHolder.commentValue.setText(comment);
            mHolder.commentValue2.setVisibility(View.GONE);
        }
        setCreateDateWine(mHolder, commentInfo);

        return rowView;
    }

    /**
     * Sets the date only when the comment and its create date are present. Otherwise the date view
     * keeps its current text.
     */
    private void setCreateDateWine(CommentListHolder holder, final Comment comment) {
        if (comment != null && !CommonUtils.isEmptyTextOrNull(comment.getCreateDate())) {
            String createDate = comment.getCreateDate();
            String issueDate = CommonUtils.convertDateToLocalTime(createDate);
            holder.dateOfComment.setText(issueDate);
        }
    }

    private class CommentListHolder {
        private TextView commentValue;
        private TextView commentValue2;
        private TextView dateOfComment;
        private TextView commentName;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the view rebinds every row.
     */
    public void setData(final List<Comment> commentList) {
        mComment = commentList;
        notifyDataSetChanged();
    }

}
